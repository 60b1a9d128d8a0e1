/*
 * Walks a tree of files and sends each .class file's bytes to UploadFiles.executeUpload, one
 * transaction per file, then prints a side-by-side table of uploaded and failed names. main
 * supplies the starting files and makes the outer call with first set to true. Directories recurse
 * with first set to false, so they share the outer session and upload parameters. Results collect
 * in two static lists that every call appends to and prints.
 */
package com.torravio.classmanager;

import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;
import com.torravio.dto.management.Detail;
import com.torravio.security.util.UploadFiles;
import com.torravio.util.Debug;
import com.torravio.util.ListaArchivos;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ClassUploader extends ClassLoader {

    private final UploadFiles uf = new UploadFiles();
    /**
     * Static and only appended to, so each printed summary shows totals since the class loaded.
     * Entries are bare file names, which may repeat across directories.
     */
    private static final List<String> siSubidos = new LinkedList<String>();
    private static final List<String> noSubidos = new LinkedList<String>();

    /**
     * Recursive: first is true only on the outer call, so the session opens, upload parameters are
     * set and the session closes once. Nested calls still print a summary each time.
     */
    public void process(final File[] files, boolean first) {
        try {
            if (first){
                ManagerUtils.openSession();
                Detail pDetail = new Detail();
                // Upload parameters are initialised once, from a Detail carrying company 2, before
                // any file is sent.
                pDetail.setCompany(2);
                uf.initParameters(pDetail);
            }

            for (final File file : files) {
                try {
                    if (file.isDirectory())
                        this.process(file.listFiles(), false);
                    else {
                        final String name = file.getName();
                        // Takes the text after the last dot; "Foo.class" gives "class". Files with
                        // other extensions are skipped and appear in neither list.
                        final String tipo = name.substring(name.lastIndexOf(".") + 1);
                        if ("class".equals(tipo)) {
                            // A transaction per file means a failure rolls back only that file and
                            // the loop goes on with the next.
                            Helper.beginTransaction();
                            System.out.println("Procesando " + name + "...");
                            byte[] bytes = FileUtils.readFileToByteArray(file);
                            uf.executeUpload(bytes, tipo);
                            Helper.commitTransaction();
                            siSubidos.add(name);
                            System.out.println("Subido exitosamente!\n");
                        }
                    }
                } catch (final Exception e) {
                    Helper.rollbackTransaction();
                    // Records the failed entry by name. A failing directory recursion is also
                    // caught here.
                    noSubidos.add(file.getName());
                    System.out.println("Errores al subir...:");
                    Debug.error(e.getMessage()+"\n");
                }
            }
        } catch (final Exception e) {
            Debug.error("Error al procesar formularios", e);
        } finally {
            if (first)
                Helper.closeSession();
        }
        // Runs after every call, including nested ones, so a tree with subdirectories prints
        // several summaries.
        printSummary();
    }

    private void printSummary() {
        System.out.println("########################################");
        System.out.println("Clases subidas: " + siSubidos.size());
        System.out.println("Clases no subidas: " + noSubidos.size());
        System.out.println("########################################");
        System.out.println("SUBIDOS\t\t\t\t\tNO SUBIDOS");
        // Prints as many rows as the longer list and pads the shorter side with blanks; 3 uploaded
        // and 1 failed give 3 rows.
        for (int i = 0; i < Math.max(siSubidos.size(), noSubidos.size()); i++) {
            System.out.println((siSubidos.size() > i ? siSubidos.get(i) : "") + "\t\t\t" + (noSubidos.size() > i ? noSubidos.get(i) : ""));
        }
    }

    public static void main(final String[] args) throws Exception {
        final Collection<File> files = ListaArchivos.getLista(ClassUploader.class, new String[] { "class" });
        final ClassUploader cu = new ClassUploader();
        cu.process(files.toArray(new File[0]), true);
    }
}

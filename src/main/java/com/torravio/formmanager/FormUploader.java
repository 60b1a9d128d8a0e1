/*
 * Uploads .xml and .wpx form files through UploadFiles, one transaction per file, and recurses
 * into folders. Only the outermost call (first=true) opens the session, sets the upload parameters
 * for the company and closes the session. After each file loop, a retry pass over rejected files
 * runs in its own transaction. Outcomes go into static lists that are shared by all instances and
 * recursive calls, so they build up over the JVM run.
 */
package com.torravio.formmanager;

import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;
import com.torravio.dto.management.Detail;
import com.torravio.security.util.UploadFiles;
import com.torravio.util.Debug;
import com.torravio.util.ListaArchivos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class FormUploader   {

    /**
     * Default of 2, matching the first choice offered in main.
     */
    private int company = 2;
    private final UploadFiles uf = new UploadFiles();
    /**
     * The static lists are never cleared, so each summary reports totals since the JVM started.
     */
    private static final List<String> siSubidos = new LinkedList<>();
    private static final List<String> noSubidos = new LinkedList<>();
    /**
     * While this list is empty every transaction passes the filter; once it holds codes, only
     * files named with those codes are uploaded.
     */
    private static final List<String> TRANS_LIST = new ArrayList<String>();

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }
    
    /**
     * The outermost call must pass first=true; otherwise no session or upload parameters are set
     * up.
     */
    public void process(File[] files, boolean first) {
        try {
            //abrir session una vez
            if (first) {
                ManagerUtils.openSession();
                Detail pDetail = new Detail();
                pDetail.setCompany(getCompany());
                uf.initParameters(pDetail);
            }

            //poner en transaccion cada archivo
            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        // Subfolders recurse with first=false so the session and upload parameters
                        // are set up and the session closed once; the recursive call still retries
                        // and prints a summary.
                        process(file.listFiles(), false);
                        continue;
                    }
                    String name = file.getName();
                    // tomar solo transacciones seleccionadas
                    String transaction = name.substring(0, name.indexOf("."));
                    if (!TRANS_LIST.isEmpty() && !TRANS_LIST.contains(transaction)) {
                        continue;
                    }
                    // The check is case-sensitive, so "X.XML" is skipped without being counted.
                    String tipo = name.substring(name.lastIndexOf(".") + 1);
                    if (!"wpx".equals(tipo) && !"xml".equals(tipo)) {
                        continue;
                    }
                    // The transaction begins before the file is read, so a read failure also goes
                    // through the rollback below.
                    Helper.beginTransaction();
                    System.out.println("Procesando " + name + "...");
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    uf.setNombre(transaction);
                    uf.executeUpload(bytes, tipo);
                    Helper.commitTransaction();
                    siSubidos.add(name);
                    System.out.println("Subido exitosamente!\n");
                } catch (Exception e) {
                    Helper.rollbackTransaction();
                    noSubidos.add(file.getName());
                    System.out.println("Errores al subir...:");
                    Debug.error(e.getMessage() + "\n");
                }
            }
            //reintentar por ultima vez los archivos rechazados
            Helper.beginTransaction();
            // The retry count is set just before the retry pass runs.
            uf.setRetries(4);
            uf.retryRejectedFiles();
            Helper.commitTransaction();
        } catch (Exception e) {
            Debug.error("Error al procesar formularios", e);
        } finally {
            if (first)
                Helper.closeSession();//cerrar
        }
        // Runs after every call, including recursive ones, so a tree with subfolders prints
        // several summaries; the outermost call prints last with the full totals.
        printSummary();
    }

    private void printSummary() {
        System.out.println("########################################");
        System.out.println("Formularios subidos: " + siSubidos.size());
        System.out.println("Formularios no subidos: " + noSubidos.size());
        System.out.println("########################################");
        System.out.println("SUBIDOS\t\tNO SUBIDOS");
        // Rows pair the two lists by index, not by file, and the shorter column is padded with
        // blanks.
        for (int i = 0; i < Math.max(siSubidos.size(), noSubidos.size()); i++) {
            System.out.println((siSubidos.size() > i ? siSubidos.get(i) : "\t") + "\t\t" + (noSubidos.size() > i ? noSubidos.get(i) : ""));
        }
    }

    public static void main(String[] args) throws Exception {
        // ListaArchivos supplies the starting files, limited to the xml and wpx extensions.
        Collection<File> files = ListaArchivos.getLista(FormUploader.class, new String[]{"xml", "wpx"});
        Integer[] company = new Integer[]{2,3,4,5,6,7,8,9,10};
        // Cancelling the dialog returns null, and exits as cancelling the chooser does.
        Integer intCompany = (Integer) JOptionPane.showInputDialog(null, "Compania", "Ingrese el codigo de compania", JOptionPane.QUESTION_MESSAGE, null, company, 0);
        if (intCompany == null)
            System.exit(0);
        FormUploader fu = new FormUploader();
        fu.setCompany(intCompany);
        // first=true makes this call own the session setup and its closing.
        fu.process(files.toArray(new File[0]), true);
    }
}

/*
 * Uploads .jasper and .jrxml report files through UploadFiles, one transaction per file, and
 * recurses into folders. Only the outermost call (first=true) opens the session, sets the upload
 * parameters for the company and closes the session. Each file's upload carries the chosen
 * language. Outcomes are kept in static lists shared across instances and recursive calls. Unlike
 * the form upload, there is no transaction filter and no retry pass.
 */
package com.torravio.reportmanager;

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

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class ReportUploader {

    private final UploadFiles uf = new UploadFiles();
    /**
     * Static and never cleared, so summaries report totals since the JVM started.
     */
    private static final List<String> siSubidos = new LinkedList<>();
    private static final List<String> noSubidos = new LinkedList<>();
    private String language;
    private Integer company;
    private String description = "Uploaded by ReportUploader";

    public ReportUploader(Integer company, String language) {
        this.company = company;
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer cia) {
        this.company = cia;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The outermost call must pass first=true so the session and upload parameters exist before
     * any file is uploaded.
     */
    public void process(File[] files, boolean first) {
        try {
            if (first) {
                ManagerUtils.openSession();
                Detail pDetail = new Detail();
                pDetail.setCompany(getCompany());
                uf.initParameters(pDetail);
            }

            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        // Subfolders recurse with first=false so setup and the session close run
                        // once; each recursive call still prints the summary.
                        process(file.listFiles(), false);
                        continue;
                    }
                    String name = file.getName();
                    // The type is the text after the last dot and is compared case-sensitively, so
                    // "R1.JASPER" is skipped and not counted.
                    String tipo = name.substring(name.lastIndexOf('.') + 1);
                    if (!"jasper".equals(tipo) && !"jrxml".equals(tipo)) {
                        continue;
                    }
                    // The transaction begins before the file is read, so read failures are rolled
                    // back and recorded as not uploaded too.
                    Helper.beginTransaction();
                    System.out.println("Procesando " + name + "...");
                    byte[] bytes = FileUtils.readFileToByteArray(file);
                    // The name up to the first dot becomes the upload name, so "R100.v2.jasper"
                    // uploads as "R100"; a name with no dot throws and lands in the catch.
                    uf.setNombre(name.substring(0, name.indexOf('.')));
                    // The language is set again for each file, so a setLanguage call between calls
                    // applies to the next upload.
                    uf.setLanguage(getLanguage());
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
        } catch (Exception e) {
            Debug.error("Error al procesar reportes", e);
        } finally {
            if (first)
                Helper.closeSession();
        }
        // Printed after every call, recursive ones included; the outermost call prints last with
        // the full totals.
        printSummary();
    }

    private void printSummary() {
        System.out.println("########################################");
        System.out.println("Reportes subidos: " + siSubidos.size());
        System.out.println("Reportes no subidos: " + noSubidos.size());
        System.out.println("########################################");
        System.out.println("SUBIDOS\t\t\t\tNO SUBIDOS");
        for (int i = 0; i < Math.max(siSubidos.size(), noSubidos.size()); i++) {
            System.out.println((siSubidos.size() > i ? siSubidos.get(i) : "") + "\t\t\t\t"
                    + (noSubidos.size() > i ? noSubidos.get(i) : ""));
        }
    }

    public static void main(String[] args) throws Exception {
        Collection<File> files = ListaArchivos.getLista(ReportUploader.class, new String[]{"jasper", "jrxml"});
        Integer[] company = new Integer[]{2,3,4,5,6,7,8,9,10};
        // Neither dialog result is checked for null, so cancelling passes null company or language
        // to the upload.
        Integer intCompany = (Integer) JOptionPane.showInputDialog(null, "Compania", "Ingrese el codigo de compania", JOptionPane.QUESTION_MESSAGE, null, company, 0);
        String[] idiomas = new String[]{"ES","EN","IT","FR","SW","IN","LT","EB","CH","JP"};
        String language = (String) JOptionPane.showInputDialog(null, "Idioma", "Ingrese el idioma de los reportes", JOptionPane.QUESTION_MESSAGE, null, idiomas, 0);
        ReportUploader ru = new ReportUploader(intCompany, language);
        // first=true makes this call responsible for session setup and closing.
        ru.process(files.toArray(new File[0]), true);
    }

}

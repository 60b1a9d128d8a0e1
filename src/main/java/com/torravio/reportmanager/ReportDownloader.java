/*
 * Gets a folder, company and language through dialogs, then downloads the TFORMATOREPORTEJASPER
 * rows for that company and language whose FHASTA equals a far-future timestamp. For each row it
 * writes the FORMATOREPORTE bytes as .jasper and, only when FUENTEREPORTE parses as a
 * JasperReports XML design, the source text as .jrxml. process wraps the download between session
 * open and close, then prints a summary from numeroReportes.
 */
package com.torravio.reportmanager;

import com.TorraVio.xml.Parser.ExcepcionParser;
import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;
import com.torravio.util.Debug;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ReportDownloader {

    private static final String SQL_REPORTS = "SELECT CFORMATOREPORTE, FORMATOREPORTE, FUENTEREPORTE "
            + "FROM TFORMATOREPORTEJASPER WHERE FHASTA=:fhasta AND CPERSONA_COMPANIA=:cia "
            + "AND CIDIOMA=:cidioma";

    /**
     * Counts rows whose .jasper file was written; it is incremented after the optional .jrxml.
     */
    private Integer numeroReportes;

    private final Integer company;
    private final String path;
    private final String language;

    public ReportDownloader(String path, Integer company, String language) {
        this.path = path;
        this.company = company;
        this.language = language;
        numeroReportes = 0;
    }

    public void process() {
        try {
            ManagerUtils.openSession();
            getBlobsReporteJasper();
        } catch (Exception e) {
            System.out.println("Error al descargar : " + e.toString());
        } finally {
            Helper.closeSession();
        }

        printSummary();
    }

    private void printSummary() {
        System.out.println("######################################################################");
        System.out.println("Se descargaron correctamente los reportes de idioma " + language);
        System.out.println("de la compania " + company);
        System.out.println("Numero total de reportes descargados " + numeroReportes);
        System.out.println("######################################################################");
    }

    private void getBlobsReporteJasper() {
        Timestamp expire = Timestamp.valueOf("2999-12-31 00:00:00");

        ScrollableResults rs = null;
        try {
            SQLQuery query = Helper.createSQLQuery(SQL_REPORTS);
            query.setTimestamp("fhasta", expire);
            // setLong unboxes the Integer, so a null company from a cancelled dialog throws here;
            // the catch below then ends the download with no files.
            query.setLong("cia", company);
            query.setString("cidioma", language);
            rs = query.scroll();
            while (rs.next()) {
                String cFormatoReporte = (String) rs.get(0);
                // The whole BLOB is read into memory before it is written.
                byte[] reportFormatBytes = IOUtils.toByteArray(((Blob) rs.get(1)).getBinaryStream());
                Clob fuenteReporte = (Clob) rs.get(2);
                // Same conversion as the form download: a CLOB longer than the int range throws
                // and stops the loop.
                Integer reportSourceLength = Integer.valueOf(String.valueOf(fuenteReporte.length()));
                String sFuenteReporte = fuenteReporte.getSubString(1, reportSourceLength);
                String extension = ".jasper";
                String name = cFormatoReporte + extension;

                System.out.print("Descargando reporte " + name + "...");
                // path already ends with "/" from main, so every report lands directly in the
                // chosen folder with no subfolders.
                FileUtils.writeByteArrayToFile(new File(path + name), reportFormatBytes);
                System.out.println("\tSe descargó correctamente");

                // checkJrxmlReport reads the CLOB a second time through its ASCII stream, even
                // though sFuenteReporte already holds the text.
                if (checkJrxmlReport(fuenteReporte)) {
                    extension = ".jrxml";
                    name = cFormatoReporte + extension;

                    System.out.print("Descargando reporte " + name + "...");
                    // Uses the JVM default charset, so the bytes written depend on the platform
                    // running the tool.
                    FileUtils.writeStringToFile(new File(path + name), sFuenteReporte, Charset.defaultCharset());
                    System.out.println("\tSe descargó correctamente");
                }
                this.numeroReportes++;
            }
        } catch (Exception e) {
            // Any failure ends the loop; reports written earlier stay on disk.
            System.out.println("Error al descargar el reporte : " + e.toString());
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Parsing acts as the test: any exception, including one from a null or empty CLOB, returns
     * false and is logged at debug level only.
     */
    private boolean checkJrxmlReport(Clob fuenteReporte) {
        try (InputStream is = fuenteReporte.getAsciiStream()) {
            JRXmlLoader.load(is);
            return true;
        } catch (Exception e) {
            Debug.debug("El reporte no tiene una fuente subida.. : " + e.getMessage());
            return false;
        }
    }

    public static void main(String[] args) throws ExcepcionParser {
        Preferences preferences = Preferences.userNodeForPackage(ReportDownloader.class);

        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Shares the "destino" preference key name, but under this class's package node.
        String directorioAnterior = preferences.get("destino", "");
        jfc.setDialogTitle("Directorio destino");
        jfc.setSelectedFile(new File(directorioAnterior));

        if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            System.exit(0);
        }
        preferences.put("destino", jfc.getSelectedFile().getPath());

        Integer[] company = new Integer[]{2,3,4,5,6,7,8,9,10};
        // Neither choice is checked for null, so cancelling passes null into the constructor.
        Integer intCompany = (Integer) JOptionPane.showInputDialog(null, "Compania", "Ingrese el codigo de compania", JOptionPane.QUESTION_MESSAGE, null, company, 0);
        String[] idiomas = new String[]{"ES","EN","IT","FR","SW","IN","LT","EB","CH","JP"};
        String language = (String) JOptionPane.showInputDialog(null, "Idioma", "Ingrese el idioma de los reportes", JOptionPane.QUESTION_MESSAGE, null, idiomas, 0);
        String path = jfc.getSelectedFile().getPath() + "/";
        ReportDownloader rd = new ReportDownloader(path, intCompany, language);

        rd.process();
    }
}

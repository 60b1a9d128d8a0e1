/*
 * Lets a user pick a destination folder and one or more command types in Swing dialogs, then
 * writes each matching stored class binary as a .class file under that folder. main collects the
 * inputs and builds the downloader. process opens the session, runs the scrolling export and
 * closes the session again. getBlobsFormatoComandos turns each dotted command name into a
 * directory path and file name before writing the blob bytes. The numeroClases counter is shared
 * between the loop and the final report.
 */
package com.torravio.classmanager;

import com.TorraVio.xml.Parser.ExcepcionParser;
import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;

import java.io.File;
import java.sql.Blob;
import java.sql.Timestamp;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ClassDownloader {

    /**
     * Increments only after a file is fully written. Since any failure ends the loop, this equals
     * the number of rows written before the first failure.
     */
    private Integer numeroClases = 0;
    /**
     * main passes the chosen directory with a trailing "/" so the relative class path can be
     * appended directly.
     */
    private final String path;
    /**
     * Comma-joined checkbox labels such as "CON,LOT", bound as the IN list of SQL_CLASSES.
     */
    private final String commandTypes;

    /**
     * Only rows whose FHASTA equals the exact timestamp bound below are selected.
     */
    private static final String SQL_CLASSES = "SELECT COMANDO, CLASE FROM TFORMATOCOMANDOS WHERE FHASTA=:fhasta AND TIPOCOMANDO IN (:commandTypes)";

    public ClassDownloader(String path, String commandTypes) {
        this.path = path;
        this.commandTypes = commandTypes;
    }

    /**
     * The session is closed in finally even when the export fails. The count is printed in every
     * case, including zero after an early error.
     */
    public void process() {
        try {
            ManagerUtils.openSession();
            getBlobsFormatoComandos();
        } catch (Exception e) {
            System.out.println("Error al descargar : " + e.toString());
        } finally {
            Helper.closeSession();
        }
        System.out.println("######################################################################");
        System.out.println("Numero total de Clases descargadas " + numeroClases);
        System.out.println("######################################################################");
    }

    private void getBlobsFormatoComandos() {
        ScrollableResults rs = null;
        try {
            final Timestamp expire = Timestamp.valueOf("2999-12-31 00:00:00");
            final SQLQuery query = Helper.createSQLQuery(SQL_CLASSES);
            query.setTimestamp("fhasta", expire);
            // "CON,LOT" splits to two values. When no box was ticked the string is empty, and
            // split yields a single empty string.
            query.setParameterList("commandTypes", commandTypes.split(","));
            rs = query.scroll();

            while (rs.next()) {
                // Each COMANDO is a dotted class name; dots become slashes so the package maps to
                // directories. A name with no dot makes lastIndexOf return -1, and the substring
                // for classPath then throws, ending the whole loop.
                final String name = ((String) rs.get(0)).replace('.', '/');
                // Example: "a.b.Foo" becomes "a/b/Foo", giving className "Foo.class", classPath
                // "a/b" and the file path + "a/b/Foo.class".
                final String className = name.substring(name.lastIndexOf("/") + 1) + ".class";
                final String classPath = name.substring(0, name.lastIndexOf("/"));
                final File filePath = new File(path + classPath);
                // Creates any missing package directories, and does nothing when they already
                // exist.
                filePath.mkdirs();
                final File fileName = new File(filePath.getAbsolutePath() + "/" + className);
                System.out.println("Descargando clase " + name + "...");
                // Any failure here leaves the catch below to end the loop, so the remaining rows
                // are not written.
                FileUtils.writeByteArrayToFile(fileName,
                  IOUtils.toByteArray(((Blob) rs.get(1)).getBinaryStream()));
                System.out.println("\tSe descargó correctamente");
                numeroClases++;
            }
        } catch (Exception e) {
            System.out.println("Error al guardar la clase : " + e.toString());
        } finally {
            // rs stays null when building or scrolling the query failed, so the close is guarded.
            if (rs != null)
                rs.close();
        }
    }

    public static void main(String[] args) throws ExcepcionParser {
        // Remembers the last chosen folder per user under the key "destino". An empty default is
        // used on the first run.
        final Preferences preferences = Preferences.userNodeForPackage(ClassDownloader.class);
        final JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        final String directorioAnterior = preferences.get("destino", "");
        jfc.setDialogTitle("Directorio destino");
        jfc.setSelectedFile(new File(directorioAnterior));
        // Cancelling the chooser exits before any database work.
        if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            System.exit(0);
        preferences.put("destino", jfc.getSelectedFile().getPath());

        final JCheckBox chxCon = new JCheckBox("CON");
        final JCheckBox chxMan = new JCheckBox("MAN");
        final JCheckBox chxRep = new JCheckBox("REP");
        final JCheckBox chxSig = new JCheckBox("SIG");
        final JCheckBox chxLot = new JCheckBox("LOT");
        final JCheckBox chxBat = new JCheckBox("BAT");

        JCheckBox[] params = new JCheckBox[] { chxCon, chxMan, chxRep, chxSig, chxLot, chxBat};
        // The dialog's result is ignored. The checkbox states are read afterwards, however the
        // dialog was closed.
        JOptionPane.showConfirmDialog(null, params, "Seleccione el tipo de Comando", JOptionPane.DEFAULT_OPTION);

        String tipoComandos = "";
        // i marks that one type was already added, so commas go only between items; ticking CON
        // and LOT gives "CON,LOT".
        int i = 0;
        for(JCheckBox checkBox : params) {
            if(checkBox.isSelected()) {
                if(i != 0)
                    tipoComandos = tipoComandos.concat(",");
                else
                    i = 1;
                tipoComandos = tipoComandos.concat(checkBox.getText());
            }
        }

        final String directorio = jfc.getSelectedFile().getPath() + "/";

        final ClassDownloader cd = new ClassDownloader(directorio, tipoComandos);
        cd.process();
    }
}

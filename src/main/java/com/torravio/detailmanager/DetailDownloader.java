/*
 * Lets a user pick a destination folder, message types, an output mode and a row limit, then
 * exports the stored XML input message of matching log entries. main gathers the choices through
 * dialogs and builds the downloader. process opens the session, runs the export and closes the
 * session. getBlobsLogMensajesXml scrolls the joined log tables and writes each CLOB into one
 * shared details.txt, into numbered detailN.xml files, or into both. numeroDetails is both the
 * reported count and the file-number source.
 */
package com.torravio.detailmanager;

import com.TorraVio.xml.Parser.ExcepcionParser;
import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;

import java.io.File;
import java.io.PrintStream;
import java.sql.Clob;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DetailDownloader {

    /**
     * Also numbers the separate files: the first row goes to detail0.xml, the next to detail1.xml.
     */
    private Integer numeroDetails = 0;
    /**
     * Bound as the ROWNUM limit, so 5 returns at most 5 rows.
     */
    private final Integer cantidad;
    private final String path;
    private final String messageTypes;
    /**
     * Comma-joined checkbox labels, for example "Un solo archivo,Varios archivos". Substrings are
     * tested, so both outputs can be on together.
     */
    private final String exportTypes;

    /**
     * The message-type filter sits in the join condition, and ROWNUM caps the number of joined
     * rows returned.
     */
    private static final String SQL_DETAILS = "SELECT t1.NUMEROMENSAJE, t1.MENSAJEENTRADA " +
            "FROM TLOGMENSAJES t2 " +
            " JOIN TLOGMENSAJESXML t1 ON t1.NUMEROMENSAJE = t2.NUMEROMENSAJE " +
            "AND t2.TIPOMENSAJE IN (:messageTypes) " +
            "WHERE ROWNUM <= :rownum";

    public DetailDownloader(String path, String messageTypes, String exportTypes, Integer cantidad) {
        this.path = path;
        this.messageTypes = messageTypes;
        this.exportTypes = exportTypes;
        this.cantidad = cantidad;
    }

    /**
     * The session is closed in finally whatever happens, and the count is printed even after an
     * early failure.
     */
    public void process() {
        try {
            ManagerUtils.openSession();
            getBlobsLogMensajesXml();
        } catch (Exception e) {
            System.out.println("Error al descargar : " + e.toString());
        } finally {
            Helper.closeSession();
        }
        System.out.println("######################################################################");
        System.out.println("Numero total de Details descargados " + numeroDetails);
        System.out.println("######################################################################");
    }

    private void getBlobsLogMensajesXml() {
        ScrollableResults rs = null;
        PrintStream out = null;
        try {
            final SQLQuery query = Helper.createSQLQuery(SQL_DETAILS);
            // With no type ticked, split yields one empty string as the IN list.
            query.setParameterList("messageTypes", messageTypes.split(","));
            query.setInteger("rownum", cantidad);
            rs = query.scroll();
            // details.txt is created or truncated even when only "Varios" is chosen.
            out = new PrintStream(new File(path + "details.txt"));

            while (rs.next()) {
                final String name = (String) rs.get(0);
                System.out.println("Descargando Detail " + name + "...");
                final Clob detail = (Clob) rs.get(1);
                // The long CLOB length is turned into an Integer via String, so a length beyond
                // int range throws and ends the loop.
                final Integer detailLength = Integer.valueOf(String.valueOf(detail.length()));
                if (exportTypes.contains("Un solo"))
                    out.println(detail.getSubString(1, detailLength));

                if (exportTypes.contains("Varios"))
                    FileUtils.writeStringToFile(new File(path +  "detail" + numeroDetails + ".xml"),
                            detail.getSubString(1, detailLength), "UTF-8");

                System.out.println("\tSe descargó correctamente");
                numeroDetails++;
            }
        } catch (Exception e) {
            System.out.println("Error al guardar el detail : " + e.toString());
        } finally {
            if (rs != null)
                rs.close();
            // Closing the PrintStream flushes details.txt. out is null if the query failed before
            // the file was opened.
            if (out != null)
                out.close();
        }
    }

    public static void main(String[] args) throws ExcepcionParser {
        final Preferences preferences = Preferences.userNodeForPackage(DetailDownloader.class);
        final JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        final String directorioAnterior = preferences.get("destino", "");
        jfc.setDialogTitle("Directorio destino");
        jfc.setSelectedFile(new File(directorioAnterior));
        if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            System.exit(0);
        preferences.put("destino", jfc.getSelectedFile().getPath());

        final JCheckBox chxCon = new JCheckBox("CON");
        final JCheckBox chxMan = new JCheckBox("MAN");
        final JCheckBox chxRep = new JCheckBox("REP");
        final JCheckBox chxSig = new JCheckBox("SIG");
        final JCheckBox chxLot = new JCheckBox("LOT");
        final JCheckBox chxBat = new JCheckBox("BAT");
        final JCheckBox chxFrm = new JCheckBox("FRM");

        JCheckBox[] params = new JCheckBox[] { chxCon, chxMan, chxRep, chxSig, chxLot, chxBat, chxFrm };
        JOptionPane.showConfirmDialog(null, params, "Seleccione el tipo de Mensaje", JOptionPane.DEFAULT_OPTION);

        String tipoMensajes = "";
        // i marks that a type was already added, so commas go only between items, e.g. "CON,FRM".
        int i = 0;
        for(JCheckBox checkBox : params) {
            if(checkBox.isSelected()) {
                if(i != 0)
                    tipoMensajes = tipoMensajes.concat(",");
                else
                    i = 1;
                tipoMensajes = tipoMensajes.concat(checkBox.getText());
            }
        }

        final JCheckBox chxSingle = new JCheckBox("Un solo archivo");
        final JCheckBox chxMultiple = new JCheckBox("Varios archivos");
        params = new JCheckBox[] { chxSingle, chxMultiple };

        JOptionPane.showConfirmDialog(null, params, "Seleccione el tipo de Salida", JOptionPane.DEFAULT_OPTION);

        String tiposExport = "";
        i = 0;
        for(JCheckBox checkBox : params) {
            if(checkBox.isSelected()) {
                if(i != 0)
                    tiposExport = tiposExport.concat(",");
                else
                    i = 1;
                tiposExport = tiposExport.concat(checkBox.getText());
            }
        }

        // A cancelled dialog or non-numeric text makes Integer.valueOf throw, so main ends before
        // any download.
        final Integer cantidad = Integer.valueOf(JOptionPane.showInputDialog(null, new Object[] {new JLabel("Escriba el numero de details a descargar")},
                "Cantidad de Details a descargar", JOptionPane.PLAIN_MESSAGE));

        // Trailing "/" lets file names be appended directly to the path.
        final String directorio = jfc.getSelectedFile().getPath() + "/";
        final DetailDownloader dd = new DetailDownloader(directorio, tipoMensajes, tiposExport, cantidad);
        dd.process();
    }
}

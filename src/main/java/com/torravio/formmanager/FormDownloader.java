/*
 * Gets a destination folder, subsystem codes and form types through Swing dialogs, then writes the
 * matching FORMATOXML text of TFORMATOXML rows to files under one folder per subsystem. main
 * gathers and normalises the inputs and builds the instance. process opens the session, runs
 * getBlobsFormatoXml, closes the session in finally and prints a summary using the count kept in
 * numeroForms. Before querying, the FitWeb3 and FitWeb2 labels are swapped for class names, and
 * each row's type then picks both the file extension and the charset.
 */
package com.torravio.formmanager;

import com.TorraVio.xml.Formas.Formulario;
import com.TorraVio.xml.Parser.ExcepcionParser;
import com.torravio.common.Helper;
import com.torravio.contentsmanager.ManagerUtils;
import com.torravio.webpages.WebPage;

import java.io.File;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class FormDownloader {

    /**
     * Named parameters: subsystems and formatTypes are bound as lists, so each IN clause expands
     * to one placeholder per comma-separated item.
     */
    private static final String SQL_FORMS = "SELECT CSUBSISTEMA, CTRANSACCION, TIPOFORMATO,FORMATOXML "
            + "FROM TFORMATOXML WHERE FHASTA=:fhasta AND CSUBSISTEMA IN(:subsystems) "
            + "AND TIPOFORMATO IN (:formatTypes)";

    /**
     * Incremented only after a file is written, so it counts successful writes even when the loop
     * stops part way.
     */
    private Integer numeroForms;

    private final String subsystems;
    private final String path;

    /**
     * Not final because getBlobsFormatoXml rewrites the labels into class names, and the summary
     * in process then prints the rewritten value.
     */
    private String formatTypes;

    /**
     * subsystems and formatTypes are comma-separated strings that are later split on "," with no
     * trimming, so "01, 06" produces the code " 06".
     */
    public FormDownloader(String path, String subsystems, String formatTypes) {
        this.path = path;
        this.subsystems = subsystems;
        this.formatTypes = formatTypes;
        this.numeroForms = 0;
    }

    /**
     * Exceptions from the download loop are caught inside getBlobsFormatoXml, so this catch mostly
     * sees session failures. The summary prints in every case.
     */
    public void process() {
        try {
            ManagerUtils.openSession();
            getBlobsFormatoXml();
        } catch (Exception e) {
            System.out.println("Error al descargar : " + e.toString());
        } finally {
            Helper.closeSession();
        }

        System.out.println("######################################################################");
        System.out.println("Se descargaron correctamente los formularios de los tipos");
        // Quotes are stripped only for display; the stored value is not changed.
        System.out.println(this.formatTypes.replaceAll("'", ""));
        System.out.println("de los subsistemas " + this.subsystems.replaceAll("'", ""));
        System.out.println("Numero total de formularios descargados " + numeroForms);
        System.out.println("######################################################################");
    }

    private void getBlobsFormatoXml() {
        // FHASTA is compared by equality, so only rows that carry exactly this timestamp are
        // returned.
        Timestamp expire = Timestamp.valueOf("2999-12-31 00:00:00");
        this.formatTypes = this.formatTypes.replace("FitWeb3", WebPage.class.getName());
        this.formatTypes = this.formatTypes.replace("FitWeb2", Formulario.class.getName());

        ScrollableResults rs = null;
        try {
            SQLQuery query = Helper.createSQLQuery(SQL_FORMS);
            query.setTimestamp("fhasta", expire);
            // split keeps any spaces around the codes, and each piece is bound as written.
            query.setParameterList("subsystems", this.subsystems.split(","));
            query.setParameterList("formatTypes", this.formatTypes.split(","));
            // Rows are read one at a time from the cursor, and the finally block closes it.
            rs = query.scroll();
            while (rs.next()) {
                String csubsistema = (String) rs.get(0);
                String ctransaccion = (String) rs.get(1);
                // The type column holds a class name, as the swap above turned the FitWeb3/FitWeb2
                // labels into class names, so only WebPage rows get ".wpx" and every other type
                // falls back to ".xml".
                String extension = ((String) rs.get(2)).equals(WebPage.class.getName()) ? ".wpx" : ".xml";
                String name = csubsistema + ctransaccion + extension;
                Clob form = (Clob) rs.get(3);
                // The long CLOB length goes through a String into an Integer. A length above the
                // int range throws NumberFormatException, which ends the loop in the catch below.
                Integer formLength = Integer.valueOf(String.valueOf(form.length()));
                System.out.print("Descargando formulario " + name + "...");

                // mkdirs creates any missing parents and its result is not checked; if the folder
                // can't be made, the write below throws instead.
                File folder = new File(this.path + System.getProperty("file.separator") + "/" + csubsistema);
                folder.mkdirs();

                // getSubString is 1-based, so (1, length) returns the whole text. ".wpx" files are
                // written as UTF-8 and all others as ISO-8859-1.
                FileUtils.writeStringToFile(new File(folder.getPath() + System.getProperty("file.separator") + name), form.getSubString(1, formLength), ".wpx".equals(extension) ? "UTF-8":"ISO-8859-1");
                System.out.println("\tSe descargó correctamente");
                this.numeroForms++;
            }
        } catch (Exception e) {
            // Any failure ends the whole loop. Files already written stay on disk, and later rows
            // are skipped.
            System.out.println("Error al guardar el webpage : " + e.toString());
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    public static void main(String[] args) throws ExcepcionParser {
        Preferences preferences = Preferences.userNodeForPackage(FormDownloader.class);

        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The last chosen folder is kept in user preferences under "destino"; the default is empty
        // the first time.
        String directorioAnterior = preferences.get("destino", "");
        jfc.setDialogTitle("Directorio destino");
        jfc.setSelectedFile(new File(directorioAnterior));

        // Cancelling or closing the chooser ends the JVM before any other dialog opens.
        if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            System.exit(0);
        }
        preferences.put("destino", jfc.getSelectedFile().getPath());
        
        String msg = "Escriba los subsistemas a descargar, separados por comas. (Ejm. 01,06,12)";
        JLabel label = new JLabel(msg);
        Object[] params = { label };
        String subsystemsValues = JOptionPane.showInputDialog(null, params, "Seleccione los subsistemas",JOptionPane.PLAIN_MESSAGE);
        // null means the dialog was cancelled; an empty string is not caught here and goes on to
        // the query as one empty code.
        if (subsystemsValues == null) {
            System.exit(0);
        }
        // Arrays.asList returns a fixed-size list backed by the array. transform replaces elements
        // in place with set, which that list allows.
        List<String> lSubsystems = Arrays.asList(subsystemsValues.split(","));
        // Expande rangos como "01-05" en "01,02,03,04,05"
        CollectionUtils.transform(lSubsystems, new Transformer() {
            
            @Override
            public Object transform(Object o) {
                String value = (String) o;
                // For example "01-03" becomes "01,02,03". A start greater than the end skips the
                // loop and leaves "". Non-numeric bounds throw NumberFormatException out of main.
                if (value.contains("-")) {
                    Integer initValue = Integer.valueOf(value.split("-")[0]);
                    Integer finishValue = Integer.valueOf(value.split("-")[1]);
                    value = "";
                    boolean initial = true;
                    for (int i = initValue; i <= finishValue; i++) {
                        if (initial) {
                            // Pads to two digits only, so 7 becomes "07" and 100 stays "100".
                            value = StringUtils.leftPad(String.valueOf(i), 2, "0");
                            initial = false;
                        } else {
                            value = value.concat(",").concat(StringUtils.leftPad(String.valueOf(i), 2, "0"));
                        }
                    }
                }
                return value;
            }
        });
        // Expanded elements carry their own commas, so "01-03,06" becomes "01,02,03,06", which the
        // query later splits into four codes.
        subsystemsValues = StringUtils.join(lSubsystems, ",");

        List<JCheckBox> p = new LinkedList<>();
        p.add(new JCheckBox("FitWeb2"));
        p.add(new JCheckBox("FitWeb3"));

        // The dialog's return value is ignored and only the checkbox states are read afterwards,
        // so closing it still continues the download.
        JOptionPane.showConfirmDialog(null, p.toArray(), "Seleccione el tipo de formulario",JOptionPane.DEFAULT_OPTION);

        // With no box ticked this stays "", and the query binds a single empty type.
        String formatTypes = "";
        boolean first = true;
        for (JCheckBox checkBox : p) {
            if (checkBox.isSelected()) {
                if (!first) {
                    formatTypes = formatTypes.concat(",");
                } else {
                    first = false;
                }
                formatTypes = formatTypes.concat(checkBox.getText());
            }
        }

        // The trailing "/" added here is followed, in getBlobsFormatoXml, by another separator and
        // "/" before the subsystem folder.
        String path = jfc.getSelectedFile().getPath() + "/";
        FormDownloader fd = new FormDownloader(path, subsystemsValues, formatTypes);

        fd.process();
    }

}

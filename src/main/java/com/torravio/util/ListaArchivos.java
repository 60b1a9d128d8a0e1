package com.torravio.util;

import java.io.File;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

public class ListaArchivos {

    /**
     * Asks for the source folder, opening at the one saved under "destino" for the package of
     * tool, the key its downloader reads too, and saves the choice there. Cancelling exits.
     */
    public static Collection<File> getLista(Class<?> tool, String[] extensions) {
        final Preferences preferences = Preferences.userNodeForPackage(tool);
        final JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setDialogTitle("Directorio origen");
        jfc.setSelectedFile(new File(preferences.get("destino", "")));
        // Any result but approve, closing the dialog included, ends the whole JVM.
        if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
            System.exit(0);

        final File folder = jfc.getSelectedFile();
        preferences.put("destino", folder.getPath());
        // Searches subfolders too; extensions are given without the dot, and null lists every
        // file.
        return FileUtils.listFiles(folder, extensions, true);
    }
}

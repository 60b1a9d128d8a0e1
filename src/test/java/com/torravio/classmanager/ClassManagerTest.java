/*
 * Checks class download and upload against TFORMATOCOMANDOS. Download must write only the current
 * rows of the chosen command types, as class files under package folders. Upload must replace
 * CLASE for the command named inside the class file. It must refuse a class whose command has no
 * current row and leave the stored bytes as they were.
 */
package com.torravio.classmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.StandInDatabase;
import com.torravio.contentsmanager.ManagerUtils;
import com.torravio.security.util.UploadFiles;
import com.torravio.util.Debug;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ClassManagerTest extends StandInDatabase {

    private static final String INSERT = "INSERT INTO TFORMATOCOMANDOS (COMANDO, FHASTA, TIPOCOMANDO, CLASE) VALUES (?, ?, ?, ?)";

    /**
     * Reads the real compiled Debug class, so ClassReader can parse it and UploadFiles takes the
     * class name found in it as the command.
     */
    private static byte[] debugClass() throws Exception {
        return IOUtils.toByteArray(Debug.class.getResourceAsStream("Debug.class"));
    }

    @Test
    public void downloadWritesCurrentClassesOfChosenTypes() throws Exception {
        execute(main, INSERT, "a.b.Foo", EXPIRE, "CON", new byte[] { 1, 2 });
        execute(main, INSERT, "a.b.Bar", EXPIRE, "REP", new byte[] { 3 });
        // The type is chosen but FHASTA is past, so this row must not be written.
        execute(main, INSERT, "a.b.Old", PAST, "CON", new byte[] { 4 });
        execute(main, INSERT, "a.Baz", EXPIRE, "MAN", new byte[] { 5 });

        // The types come as a comma list; REP is not in it, so a.b.Bar is skipped while Foo and
        // Baz are written.
        new ClassDownloader(folder.getRoot().getPath() + "/", "CON,MAN").process();

        assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(folder.getRoot(), "a/b/Foo.class").toPath()));
        assertArrayEquals(new byte[] { 5 }, Files.readAllBytes(new File(folder.getRoot(), "a/Baz.class").toPath()));
        assertFalse(new File(folder.getRoot(), "a/b/Bar.class").exists());
        assertFalse(new File(folder.getRoot(), "a/b/Old.class").exists());
    }

    @Test
    public void uploadReplacesClassOfItsCommand() throws Exception {
        execute(main, INSERT, Debug.class.getName(), EXPIRE, "CON", new byte[] { 1 });
        final File file = folder.newFile("Debug.class");
        Files.write(file.toPath(), debugClass());

        // An empty folder is passed alongside the file, and the class must still be stored.
        new ClassUploader().process(new File[] { folder.newFolder("empty"), file }, true);

        assertArrayEquals(debugClass(), bytes("SELECT CLASE FROM TFORMATOCOMANDOS WHERE COMANDO=?", Debug.class.getName()));
    }

    @Test
    public void uploadRefusesClassWithNoCurrentCommand() throws Exception {
        execute(main, INSERT, Debug.class.getName(), PAST, "CON", new byte[] { 1 });
        // Needed before calling UploadFiles directly, because upload takes its session from
        // Helper.
        ManagerUtils.openSession();
        try {
            // Only the PAST row exists, so the UPDATE with FHASTA = EXPIRE changes 0 rows and
            // upload throws a message naming the class.
            new UploadFiles().executeUpload(debugClass(), "class");
            throw new AssertionError("uploaded a class with no current command");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(Debug.class.getName()));
        }
        // The past row still holds its one-byte class after the refused upload.
        assertArrayEquals(new byte[] { 1 }, bytes("SELECT CLASE FROM TFORMATOCOMANDOS"));
    }
}

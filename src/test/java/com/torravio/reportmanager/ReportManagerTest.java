/*
 * Checks report download and upload against TFORMATOREPORTEJASPER for company 2 and language ES.
 * Download must write the compiled report of each matching row, and its source only when that
 * source loads as a report. Upload must replace the column that matches the file kind on current
 * rows, and insert missing reports with the other column empty.
 */
package com.torravio.reportmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torravio.StandInDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ReportManagerTest extends StandInDatabase {

    private static final String INSERT = "INSERT INTO TFORMATOREPORTEJASPER (CFORMATOREPORTE, CPERSONA_COMPANIA, CIDIOMA, FHASTA, FORMATOREPORTE, FUENTEREPORTE) VALUES (?, ?, ?, ?, ?, ?)";
    private static final String SOURCE = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"R\"/>";
    private static final String WHERE = " FROM TFORMATOREPORTEJASPER WHERE CFORMATOREPORTE=? AND CPERSONA_COMPANIA=2 AND CIDIOMA='ES' AND FHASTA=?";

    @Test
    public void downloadWritesSourceOnlyWhereItLoads() throws Exception {
        execute(main, INSERT, "R1", 2, "ES", EXPIRE, new byte[] { 1 }, SOURCE);
        execute(main, INSERT, "R2", 2, "ES", EXPIRE, new byte[] { 2 }, "not a report");
        // R3 belongs to company 3, so it is filtered out.
        execute(main, INSERT, "R3", 3, "ES", EXPIRE, new byte[] { 3 }, SOURCE);

        new ReportDownloader(folder.getRoot().getPath() + "/", 2, "ES").process();

        assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(folder.getRoot(), "R1.jasper").toPath()));
        assertEquals(SOURCE, new String(Files.readAllBytes(new File(folder.getRoot(), "R1.jrxml").toPath())));
        assertTrue(new File(folder.getRoot(), "R2.jasper").exists());
        assertFalse(new File(folder.getRoot(), "R2.jrxml").exists());
        assertFalse(new File(folder.getRoot(), "R3.jasper").exists());
    }

    @Test
    public void uploadReplacesCurrentReportsAndInsertsNewOnes() throws Exception {
        execute(main, INSERT, "R1", 2, "ES", EXPIRE, new byte[] { 1 }, SOURCE);
        final File compiled = folder.newFile("R1.jasper");
        Files.write(compiled.toPath(), new byte[] { 9 });
        final File source = folder.newFile("R2.jrxml");
        // Written in the platform charset, the same charset UploadFiles uses to decode jrxml
        // files.
        Files.write(source.toPath(), SOURCE.getBytes());

        new ReportUploader(2, "ES").process(new File[] { folder.newFolder("empty"), compiled, source }, true);

        // The compiled column of R1 is replaced, while its source stays as it was.
        assertArrayEquals(new byte[] { 9 }, bytes("SELECT FORMATOREPORTE" + WHERE, "R1", EXPIRE));
        assertEquals(SOURCE, text("SELECT FUENTEREPORTE" + WHERE, "R1", EXPIRE));
        assertEquals(SOURCE, text("SELECT FUENTEREPORTE" + WHERE, "R2", EXPIRE));
        // R2 was inserted from its source, so its compiled column holds an empty lob rather than
        // NULL.
        assertArrayEquals(new byte[0], bytes("SELECT FORMATOREPORTE" + WHERE, "R2", EXPIRE));
        assertEquals("2", text("SELECT COUNT(*) FROM TFORMATOREPORTEJASPER"));
    }
}

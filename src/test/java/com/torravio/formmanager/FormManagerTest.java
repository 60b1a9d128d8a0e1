/*
 * Checks form download and upload against TFORMATOXML. File names join subsystem and transaction,
 * and the extension follows TIPOFORMATO: wpx for WebPage, xml for Formulario. The text must come
 * back unchanged, read as UTF-8 for wpx and ISO-8859-1 for xml.
 */
package com.torravio.formmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.TorraVio.xml.Formas.Formulario;
import com.torravio.StandInDatabase;
import com.torravio.webpages.WebPage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FormManagerTest extends StandInDatabase {

    private static final String INSERT = "INSERT INTO TFORMATOXML (CSUBSISTEMA, CTRANSACCION, TIPOFORMATO, FHASTA, FORMATOXML) VALUES (?, ?, ?, ?, ?)";
    private static final String FORM = "SELECT FORMATOXML FROM TFORMATOXML WHERE CSUBSISTEMA=? AND CTRANSACCION=? AND TIPOFORMATO=? AND FHASTA=?";

    @Test
    public void downloadWritesCurrentFormsOfChosenSubsystemsAndTypes() throws Exception {
        // Non-ASCII text shows whether each format keeps its own encoding.
        execute(main, INSERT, "01", "05", WebPage.class.getName(), EXPIRE, "<página/>");
        execute(main, INSERT, "02", "07", Formulario.class.getName(), EXPIRE, "<año/>");
        execute(main, INSERT, "01", "06", WebPage.class.getName(), PAST, "<old/>");
        // Subsystem 03 is not chosen, so no folder 03 may appear; 01/06 is past and is skipped as
        // well.
        execute(main, INSERT, "03", "01", WebPage.class.getName(), EXPIRE, "<other/>");

        new FormDownloader(folder.getRoot().getPath() + "/", "01,02", "FitWeb2,FitWeb3").process();

        assertEquals("<página/>", new String(Files.readAllBytes(new File(folder.getRoot(), "01/0105.wpx").toPath()), StandardCharsets.UTF_8));
        assertEquals("<año/>", new String(Files.readAllBytes(new File(folder.getRoot(), "02/0207.xml").toPath()), StandardCharsets.ISO_8859_1));
        assertFalse(new File(folder.getRoot(), "01/0106.wpx").exists());
        assertFalse(new File(folder.getRoot(), "03").exists());
    }

    @Test
    public void uploadInsertsNewFormsAndReplacesCurrentOnes() throws Exception {
        // Only 0207 has a current row, so that row is updated, while 0105 is split into subsystem
        // 01 and transaction 05 and inserted. A count of 2 shows that no duplicate row was made.
        execute(main, INSERT, "02", "07", Formulario.class.getName(), EXPIRE, "<old/>");
        final File page = folder.newFile("0105.wpx");
        Files.write(page.toPath(), "<página/>".getBytes(StandardCharsets.UTF_8));
        final File form = folder.newFile("0207.xml");
        Files.write(form.toPath(), "<año/>".getBytes(StandardCharsets.ISO_8859_1));

        new FormUploader().process(new File[] { folder.newFolder("empty"), page, form }, true);

        assertEquals("<página/>", text(FORM, "01", "05", WebPage.class.getName(), EXPIRE));
        assertEquals("<año/>", text(FORM, "02", "07", Formulario.class.getName(), EXPIRE));
        assertEquals("2", text("SELECT COUNT(*) FROM TFORMATOXML"));
    }
}

/*
 * Checks that DetailDownloader writes the input XML of logged messages of the chosen types, up to
 * the given count. The same messages go both into one details.txt and into numbered detail files.
 */
package com.torravio.detailmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torravio.StandInDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DetailDownloaderTest extends StandInDatabase {

    @Test
    public void downloadWritesUpToCountMessagesOfChosenTypes() throws Exception {
        // Three of these messages are CON or MAN, but the count is 2, so only two get written;
        // message 4 is REP and never qualifies.
        final String[][] messages = { { "1", "CON" }, { "2", "MAN" }, { "3", "CON" }, { "4", "REP" } };
        for (final String[] message : messages) {
            execute(main, "INSERT INTO TLOGMENSAJES (NUMEROMENSAJE, TIPOMENSAJE) VALUES (?, ?)", message[0], message[1]);
            execute(main, "INSERT INTO TLOGMENSAJESXML (NUMEROMENSAJE, MENSAJEENTRADA) VALUES (?, ?)", message[0], "<m" + message[0] + "/>");
        }

        new DetailDownloader(folder.getRoot().getPath() + "/", "CON,MAN", "Un solo archivo,Varios archivos", 2).process();

        final List<String> single = Files.readAllLines(new File(folder.getRoot(), "details.txt").toPath());
        assertEquals(2, single.size());
        final Set<String> several = new HashSet<>();
        for (int i = 0; i < 2; i++)
            several.add(new String(Files.readAllBytes(new File(folder.getRoot(), "detail" + i + ".xml").toPath()), "UTF-8"));
        // Which two messages are picked is not fixed, so the test compares sets: the lines of the
        // single file must match the contents of the separate files.
        assertEquals(new HashSet<>(single), several);
        assertFalse(new File(folder.getRoot(), "detail2.xml").exists());
        assertFalse(single.contains("<m4/>"));
    }
}

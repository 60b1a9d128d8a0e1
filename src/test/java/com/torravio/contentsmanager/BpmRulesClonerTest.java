/*
 * Checks that BpmRulesCloner copies into the main database only the auxiliary rules whose FHASTA
 * is current, and gives each copy an FDESDE.
 */
package com.torravio.contentsmanager;

import static org.junit.Assert.assertEquals;

import com.torravio.StandInDatabase;

import org.junit.Test;

public class BpmRulesClonerTest extends StandInDatabase {

    private static final String INSERT = "INSERT INTO TREGLASBPMDEFINICION (CREGLABPM, FHASTA, PSEUDOCODIGO) VALUES (?, ?, ?)";

    @Test
    public void copiesCurrentRulesFromAuxiliarDatabase() throws Exception {
        execute(auxiliar, INSERT, 7, EXPIRE, "si a entonces b");
        execute(auxiliar, INSERT, 8, PAST, "regla vieja");
        ManagerUtils.openSession();
        ManagerUtils.openAuxiliarSession();

        new BpmRulesCloner().copyClobs();

        assertEquals("si a entonces b", text("SELECT PSEUDOCODIGO FROM TREGLASBPMDEFINICION WHERE CREGLABPM=7 AND FHASTA=? AND FDESDE IS NOT NULL", EXPIRE));
        // A count of 1 shows that rule 8, whose FHASTA is past, was not copied.
        assertEquals("1", text("SELECT COUNT(*) FROM TREGLASBPMDEFINICION"));
    }
}

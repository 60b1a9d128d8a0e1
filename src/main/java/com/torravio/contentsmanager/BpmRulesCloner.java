/*
 * Copies each BPM rule definition whose FHASTA equals a fixed far-future timestamp into the table
 * again with FDESDE set to now. Rows are read through the auxiliary session and inserted through
 * the main session. main opens both sessions before copyClobs, which needs both.
 */
package com.torravio.contentsmanager;

import com.torravio.common.Helper;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class BpmRulesCloner {

	public void copyClobs() {
		final Timestamp expire = Timestamp.valueOf("2999-12-31 00:00:00");
		// Taken once before the loop, so every inserted row gets the same FDESDE.
		final Timestamp now = new Timestamp(new Date().getTime());
		
		//Execute SQL statement
		try {
			final SQLQuery query = Helper.createSQLQuery (Helper.getAuxiliarSession(),
            		"SELECT CREGLABPM, PSEUDOCODIGO FROM TREGLASBPMDEFINICION WHERE FHASTA=:fhasta");
			query.setTimestamp("fhasta", expire);
			
			final ScrollableResults rs = query.scroll();
			// The per-row try lets a failed insert be printed and skipped without stopping the
			// rest of the copy.
			while (rs.next()) try {
				final String creglabpm = ((BigDecimal)rs.get(0)).toPlainString();
				final Clob pseudocodigo = (Clob) rs.get(1);
				// The long length goes through String to Integer; a length beyond int range throws
				// here and skips that row.
				final Integer codeLength = Integer.valueOf(String.valueOf(pseudocodigo.length()));
			
				final SQLQuery ins = Helper.createSQLQuery (Helper.getSession(),
	            		"INSERT INTO TREGLASBPMDEFINICION (CREGLABPM, FHASTA, FDESDE, PSEUDOCODIGO) " +
	            		"VALUES(?, ?, ?, ?)");
				ins.setString(0, creglabpm);
				ins.setTimestamp(1, expire);
				ins.setTimestamp(2, now);
				// getSubString is 1-based, so (1, length) returns the whole text.
				ins.setString(3, pseudocodigo.getSubString(1,codeLength));
				ins.executeUpdate();
			} catch (Exception m) {
				System.out.println("Error al ejecutar insert de CLOBS " + m.toString());
			}
			rs.close();
		} catch (Exception e) {
			System.out.println("Error al ejecutar consulta original de CLOBS " + e.toString());
		}
	}

	public static void main(String[] args) {
		final BpmRulesCloner cloner = new BpmRulesCloner();
		try {
			ManagerUtils.openSession();
			ManagerUtils.openAuxiliarSession();
			cloner.copyClobs();
		} catch (Exception e) {
			System.out.println("Error al copiar CLOBS " + e.toString());
		}
	}
}

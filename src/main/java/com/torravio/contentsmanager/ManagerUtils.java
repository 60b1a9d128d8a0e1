/*
 * Opens the Hibernate sessions the tools rely on and stores them in Helper, where createSQLQuery,
 * getSession and closeSession later use them. openSession builds the main session over a fixed
 * list of mapped persistence classes. openAuxiliarSession takes a second session from
 * HbSessionAuxiliar. Callers must run these before any query.
 */
package com.torravio.contentsmanager;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;

public class ManagerUtils {

	public static void openSession() throws Exception {
		Helper.setSession(HbSession.getInstance(new String[] {
				"com.torravio.hb.persistence.gene.front.Tforms",
				"com.torravio.hb.persistence.trans.Ttransactioncompany",
				"com.torravio.hb.persistence.trans.Transactionid",
				"com.torravio.hb.persistence.trans.Transaction",
				"com.torravio.hb.persistence.gene.front.Tjasperreports",
				"com.torravio.hb.persistence.gene.front.Treportformatid",
				"com.torravio.hb.persistence.gene.front.Treportformat",
				"com.torravio.hb.persistence.gene.Tlogmessagesxml",
				"com.torravio.hb.persistence.gene.Tcomandsformat",
				"com.torravio.hb.persistence.trans.Tcommandid",
				"com.torravio.hb.persistence.rule.Trulesbpmdefinitions" }).openSession());
	}

	public static void openAuxiliarSession() throws Exception {
		Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
	}
	
}

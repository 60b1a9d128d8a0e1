package com.torravio.common;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds the sessions the tools share: the main one, which every tool reads and writes through,
 * and the auxiliary one that BpmRulesCloner reads from.
 */
public class Helper {

    /**
     * Static, so every caller shares one main session until setSession replaces it; setSession
     * does not close the previous one.
     */
    private static Session session;
    private static Session auxiliarSession;

    public static void setSession(Session pSession) {
        session = pSession;
    }

    public static Session getSession() {
        return session;
    }

    public static void setAuxiliarSession(Session pSession) {
        auxiliarSession = pSession;
    }

    public static Session getAuxiliarSession() {
        return auxiliarSession;
    }

    /**
     * Precondition: setSession was called with a session.
     */
    public static SQLQuery createSQLQuery(String sql) {
        return createSQLQuery(session, sql);
    }

    public static SQLQuery createSQLQuery(Session pSession, String sql) {
        return pSession.createSQLQuery(sql);
    }

    public static void beginTransaction() {
        session.beginTransaction();
    }

    public static void commitTransaction() {
        session.getTransaction().commit();
    }

    /**
     * Does nothing when no transaction is active, as the uploaders also call it for failures that
     * came before beginTransaction.
     */
    public static void rollbackTransaction() {
        if (session != null && session.isOpen()) {
            final Transaction transaction = session.getTransaction();
            if (transaction.isActive())
                transaction.rollback();
        }
    }

    /**
     * Closing twice, or with no session set, does nothing.
     */
    public static void closeSession() {
        if (session != null && session.isOpen())
            session.close();
    }
}

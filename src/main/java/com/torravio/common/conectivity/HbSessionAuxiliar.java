/*
 * Builds the auxiliary database's SessionFactory once, on the first getInstance call, from its own
 * configuration file.
 */
package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Auxiliary database: one SessionFactory, built on first use from hibernate-auxiliar.cfg.xml.
 */
public class HbSessionAuxiliar {

    private static HbSessionAuxiliar instance;

    private final SessionFactory sessionFactory;

    private HbSessionAuxiliar() {
        sessionFactory = new Configuration().configure("hibernate-auxiliar.cfg.xml").buildSessionFactory();
    }

    public static synchronized HbSessionAuxiliar getInstance() {
        if (instance == null)
            instance = new HbSessionAuxiliar();
        return instance;
    }

    /**
     * Opens a new session on every call rather than returning a shared one; the caller owns and
     * closes it.
     */
    public Session getSession() {
        return sessionFactory.openSession();
    }
}

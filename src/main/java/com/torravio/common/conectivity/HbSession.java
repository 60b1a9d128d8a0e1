/*
 * Builds the main database's Hibernate SessionFactory once, on the first getInstance call, and
 * opens new sessions from it. Later calls return that same instance and ignore the class names
 * they pass.
 */
package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Main database: one SessionFactory, built on first use from hibernate.cfg.xml with the mapped
 * classes the caller names.
 */
public class HbSession {

    private static HbSession instance;

    private final SessionFactory sessionFactory;

    private HbSession(String[] classNames) throws ClassNotFoundException {
        final Configuration configuration = new Configuration().configure("hibernate.cfg.xml");
        // Any unknown name throws ClassNotFoundException, so no instance is kept and the next call
        // tries again.
        for (final String className : classNames)
            configuration.addAnnotatedClass(Class.forName(className));
        sessionFactory = configuration.buildSessionFactory();
    }

    /**
     * Synchronized so two first calls can't each build a factory.
     */
    public static synchronized HbSession getInstance(String[] classNames) throws ClassNotFoundException {
        if (instance == null)
            instance = new HbSession(classNames);
        return instance;
    }

    public Session openSession() {
        return sessionFactory.openSession();
    }
}

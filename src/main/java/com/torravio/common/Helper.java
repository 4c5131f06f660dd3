/*
 * Builds the session factory once, from the @Entity classes found under the entity package, and
 * keeps one static session and transaction that every helper here goes through. getSession reopens
 * a session after the stored one is closed; commit and rollback act only after beginTransaction;
 * closeSession clears both fields so the next call starts fresh.
 */
package com.torravio.common;

import java.io.File;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import javax.persistence.Entity;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * The database session of a run: one session and its transaction, shared by the commands the run
 * calls. The settings come from hibernate.properties; every entity of com.torravio.hb.persistence
 * is registered with the session factory.
 */
public final class Helper {

    private static final String ENTITY_PACKAGE = "com.torravio.hb.persistence";

    private static SessionFactory sessionFactory;
    private static Session session;
    private static Transaction transaction;

    private Helper() {
    }

    /**
     * Synchronized so that concurrent first calls build only one factory.
     */
    private static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration();
            for (Class<?> entity : findEntities()) {
                configuration.addAnnotatedClass(entity);
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    private static List<Class<?>> findEntities() {
        List<Class<?>> entities = new ArrayList<Class<?>>();
        List<String> names = new ArrayList<String>();
        try {
            String path = ENTITY_PACKAGE.replace('.', '/');
            // getResources yields each classpath location of the package folder, so entities
            // spread over several jars or folders are all found.
            Enumeration<URL> urls = Helper.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // Jar entries are full paths filtered by the package prefix; a plain folder is
                // walked by collect instead.
                if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path) && name.endsWith(".class")) {
                            names.add(name);
                        }
                    }
                } else {
                    collect(new File(url.toURI()), path, names);
                }
            }
            for (String name : names) {
                // Cutting the six characters of ".class" and turning slashes into dots gives the
                // class name, so com/torravio/hb/persistence/a/B.class becomes
                // com.torravio.hb.persistence.a.B.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
                if (type.isAnnotationPresent(Entity.class)) {
                    entities.add(type);
                }
            }
        } catch (Exception e) {
            // Any scan or load failure stops the build, leaving the factory null so a later call
            // scans again.
            throw new IllegalStateException("No se pudieron registrar las entidades", e);
        }
        return entities;
    }

    /**
     * Builds each name from the relative path so it matches the jar-entry form; a folder that
     * listFiles cannot read yields null and is skipped.
     */
    private static void collect(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, path + "/" + file.getName(), names);
                } else if (file.getName().endsWith(".class")) {
                    names.add(path + "/" + file.getName());
                }
            }
        }
    }

    public static Session getSession() {
        // A session closed elsewhere is replaced; the transaction field is left as it was.
        if (session == null || !session.isOpen()) {
            session = getSessionFactory().openSession();
        }
        return session;
    }

    public static void closeSession() {
        if (session != null && session.isOpen()) {
            session.close();
        }
        // With both fields cleared, commit and rollback do nothing until beginTransaction runs
        // again.
        session = null;
        transaction = null;
    }

    public static void beginTransaction() {
        transaction = getSession().beginTransaction();
    }

    public static void commitTransaction() {
        // Has no effect when nothing was begun or the transaction already ended, so a repeated
        // commit is ignored.
        if (transaction != null && transaction.isActive()) {
            transaction.commit();
        }
    }

    public static void rollbackTransaction() {
        if (transaction != null && transaction.isActive()) {
            transaction.rollback();
        }
    }

    public static void flushTransaction() {
        getSession().flush();
    }

    /** The entity of the given key, or null when there is none. */
    public static Object getBean(Class<?> type, Serializable key) {
        return getSession().get(type, key);
    }

    public static void save(Object bean) {
        getSession().save(bean);
    }

    public static void save(String entityName, Object bean) {
        getSession().save(entityName, bean);
    }

    public static void saveOrUpdate(Object bean) {
        getSession().saveOrUpdate(detachReadOnly(bean));
    }

    public static void update(Object bean) {
        getSession().update(detachReadOnly(bean));
    }

    /** An entity read by a read-only query is not flushed: it is written again as a detached one. */
    private static Object detachReadOnly(Object bean) {
        // contains is checked first because isReadOnly rejects an entity the session does not
        // hold.
        if (getSession().contains(bean) && getSession().isReadOnly(bean)) {
            getSession().evict(bean);
        }
        return bean;
    }

    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }
}

/*
 * Supplies the far-future expiry value that marks current rows, and reads the current time from
 * the database through the run's session.
 */
package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The dates of the application: the default expiry (2999-12-31 00:00:00) of a current row and the
 * database's timestamp.
 */
public class ApplicationDates {

    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    private static final ApplicationDates INSTANCE = new ApplicationDates();

    public static ApplicationDates getInstance() {
        return INSTANCE;
    }

    public static Timestamp getDefaultExpiryTimestamp() {
        // Returns a new copy on each call, so a caller that changes the returned timestamp leaves
        // the shared constant as it was.
        return new Timestamp(DEFAULT_EXPIRY_TIMESTAMP.getTime());
    }

    public static Date getDefaultExpiryDate() {
        return Date.valueOf("2999-12-31");
    }

    public static Timestamp getDBTimestamp() {
        return (Timestamp) Helper.getSession().createSQLQuery("select localtimestamp").uniqueResult();
    }

    public Timestamp getDataBaseTimestamp() {
        return getDBTimestamp();
    }
}

package com.torravio.common.helper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.torravio.common.ApplicationDates;

/**
 * Dates in the forms the database uses.
 */
public final class FormatDates {

    private FormatDates() {
    }

    /** The partition of a date: its year and month, yyyyMM (2999-12-31 gives 299912). */
    public static String formatFPartition(Date pDate) {
        return new SimpleDateFormat("yyyyMM").format(pDate);
    }

    /** The expiry of a current row, 2999-12-31 00:00:00. */
    public static Timestamp getDefaultExpiryTimestamp() {
        return ApplicationDates.getDefaultExpiryTimestamp();
    }
}

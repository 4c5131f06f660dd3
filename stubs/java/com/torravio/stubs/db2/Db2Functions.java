/*
 * DB2 stand-in: DB2 cannot be had here, so the database is H2 in MODE=DB2. This class holds the
 * DB2 functions that the given SQL calls and H2 lacks, registered by db2-functions.sql.
 */
package com.torravio.stubs.db2;

import java.sql.Timestamp;

public final class Db2Functions {

    private Db2Functions() {
    }

    /** FIT.FNCFHASTA(): the expiry of a current row, 2999-12-31 00:00:00. */
    public static Timestamp fncfhasta() {
        return Timestamp.valueOf("2999-12-31 00:00:00");
    }
}

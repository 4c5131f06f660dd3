/*
 * DB2 stand-in: DB2 cannot be had here, so the database is H2 in MODE=DB2. This class holds the
 * DB2 functions that the given SQL calls and H2 lacks, registered by db2-functions.sql.
 */
package com.torravio.stubs.db2;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.value.DataType;
import org.h2.value.Value;
import org.h2.value.ValueNull;

public final class Db2Functions {

    /** DB2's timestamp string yyyy-mm-dd-hh.mm.ss[.nnnnnn]; also read with ' ' and ':' separators. */
    private static final Pattern TIMESTAMP_STRING = Pattern.compile(
            "\\s*(\\d{4}-\\d{2}-\\d{2})[- ](\\d{2})[.:](\\d{2})[.:](\\d{2})(\\.\\d{1,9})?\\s*");

    private Db2Functions() {
    }

    /** FIT.FNCFHASTA(): the expiry of a current row, 2999-12-31 00:00:00. */
    public static Timestamp fncfhasta() {
        return Timestamp.valueOf("2999-12-31 00:00:00");
    }

    /** VARCHAR(expr): the value as a character string (H2 converts the argument). */
    public static String varchar(String value) {
        return value;
    }

    /** VARCHAR(date, ISO): the date as a character string in the named format; ISO is yyyy-mm-dd. */
    public static String varchar(LocalDate value, String format) {
        if (!"ISO".equalsIgnoreCase(format)) {
            throw new IllegalArgumentException("VARCHAR: format not supported: " + format);
        }
        return value == null ? null : value.toString();
    }

    /** TIMESTAMP('2999-12-31-00.00.00'): a timestamp from DB2's string form. */
    public static LocalDateTime timestamp(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = TIMESTAMP_STRING.matcher(value);
        if (!m.matches()) {
            throw new IllegalArgumentException("TIMESTAMP: invalid value: " + value);
        }
        String fraction = m.group(5) == null ? "" : m.group(5);
        return LocalDateTime.parse(m.group(1) + "T" + m.group(2) + ":" + m.group(3) + ":" + m.group(4) + fraction);
    }

    /** DATE(timestamp): the date part. */
    public static LocalDate date(LocalDateTime value) {
        return value == null ? null : value.toLocalDate();
    }

    /**
     * NVL(a, b) as the given SQL expects it (Oracle style): the first argument that is not null,
     * as a character string; a number is written without trailing zeros.
     */
    public static String nvl(Value first, Value second) {
        Value value = first == ValueNull.INSTANCE ? second : first;
        if (value == ValueNull.INSTANCE) {
            return null;
        }
        if (DataType.isNumericType(value.getValueType())) {
            return value.getBigDecimal().stripTrailingZeros().toPlainString();
        }
        return value.getString();
    }
}

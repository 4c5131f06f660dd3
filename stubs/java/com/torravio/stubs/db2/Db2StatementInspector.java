/*
 * DB2 stand-in: rewrites, before H2 runs it, what of DB2's SQL no function can stand in for:
 * count_big( to count(, and labeled durations (N MONTHS, N DAYS, DAY(...) DAYS) to intervals.
 */
package com.torravio.stubs.db2;

import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class Db2StatementInspector implements StatementInspector {

    private static final long serialVersionUID = 1L;

    private static final Pattern COUNT_BIG = Pattern.compile("(?i)\\bcount_big\\s*\\(");
    private static final Pattern DAY_DAYS = Pattern.compile("(?i)(\\bDAY\\s*\\([^()]*\\))\\s+DAYS\\b");
    private static final Pattern N_UNIT = Pattern.compile("(?i)\\b(\\d+)\\s+(MONTH|DAY|YEAR)S\\b");

    public String inspect(String sql) {
        String result = COUNT_BIG.matcher(sql).replaceAll("count(");
        result = DAY_DAYS.matcher(result).replaceAll("$1 * INTERVAL '1' DAY");
        return N_UNIT.matcher(result).replaceAll("$1 * INTERVAL '1' $2");
    }
}

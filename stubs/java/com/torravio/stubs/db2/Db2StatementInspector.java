/*
 * DB2 stand-in: rewrites, before H2 runs it, what of DB2's SQL no function can stand in for:
 * count_big( to count(, labeled durations (N MONTHS, N DAYS, DAY(...) DAYS) to intervals, the
 * register SYSDATE to LOCALTIMESTAMP(0), and nvl( (an H2 built-in that gives a number for a
 * character and a numeric argument) to ORA_NVL( of db2-functions.sql.
 */
package com.torravio.stubs.db2;

import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class Db2StatementInspector implements StatementInspector {

    private static final long serialVersionUID = 1L;

    private static final Pattern COUNT_BIG = Pattern.compile("(?i)\\bcount_big\\s*\\(");
    private static final Pattern DAY_DAYS = Pattern.compile("(?i)(\\bDAY\\s*\\([^()]*\\))\\s+DAYS\\b");
    private static final Pattern N_UNIT = Pattern.compile("(?i)\\b(\\d+)\\s+(MONTH|DAY|YEAR)S\\b");
    private static final Pattern SYSDATE = Pattern.compile("(?i)\\bSYSDATE\\b");
    private static final Pattern NVL = Pattern.compile("(?i)\\bnvl\\s*\\(");

    public String inspect(String sql) {
        String result = COUNT_BIG.matcher(sql).replaceAll("count(");
        result = DAY_DAYS.matcher(result).replaceAll("$1 * INTERVAL '1' DAY");
        result = N_UNIT.matcher(result).replaceAll("$1 * INTERVAL '1' $2");
        result = SYSDATE.matcher(result).replaceAll("LOCALTIMESTAMP(0)");
        return NVL.matcher(result).replaceAll("ORA_NVL(");
    }
}

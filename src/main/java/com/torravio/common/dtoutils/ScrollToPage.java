package com.torravio.common.dtoutils;

import java.lang.reflect.Method;

import org.hibernate.ScrollableResults;
import org.hibernate.engine.spi.QueryParameters;
import org.hibernate.engine.spi.RowSelection;

import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Copies the requested page of a scroll into the records of a table: the i-th value of a row goes
 * to the field named by the i-th column. The table's hasMorePages is "1" when rows remain after
 * the page and "0" otherwise.
 * <p>
 * A query its caller has already limited to the page (setFirstResult/setMaxResults, one row more
 * than the page) is read from its first row; any other scroll is first moved past the rows of the
 * pages before the requested one.
 */
public class ScrollToPage {

    public ScrollToPage(ScrollableResults pScroll, Table pTable, String[] pColumns) throws Exception {
        int page = pTable.getPageNumber() == null || pTable.getPageNumber().intValue() < 1 ? 1
                : pTable.getPageNumber().intValue();
        int records = pTable.getRequestedRecords() == null ? 0 : pTable.getRequestedRecords().intValue();
        if (records > 0 && page > 1 && !isPaged(pScroll)) {
            for (int i = 0; i < (page - 1) * records; i++) {
                if (!pScroll.next()) {
                    pTable.setHasMorePages("0");
                    return;
                }
            }
        }
        int count = 0;
        pTable.setHasMorePages("0");
        while (pScroll.next()) {
            if (records > 0 && count >= records) {
                pTable.setHasMorePages("1");
                break;
            }
            Object[] row = pScroll.get();
            Record record = new Record();
            for (int i = 0; i < pColumns.length && i < row.length; i++) {
                record.findFieldByNameCreate(pColumns[i]).setValue(row[i]);
            }
            pTable.addRecord(record);
            count++;
        }
    }

    /** Whether the query of the scroll was limited to a number of rows by its caller. */
    private static boolean isPaged(ScrollableResults pScroll) {
        try {
            Class<?> type = pScroll.getClass();
            while (type != null) {
                for (Method method : type.getDeclaredMethods()) {
                    if ("getQueryParameters".equals(method.getName()) && method.getParameterCount() == 0) {
                        method.setAccessible(true);
                        QueryParameters parameters = (QueryParameters) method.invoke(pScroll);
                        RowSelection selection = parameters == null ? null : parameters.getRowSelection();
                        return selection != null && (selection.definesLimits() || selection.getFirstRow() != null);
                    }
                }
                type = type.getSuperclass();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

package com.torravio.processor.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;

/**
 * The standard query: fills each table of the detail from the database table of its name, with the
 * fields its record asks for, filtered by its criteria and paged by its page number and requested
 * records. A field may be qualified by the table's name (TCUENTADESEMBOLSO.CCUENTA): its column is
 * the name after the dot. A table that asks for no field is left as it is.
 */
public class QueryProcessor extends QueryCommand {

    /** Names written into the SQL text: a letter or underscore, then letters, digits or underscores. */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** The conditions a criterion may compare with. */
    private static final Pattern CONDITION = Pattern.compile("=|<>|!=|<|>|<=|>=|(?:NOT\\s+)?LIKE",
            Pattern.CASE_INSENSITIVE);

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        for (Table table : pDetail.getTables()) {
            fillTable(table);
        }
        return pDetail;
    }

    private void fillTable(Table pTable) throws Exception {
        List<String> columns = new ArrayList<String>();
        if (!pTable.getRecords().isEmpty()) {
            for (Field field : pTable.getRecords().get(0).getFields()) {
                columns.add(field.getName());
            }
        }
        if (columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("select ");
        for (int i = 0; i < columns.size(); i++) {
            String name = columns.get(i);
            sql.append(i > 0 ? ", " : "").append(name(name.substring(name.lastIndexOf('.') + 1)));
        }
        sql.append(" from ").append(name(pTable.getName())).append(" where 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Criterion criterion : pTable.getCriteria()) {
            if (criterion.getValue() != null) {
                String condition = criterion.getCondition() == null ? "=" : criterion.getCondition().trim();
                if (!CONDITION.matcher(condition).matches()) {
                    throw new TorravioException("<*>", "CONDICION NO VALIDA {0}", new Object[] { criterion.getName() });
                }
                sql.append(" and ").append(name(criterion.getName())).append(' ').append(condition).append(" :p")
                        .append(values.size());
                values.add(criterion.getValue());
            }
        }
        SQLQuery query = Helper.createSQLQuery(sql.toString());
        for (int i = 0; i < values.size(); i++) {
            query.setParameter("p" + i, values.get(i));
        }
        int page = pTable.getPageNumber() == null ? 0 : pTable.getPageNumber().intValue();
        int records = pTable.getRequestedRecords() == null ? 0 : pTable.getRequestedRecords().intValue();
        if (page > 0 && records > 0) {
            if (page > 1) {
                query.setFirstResult((page - 1) * records);
            }
            query.setMaxResults(records + 1);
        }
        pTable.clearRecords();
        ScrollableResults rs = query.scroll(ScrollMode.FORWARD_ONLY);
        try {
            new ScrollToPage(rs, pTable, columns.toArray(new String[columns.size()]));
        } finally {
            rs.close();
        }
    }

    private static String name(String pName) {
        if (pName == null || !NAME.matcher(pName).matches()) {
            throw new TorravioException("<*>", "NOMBRE NO VALIDO {0}", new Object[] { pName });
        }
        return pName;
    }
}

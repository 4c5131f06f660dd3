/*
 * Lists person accounts, each joined to its owner and its product description, one page at a time
 * into the VCUENTASPERSONAPRINCIPAL table. execute locates the table and stores it in a field.
 * fillTable then clears it, builds a WHERE suffix from the table's criteria through
 * completeCriteria, and runs the query in getBalances, which hands the cursor and the table to
 * ScrollToPage. Criterion values are bound as named parameters collected in lCriteria, so
 * completeCriteria must run before getBalances adds those restrictions. fillTable closes the
 * cursor whether loading ends normally or fails.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.query.QueryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Query command that obtains the accounts of persons, filtered by the criteria of the table
 * [VCUENTASPERSONAPRINCIPAL].
 * 
 * @fbqc
 */
public class PersonAccount extends QueryCommand {

    /**
     * The table being filled. execute sets it and every other method reads it, so they may only
     * run after execute has assigned it.
     */
    private Table table;

    /**
     * Parameters gathered by completeCriteria for the placeholders it adds to the WHERE suffix.
     * getBalances binds them with QueryHelper.addRestriction.
     */
    private final List<Field> lCriteria = new ArrayList<Field>();


    /**
     * Base query: person and account rows are joined only where their fHasta equals the bound
     * default expiry timestamp, and the product description is looked up in the request language.
     * Appended criteria start with " and ", so they extend this WHERE.
     */
    private static final String SQL_QUERY = " select cta.CCUENTA, "
            + " (select prod.descripcion "
            + "from tproducto prod "
            + "where prod.cpersona_compania = cta.cpersona_compania "
            + "       and prod.cgrupoproducto = cta.cgrupoproducto "
            + "       and prod.cproducto = cta.cproducto "
            + "       and prod.csubsistema = cta.csubsistema "
            + "       and prod.cidioma = :language      and prod.fhasta = :expiredate) " 
            + "DESCRIPCIONPRODUCTO, "
            + " cta.CMONEDA,per.IDENTIFICACION,per.NOMBRELEGAL,cta.CPERSONA_COMPANIA, '' SALDO,per.CPERSONA,cta.CUENTAINTERBANCARIA "
            + " ,per.CTIPOIDENTIFICACION,per.NUMEROSOCIO "   
            + " from   TPERSONA per, TCUENTA cta " + " where  per.cpersona = cta.cpersona_cliente "
            + " and  per.fHasta = :expiredateper " + " and  cta.fHasta = :expiredatecta ";
    /**
     * @param pDetail
     *            Main detail where are defined the criteria to consult. The table is the [VCUENTASPERSONAPRINCIPAL].
     * 
     */
    public Detail execute(Detail pDetail) throws Exception {

        table = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
        fillTable(pDetail);

        return pDetail;

    }

    /**
     * Function that fills the table with the accounts found.
     */
    private void fillTable(Detail pDetail) throws Exception {

        ScrollableResults rSet = null;

        try {
            table.clearRecords();
            // The table is emptied and marked as having no further pages before the query runs, so
            // a failing query leaves it empty.
            table.setHasMorePages("0");

            String sCriteria = completeCriteria();

            rSet = getBalances(pDetail, sCriteria);

        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }

    }

    /**
     * Function that complete criteria with the transaction criteria
     * 
     * @throws Exception
     * @return A String containing the criteria to be used in the sql query
     */
    private String completeCriteria() throws Exception {

        String where_criteria = "";
        List<Criterion> criterias = table.getCriteria();

        // Obtain criteria for consultation
        for (Criterion criterion : criterias) {
            // Criteria without a value add nothing to the query.
            if (criterion.getValue() != null) {
                String name = criterion.getName();
                String where = "";
                // Column names are concatenated into the SQL, so each one must match
                // UserVaultQuery.COLUMN_NAME or the request fails.
                if (name == null || !UserVaultQuery.COLUMN_NAME.matcher(name).matches()) {
                    throw new TorravioException("<*>", "CRITERIO NO VALIDO {0}", new Object[] { name });
                }
                // When the value matches UserVaultQuery.IN_CLAUSE, group 1 gives the operator,
                // uppercased, and group 2 gives the item text. That text is handed to bindInItems
                // together with lCriteria and the column name, and the result is placed inside
                // parentheses.
                Matcher inClause = UserVaultQuery.IN_CLAUSE.matcher((String) criterion.getValue());

                // A CPRODUCTO criterion ignores its value and adds a fixed product-group filter
                // instead.
                if (name.compareTo("CPRODUCTO") == 0) {
                    where_criteria = where_criteria + " and ( (CGRUPOPRODUCTO = '2' and CPRODUCTO not in ('03','06')) or CGRUPOPRODUCTO = '1' ) ";
                } else if (inClause.matches()) {
                    where = " and " + name + " " + inClause.group(1).toUpperCase() + " (" + UserVaultQuery.bindInItems(lCriteria, name, inClause.group(2)) + ")";
                    where_criteria = where_criteria + where;
                } else {
                    String condition = criterion.getCondition() == null ? null : criterion.getCondition().trim();
                    // Only trimmed conditions matching UserVaultQuery.CONDITION are accepted. For
                    // example, CCUENTA with condition "=" and value "123" yields " and CCUENTA =
                    // :CCUENTA" plus a String field CCUENTA holding "123".
                    if (condition == null || !UserVaultQuery.CONDITION.matcher(condition).matches()) {
                        throw new TorravioException("<*>", "CONDICION NO VALIDA {0}", new Object[] { name });
                    }
                    where = " and " + name + " " + condition + " :" + name;
                    Field field = new Field(name);
                    field.setDatatype("String");
                    // CPERSONA is bound as Integer, every other column as String.
                    if (name.compareTo("CPERSONA") == 0) {
                        field.setDatatype("Integer");
                    }
                    field.setValue(criterion.getValue());
                    lCriteria.add(field);
                    where_criteria = where_criteria + where;
                }

            }

        }
        return where_criteria;
    }

    /**
     * Function that obtains the accounts, using the criteria defined in the table and loads the requested page into
     * it.
     * 
     * @param where_criteria
     *            Additional conditions for the query.
     * 
     * @return The ScrollableResults with the retrieved result data from the DB
     */
    private ScrollableResults getBalances(Detail pDetail, String where_criteria) throws Exception {

        Integer page = table.getPageNumber();
        Integer recordperpage = table.getRequestedRecords();

        ScrollableResults rs = null;
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERY + where_criteria);
        sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString("language", pDetail.getLanguage());
        sql.setTimestamp("expiredateper", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setTimestamp("expiredatecta", ApplicationDates.getDefaultExpiryTimestamp());
        QueryHelper.addRestriction(sql, lCriteria);

        // Paging applies only when both values are positive. Page 3 with 10 rows per page skips 20
        // rows and asks for 11, one more than the page size. Otherwise every matching row is read.
        if (page != null && recordperpage != null && page.intValue() > 0 && recordperpage.intValue() > 0) {

            if (page.intValue() > 1) {
                sql.setFirstResult((page.intValue() - 1) * recordperpage.intValue());
            }

            sql.setMaxResults(recordperpage.intValue() + 1);
        }

        rs = sql.scroll();

        if (table != null) {
            String[] pColumns = { "CCUENTA", "DESCRIPCIONPRODUCTO", "CMONEDA", "IDENTIFICACION", "NOMBRELEGAL","CPERSONA_COMPANIA", "VSALDODISPONIBLE+SALDODISPONIBLE", "CPERSONA" ,"CUENTAINTERBANCARIA"};
            new ScrollToPage(rs, table, pColumns);
        }

        return rs;
    }
}

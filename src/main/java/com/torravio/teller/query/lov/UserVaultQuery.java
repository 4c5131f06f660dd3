/*
 * Builds a paged user list for a lookup. If the request carries a VUSUARIOSESIONES table, it lists
 * users who have a session on a terminal; otherwise it lists users per company into the TUSUARIOS
 * table. execute picks the table and the query. completeCriteria turns the table's criteria into
 * extra AND clauses and collects their bind values in lCriteria. getBalances or getBalancesUser
 * then appends those clauses to a fixed native SQL, binds the expiry timestamps and the collected
 * values, applies paging and hands the scroll to ScrollToPage. The fields table and lCriteria
 * carry state between these steps, so completeCriteria must run before either query method.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.query.QueryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class UserVaultQuery extends QueryCommand {

	/**
	 * Table chosen by execute; every later step reads its criteria and paging from it and fills
	 * its records.
	 */
	private Table table;

	/**
	 * Bind values gathered by completeCriteria and bindInItems; QueryHelper.addRestriction sets
	 * them on the query, so every placeholder written into the WHERE text needs a matching entry
	 * here.
	 */
	private final List<Field> lCriteria = new ArrayList<Field>();

	/**
	 * Matches a whole value such as "not in ('A','B')" regardless of case: group 1 is IN or NOT
	 * IN, group 2 the text inside the outer parentheses.
	 */
	static final Pattern IN_CLAUSE = Pattern.compile("^\\s*((?:NOT\\s+)?IN)\\s*\\((.*)\\)\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Finds the items of an IN list: a single-quoted item, with '' standing for one quote, lands
	 * in group 1, and a bare token without commas or spaces lands in group 2.
	 */
	private static final Pattern IN_ITEM = Pattern.compile("'((?:[^']|'')*)'|([^,\\s]+)");

	/**
	 * Column names allowed into the SQL text: a letter or underscore, then letters, digits,
	 * underscores or dots, so alias-qualified names like A.CUSUARIO pass.
	 */
	static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * Operators accepted for a criterion; the whole trimmed condition must match one of them, so
	 * no other text reaches the SQL.
	 */
	static final Pattern CONDITION = Pattern.compile("=|<>|!=|<|>|<=|>=|(?:NOT\\s+)?LIKE",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Rows must be current in all four joined tables (FHASTA at the default expiry date), and
	 * SECUENCIA numbers the rows by user code. The text ends inside the WHERE clause so the " and
	 * ..." criteria can be appended directly.
	 */
	private static final String SQL_QUERY_CASHIER =
            " select A.CUSUARIO, C.NOMBRELEGAL, D.CPERSONA_COMPANIA, ROW_NUMBER() OVER (ORDER BY a.cusuario) AS SECUENCIA " + 
			" from TUSUARIOSESIONES A, TUSUARIOS B, TPERSONA C, TTERMINALES D " +
			" where A.CUSUARIO = B.CUSUARIO " +
			" and B.CPERSONA = C.CPERSONA " +
			" AND A.CTERMINAL = D.CTERMINAL " +
			" AND A.FHASTA = :expiredateUserSes " +
			" AND B.FHASTA = :expiredateUser " +
			" AND C.FHASTA = :expiredatePer " +
			" AND D.FHASTA = :expiredateTer ";

	private static final String SQL_QUERY_USER = 
            " select A.CUSUARIO, C.NOMBRELEGAL, A.CPERSONA_COMPANIA, ROW_NUMBER() OVER (ORDER BY a.cusuario) AS SECUENCIA " +
            "   from TCOMPANIAUSUARIOS A, TUSUARIOS B, TPERSONA C " +
            "   WHERE A.CUSUARIO = B.CUSUARIO " +
            "   AND B.CPERSONA = C.CPERSONA " +
            "   AND A.FHASTA = :expiredateCom " +
            "   AND B.FHASTA = :expiredateUser " +
            "   AND C.FHASTA = :expiredatePer ";	
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// A VUSUARIOSESIONES table selects the session-based list; without it, TUSUARIOS is looked
		// up and used.
		table = pDetail.findTableByName("VUSUARIOSESIONES");
		if (table != null) {
			fillTableCashier();
		} else {
			table = pDetail.findTableByName("TUSUARIOS");
			fillTableUser();
		}

		return pDetail;
	}

	/**
	 * The scroll is only needed while ScrollToPage copies rows into table, so it is closed here
	 * even when building or running the query fails.
	 */
	private void fillTableCashier() throws Exception {
		ScrollableResults rSet = null;
		try {
			String sCriteria = completeCriteria();
			rSet = getBalances(sCriteria);
		} 
		finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}

	private void fillTableUser() throws Exception {
		ScrollableResults rSet = null;
		try {
			String sCriteria = completeCriteria();
			rSet = getBalancesUser(sCriteria);
		} 
		finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}

	 /**
	  * Returns the concatenated " and <column> <op> :<column>" pieces, or IN lists of
	  * placeholders, for each criterion that has a value, and an empty string when none do. For
	  * example, NOMBRELEGAL with LIKE gives " and NOMBRELEGAL LIKE :NOMBRELEGAL".
	  */
	 private String completeCriteria() throws Exception {
		String where_criteria = "";
		List<Criterion> criterias = table.getCriteria();
		for (Criterion criterion : criterias) {
			if (criterion.getValue() != null) {
				String name = criterion.getName();
				String where = "";
				// CUSUARIO exists in more than one joined table, so it is qualified with alias A.
				if (name.compareTo("CUSUARIO") == 0) {
					name = "A.CUSUARIO";
				}
				// The name is written into the SQL text itself, so anything not matching
				// COLUMN_NAME is rejected with CRITERIO NO VALIDO.
				if (name == null || !COLUMN_NAME.matcher(name).matches()) {
					throw new TorravioException("<*>", "CRITERIO NO VALIDO {0}", new Object[] { name });
				}

				String value = (String) criterion.getValue();
				// The IN regex is tried only when the value contains the text IN, in any case; any
				// other value is bound as one string compared with the criterion's condition.
				Matcher inClause = value.toUpperCase().contains("IN") ? IN_CLAUSE.matcher(value) : null;
				// For "IN ('A','B')" on NOMBRELEGAL this yields " and NOMBRELEGAL IN
				// (:NOMBRELEGAL_IN0, :NOMBRELEGAL_IN1)"; the criterion's own condition is not
				// used.
				if (inClause != null && inClause.matches()) {
					where = " and " + name + " " + inClause.group(1).toUpperCase() + " ("
							+ bindInItems(lCriteria, name, inClause.group(2)) + ")";
					where_criteria += where;
				} else {
					String condition = criterion.getCondition() == null ? null : criterion.getCondition().trim();
					if (condition == null || !CONDITION.matcher(condition).matches()) {
						throw new TorravioException("<*>", "CONDICION NO VALIDA {0}", new Object[] { name });
					}
					where = " and " + name + " " + condition + " :" + name;
					// Bound as a String under the column name, matching the :name placeholder just
					// written.
					Field field = new Field(name);
					field.setDatatype("String");
					field.setValue(criterion.getValue());
					lCriteria.add(field);

					where_criteria += where;
				}
			}
		}
		return where_criteria;
	}

	/**
	 * Adds one String bind value per item and returns the placeholders joined by ", ". Dots become
	 * underscores and a running index keeps the names distinct, so items of A.CUSUARIO give
	 * :A_CUSUARIO_IN0, :A_CUSUARIO_IN1. No matches return an empty string.
	 */
	static String bindInItems(List<Field> lCriteria, String name, String items) {
		StringBuilder placeholders = new StringBuilder();
		Matcher item = IN_ITEM.matcher(items);
		int index = 0;
		while (item.find()) {
			String paramName = name.replace('.', '_') + "_IN" + index++;
			Field field = new Field(paramName);
			field.setDatatype("String");
			// Quoted items lose their outer quotes and have doubled quotes collapsed, so 'O''B'
			// binds O'B; bare tokens bind as written.
			field.setValue(item.group(1) != null ? item.group(1).replace("''", "'") : item.group(2));
			lCriteria.add(field);
			if (placeholders.length() > 0) {
				placeholders.append(", ");
			}
			placeholders.append(':').append(paramName);
		}
		return placeholders.toString();
	}
	 
	/**
	 * Runs SQL_QUERY_CASHIER with the appended criteria, fills table through ScrollToPage and
	 * returns the open scroll for the caller to close.
	 */
	private ScrollableResults getBalances(String where_criteria) throws Exception {
		Integer page = table.getPageNumber();
        Integer recordperpage = table.getRequestedRecords();
        ScrollableResults rs = null;
        
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERY_CASHIER + where_criteria);
		sql.setTimestamp("expiredateUserSes", ApplicationDates.getDefaultExpiryTimestamp());		
		sql.setTimestamp("expiredateUser", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setTimestamp("expiredatePer", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setTimestamp("expiredateTer", ApplicationDates.getDefaultExpiryTimestamp());
		// Runs after createSQLQuery on the final text, because every placeholder from
		// completeCriteria must already be in it.
		QueryHelper.addRestriction(sql, lCriteria);
		
        // Paging applies only when both values are positive. Page 3 with 10 records starts at row
        // 20 and fetches 11 rows, one more than a page; page 1 starts at row 0.
        if (page != null && recordperpage != null) {
            if (page > 0 && recordperpage > 0) {
                if (page > 1) {
                    sql.setFirstResult((page - 1) * (recordperpage));
                }
                sql.setMaxResults(recordperpage + 1);

            }
        }
		rs = sql.scroll();
		if (table != null) {
			String[] pColumns = { 
					"CUSUARIO", "NOMBRELEGAL", "VUSUARIOSESIONES.CPERSONA_COMPANIA", "VUSUARIOSESIONES.SECUENCIA" };
			@SuppressWarnings("unused")
			ScrollToPage output = new ScrollToPage(rs, table, pColumns);
		}
		return rs;
	}
	 
	/**
	 * Same flow as getBalances, but on SQL_QUERY_USER with its three expiry parameters.
	 */
	private ScrollableResults getBalancesUser(String where_criteria) throws Exception {
        Integer page = table.getPageNumber();
        Integer recordperpage = table.getRequestedRecords();
        ScrollableResults rs = null;
        
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERY_USER + where_criteria);
		sql.setTimestamp("expiredateCom", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setTimestamp("expiredateUser", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setTimestamp("expiredatePer", ApplicationDates.getDefaultExpiryTimestamp());
		QueryHelper.addRestriction(sql, lCriteria);

        if (page != null && recordperpage != null) {
            if (page > 0 && recordperpage > 0) {
				if (page > 1) {                    
					sql.setFirstResult((page - 1) * (recordperpage));
                }
				sql.setMaxResults(recordperpage + 1);

            }
        }
		rs = sql.scroll();

		if (table != null) {
			String[] pColumns = { 
					"CUSUARIO", "NOMBRELEGAL", "VUSUARIOSESIONES.CPERSONA_COMPANIA", "VUSUARIOSESIONES.SECUENCIA" };
			@SuppressWarnings("unused")
			ScrollToPage output = new ScrollToPage(rs, table, pColumns);
		}
		return rs;		
	}
}

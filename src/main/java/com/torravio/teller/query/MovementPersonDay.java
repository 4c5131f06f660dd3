/*
 * Summarises a teller's movements for the accounting day by category and currency. execute stores
 * the date, currency, cashier and CATEGORIASMOVIMIENTOS table in instance fields, and fillTable
 * then runs the native SQL, copies the requested page into the table and closes the cursor. These
 * fields are shared state, so getBalances relies on execute having set them first.
 */
package com.torravio.teller.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class MovementPersonDay extends QueryCommand {

	private Date date;
	private String currency;
	private String user;
	private Table table;

	public Detail execute(Detail pDetail) throws Exception {
		date = pDetail.getAccountingDate();
		currency = (String) pDetail.findFieldByName("CMONEDA").getValue();
		user=(String) pDetail.findFieldByName("CAJERO").getValue();
		table = pDetail.findTableByName("CATEGORIASMOVIMIENTOS");

		fillTable(pDetail);
		return pDetail;
	}

	/**
	 * The cursor is closed in finally so it is released even if paging or copying throws; all
	 * reading happens inside getBalances before it returns.
	 */
	private void fillTable(Detail pDetail) throws Exception {
		ScrollableResults rSet = null;
		try {
			rSet = getBalances(pDetail);
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}

	private ScrollableResults getBalances(Detail pDetail) throws Exception {
		Integer page = table != null ? table.getPageNumber() : null;
		Integer recordperpage = table != null ? table.getRequestedRecords() : null;

		ScrollableResults rs = null;

		SQLQuery sql = Helper.getSession().createSQLQuery(SQLMOVEMENT);

		sql.setDate("accountingdate", date);
		sql.setString("user", user.trim());
		sql.setInteger("branch", pDetail.getOriginBranch());
		sql.setInteger("office", pDetail.getOriginOffice());
		sql.setString("currency", currency);
		
		// Paging applies only when both page and size are positive. For example, page 3 with 10
		// per page skips 20 rows and fetches 11, one more than the page size, while page 1 skips
		// nothing.
		if (page != null && recordperpage != null && page.intValue() > 0
				&& recordperpage.intValue() > 0) {
			if (page.intValue() > 1) {
				sql
						.setFirstResult((page.intValue() - 1)
								* recordperpage.intValue());
			}
			sql.setMaxResults(recordperpage.intValue() + 1);
		}
		

		rs = sql.scroll();

		if (table != null) {
			// Existing records are cleared so the table holds only the rows of this request.
			table.clearRecords();
			// The names follow the order of the SELECT list, mapping each result position to a
			// table field.
			String[] pColumns = { 
					"DESCRIPCION",
					"CATEGORIA", 
					"CGRUPOBALANCE", 
					"CMONEDA", 
					"DEBE", 
					"HABER",
					"CANTIDAD"};

			new ScrollToPage(rs, table, pColumns);
		}

		return rs;
	}

	/**
	 * The inner query groups by message number and debit/credit flag, so each inner row is one
	 * message's total in one direction. The outer COUNT therefore counts those groups per
	 * category, DEBE sums the debits and HABER the credits. The cashier is matched with LIKE, and
	 * rows are ordered by the second column, CATEGORIA.
	 */
	private static String SQLMOVEMENT = " SELECT TC.DESCRIPCION, TEMP.CATEGORIA, TEMP.CGRUPOBALANCE, CMONEDA_MOVIMIENTO CMONEDA, " +
								"	SUM(VALOR_DEBITO) DEBE, SUM(VALOR_CREDITO) HABER, COUNT(TEMP.CATEGORIA) CANTIDAD " +
								" FROM ( " +
								"	SELECT CATEGORIA, CGRUPOBALANCE, " +
								"		CMONEDA_MOVIMIENTO, SUM(VALORMONEDAMOVIMIENTO) VALOR, " +
								"		CASE WHEN DEBITOCREDITO = 'D' THEN SUM(VALORMONEDAMOVIMIENTO)  " +
								"			WHEN DEBITOCREDITO = 'C' THEN SUM(0) END VALOR_DEBITO, " +
								"		CASE WHEN DEBITOCREDITO = 'D' THEN SUM(0) " +
								"			WHEN DEBITOCREDITO = 'C' THEN SUM(VALORMONEDAMOVIMIENTO) END VALOR_CREDITO " +
								"	FROM TMOVIMIENTOS " +
								"	WHERE VARCHAR(FCONTABLE,ISO) = :accountingdate " +
								"		AND CMONEDA_MOVIMIENTO = :currency " +
								"		AND COFICINA_ORIGEN = :office " +
								"		AND CSUCURSAL_ORIGEN = :branch " +
								"		AND CUSUARIO LIKE :user " +
								"	GROUP BY CATEGORIA, CGRUPOBALANCE, " +
								"		CMONEDA_MOVIMIENTO, DEBITOCREDITO, NUMEROMENSAJE " +
								" 	) TEMP, TCATEGORIAS TC " +
								" WHERE TEMP.CATEGORIA = TC.CATEGORIA " +
								"	AND TEMP.CGRUPOBALANCE = TC.CGRUPOBALANCE " +
								" GROUP BY TC.DESCRIPCION, TEMP.CATEGORIA, TEMP.CGRUPOBALANCE, " +
								"	CMONEDA_MOVIMIENTO " +
								" Order by 2 ";
}

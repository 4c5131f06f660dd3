/*
 * Fills a query table with per-office cash balances for one branch and currency at the company's
 * accounting date. execute picks the table named POSICIONSUCURSAL or, if that is absent, the one
 * aliased vcajaposicionsucursal1. It reads currency and branch from that table's criteria and
 * overwrites its FCONTABLE criterion with the accounting date. fillTable then replaces the table's
 * records with the grouped rows of SQLBALANCE, one per office.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Retorna el saldo de las cajas de una sucursal de acuerdo a los filtros
 * seleccionados en la consulta.
 */

public class Branchbalance extends QueryCommand {
	/**
	 * State shared by execute, fillTable and getBalances; set on each execute call before the
	 * query runs.
	 */
	private Date accountingdate;

	private String currency;

	private Integer branch;

	private Table table;

	/**
	 * Se obtiene el saldo actual de las cajas de una sucursal.
	 * 
	 * @param pDetail
	 *            Input.
	 * @return Detail.
	 * @throws Exception
	 */
	public Detail execute(Detail pDetail) throws Exception {

		// si se envia la tabla 'POSICIONSUCURSAL' el formato cambia
		table = pDetail.findTableByName("POSICIONSUCURSAL");
		if (table == null) {
			table = pDetail.findTableByAlias("vcajaposicionsucursal1");
		}

		this.accountingdate = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable();
		this.currency = (String) table.findCriterionByName("CMONEDA_CUENTA").getValue();
		// The branch criterion is read as text and parsed, so a non-numeric value raises
		// NumberFormatException before any query runs.
		this.branch = Integer.valueOf(table.findCriterionByName("CSUCURSAL_ORIGEN").getStringValue());

		table.findCriterionByName("FCONTABLE").setValue(accountingdate);
		fillTable();
		return pDetail;
	}

	/**
	 * llena la tabla de resultado.
	 * 
	 * @throws Exception
	 */
	private void fillTable() throws Exception {

		ScrollableResults rSet = null;
		String CampoNombre = null;
		try {
			rSet = getBalances();
			table.clearRecords();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				Record rec = new Record();

				// The indexes follow the SELECT order: 1 office, 2 currency, 3 summed balance, 4
				// office name; index 0, the company, is not copied.
				rec.findFieldByNameCreate("COFICINA_ORIGEN").setValue(
						(BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class));

				rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue(
						(String) BeanManager.convertObject(obj[2], String.class));

				rec.findFieldByNameCreate("SUMAMONEDACUENTA").setValue(
						(BigDecimal) BeanManager.convertObject(obj[3], BigDecimal.class));

				// The key for the office name field depends on which table was picked:
				// POSICIONSUCURSAL gets TOFICINAS:NOMBRE_ORIGEN, and the aliased table gets
				// TOFICINAS+NOMBRE.
				CampoNombre = (table.getName().equalsIgnoreCase("POSICIONSUCURSAL") ? "TOFICINAS:NOMBRE_ORIGEN"
						: "TOFICINAS+NOMBRE");

				rec.findFieldByNameCreate(CampoNombre).setValue(
						(String) BeanManager.convertObject(obj[4], String.class));

				table.addRecord(rec);
			}
		} finally {
			if (rSet != null) {
				rSet.close();
			}
		}
	}

	/**
	 * Retorna los saldos de las cajas de la sucursal seleccionada.
	 * 
	 * @throws Exception
	 */
	private ScrollableResults getBalances() throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQLBALANCE);

		// pDateto picks the office name row by the default expiry timestamp, and pPartition limits
		// balances to partitions from the accounting date's partition onward.
		sql.setTimestamp("pDateto", FormatDates.getDefaultExpiryTimestamp());
		sql.setDate("pDate", this.accountingdate);
		sql.setString("pPartition", FormatDates.formatFPartition(accountingdate));
		sql.setInteger("pBranch", this.branch);
		sql.setString("pCurrency", this.currency);
		return sql.scroll(ScrollMode.FORWARD_ONLY);
	}

	/**
	 * Sums cash-category SAL balances whose validity range covers the date, for the given branch
	 * and currency, producing one row per company, office and currency.
	 */
	private static final String SQLBALANCE = " select tsaldos.cpersona_compania, tsaldos.coficina, tsaldos.cmoneda_cuenta,"
			+ "       sum(tsaldos.saldomonedacuenta) saldomonedacuenta,"
			+ "  (select o.nombre from toficinas o where o.fhasta = :pDateto  and o.coficina = tsaldos.coficina and o.cpersona_compania = tsaldos.cpersona_compania ) nombreoficina"
			+ "  from tsaldos" + "   where :pDate between tsaldos.fcontabledesde and tsaldos.fcontablehasta"
			+ "   and tsaldos.particion >= :pPartition" + "   and tsaldos.csucursal = :pBranch"
			+ "   and tsaldos.cmoneda_cuenta = :pCurrency" + "   and tsaldos.ctiposaldocategoria = 'SAL' "
			+ "   and tsaldos.categoria = 'CAJA'"
			+ "   group by tsaldos.cpersona_compania, tsaldos.coficina, tsaldos.cmoneda_cuenta ";

}

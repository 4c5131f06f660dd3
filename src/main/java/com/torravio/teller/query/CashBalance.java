/*
 * Builds a teller's cash balance for the current reconciliation date: it checks that the teller's
 * cash declaration is approved, then sums the day's cash movements into receipt and disbursement
 * tables and derives available cash and any surplus or shortage. The four BigDecimal fields carry
 * running totals between methods: validateApprovedDeclaration sets declared and opening cash,
 * fillTable adds each grouped sum into receipts or disbursements, and execute combines them. Date
 * and currency are stored as fields first because the later steps read them.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class CashBalance extends QueryCommand {
	
	private Date date;
	
	private String currency;
	
	private BigDecimal receipts=Constant.BD_ZERO;
	
	private BigDecimal disbursements=Constant.BD_ZERO;
	
	private BigDecimal declaredeffective=Constant.BD_ZERO;
	
	/**
	 * Opening cash; stays zero when the previous day's declaration or its total is missing.
	 */
	private BigDecimal initialeffective=Constant.BD_ZERO;
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		// The reconciliation date is taken from the company's accounting date record and reused by
		// every query below.
		date = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(),0).getFprocesocuadre();
		pDetail.findFieldByName("_FCONTABLE").setValue(date);
		currency = (String) pDetail.findFieldByName("_CMONEDA").getValue();
		
		// Runs before the fills and throws unless the declaration is approved, so no tables are
		// filled for an unapproved or closed day.
		validateApprovedDeclaration(pDetail);
		
		fillReceipts(pDetail);
		fillDisbursements(pDetail);
		
		pDetail.findFieldByName("_EFECTIVO_INICIAL").setValue(initialeffective);
		
		// Available cash is opening plus receipts minus disbursements, for example 100 + 50 − 30 =
		// 120.
		BigDecimal cashavailable = initialeffective.add(receipts.subtract(disbursements));
		pDetail.findFieldByName("_EFECTIVO_DISPONIBLE").setValue(cashavailable);
		
		pDetail.findFieldByName("_EFECTIVO_CAJA").setValue(declaredeffective);
		
		// With 110 declared and 120 available the difference is −10, so _FALTANTE becomes 10 and
		// _SOBRANTE stays 0; with 125 declared, _SOBRANTE is 5. A zero difference writes 0 to
		// _SOBRANTE.
		BigDecimal difference = declaredeffective.subtract(cashavailable);
		pDetail.findFieldByName("_SOBRANTE").setValue(Constant.BD_ZERO);
		pDetail.findFieldByName("_FALTANTE").setValue(Constant.BD_ZERO);
		
		if ( difference.compareTo(Constant.BD_ZERO)<0 )
			pDetail.findFieldByName("_FALTANTE").setValue(difference.abs());
		else
			pDetail.findFieldByName("_SOBRANTE").setValue(difference);
		
		return pDetail;
	}
	
	private void fillReceipts(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("INGRESOS");
		fillTable(pDetail,table,"D");
	}
	
	private void fillDisbursements(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("EGRESOS");
		fillTable(pDetail,table,"C");
	}
	
	/**
	 * Columns are read by position, so the select order in SQLBALANCE must match indexes 0 to 4.
	 * "D" adds to receipts and "C" to disbursements.
	 */
	private void fillTable(Detail pDetail, Table pTable, String pDebitCredit) throws Exception {
		ScrollableResults rSet=null;
		try {
			rSet = getBalances(pDetail, pDebitCredit);
			// Old records are dropped so the table holds only this query's groups.
			pTable.clearRecords();
			while (rSet.next()) {
				Object[] obj = rSet.get();
				Record rec = new Record();
				String subsystem = (String) BeanManager.convertObject(obj[0], String.class);
				String transaction = (String) BeanManager.convertObject(obj[1], String.class);
				String version = (String) BeanManager.convertObject(obj[2],	String.class);
				rec.findFieldByNameCreate("CSUBSISTEMA_TRANSACCION").setValue(subsystem);
				rec.findFieldByNameCreate("CTRANSACCION").setValue(transaction);
				rec.findFieldByNameCreate("DESCRIPCION").setValue(SqlHelper.getInstance().getTransaction(subsystem, transaction, version, pDetail.getLanguage()).getDescripcion());
				rec.findFieldByNameCreate("NUMEROTRANSACCIONES").setValue((BigDecimal) BeanManager.convertObject(obj[3],BigDecimal.class));
				BigDecimal amount = (BigDecimal) BeanManager.convertObject(obj[4],BigDecimal.class);
				rec.findFieldByNameCreate("SUMAMONEDACUENTA").setValue(amount);
				pTable.addRecord(rec);
				if ( pDebitCredit.compareTo("D")==0 )
					receipts=receipts.add(amount);
				else
					disbursements=disbursements.add(amount);
			}
			if ( pDebitCredit.compareTo("D")==0 )
				pDetail.findFieldByName("_TOTALINGRESOS").setValue(receipts);
			else
				pDetail.findFieldByName("_TOTALEGRESOS").setValue(disbursements);
		} finally {
			// The cursor is closed even when a conversion or description lookup throws.
			if (rSet != null) {
				rSet.close();
			}
		}
	}
	
	/**
	 * Needs date and currency already set by execute.
	 */
	private ScrollableResults getBalances(Detail pDetail, String pDebitCredit) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQLBALANCE);
		sql.setDate("accountingdate",date);
		sql.setString("user",pDetail.getUser());
		sql.setInteger("branch",pDetail.getOriginbranch());
		sql.setInteger("office",pDetail.getOriginoffice());
		sql.setString("currency",currency);
		sql.setString("debitcredit",pDebitCredit);
		return sql.scroll(ScrollMode.FORWARD_ONLY);
	}
	
	/**
	 * Counts and sums one teller's cash movements per transaction for one branch, office,
	 * currency, side and date, leaving out reversed movements and transactions 6019 and 6020 of
	 * subsystem 03.
	 */
	private static String SQLBALANCE = "select CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION,  count(*) NUMEROTRANSACCIONES,  sum(VALORMONEDAMOVIMIENTO) SUMAMONEDAMOVIMIENTO  from TMOVIMIENTOSCAJA a  where a.FCONTABLE = :accountingdate   and a.cusuario = :user    and a.csucursal_origen = :branch   and a.coficina_origen = :office   and a.cmoneda_movimiento = :currency   and a.DEBITOCREDITO = :debitcredit   and a.NUMEROMENSAJE_REVERSO is null   and a.REVERSO = '0'          and not(a.csubsistema_transaccion = '03' and a.ctransaccion in ('6019','6020'))  group by a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, a.VERSIONTRANSACCION ";
	
	private void validateApprovedDeclaration(Detail pDetail) throws Exception {
		Tbalancecashier tbalancecashier = TellerHelper.getInstance().getTbalancecashier(pDetail.getCompany(),
				pDetail.getOriginbranch(), pDetail.getOriginoffice(), currency, pDetail.getUser(),
				date);
		
		// A missing record or status "CER" throws CAJ006; any status other than "APR" throws
		// CAJ021; only "APR" loads the declared and opening cash.
		if (tbalancecashier != null && tbalancecashier.getEstatuscuadre().compareTo("CER") != 0) {
			if (tbalancecashier != null && tbalancecashier.getEstatuscuadre().compareTo("APR") == 0) {
				this.declaredeffective=tbalancecashier.getTotalefectivo();
				Date previousaccountingdate = SqlHelper.getInstance().getPreviousAccountingdate(pDetail.getCompany(),0, date);
				Tbalancecashier tbalancecashierinitial = TellerHelper.getInstance().getTbalancecashier(
						pDetail.getCompany(), pDetail.getOriginbranch(),
						pDetail.getOriginoffice(), currency,
						pDetail.getUser(), previousaccountingdate);
				if (tbalancecashierinitial!=null&&tbalancecashierinitial.getTotalefectivo()!=null) {
					this.initialeffective=tbalancecashierinitial.getTotalefectivo();
				}
			} else 
				throw new TorravioException("CAJ021", "CIERRE DE CAJA NO APROBADO", new Object[0]);
		} else
			throw new TorravioException("CAJ006","CIERRE DE CAJA YA ESTA APROBADO, NO PUEDE REALIZAR MAS MOVIMIENTOS", new Object[0]);
	}
	
}

/*
 * Fills three tables of a teller query with cash transfers between cashiers for one accounting
 * date and currency. execute copies the cashier code, the currency and the accounting date from
 * the request into instance fields, then calls the three fill methods. Each fill method binds
 * those fields into its own HQL query, reloads one table and numbers its rows from 1. All three
 * queries keep only transactions 6001 and 6022 and rows whose pk.fhasta equals the default expiry
 * timestamp; they differ only in transfer status and in which user column must match the cashier.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Ttransferencecashier;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

public class TransferCashier extends QueryCommand {

	/**
	 * Cashier code taken from the CAJERO field. execute sets it and every fill method reads it, so
	 * the fill methods rely on execute having run first.
	 */
	private String user;

	private Date accountingdate;

	private String currency;

	/**
	 * Transfers this cashier sent that are still in status ENV, matched on the sender column
	 * pk.cusuario.
	 */
	private static final String HQL_TRANSFER_SEND = " from com.torravio.hb.persistence.cash.Ttransferencecashier t " + 
			" where t.ctransaccion in ('6001','6022') " + 
			" and t.estatustransferencia = 'ENV' " + 
			" and t.pk.cusuario=:user " + 
			" and t.fcontable=:accountingdate " +
			" and t.pk.cmoneda=:currency " +
			" and t.pk.fhasta=:v_timestamp ";
	/**
	 * Same sender match as HQL_TRANSFER_SEND, but for transfers already in status REC.
	 */
	private static final String HQL_TRANSFER_RECEIVED = " from com.torravio.hb.persistence.cash.Ttransferencecashier t " + 
			" where t.ctransaccion in ('6001','6022') " + 
			" and t.estatustransferencia = 'REC' " + 
			" and t.pk.cusuario=:user " + 
			" and t.fcontable=:accountingdate " +
			" and t.pk.cmoneda=:currency " +
			" and t.pk.fhasta=:v_timestamp ";
	
	/**
	 * Transfers in status ENV where the cashier is the beneficiary (cusuario_beneficiario) rather
	 * than the sender.
	 */
	private static final String HQL_TRANSFER_PENDING = " from com.torravio.hb.persistence.cash.Ttransferencecashier t " + 
			" where t.ctransaccion in ('6001','6022') " + 
			" and t.estatustransferencia = 'ENV' " + 
			" and t.cusuario_beneficiario=:user " + 
			" and t.fcontable=:accountingdate " +
			" and t.pk.cmoneda=:currency " +
			" and t.pk.fhasta=:v_timestamp ";
	
	public Detail execute(Detail pDetail) throws Exception {
		
		// All three fields must be assigned before any fill call, because every query binds them
		// as parameters.
		this.user=(String) pDetail.findFieldByNameCreate("CAJERO").getValue();
		this.accountingdate=pDetail.getAccountingdate();
		this.currency=(String) pDetail.findFieldByNameCreate("COD_MONEDA").getValue();
		
		
		// Each fill method touches only its own table, so the order of these calls does not change
		// the result.
		this.fillTransferPending(pDetail);
		this.fillTransferReceived(pDetail);
		this.fillTransferSend(pDetail);
		
		return pDetail;
	}

	/**
	 * Reloads VCAJATRANSFERENCIASENTREGADO with the ENV transfers this cashier sent.
	 */
	private void fillTransferSend(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("VCAJATRANSFERENCIASENTREGADO");
		
		List<Ttransferencecashier> ttransferencecashier=null;
		
		UtilHB util=new UtilHB(HQL_TRANSFER_SEND);
		util.setString("user",this.user);
		util.setString("currency", this.currency );
		util.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		util.setDate("accountingdate",this.accountingdate);
		
		try {
			ttransferencecashier = util.getList();
		} catch (TorravioException e) {
			// Code HB004 is swallowed and the list stays null; any other TorravioException
			// propagates. With a null list the table is neither cleared nor refilled, so it keeps
			// whatever records it already had.
			if (e.getCode().compareTo("HB004")!=0) {
				throw e;
			}
		}
		// count becomes the 1-based SECUENCIA of each row: three transfers get 1, 2 and 3, in the
		// order the query returns them.
		int count=1;
		if (ttransferencecashier!=null) {
			// Both clears run before any record is added, so an empty but non-null list leaves the
			// table empty.
			tabla.clearRecords();
			tabla.clear();
			for (Ttransferencecashier obj : ttransferencecashier) {
				Record rec = new Record();
				rec.findFieldByNameCreate("FCONTABLEDESDE").setValue(obj.getFcontable());
				rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue(obj.getPk().getCmoneda());
				rec.findFieldByNameCreate("CUSUARIO").setValue(obj.getPk().getCusuario());
				rec.findFieldByNameCreate("VALORMONEDAOFICIAL").setValue(obj.getTotalefectivo());
				rec.findFieldByNameCreate("BENEFICIARIO").setValue(obj.getCusuario_beneficiario());
				// CCUENTA is always written as an empty string; no account is taken from the
				// transfer.
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CCUENTA").setValue("");
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CPERSONA_COMPANIACUENTA").setValue(obj.getPk().getCpersona_compania());
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.SECUENCIA").setValue(count);
				tabla.addRecord(rec);
				count++;
			}
		}
	}

	/**
	 * Same steps as fillTransferSend, but against VCAJATRANSFERENCIASRECIBIDO with
	 * HQL_TRANSFER_RECEIVED; the record fields get the same names and prefixes.
	 */
	private void fillTransferReceived(Detail pDetail) throws Exception {
		Table tabla=pDetail.findTableByName("VCAJATRANSFERENCIASRECIBIDO");
		
		List<Ttransferencecashier> ttransferencecashier=null;
		
		UtilHB util=new UtilHB(HQL_TRANSFER_RECEIVED);
		util.setString("user",this.user);
		util.setString("currency", this.currency );
		util.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		util.setDate("accountingdate",this.accountingdate);
		
		try {
			ttransferencecashier = util.getList();
		} catch (TorravioException e) {
			if (e.getCode().compareTo("HB004")!=0) {
				throw e;
			}
		}
		int count=1;
		if (ttransferencecashier!=null) {
			tabla.clearRecords();
			tabla.clear();
			for (Ttransferencecashier obj : ttransferencecashier) {
				Record rec = new Record();
				rec.findFieldByNameCreate("FCONTABLEDESDE").setValue(obj.getFcontable());
				rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue(obj.getPk().getCmoneda());
				rec.findFieldByNameCreate("CUSUARIO").setValue(obj.getPk().getCusuario());
				rec.findFieldByNameCreate("VALORMONEDAOFICIAL").setValue(obj.getTotalefectivo());
				rec.findFieldByNameCreate("BENEFICIARIO").setValue(obj.getCusuario_beneficiario());
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CCUENTA").setValue("");
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CPERSONA_COMPANIACUENTA").setValue(obj.getPk().getCpersona_compania());
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.SECUENCIA").setValue(count);
				tabla.addRecord(rec);
				count++;
			}
		}
		
	}

	/**
	 * Same steps against VCAJATRANSFERENCIASPORRECIBIR with HQL_TRANSFER_PENDING. Because this
	 * query matches on the beneficiary, CUSUARIO here holds the sender and BENEFICIARIO holds the
	 * requesting cashier.
	 */
	private void fillTransferPending(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("VCAJATRANSFERENCIASPORRECIBIR");
		
		List<Ttransferencecashier> ttransferencecashier=null;
		
		UtilHB util=new UtilHB(HQL_TRANSFER_PENDING);
		util.setString("user",this.user);
		util.setString("currency", this.currency );
		util.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		util.setDate("accountingdate",this.accountingdate);
		
		try {
			ttransferencecashier = util.getList();
		} catch (TorravioException e) {
			if (e.getCode().compareTo("HB004")!=0) {
				throw e;
			}
		}
		int count=1;
		if (ttransferencecashier!=null) {
			tabla.clearRecords();
			tabla.clear();
			for (Ttransferencecashier obj : ttransferencecashier) {
				Record rec = new Record();
				rec.findFieldByNameCreate("FCONTABLEDESDE").setValue(obj.getFcontable());
				rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue(obj.getPk().getCmoneda());
				rec.findFieldByNameCreate("CUSUARIO").setValue(obj.getPk().getCusuario());
				rec.findFieldByNameCreate("VALORMONEDAOFICIAL").setValue(obj.getTotalefectivo());
				rec.findFieldByNameCreate("BENEFICIARIO").setValue(obj.getCusuario_beneficiario());
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CCUENTA").setValue("");
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.CPERSONA_COMPANIACUENTA").setValue(obj.getPk().getCpersona_compania());
				rec.findFieldByNameCreate("VCAJATRANSFERENCIASPORRECIBIR.SECUENCIA").setValue(count);
				tabla.addRecord(rec);
				count++;
			}
		}
	}

}

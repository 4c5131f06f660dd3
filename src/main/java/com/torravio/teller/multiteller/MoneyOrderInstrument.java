/*
 * Writes a transaction report control row for a money order that includes cash. The row is keyed
 * by the message id and by the accounting date used as print time. Company, user, originating
 * subsystem, transaction and version come from the request header; person, conductor, document
 * number and amounts come from its fields.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Ttransactionreportcontrol;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Registra el control de reporte de la transaccion cuando existe valor en efectivo
 */
public class MoneyOrderInstrument extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String numeromensaje = detail.getMessageid();
	    Integer compania = detail.getCompany();
	    String cusuario = detail.getUser();
	    String csubsistema = detail.getSubsystem();
	    String ctransaccion = detail.getTransaction();
	    String version = detail.getVersion();

		Integer cpersona = detail.findFieldByNameCreate("CPERSONA").getIntegerValue();
		Integer conductor = detail.findFieldByNameCreate("CONDUCTOR").getIntegerValue();
		String numdocumento = detail.findFieldByNameCreate("NUMDOCUMENTO").getStringValue();
        BigDecimal valor = detail.findFieldByNameCreate("VALOR").getBigDecimalValue();
        BigDecimal valorefectivo = detail.findFieldByNameCreate("VALOREFECTIVO").getBigDecimalValue();

        // The accounting date is converted to a Timestamp to serve as the print time in the record
        // key.
        Timestamp fimpresion	=	(Timestamp)BeanManager.convertObject(detail.getAccountingdate(),Timestamp.class);

		// A null or zero cash amount leaves nothing to report, so no row is written.
		if(valorefectivo == null || valorefectivo.compareTo(Constant.BD_ZERO)==0) return detail;

		boolean graba = true;

		if(graba) {

			Ttransactionreportcontrol	transactionreportcontrol = new	Ttransactionreportcontrol(numeromensaje,	fimpresion);
			transactionreportcontrol.setCpersona_compania(compania);
			transactionreportcontrol.setCusuario(cusuario);
			transactionreportcontrol.setCsubsistema_origen(csubsistema);
			transactionreportcontrol.setCtransaccion_origen(ctransaccion);
			transactionreportcontrol.setVersiontransaccion_origen(version);
			transactionreportcontrol.setCpersona(cpersona);
			// The conductor is stored as the person who performed the transaction, separately from
			// the account person.
			transactionreportcontrol.setCpersona_transaccion(conductor);
			transactionreportcontrol.setNumerodocumento(numdocumento);
			// Cash and total are stored separately; for example, a total of 500 paid with 200 in
			// cash records 200 and 500.
			transactionreportcontrol.setMontoefectivo(valorefectivo);
			transactionreportcontrol.setMontototal(valor);
			Helper.saveOrUpdate(transactionreportcontrol);

		}

		 return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}

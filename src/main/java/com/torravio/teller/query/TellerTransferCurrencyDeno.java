/*
 * Builds the screen data for sending cash between tellers in one currency. It reads CMONEDA from
 * the request and takes the database timestamp once, then fills the "entregaefe" table with a
 * single header row and the "entregaefedesglose" table with one row per denomination of that
 * currency. execute stores detail, currency and ftrans in instance fields before calling
 * completeHeader and completeDetail, which both read them, so those two must run only after that
 * setup. The header and every breakdown row share the same company, user, currency, transfer
 * timestamp, branch and office, which ties the rows together.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tdetailtransferencecashier;
import com.torravio.hb.persistence.cash.TdetailtransferencecashierKey;
import com.torravio.hb.persistence.gene.Tdenominationcurrency;
import com.torravio.hb.persistence.gene.Tdenominationtype;
import com.torravio.hb.persistence.gene.TdenominationtypeKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.sql.Timestamp;
import java.util.List;

/**
 * Consulta para la denominacion de envio efectivo
 * 
 */
public class TellerTransferCurrencyDeno extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception {
		detail = pDetail;
		currency = (String) detail.findFieldByNameCreate("CMONEDA")
				.getValue();
		// Taken once per call so the header FTRANSFERENCIA and every detail key carry the
		// identical timestamp.
		ftrans = ApplicationDates.getInstance().getDataBaseTimestamp();

		completeHeader();
		completeDetail();
		return detail;
	}

	private void completeHeader() throws Exception {
		Table tbl = detail.findTableByAlias("entregaefe");
		// Clearing first keeps a repeated query from stacking a second header row.
		tbl.clearRecords();
		Record rec = new Record();

		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CPERSONA_COMPANIA").setValue(detail.getCompany());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CUSUARIO").setValue(detail.getUser());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CSUCURSAL").setValue(detail.getOriginbranch());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.COFICINA").setValue(detail.getOriginoffice());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CSUBSISTEMA").setValue(detail.getSubsystem());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CTRANSACCION").setValue(detail.getTransaction());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.VERSIONTRANSACCION").setValue(detail.getVersion());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.FCONTABLE").setValue(detail.getAccountingdate());
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.CMONEDA").setValue(currency);
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.FTRANSFERENCIA").setValue(ftrans);
		// The header is always marked with status ENV.
		rec.findFieldByNameCreate("TCAJATRANSFERENCIAS.ESTATUSTRANSFERENCIA").setValue("ENV");
		tbl.addRecord(rec);

	}

	private void completeDetail() throws Exception {
		Table tbl = detail.findTableByAlias("entregaefedesglose");
		tbl.clearRecords();
		List<Tdenominationcurrency> list = TellerHelper.getInstance()
				.getTdenominationcurrencyList(currency);
		for (Tdenominationcurrency tdenominationcurrency : list) {
			Tdetailtransferencecashier dtc = createDetailRecord(tdenominationcurrency);
			RecordUtil rutil = new RecordUtil(dtc);
			Record rec = rutil.getRecord();

			TdenominationtypeKey k = new TdenominationtypeKey(detail.getLanguage(),
					tdenominationcurrency.getPk().getCtipodenominacion(),
					ApplicationDates.getDefaultExpiryTimestamp());
			Tdenominationtype dtype = (Tdenominationtype) Helper.getSession().get(
					Tdenominationtype.class, k);

			// When no description matches the language, denomination type and default expiry date,
			// the row is still added, only without a description.
			if (dtype != null)
				rec.findFieldByNameCreate("TTIPOSDENOMINACION:DESCRIPCION")
						.setRealValue(dtype.getDescripcion());

			tbl.addRecord(rec);
		}
	}

	private Tdetailtransferencecashier createDetailRecord(
			Tdenominationcurrency pDenominationcurrency) throws Exception {

		TdetailtransferencecashierKey k = new TdetailtransferencecashierKey(
				detail.getCompany(), detail.getUser(), currency, ftrans,
				detail.getOriginbranch(), detail.getOriginoffice(),
				pDenominationcurrency.getPk().getCtipodenominacion(),
				pDenominationcurrency.getPk().getValordenominacion(),
				null);

		// Only the key is filled; its last part and the three other constructor arguments stay
		// null, so each breakdown row starts with no amounts.
		return new Tdetailtransferencecashier(k, null, null, null);
	}

	private Detail detail;
	private String currency;
	private Timestamp ftrans;
}

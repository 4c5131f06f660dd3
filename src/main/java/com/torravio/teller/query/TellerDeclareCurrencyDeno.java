/*
 * Loads the cash-count screen for one currency: it reads the currency from _CMONEDA and the
 * balance date from the accounting date, and rejects the request when that day's cashier balance
 * exists and is no longer in status ING. It then lists every denomination of the currency in
 * TCAJACUADREDETALLE, reusing saved detail rows where they match and blank rows otherwise, and
 * sums their amounts into effectiveTotal. Last, it writes one TCAJACUADRE header that carries that
 * total, so the detail step must run before the header step.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.cash.Tdetailbalancecashier;
import com.torravio.hb.persistence.cash.TdetailbalancecashierKey;
import com.torravio.hb.persistence.gene.Tdenominationcurrency;
import com.torravio.hb.persistence.gene.Tdenominationtype;
import com.torravio.hb.persistence.gene.TdenominationtypeKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Carga las denominaciones de una moneda en particular
 *
 */
public class TellerDeclareCurrencyDeno extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private String currency = null;
	private Date date = null;
	/**
	 * Only ever added to and never reset in execute, so the total reflects every run of this
	 * instance.
	 */
	private BigDecimal effectiveTotal = Constant.BD_ZERO;

	public Detail execute(Detail pDetail) throws Exception {

		this.currency = (String) pDetail.findFieldByNameCreate("_CMONEDA").getValue();

		// Both the balance lookups and the new keys use this date, so it must be set before
		// validateDeclareEffective.
		this.date = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFprocesocuadre();

		// Validate when the balance is approved

		this.validateDeclareEffective(pDetail);

		this.completeTdetailbalancecashier(pDetail);
		this.completeTbalancecashier(pDetail);

		return pDetail;
	}

	private void completeTdetailbalancecashier(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TCAJACUADREDETALLE");
		// Existing rows are cleared so the table holds exactly one row per denomination.
		tbl.clearRecords();

		List<Tdenominationcurrency> list = TellerHelper.getInstance().getTdenominationcurrencyList(currency);
		List<Tdetailbalancecashier> lTdetailbalancecashier = TellerHelper.getInstance().getTdetailbalancecashierList(
				pDetail.getCompany(), pDetail.getUser(), this.date, this.currency, pDetail.getOriginbranch(),
				pDetail.getOriginoffice());

		for (Tdenominationcurrency tdenominationcurrency : list) {

			Tdetailbalancecashier tdetailbalancecashier = null;
			if (lTdetailbalancecashier != null && !lTdetailbalancecashier.isEmpty()) {
				tdetailbalancecashier = this.findTdetailbalancecashier(lTdetailbalancecashier, tdenominationcurrency);
			}
			if (tdetailbalancecashier == null) {
				tdetailbalancecashier = this.createTdetailbalancecashierRecord(tdenominationcurrency, pDetail);
			}

			// Blank rows have a null amount and so add nothing to the total.
			if (tdetailbalancecashier != null && tdetailbalancecashier.getMontodenominacion() != null)
				this.effectiveTotal = this.effectiveTotal.add(tdetailbalancecashier.getMontodenominacion());

			RecordUtil rutil = new RecordUtil(tdetailbalancecashier);
			Record rec = rutil.getRecord();

			// The description is read in the request language with the default expiry; when none
			// is found, the row simply lacks a description.
			TdenominationtypeKey k = new TdenominationtypeKey(pDetail.getLanguage(), tdenominationcurrency.getPk()
					.getCtipodenominacion(), ApplicationDates.getDefaultExpiryTimestamp());

			Tdenominationtype dtype = (Tdenominationtype) Helper.getSession().get(Tdenominationtype.class, k);

			if (dtype != null)
				rec.findFieldByNameCreate("TTIPOSDENOMINACION:DESCRIPCION").setRealValue(dtype.getDescripcion());
			tbl.addRecord(rec);
		}
	}

	private Tdetailbalancecashier findTdetailbalancecashier(List<Tdetailbalancecashier> lTdetailbalancecashier,
			Tdenominationcurrency pTdenominationcurrency) throws Exception {

		Tdetailbalancecashier tdetailbalancecashier = null;

		for (Tdetailbalancecashier obj : lTdetailbalancecashier) {

			// A saved row matches only when both the denomination type and the value are equal;
			// the first match is used.
			if (obj.getPk().getCtipodenominacion()
					.compareTo(pTdenominationcurrency.getPk().getCtipodenominacion()) == 0
					&& obj.getPk()
							.getValordenominacion()
							.compareTo(pTdenominationcurrency.getPk().getValordenominacion()) == 0) {

				tdetailbalancecashier = obj;
				break;
			}
		}

		return tdetailbalancecashier;
	}

	private Tdetailbalancecashier createTdetailbalancecashierRecord(Tdenominationcurrency pDenominationcurrency,
			Detail pDetail) throws Exception {

		TdetailbalancecashierKey key = new TdetailbalancecashierKey(pDetail.getCompany(), pDetail.getUser(), this.date,
				this.currency, pDetail.getOriginbranch(), pDetail.getOriginoffice(), pDenominationcurrency.getPk()
						.getCtipodenominacion(), pDenominationcurrency.getPk().getValordenominacion(), null);

		// The amount and the other non-key fields stay null until the cashier enters them.
		return new Tdetailbalancecashier(key, null, null, null);
	}

	private void completeTbalancecashier(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByName("TCAJACUADRE");
		tbl.clearRecords();

		Record rec = new Record();

		rec.findFieldByNameCreate("TCAJACUADRE.CPERSONA_COMPANIA").setValue(pDetail.getCompany());
		rec.findFieldByNameCreate("TCAJACUADRE.CUSUARIO").setValue(pDetail.getUser());
		rec.findFieldByNameCreate("TCAJACUADRE.CMONEDA").setValue(this.currency);
		rec.findFieldByNameCreate("TCAJACUADRE.FCUADRE").setValue(this.date);
		rec.findFieldByNameCreate("TCAJACUADRE.CSUCURSAL").setValue(pDetail.getOriginbranch());
		rec.findFieldByNameCreate("TCAJACUADRE.COFICINA").setValue(pDetail.getOriginoffice());
		rec.findFieldByNameCreate("TCAJACUADRE.CSUBSISTEMA").setValue(pDetail.getSubsystem());
		rec.findFieldByNameCreate("TCAJACUADRE.CTRANSACCION").setValue(pDetail.getTransaction());
		rec.findFieldByNameCreate("TCAJACUADRE.VERSIONTRANSACCION").setValue(pDetail.getVersion());
		rec.findFieldByNameCreate("TCAJACUADRE.TOTALEFECTIVO").setValue(this.effectiveTotal);
		// The header is always proposed with status ING, the only status under which
		// validateDeclareEffective lets the teller continue.
		rec.findFieldByNameCreate("TCAJACUADRE.ESTATUSCUADRE").setValue("ING");
		rec.findFieldByNameCreate("TCAJACUADRE.CAREA").setValue(pDetail.getArea());

		tbl.addRecord(rec);
	}

	private void validateDeclareEffective(Detail pDetail) throws Exception {

		Tbalancecashier tbalancecashier = TellerHelper.getInstance().getTbalancecashier(pDetail.getCompany(),
				pDetail.getOriginbranch(), pDetail.getOriginoffice(), this.currency, pDetail.getUser(), this.date);

		// A missing balance passes; only an existing one with a status other than ING blocks the
		// screen.
		if (tbalancecashier != null && tbalancecashier.getEstatuscuadre().compareTo("ING") != 0) {
			throw new TorravioException("CAJ006",
					"CIERRE DE CAJA YA ESTA APROBADO, NO PUEDE REALIZAR MAS MOVIMIENTOS");
		}

	}
}

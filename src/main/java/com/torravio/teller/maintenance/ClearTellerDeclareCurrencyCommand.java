/*
 * Deletes the declared note and coin rows, followed by the cashier balance header, for the request
 * user, currency, origin branch and origin office on the current accounting date. The session is
 * then flushed. Reverse does nothing.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.cash.Tdetailbalancecashier;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.teller.helper.TellerHelper;

import java.sql.Date;
import java.util.List;

/**
 * Elimina la declaracion de billetes y monedas para un cierre
 */
public class ClearTellerDeclareCurrencyCommand extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The currency is taken from _CMONEDA and is cast directly to String.
		String currency = (String) pDetail.findFieldByNameCreate("_CMONEDA").getValue();
		Date accountingDate = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable();
		List<Tdetailbalancecashier> lTdetailbalancecashier = TellerHelper.getInstance().getTdetailbalancecashierList(pDetail.getCompany(), pDetail.getUser(), accountingDate, currency, pDetail.getOriginbranch(), pDetail.getOriginoffice());
		// A null list means there are no details and is skipped.
		if(lTdetailbalancecashier!=null){
			for(Tdetailbalancecashier tdetailbalancecashier:lTdetailbalancecashier)
				Helper.getSession().delete(tdetailbalancecashier);            
		}

		// The header is removed only after its detail rows. If it does not exist, this step is
		// skipped.
		Tbalancecashier tbalancecashier = TellerHelper.getInstance().getTbalancecashier(pDetail.getCompany(), pDetail.getOriginbranch(), pDetail.getOriginoffice(), currency, pDetail.getUser(), accountingDate);
		if(tbalancecashier!=null)
			Helper.getSession().delete(tbalancecashier);            		

		// Flushing pushes the deletes to the database inside this command rather than leaving them
		// pending in the session.
		Helper.flushTransaction();
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}

/*
 * Closes the cashier's balance for the current accounting date: the normal path moves a balance
 * from status APR to CER, and the reverse path sets it back to APR. Both paths find the same
 * Tbalancecashier through getTbalancecashier, keyed by company, origin branch and office, the
 * _CMONEDA currency, user and accounting date.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.teller.helper.TellerHelper;

import java.sql.Date;

public class TellerCloseCommand extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        Tbalancecashier tbalancecashier = getTbalancecashier(pDetail);
        // A missing balance or any status other than APR falls through to the CAJ021 exception,
        // and nothing is saved.
        if (tbalancecashier != null && tbalancecashier.getEstatuscuadre().compareTo("APR") == 0) {
            tbalancecashier.setEstatuscuadre("CER");
            Helper.saveOrUpdate(tbalancecashier);
            return pDetail;
        }
        throw new TorravioException("CAJ021", "CIERRE DE CAJA NO APROBADO", new Object[] {});
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        Tbalancecashier tbalancecashier = getTbalancecashier(pDetail);
        // Reversal sets APR whatever the current status, and does nothing without error when no
        // balance exists.
        if (tbalancecashier != null) {
            tbalancecashier.setEstatuscuadre("APR");
            Helper.saveOrUpdate(tbalancecashier);
        }
        return pDetail;
    }

    private Tbalancecashier getTbalancecashier(Detail pDetail) throws Exception {
        Date accountingDate = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable();
        String currency = (String) pDetail.findFieldByName("_CMONEDA").getValue();
        return TellerHelper.getInstance().getTbalancecashier(pDetail.getCompany(), pDetail.getOriginbranch(),
                pDetail.getOriginoffice(), currency, pDetail.getUser(), accountingDate);
    }
}

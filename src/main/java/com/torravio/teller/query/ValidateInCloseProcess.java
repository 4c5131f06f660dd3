/*
 * Blocks a delivery when the requesting user's cashier balance for the day exists and its status
 * is not CLOSED. executeNormal builds the balance key from the request's company, user, accounting
 * date, the currency of the first financial item, origin branch and origin office, plus the
 * default expiry timestamp. It then loads that row and checks its status. Reversal does nothing.
 */
package com.torravio.teller.query;

import com.torravio.cash.StatusClose;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.cash.TbalancecashierKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Al realizar una entrega valida si el usuario esta en estado de cierre
 */
public class ValidateInCloseProcess extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        FinancialRequest fr = detail.toFinancialRequest();

        // The request needs at least one financial item, since the currency comes from item 0.
        TbalancecashierKey tbalancecashierKey = new TbalancecashierKey(detail.getCompany(), detail.getUser(),detail.getAccountingDate(),
                                                                       fr.getItems().get(0).getAccountcurrency(),
                                                                       detail.getOriginBranch(), detail.getOriginOffice(),
                                                                       ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tbalancecashier tbalancecashier = (Tbalancecashier) Helper.getBean(Tbalancecashier.class, tbalancecashierKey);
        // A missing balance row lets the delivery pass. Any status other than CLOSED raises
        // CAJ091, with the current status placed in the message.
        if (tbalancecashier != null
                && !StatusClose.CLOSED.getStatus().equals(tbalancecashier.getEstatuscuadre()))
            throw new TorravioException("CAJ091",
                    "NO SE PUEDE REALIZAR LA ENTREGA YA QUE EL USUARIO SE ENCUENTRA EN PROCESO DE CIERRE DE CAJA ESTATUS: {0}",
                    new Object[] { tbalancecashier.getEstatuscuadre()});
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}

/*
 * Maintenance command that stops a transaction when the requesting user's cash balancing for the
 * accounting date is already approved. executeNormal looks up the current balance status by user,
 * accounting date, currency, origin branch, origin office and company. It throws CAJ052 when that
 * status is APR. Any other status, or no record at all, lets the detail pass unchanged, and
 * reversal does nothing.
 */
package com.torravio.teller.multiteller.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyStatusTeller extends MaintenanceCommand {

    /**
     * The key columns together with fhasta at the default expiry pick out the current status of a
     * single balance.
     */
    private String HQLVALIDATESTATUSTELLER = " select a.estatuscuadre"
            + "  from com.torravio.hb.persistence.cash.Tbalancecashier a"
            + "  where a.pk.cusuario = :cusuario" + "  and a.pk.fcuadre = :fcuadre"
            + "  and a.pk.cmoneda = :cmoneda" + "  and a.pk.csucursal = :csucursal"
            + "  and a.pk.coficina = :coficina" + "  and a.pk.cpersona_compania = :cpersona_compania"
            + "  and a.pk.fhasta = :fhasta ";

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        String tellerStatus = "";

        final UtilHB utilHB = new UtilHB();

        utilHB.setSentence(this.HQLVALIDATESTATUSTELLER);

        utilHB.setString("cusuario", detail.getUser());

        utilHB.setDate("fcuadre", detail.getAccountingdate());

        // Only the USD balance is checked, so a status held in any other currency never blocks the
        // transaction.
        utilHB.setString("cmoneda", "USD");

        utilHB.setInteger("csucursal", detail.getOriginbranch());

        utilHB.setInteger("coficina", detail.getOriginoffice());

        utilHB.setInteger("cpersona_compania", detail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        tellerStatus = (String) utilHB.getObject();

        // A missing record gives null and passes. The message placeholders {0}{1}{2} receive the
        // user, the accounting date and the origin branch.
        if (tellerStatus != null && tellerStatus.equals("APR")) {
            throw new TorravioException("CAJ052", "USUARIO {0}{1}{2}", new Object[] { detail.getUser(),
                    detail.getAccountingdate(), detail.getOriginbranch() });
        }
        return detail;

    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {

        return detail;
    }

}

/*
 * Fills SALDOEFECTIVO and SALDOCHEQUES from the CashReception data read by getCajaMultiple for
 * this company, user, conductor and currency.
 */
package com.torravio.teller.multiteller;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Recupera saldos de efectivo y cheques de la caja
 */
public class MultiTellerResponse extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {

        // CONDUCTOR arrives as text; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        Integer conductor = Integer.valueOf(detail.findFieldByName("CONDUCTOR").getStringValue());
        String cmoneda = (String)detail.findFieldByName("MONEDA").getValue();

        CashReception saveddata = new CashReception();
        saveddata.getCajaMultiple(detail.getCompany(),detail.getUser(),conductor,cmoneda);

        // A null message number means no saved data, and the balance fields keep whatever they
        // held.
        if (saveddata.getNumeromensaje() != null) {
            // asigna los saldos recuperados de la caja

            detail.findFieldByName("SALDOEFECTIVO").setValue(saveddata.getSaldoefectivo());
            detail.findFieldByName("SALDOCHEQUES").setValue(saveddata.getSaldocheques());
        }

        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}

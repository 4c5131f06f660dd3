package com.torravio.view.validate;

import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Gives the transaction the temporary account of its currency (CMONEDA) in _CUENTA: the account of
 * the company where the cheques stay while they are retained. The account is the company parameter
 * CUENTATEMP followed by the currency (CUENTATEMPUSD); a currency without one is refused.
 */
public class ValidateCuentaTemp extends MaintenanceCommand {

    private static final String PARAMETER = "CUENTATEMP";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String currency = pDetail.findFieldByNameCreate("CMONEDA").getStringValue();
        String account = ParameterHelper.getInstance().obtainParameterText(PARAMETER + currency, pDetail.getCompany());
        pDetail.findFieldByNameCreate("_CUENTA").setValue(account);
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}

/*
 * Hands the detail to TellerTransaction as a financial request, in the same way for normal and
 * reverse execution. A message id is generated from the detail's channel only when none is set, so
 * an id already on the detail is kept.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.MessageIdGenerator;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.teller.TellerTransaction;

/**
 * Procesa el detalle como una transaccion de cajero.
 */
public class TellerCommand extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        process(pDetail);
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        process(pDetail);
        return pDetail;
    }

    private void process(Detail pDetail) throws Exception {
        if (pDetail.getMessageid() == null) {
            String messagenumber = MessageIdGenerator.getInstance().generateId(pDetail.getChannel());
            pDetail.setMessageid(messagenumber);
        }
        TellerTransaction tellerTransaction = new TellerTransaction();
        tellerTransaction.process(pDetail.toFinancialRequest());
    }
}

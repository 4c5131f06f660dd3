/*
 * Runs a teller financial request. process stamps the request with the company's accounting date,
 * then either hands off to ReverseTeller when the reverse flag is "1", or runs Exchange on this
 * instance and then normalProcess. normalProcess builds a TellerItem for each request item and
 * saves the cash ones. saveMovements reads the request stored by process, so normalProcess needs
 * process to have run first.
 */
package com.torravio.teller;

import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.fin.Tcashiermovement;
import com.torravio.hb.persistence.fin.TcashiermovementKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.teller.exchange.Exchange;

import java.util.ArrayList;
import java.util.List;

public class TellerTransaction {
    private FinancialRequest financialRequest;

    /**
     * This list is never cleared, so items built by an earlier normalProcess call on the same
     * instance are saved again by a later one.
     */
    private List<TellerItem> items;

    public TellerTransaction() {
        items = new ArrayList<TellerItem>();
    }

    public void process(FinancialRequest pFinancialRequest) throws Exception {
        this.financialRequest = pFinancialRequest;

        // Both the accounting date and the teller date take fcontable from this row, and they are
        // set before any item is built from the request.
        Taccountingdatebranch taccountingdatebranch =
                SqlHelper.getInstance().getAccountingdate(
                        pFinancialRequest.getCompany(), 0);

        financialRequest.setAccountingdate(taccountingdatebranch
                .getFcontable());
        financialRequest.setTellerDate(taccountingdatebranch.getFcontable());

        if (pFinancialRequest.getReverse() != null
                && pFinancialRequest.getReverse().compareTo("1") == 0) {
            ReverseTeller reverse = new ReverseTeller(pFinancialRequest);
            reverse.process();
        } else {

            Exchange exchange = new Exchange();
            exchange.process(this, pFinancialRequest);
            normalProcess(pFinancialRequest);
        }

    }

    public void normalProcess(FinancialRequest pFinancialRequest)
            throws Exception {

        completeItems(pFinancialRequest);
        saveMovements();

    }

    private void completeItems(FinancialRequest pFinancialRequest)
            throws Exception {
        for (ItemRequest item : pFinancialRequest.getItems()) {
            TellerItem tellerItem = new TellerItem(pFinancialRequest, item);
            items.add(tellerItem);
        }
    }

    private void saveMovements() throws Exception {
        // The sequence counts only the items that are saved: items cash, non-cash, cash get
        // sequences 1 and 2, so the key has no gaps.
        int i = 0;
        for (TellerItem item : items) {
            if (item.getTcashitemtransaction().getEfectivo().compareTo("1") != 0)
                continue;
            i++;
            Tcashiermovement movement = item.getTcashierMovement();
            TcashiermovementKey movementkey =
                    new TcashiermovementKey(financialRequest.getMessageid(),
                            i,
                            FormatDates.formatFPartition(movement
                                    .getFcontable()));
            movement.setPk(movementkey);
            Helper
                    .save("com.torravio.hb.persistence.fin.Tcashiermovement",
                            movement);
        }
    }
}

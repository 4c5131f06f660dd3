/*
 * Reverses the cashier movements recorded under a given message. The constructor requires the
 * message id to reverse and loads its movements. Then process groups them by subsystem,
 * transaction and version, saves a mirrored copy of each under the new message id, and stamps
 * every original with that new id as its reversal message. Because the originals carry that stamp
 * afterwards, a later attempt to reverse the same message fails in process with FIN068.
 */
package com.torravio.teller;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.fin.Tcashiermovement;
import com.torravio.teller.helper.TellerHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReverseTeller {

    private FinancialRequest financialrequest;

    private static final String SEPARATOR = "^";

    /**
     * The movements loaded for the message being reversed; process groups this list and
     * markRecordAsReversed stamps the same entries, so both steps act on exactly these movements.
     */
    public List<Tcashiermovement> tcashierMovements;

    public ReverseTeller(FinancialRequest pFinancialrequest) throws Exception {
        financialrequest = pFinancialrequest;

        if (pFinancialrequest.getMessageidreverse() == null)
            throw new TorravioException("FIN008",
                    "NUMERO DE MENSAJE A REVERSAR OBLIGATORIO", new Object[0]);

        tcashierMovements = TellerHelper.getInstance()
                .getTcashiermovementToReverse(
                        pFinancialrequest.getMessageidreverse());
    }

    public void process() throws Exception {
        String key;
        Map<String, List<Tcashiermovement>> mtmovements =
                new LinkedHashMap<String, List<Tcashiermovement>>();
        key = "";

        // Every movement is checked before any copy is saved, so a single movement that is already
        // reversed aborts the whole reversal with nothing written.
        for (Tcashiermovement tmovement : tcashierMovements) {
            if (tmovement.getNumeromensaje_reverso() != null)
                throw new TorravioException("FIN068",
                        "MOVIMIENTOS ASOCIADOS AL MENSAJE {0} YA  REVERSADOS ",
                        new Object[] { financialrequest.getMessageidreverse() });

            // Example key: subsystem 04, transaction 1001, version 01 gives "04^1001^01"; the
            // LinkedHashMap keeps the groups in the order in which their first movement appeared.
            key = tmovement.getCsubsistema_transaccion() + SEPARATOR
                    + tmovement.getCtransaccion() + SEPARATOR + tmovement.getVersiontransaccion();
            List<Tcashiermovement> movs = mtmovements.get(key);
            if (movs == null) {
                movs = new ArrayList<Tcashiermovement>();
                mtmovements.put(key, movs);
            }

            movs.add(tmovement);
        }
        Iterator<List<Tcashiermovement>> itr = mtmovements.values().iterator();
        while (itr.hasNext()) {
            List<Tcashiermovement> tcashiermovements = itr.next();
            reverseTcashiermovement(tcashiermovements, financialrequest);
        }

        markRecordAsReversed(financialrequest);
    }

    private void reverseTcashiermovement(
            List<Tcashiermovement> pTcashiermovements,
            FinancialRequest pFinancialrequest) throws Exception {

        for (Tcashiermovement tcashiermovement : pTcashiermovements) {
            Tcashiermovement movement =
                    (Tcashiermovement) tcashiermovement.cloneMe();

            // Flips the side: "D" becomes "C", and any other value becomes "D".
            if (movement.getDebitocredito().compareTo("D") == 0)
                movement.setDebitocredito("C");
            else
                movement.setDebitocredito("D");

            movement.setReverso("1");
            movement.setFappserver(new Timestamp(System.currentTimeMillis()));
            // The copy takes the reversing request's message id in its key, is marked as reverse
            // "1" and is timestamped at the current time.
            movement.getPk().setNumeromensaje(pFinancialrequest.getMessageid());
            Helper.save("com.torravio.hb.persistence.fin.Tcashiermovement",
                    movement);
        }
    }

    private void markRecordAsReversed(FinancialRequest pFinancialrequest)
            throws Exception {
        for (Tcashiermovement tmovement : tcashierMovements) {
            TorravioLogger
                    .getLogger()
                    .debug(tmovement.getPk().getNumeromensaje() + "  msg reverso "
                            + tmovement.getNumeromensaje_reverso());
            // This stamp is the value that process checks when the same message is reversed again.
            tmovement.setNumeromensaje_reverso(pFinancialrequest
                    .getMessageid());
            TorravioLogger
                    .getLogger()
                    .debug("despues del cambio " + tmovement.getPk().getNumeromensaje()
                            + "  msg reverso "
                            + tmovement.getNumeromensaje_reverso());
            Helper.update(tmovement);
        }
    }

}

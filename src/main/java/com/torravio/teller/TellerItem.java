/*
 * Builds one cashier movement for a single item of a financial request. The constructor first
 * looks up the item's cash item configuration by the request's subsystem, transaction, version and
 * item code, failing with CAJ055 when there is none, and takes the debit or credit side from that
 * configuration. It then copies dates, channel, user, document, person, beneficiary and
 * transaction data from the request, and account, amount and currency data from the item. The
 * movement is left without a primary key, and the configuration stays readable so the caller can
 * decide whether to persist the movement.
 */
package com.torravio.teller;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.fin.Tcashiermovement;
import com.torravio.hb.persistence.trans.Tcashitemtransaction;
import com.torravio.teller.helper.TellerHelper;

import java.sql.Timestamp;

public class TellerItem {
    /**
     * Item code from the request; it is both part of the configuration lookup key and the
     * movement's rubro.
     */
    private Integer code;

    private boolean reverse = false;

    private ItemRequest itemRequest;

    private Tcashiermovement tcashierMovement;

    private Tcashitemtransaction tcashitemtransaction;

    /**
     * The constructor assigns code and itemRequest before the two helpers run, because
     * completeDebitCredit reads code and completeFromRequest reads both.
     */
    public TellerItem(FinancialRequest pFinancialRequest, ItemRequest pItemRequest)
            throws Exception {
        code = pItemRequest.getCode();
        this.itemRequest = pItemRequest;
        tcashierMovement = new Tcashiermovement();

        completeDebitCredit(pFinancialRequest);
        completeFromRequest(pFinancialRequest);
    }

    private void completeDebitCredit(FinancialRequest pFinancialRequest)
            throws Exception {
        // Example: subsystem 04, transaction 1001, version 01 and code 3 select the row for that
        // combination; a missing row stops construction, so no TellerItem is built for an
        // unconfigured item.
        tcashitemtransaction =
                TellerHelper.getInstance().getTitemtransactionid(
                        pFinancialRequest.getSubsystem(),
                        pFinancialRequest.getTransaction(),
                        pFinancialRequest.getVersion(), code);
        if (tcashitemtransaction == null) {
            throw new TorravioException(
                    "CAJ055",
                    "RUBRO NO DEFINIDO EN TTRANSACCIONRUBROCAJA SUB {0}, TRAN {1}, VERSION {2} RUBRO {3}",
                    new Object[] { pFinancialRequest.getSubsystem(),
                            pFinancialRequest.getTransaction(),
                            pFinancialRequest.getVersion(), code });
        }

        // The side comes from the configuration, not the request, so an item code posts on
        // whichever side is configured for its transaction version.
        tcashierMovement.setDebitocredito(tcashitemtransaction
                .getDebitocredito());

    }

    private void completeFromRequest(FinancialRequest pFinancialRequest)
            throws Exception {

        tcashierMovement.setFappserver(new Timestamp(System.currentTimeMillis()));
        tcashierMovement.setDetalle(pFinancialRequest.getDescription());
        tcashierMovement.setFcontable(pFinancialRequest.getAccountingdate());
        // The balancing process date takes the teller date, which TellerTransaction.process sets
        // to the same accounting date as fcontable.
        tcashierMovement.setFprocesocuadre(pFinancialRequest.getTellerDate());
        // The value date falls back to the accounting date when the request gives none.
        if (pFinancialRequest.getValuedate() != null)
            tcashierMovement.setFvalor(pFinancialRequest.getValuedate());
        else
            tcashierMovement.setFvalor(pFinancialRequest.getAccountingdate());

        tcashierMovement.setCterminal(pFinancialRequest.getTerminal());
        tcashierMovement.setCcanal(pFinancialRequest.getChannel());
        tcashierMovement.setCusuario(pFinancialRequest.getUser());
        tcashierMovement.setCcodigousuario(pFinancialRequest.getInnerusercode());
        tcashierMovement.setCusuario_autorizador(pFinancialRequest.getAuthorizeruser());
        tcashierMovement.setNumerodocumento(pFinancialRequest.getDocument());
        tcashierMovement.setNumerodocumentofinal(pFinancialRequest.getEnddocument());
        tcashierMovement.setCodigodeposito(pFinancialRequest.getDepositcode());
        tcashierMovement.setModo(pFinancialRequest.getMode());
        // The request's reverse flag is copied as given; TellerTransaction.process builds items
        // only on its non-reverse path.
        tcashierMovement.setReverso(pFinancialRequest.getReverse());
        if (reverse)
            tcashierMovement.setNumeromensaje_reverso(
                    pFinancialRequest.getMessageidreverse());
        tcashierMovement.setCpersona_transaccion(
                pFinancialRequest.getTransactionperson());
        tcashierMovement.setCtipopersona(pFinancialRequest.getPersontype());
        tcashierMovement.setCtipoidentificacion(pFinancialRequest.getIdentificationtype());
        tcashierMovement.setIdentificacion(pFinancialRequest.getIdentification());
        tcashierMovement.setCsubsistema_transaccion(pFinancialRequest.getSubsystem());
        tcashierMovement.setCtransaccion(pFinancialRequest.getTransaction());
        tcashierMovement.setVersiontransaccion(pFinancialRequest.getVersion());
        tcashierMovement.setCsucursal_origen(pFinancialRequest.getOriginbranch());
        tcashierMovement.setCoficina_origen(pFinancialRequest.getOriginoffice());
        tcashierMovement.setIdentificacionbeneficiario(
                pFinancialRequest.getBeneficiaryidentification());
        tcashierMovement.setNombrebeneficiario(pFinancialRequest.getBeneficiaryname());
        // From here the values come from the item rather than the request: owning company,
        // account, subaccount, concept, currency, amount and exchange data.
        tcashierMovement.setCpersona_compania(itemRequest.getAccountcompany());
        tcashierMovement.setCcuenta(itemRequest.getAccount());
        tcashierMovement.setSubcuenta(itemRequest.getSubaccount());
        tcashierMovement.setRubro(code);
        tcashierMovement.setCconcepto(itemRequest.getConcept());
        tcashierMovement.setCmoneda_movimiento(itemRequest.getOrigincurrency());
        tcashierMovement.setValormonedamovimiento(itemRequest.getAmount());
        tcashierMovement.setCotizacion(itemRequest.getExchangerate());
        tcashierMovement.setCtipocambio(itemRequest.getExchangetype());
    }

    /**
     * Returned without a key; TellerTransaction.saveMovements assigns the key and then saves the
     * movement.
     */
    public Tcashiermovement getTcashierMovement() {
        return tcashierMovement;
    }

    /**
     * Read by TellerTransaction.saveMovements, which saves the movement only when this
     * configuration's efectivo is "1".
     */
    public Tcashitemtransaction getTcashitemtransaction() {
        return tcashitemtransaction;
    }

    /**
     * Replacing the configuration after construction leaves the movement's debit or credit side
     * unchanged, since the constructor already copied it, but it does change the efectivo check at
     * save time.
     */
    public void setTcashitemtransaction(Tcashitemtransaction tcashitemtransaction) {
        this.tcashitemtransaction = tcashitemtransaction;
    }
}

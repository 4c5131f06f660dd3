/*
 * Posts the currency exchanges attached to a teller financial request as separate buy and sell
 * postings. process reads the cash origin-or-destination flag from the request's transaction
 * definition, then sends each exchange item to an origin-driven or a destiny-driven calculation.
 * Each side whose currency is not the local currency gets its own clone of the request.
 * ExchangeItem fills the clone and TellerTransaction.normalProcess posts it. The buy leg runs
 * first, and its local-currency value is the amount the sell leg converts. The three fields are
 * set in process and read by the private helpers, so those helpers depend on process having run
 * first.
 */
package com.torravio.teller.exchange;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.teller.TellerTransaction;
import com.torravio.teller.helper.TellerParameters;

import java.math.BigDecimal;
import java.util.List;

public class Exchange {

  /**
   * Local currency code, read from the teller parameter localCurrency on every process call; each
   * leg compares its currency against it to decide whether a posting is needed.
   */
  private String official_currency;
  private TellerParameters tellerParameters;
  private TellerTransaction tellerTransaction;

  /**
   * Procesa el intercambio de monedas que se haya requerido en el
   * pFinancialRequest
   * @param pTellerTransaction  Referencia al objeto que procesa la
   *                           transaccion
   * @param pFinancialRequest Transaccion de requerimiento financiero que debe
   *                          ser evaluado si requiere un intercambio de monedas
   */
  public void process(TellerTransaction pTellerTransaction,
      FinancialRequest pFinancialRequest)
      throws Exception {

    // Returns before any lookup or field assignment, so a request with no exchange items posts
    // nothing and needs no transaction definition.
    if (pFinancialRequest.getExchangeitems().size() == 0) {
      return;
    }


    Transactionid transactionid =
      SqlHelper.getInstance().getTransactionid(
        pFinancialRequest.getSubsystem(),
        pFinancialRequest.getTransaction(),
        pFinancialRequest.getVersion());

    // The flag on the transaction definition decides which side's amount is taken as given.
    // Without it no item can be routed, so the whole request fails with FIN053 before anything is
    // posted.
    if (transactionid.getOrigendestino() == null) {
      throw new TorravioException("FIN053",
          "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID",
          new Object[0]);
    }

    tellerParameters = TellerParameters.getInstance();
    official_currency = tellerParameters.getValue("localCurrency");
    tellerTransaction = pTellerTransaction;

    List <ExchangeRequest> lExchangeItems = pFinancialRequest.getExchangeitems();

    // Items are handled in list order, and each item's postings are sent to normalProcess before
    // the next item is read. A failure partway through leaves the earlier items already posted.
    for (ExchangeRequest exchange:lExchangeItems) {

       // Items without a destiny currency are skipped rather than rejected.
       if (exchange.getDestinycurrency() == null) {
         continue;
       }

       // Every item takes the transaction-level flag, replacing any value it carried.
       exchange.setOrigendestiny(transactionid.getOrigendestino());

       if (exchange.getOrigendestiny() != null) {
         calculate(pFinancialRequest, exchange);
       }
     }


  }

  private void calculate(FinancialRequest pFinancialRequest,
                         ExchangeRequest pExchangeRequest) throws Exception {

    // The flag is upper-cased before the comparison, so "o" and "d" are accepted. Any other value
    // aborts with GEN022, and items handled earlier in the loop stay posted.
    if (pExchangeRequest.getOrigendestiny().toUpperCase().compareTo("O") == 0) {
       processOrigen(pFinancialRequest,pExchangeRequest);
    }
    else if (pExchangeRequest.getOrigendestiny().toUpperCase().compareTo("D")
      == 0) {
      processDestiny(pFinancialRequest,pExchangeRequest);
    }
    else {
      throw new TorravioException("GEN022",
          "ORIGEN O DESTINO DE LA TRANSACCIÓN NO IMPLEMTADO {0}",
          new Object [] {
        pExchangeRequest.getOrigendestiny()}
          );
    }
  }

   /**
    * Keeps the origin amount fixed. Example: a foreign origin amount of 7 at buy rate 0.333 posts
    * a buy of 2.33 local, and that 2.33 is then sold into the destiny currency at the sale rate.
    * If the origin is already local, its amount feeds the sell leg directly. If both currencies
    * are local, nothing is posted.
    */
   private void processOrigen(FinancialRequest pFinancialRequest,
                         ExchangeRequest pExchangeRequest) throws Exception {
     /**
      * Debe setear todo el proceso en que la moneda origen se ha cambiado con su contra partida
      * en la moneda destino.
      */
     FinancialRequest freq_compra = null;
     FinancialRequest freq_venta = null;
     BigDecimal official_value = Constant.BD_ZERO;
     String transaction = "";
     // The clone's exchange items are cleared, so the posted buy request carries none of them,
     // only the items ExchangeItem adds.
     if (pExchangeRequest.getOrigincurrency().compareTo(official_currency) != 0) {
       freq_compra = pFinancialRequest.cloneMe();
       freq_compra.setExchangeitems(null);
         transaction = tellerParameters.getValue("buytransaction");
         ExchangeItem exitem = new ExchangeItem(official_currency);
         official_value = exitem.addBuyItem(
             freq_compra,
             pExchangeRequest.getExchangetype(),
             pExchangeRequest.getOrigincurrency(),
             pExchangeRequest.getOriginamount(),
             pExchangeRequest.getBuyrate(),
             transaction);
         tellerTransaction.normalProcess(freq_compra);
       }
        else {
          // En caso de que la moneda origen venga en la moneda oficial directamente desde
          // el valor enviado sera en la moneda oficial
          official_value = pExchangeRequest.getOriginamount();
        }

        // The sell leg converts official_value, not the destiny amount carried by the item, so
        // that destiny amount plays no part on this path.
        if (pExchangeRequest.getDestinycurrency().compareTo(official_currency) != 0) {
          freq_venta = pFinancialRequest.cloneMe();
          freq_venta.setExchangeitems(null);
            transaction = tellerParameters.getValue("selltransaction");
            ExchangeItem exitem = new ExchangeItem(official_currency);
            exitem.addSellItem(freq_venta,
                               pExchangeRequest.getExchangetype(),
                               pExchangeRequest.getDestinycurrency(),
                               official_value,
                               pExchangeRequest.getSalerate(),
                               transaction);
            tellerTransaction.normalProcess(freq_venta);

          }
      }

  /**
   * Mirror of processOrigen with the destiny amount fixed. The destiny currency is bought at the
   * buy rate to get a local value, and that value is sold into the origin currency at the sale
   * rate. If both currencies are local, nothing is posted.
   */
  private void processDestiny(FinancialRequest pFinancialRequest,
                         ExchangeRequest pExchangeRequest) throws Exception {

    /**
     * Debe setear todo el proceso en que la moneda origen se ha cambiado con su contra partida
     * en la moneda destino.
     */
    FinancialRequest freq_compra = null;
    FinancialRequest freq_venta = null;
    BigDecimal official_value = Constant.BD_ZERO;
    String transaction = "";
    // Here the buy leg works on the destiny currency and amount, the opposite of processOrigen.
    if (pExchangeRequest.getDestinycurrency().compareTo(official_currency) != 0) {
      freq_compra = pFinancialRequest.cloneMe();
      freq_compra.setExchangeitems(null);
        transaction = tellerParameters.getValue("buytransaction");
        ExchangeItem exitem = new ExchangeItem(official_currency);
        official_value = exitem.addBuyItem(
            freq_compra,
            pExchangeRequest.getExchangetype(),
            pExchangeRequest.getDestinycurrency(),
            pExchangeRequest.getDestinyamount(),
            pExchangeRequest.getBuyrate(),
            transaction);
        tellerTransaction.normalProcess(freq_compra);
      }
       else {
         // En caso de que la moneda destino venga en la moneda oficial directamente desde
         // el valor enviado
         official_value = pExchangeRequest.getDestinyamount();
       }

       // The origin amount from the request is not used on this path; the sell leg converts
       // official_value from the step above.
       if (pExchangeRequest.getOrigincurrency().compareTo(official_currency) != 0) {
         freq_venta = pFinancialRequest.cloneMe();
         freq_venta.setExchangeitems(null);
           transaction = tellerParameters.getValue("selltransaction");
           ExchangeItem exitem = new ExchangeItem(official_currency);
           exitem.addSellItem(freq_venta,
                              pExchangeRequest.getExchangetype(),
                              pExchangeRequest.getOrigincurrency(),
                              official_value,
                              pExchangeRequest.getSalerate(),
                              transaction);
           tellerTransaction.normalProcess(freq_venta);

         }
     }


}

/*
 * Builds the two offsetting entries of one exchange leg and adds them to a financial request.
 * addBuyItem turns a foreign amount into local currency at the buy rate, and addSellItem turns a
 * local amount into foreign currency at the sell rate. Each method rounds the converted amount to
 * the foreign currency's decimal places and recomputes the rate from the rounded amounts to seven
 * decimals. It then sets the request's subsystem, transaction and version from a dash-separated
 * code and appends a debit item numbered 1 and a credit item numbered 2. The four fields are
 * overwritten by every call.
 */
package com.torravio.teller.exchange;

import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.gene.Tcurrencyid;

import java.math.BigDecimal;
import java.util.StringTokenizer;

public class ExchangeItem {

    /**
     * Local currency code written on the local side of both legs; the foreign currency is looked
     * up again on each call.
     */
    private String official_currency_code;
    private Tcurrencyid tcurrencyid;
    private BigDecimal cotizacion_compra;
    private BigDecimal cotizacion_venta;

    public ExchangeItem(final String pOfficial_currency_code) throws Exception {
        official_currency_code = pOfficial_currency_code;
    }

    /**
     * Returns the local value of pAmount. Example with two decimals: 7 at rate 0.333 gives 2.331,
     * which rounds half up to 2.33. The rate stored on the debit item becomes 2.33 / 7 =
     * 0.3328571, so the amount times the stored rate matches the posted local value.
     */
    public BigDecimal addBuyItem(FinancialRequest pFinancialRequest,
                                 String pExchangetype, String pBuyCurrency,
                                 BigDecimal pAmount, BigDecimal pBuyrate,
                                 String pTransaction) throws Exception {

      tcurrencyid = SqlHelper.getInstance().getTcurrencyid(pBuyCurrency);

      cotizacion_compra = pBuyrate;
      cotizacion_venta  = Constant.BD_ONE;

      BigDecimal official_value = pAmount.multiply(cotizacion_compra);
      // Division by one only applies the rounding. It uses the decimal count from the bought
      // currency's record, not from the local currency's.
      official_value = official_value.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
      // A zero pAmount makes this division throw ArithmeticException.
      cotizacion_compra = official_value.divide(pAmount, 7, BigDecimal.ROUND_HALF_UP);

      // The code must hold at least three dash-separated tokens, for subsystem, transaction and
      // version. With fewer, nextElement throws NoSuchElementException; extra tokens are ignored.
      StringTokenizer st = new StringTokenizer(pTransaction, "-");
      pFinancialRequest.setSubsystem((String)st.nextElement());
      pFinancialRequest.setTransaction((String)st.nextElement());
      pFinancialRequest.setVersion((String)st.nextElement());

      String account = null;

            // The debit item is in the bought currency and carries the original amount and the
            // recomputed rate. The credit item below carries the local value at rate one. Neither
            // item has an account.
            ItemRequest itemDeb = new ItemRequest(1,
                                               pFinancialRequest.getCompany(),
                                               account,
                                               0,
                                               pAmount,
                                               pBuyCurrency);

            itemDeb.setOrigincurrency(pBuyCurrency);
            itemDeb.setOriginamount(pAmount);
            itemDeb.setExchangerate(cotizacion_compra);
            itemDeb.setExchange(true);
            itemDeb.setExchangetype(pExchangetype);
            pFinancialRequest.addItem(itemDeb);

            ItemRequest itemCre = new ItemRequest(2,
                                               pFinancialRequest.getCompany(),
                                               account,
                                               0,
                                               official_value,
                                               official_currency_code);

            itemCre.setOrigincurrency(official_currency_code);
            itemCre.setOriginamount(official_value);
            itemCre.setExchangerate(cotizacion_venta);
            itemCre.setExchange(true);
            itemCre.setExchangetype(pExchangetype);
            pFinancialRequest.addItem(itemCre);

      return official_value;

    }

    /**
     * Returns the foreign amount bought with pOfficialAmount. Example with two decimals: 125.00
     * local at rate 1.30 gives 96.1538..., which rounds to 96.15. The stored rate becomes 125.00 /
     * 96.15 = 1.3000520.
     */
    public BigDecimal addSellItem(FinancialRequest pFinancialRequest,
                                 String pExchangetype, String pSellCurrency,
                                 BigDecimal pOfficialAmount, BigDecimal pSellrate,
                                 String pTransaction) throws Exception {

        tcurrencyid = SqlHelper.getInstance().getTcurrencyid(pSellCurrency);

        cotizacion_compra = Constant.BD_ONE;
        cotizacion_venta  = pSellrate;

        BigDecimal account_value = pOfficialAmount.divide(cotizacion_venta, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        // If the converted amount rounded to zero, this division throws ArithmeticException.
        cotizacion_venta = pOfficialAmount.divide(account_value,7,BigDecimal.ROUND_HALF_UP);


        StringTokenizer st = new StringTokenizer(pTransaction, "-");
        pFinancialRequest.setSubsystem((String)st.nextElement());
        pFinancialRequest.setTransaction((String)st.nextElement());
        pFinancialRequest.setVersion((String)st.nextElement());

          String account = null;


                // The sides are the reverse of the buy leg: the local amount is debited at rate
                // one, and the foreign amount is credited at the recomputed rate.
                ItemRequest itemDeb = new ItemRequest(1,
                                                   pFinancialRequest.getCompany(),
                                                   account,
                                                   0,
                                                   pOfficialAmount,
                                                   official_currency_code);

                itemDeb.setExchangerate(cotizacion_compra);
                itemDeb.setOriginamount(pOfficialAmount);
                itemDeb.setExchange(true);
                itemDeb.setExchangetype(pExchangetype);
                pFinancialRequest.addItem(itemDeb);

                ItemRequest itemCre = new ItemRequest(2,
                                                   pFinancialRequest.getCompany(),
                                                   account,
                                                   0,
                                                   account_value,
                                                   pSellCurrency);

                itemCre.setOrigincurrency(pSellCurrency);
                itemCre.setExchangerate(cotizacion_venta);
                itemCre.setOriginamount(account_value);
                itemCre.setExchange(true);
                itemCre.setExchangetype(pExchangetype);
                pFinancialRequest.addItem(itemCre);

          return account_value;
      }

}

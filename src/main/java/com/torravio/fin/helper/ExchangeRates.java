package com.torravio.fin.helper;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.gene.Tnegotiatedexchange;
import com.torravio.hb.persistence.gene.TnegotiatedexchangeKey;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;

/**
 * Cotizaciones y valor de cambio entre dos monedas.
 * <p>
 * Se compra la moneda origen a su cotizacion de compra y se vende la moneda destino a su
 * cotizacion de venta; las cotizaciones son unidades de moneda oficial por unidad de la moneda
 * (la moneda oficial, y un par de la misma moneda, cotizan 1). Con origen/destino "O" el valor
 * esta en la moneda origen y el valor de cambio en la moneda destino (valor * compra / venta);
 * con "D" (o cualquier otro) el valor esta en la moneda destino y el valor de cambio en la moneda
 * origen (valor * venta / compra), a 7 decimales.
 * <p>
 * Con un codigo de autorizacion y una persona, el valor de la transaccion es el valor negociado
 * de esa autorizacion; si no, el valor recibido.
 */
public class ExchangeRates {

    private BigDecimal value;
    private BigDecimal factor = Constant.BD_ONE;
    private String origindestiny;
    private BigDecimal buyQuote;
    private BigDecimal sellQuote;
    private BigDecimal exchangeValue;
    private BigDecimal transactionvalue;

    /**
     * Cotizaciones de la tabla de cotizaciones (por tipo de cambio, compania y rango de monto).
     */
    public ExchangeRates(BigDecimal pValue, String pFromCurrency, String pToCurrency, String pOrigindestiny,
            String pExchangetype, Integer pCompany) throws Exception {
        this(pValue, pFromCurrency, pToCurrency, pOrigindestiny, pExchangetype, pCompany, null, null, Constant.BD_ONE);
    }

    /**
     * Cotizaciones de la tabla de cotizaciones; pFactor multiplica el valor a cambiar.
     */
    public ExchangeRates(BigDecimal pValue, String pFromCurrency, String pToCurrency, String pOrigindestiny,
            String pExchangetype, Integer pCompany, String pCodeauthorization, Integer pPerson, BigDecimal pFactor)
            throws Exception {
        value = pValue;
        factor = pFactor;
        origindestiny = pOrigindestiny;
        if (pFromCurrency.compareTo(pToCurrency) == 0) {
            buyQuote = Constant.BD_ONE;
            sellQuote = Constant.BD_ONE;
        } else {
            buyQuote = getQuote(pFromCurrency, pExchangetype, pCompany, true);
            sellQuote = getQuote(pToCurrency, pExchangetype, pCompany, false);
        }
        transactionvalue = getNegotiatedValue(pCodeauthorization, pPerson);
        calculate();
    }

    /**
     * Cotizaciones dadas.
     */
    public ExchangeRates(BigDecimal pBuyQuote, BigDecimal pSellQuote, BigDecimal pValue, String pOrigindestiny)
            throws Exception {
        this(pBuyQuote, pSellQuote, pValue, pOrigindestiny, null, null);
    }

    /**
     * Cotizaciones dadas, con el valor negociado de la autorizacion de la persona.
     */
    public ExchangeRates(BigDecimal pBuyQuote, BigDecimal pSellQuote, BigDecimal pValue, String pOrigindestiny,
            String pCodeauthorization, Integer pPerson) throws Exception {
        value = pValue;
        origindestiny = pOrigindestiny;
        buyQuote = pBuyQuote;
        sellQuote = pSellQuote;
        transactionvalue = getNegotiatedValue(pCodeauthorization, pPerson);
        calculate();
    }

    public BigDecimal getBuyQuote() {
        return buyQuote;
    }

    public BigDecimal getSellQuote() {
        return sellQuote;
    }

    public BigDecimal getExchangeValue() {
        return exchangeValue;
    }

    public BigDecimal getTransactionvalue() {
        return transactionvalue;
    }

    /**
     * Vuelve a calcular el valor de cambio con otras cotizaciones.
     */
    public void recalculate(BigDecimal pBuyQuote, BigDecimal pSellQuote) throws Exception {
        buyQuote = pBuyQuote;
        sellQuote = pSellQuote;
        calculate();
    }

    private void calculate() {
        BigDecimal amount = value.multiply(factor);
        if (origindestiny.compareTo("O") == 0) {
            exchangeValue = amount.multiply(buyQuote).divide(sellQuote, 7, BigDecimal.ROUND_HALF_UP);
        } else {
            exchangeValue = amount.multiply(sellQuote).divide(buyQuote, 7, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Cotizacion de compra o de venta de una moneda para el tipo de cambio y el monto; la moneda
     * oficial cotiza 1.
     */
    private BigDecimal getQuote(String pCurrency, String pExchangetype, Integer pCompany, boolean pBuy)
            throws Exception {
        if (pCurrency.compareTo(FinancialParameters.getInstance().getValue("localCurrency")) == 0) {
            return Constant.BD_ONE;
        }
        Texchangecurrency texchangecurrency = TellerHelper.getInstance().obtainTexchangecurrency(pCurrency, pCompany,
                pExchangetype, value);
        if (texchangecurrency == null) {
            throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", new Object[] { pCurrency });
        }
        return pBuy ? texchangecurrency.getCotizacioncompra() : texchangecurrency.getCotizacionventa();
    }

    private BigDecimal getNegotiatedValue(String pCodeauthorization, Integer pPerson) throws Exception {
        if (pCodeauthorization == null || pCodeauthorization.compareTo("") == 0 || pPerson == null
                || pPerson.intValue() == 0) {
            return value;
        }
        Tnegotiatedexchange tnegotiatedexchange = (Tnegotiatedexchange) Helper.getBean(Tnegotiatedexchange.class,
                new TnegotiatedexchangeKey(pCodeauthorization, pPerson));
        return tnegotiatedexchange == null ? value : tnegotiatedexchange.getValortransaccion();
    }
}

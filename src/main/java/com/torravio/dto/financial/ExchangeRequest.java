/*
 * Carries the data of one currency exchange as plain fields with a getter and setter each; it has
 * no logic, so nothing checks that the amounts agree with the rates or that any field is set.
 */
package com.torravio.dto.financial;

import java.math.BigDecimal;

/**
 * One currency exchange of a financial request: what the customer gives (origin), what he gets (destiny),
 * the buy and sale rates and the side of the transaction the given value is on.
 */
public class ExchangeRequest {

    private String origincurrency;
    /**
     * Amounts and rates are BigDecimal and keep the scale the caller passes; no rounding happens
     * here.
     */
    private BigDecimal originamount;
    private String destinycurrency;
    private BigDecimal destinyamount;
    private BigDecimal buyrate;
    private BigDecimal salerate;
    private String exchangetype;
    private String origendestiny;

    /**
     * Each setter stores the value as given, null included; every field type is immutable, so a
     * stored value cannot change behind this object's back.
     */
    public String getOrigincurrency() { return origincurrency; }
    public void setOrigincurrency(String origincurrency) { this.origincurrency = origincurrency; }
    public BigDecimal getOriginamount() { return originamount; }
    public void setOriginamount(BigDecimal originamount) { this.originamount = originamount; }
    public String getDestinycurrency() { return destinycurrency; }
    public void setDestinycurrency(String destinycurrency) { this.destinycurrency = destinycurrency; }
    public BigDecimal getDestinyamount() { return destinyamount; }
    public void setDestinyamount(BigDecimal destinyamount) { this.destinyamount = destinyamount; }
    public BigDecimal getBuyrate() { return buyrate; }
    public void setBuyrate(BigDecimal buyrate) { this.buyrate = buyrate; }
    public BigDecimal getSalerate() { return salerate; }
    public void setSalerate(BigDecimal salerate) { this.salerate = salerate; }
    public String getExchangetype() { return exchangetype; }
    public void setExchangetype(String exchangetype) { this.exchangetype = exchangetype; }
    public String getOrigendestiny() { return origendestiny; }
    public void setOrigendestiny(String origendestiny) { this.origendestiny = origendestiny; }
}

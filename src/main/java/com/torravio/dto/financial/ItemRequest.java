/*
 * Holds one posting line: the account it moves, the amount in that account's currency, a concept,
 * and exchange data that is set afterwards through the setters. The constructor makes the item
 * describe itself with no conversion, so the origin side and the account side start equal.
 */
package com.torravio.dto.financial;

import java.math.BigDecimal;

/**
 * One item of a financial request: the item code, the account it moves and the amount in its currency.
 */
public class ItemRequest {

    private Integer code;
    private Integer accountcompany;
    private String account;
    private Integer subaccount;
    private BigDecimal amount;
    private String accountcurrency;
    private String concept;
    private String origincurrency;
    private BigDecimal originamount;
    private BigDecimal exchangerate;
    private String exchangetype;
    /**
     * Starts false, as a boolean field does, until setExchange is called.
     */
    private boolean exchange;

    /**
     * The item in the currency of its amount; the origin currency and amount start as that currency and amount.
     */
    public ItemRequest(Integer code, Integer accountcompany, String account, Integer subaccount, BigDecimal amount,
            String currency) {
        this.code = code;
        this.accountcompany = accountcompany;
        this.account = account;
        this.subaccount = subaccount;
        this.amount = amount;
        this.accountcurrency = currency;
        // Example: new ItemRequest(1, 2, "A1", 0, 100.00, "USD") leaves origincurrency "USD" and
        // originamount 100.00, matching the account side. A later setOrigincurrency or
        // setOriginamount changes only the origin side, while amount and accountcurrency have no
        // setters and keep the constructor's values.
        this.origincurrency = currency;
        this.originamount = amount;
    }

    public Integer getCode() { return code; }
    public Integer getAccountcompany() { return accountcompany; }
    public String getAccount() { return account; }
    public Integer getSubaccount() { return subaccount; }
    public BigDecimal getAmount() { return amount; }
    public String getAccountcurrency() { return accountcurrency; }
    public String getConcept() { return concept; }
    public void setConcept(String concept) { this.concept = concept; }
    public String getOrigincurrency() { return origincurrency; }
    public void setOrigincurrency(String origincurrency) { this.origincurrency = origincurrency; }
    public void setOriginamount(BigDecimal originamount) { this.originamount = originamount; }
    public BigDecimal getExchangerate() { return exchangerate; }
    public void setExchangerate(BigDecimal exchangerate) { this.exchangerate = exchangerate; }
    public String getExchangetype() { return exchangetype; }
    public void setExchangetype(String exchangetype) { this.exchangetype = exchangetype; }
    public void setExchange(boolean exchange) { this.exchange = exchange; }
}

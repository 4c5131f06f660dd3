package com.torravio.balance.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The balance context of a run: the balances of the accounts already read in the run, by account,
 * company and accounting date, so that an account's balances are read once per run.
 */
public class BalanceData {

    private final Map<String, Map<String, BigDecimal>> balances = new HashMap<String, Map<String, BigDecimal>>();

    public BalanceData() {
    }

    /** The balances by balance type read for the key, or null when they were not read in this run. */
    public Map<String, BigDecimal> getBalances(String pKey) {
        return balances.get(pKey);
    }

    public void putBalances(String pKey, Map<String, BigDecimal> pBalances) {
        balances.put(pKey, pBalances);
    }
}

package com.torravio.balance.helper;

/**
 * Holds the balance context (BalanceData) of the run.
 */
public final class TransactionBalance {

    private static BalanceData balanceData;

    private TransactionBalance() {
    }

    /** The balance context, or null when none has been set. */
    public static BalanceData getBalanceData() {
        return balanceData;
    }

    public static void setBalanceData(BalanceData pBalanceData) {
        balanceData = pBalanceData;
    }
}

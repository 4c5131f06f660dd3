package com.torravio.balance.helper;

import org.hibernate.Session;

import com.torravio.common.Helper;

/**
 * Holds the balance context (BalanceData) of the run. The context belongs to the database session
 * of the run that set it: a later run, with its own session, finds none and sets its own.
 */
public final class TransactionBalance {

    private static BalanceData balanceData;
    private static Session session;

    private TransactionBalance() {
    }

    /** The balance context of this run, or null when the run has not set one. */
    public static BalanceData getBalanceData() {
        if (balanceData != null && session != Helper.getSession()) {
            balanceData = null;
            session = null;
        }
        return balanceData;
    }

    public static void setBalanceData(BalanceData pBalanceData) {
        balanceData = pBalanceData;
        session = Helper.getSession();
    }
}

package com.torravio.balance.helper;

/**
 * The balance context of a run, which the commands set (TransactionBalance) before they read an
 * account's balances (AccountBalances).
 */
public class BalanceData {

    public BalanceData() {
    }
}

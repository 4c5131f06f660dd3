package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

/**
 * Lookups and checks of the accounts of the bank.
 */
public class AccountHelper {

    public AccountHelper() {
    }

    /** The current row of the account of the company; an account that does not exist is refused. */
    public Taccount getAccount(Integer pCompany, String pAccount) throws Exception {
        Taccount account = (Taccount) Helper.getBean(Taccount.class,
                new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany));
        if (account == null) {
            throw new TorravioException("<*>", "CUENTA {0} NO EXISTE", new Object[] { pAccount });
        }
        return account;
    }

    /**
     * Checks the two check digits that end an account drawn on a bank office: the first is the check
     * digit of the bank-office code, the second that of the account number without its two digits.
     */
    public static boolean validateAccountDigit(String pBankOffice, String pAccount) {
        String account = pAccount.trim();
        if (account.length() < 2) {
            return false;
        }
        String digits = String.valueOf(checkDigit(pBankOffice))
                + checkDigit(account.substring(0, account.length() - 2));
        return digits.compareTo(account.substring(account.length() - 2)) == 0;
    }

    /**
     * The modulo 10 check digit of a number: its digits from the right weighted 2, 1, 2, 1..., the
     * products of two digits adding their digits, and the distance of the sum up to the next ten
     * (the same digit the cheque number carries, see ValidateDigitCheck).
     */
    private static int checkDigit(String pNumber) {
        String number = pNumber.trim();
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - i - 1) - '0';
            int weighted = i % 2 == 0 ? 2 * digit : digit;
            sum += weighted > 9 ? weighted / 10 + weighted % 10 : weighted;
        }
        return (10 - sum % 10) % 10;
    }
}

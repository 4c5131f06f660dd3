package com.torravio.common.helper;

import java.sql.Date;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tcategories;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.TaccountingdatebranchKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;

/**
 * Lookups of the general tables shared by the commands: accounting dates, transactions, currencies
 * and categories.
 */
public final class SqlHelper {

    private static final SqlHelper INSTANCE = new SqlHelper();

    private static final String HQL_PREVIOUS_ACCOUNTINGDATE = "select max(t.fcontable) "
            + "from com.torravio.hb.persistence.loc.Taccountingdatebranch t "
            + "where t.pk.cpersona_compania = :company and t.pk.csucursal = :branch and t.fcontable < :accountingdate";

    private static final String HQL_CATEGORIES = "from com.torravio.hb.persistence.fin.Tcategories t "
            + "where t.categoria = :category and t.cgrupobalance = :balancegroup "
            + "and t.cpersona_compania = :company and t.cidioma = :language";

    private SqlHelper() {
    }

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** The current accounting date of a branch of the company (branch 0: of the company). */
    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
        Taccountingdatebranch accountingdate = (Taccountingdatebranch) Helper.getBean(Taccountingdatebranch.class,
                new TaccountingdatebranchKey(pCompany, pBranch, ApplicationDates.getDefaultExpiryTimestamp()));
        if (accountingdate == null) {
            throw new TorravioException("GEN010", "FECHA CONTABLE NO DEFINIDA PARA LA COMPANIA {0} SUCURSAL {1}",
                    new Object[] { pCompany, pBranch });
        }
        return accountingdate;
    }

    /** The accounting date of the branch that came before the given one, or null when there is none. */
    public Date getPreviousAccountingdate(Integer pCompany, Integer pBranch, java.util.Date pDate) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_PREVIOUS_ACCOUNTINGDATE);
        utilHB.setInteger("company", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("accountingdate", pDate);
        utilHB.setReadonly(true);
        java.util.Date previous = (java.util.Date) utilHB.getObject();
        return previous == null ? null : new Date(previous.getTime());
    }

    /** The settings of a transaction version, or null when it is not defined. */
    public Transactionid getTransactionid(String pSubsystem, String pTransaction, String pVersion) throws Exception {
        return (Transactionid) Helper.getBean(Transactionid.class, new TransactionidKey(pSubsystem, pTransaction, pVersion));
    }

    /** The current definition of a transaction version in a language. */
    public Transaction getTransaction(String pSubsystem, String pTransaction, String pVersion, String pLanguage)
            throws Exception {
        Transaction transaction = (Transaction) Helper.getBean(Transaction.class, new TransactionKey(pLanguage, pSubsystem,
                pTransaction, pVersion, ApplicationDates.getDefaultExpiryTimestamp()));
        if (transaction == null) {
            throw new TorravioException("GEN011",
                    "TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONES SUBSISTEMA {0} TRANSACCION {1} VERSION {2} IDIOMA {3}",
                    new Object[] { pSubsystem, pTransaction, pVersion, pLanguage });
        }
        return transaction;
    }

    /** The fixed data of a currency. */
    public Tcurrencyid getTcurrencyid(String pCurrency) throws Exception {
        Tcurrencyid currency = (Tcurrencyid) Helper.getBean(Tcurrencyid.class, pCurrency);
        if (currency == null) {
            throw new TorravioException("GEN012", "MONEDA {0} NO DEFINIDA", new Object[] { pCurrency });
        }
        return currency;
    }

    /** A balance category of a balance group in the company and language, or null when there is none. */
    public Tcategories getTcategories(String pCategory, String pBalancegroup, Integer pCompany, String pLanguage)
            throws Exception {
        UtilHB utilHB = new UtilHB(HQL_CATEGORIES);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalancegroup);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("language", pLanguage);
        utilHB.setReadonly(true);
        return (Tcategories) utilHB.getObject();
    }
}

package com.torravio.fin.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.SQLQuery;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;

/**
 * The tariff of a transaction (table TTARIFARIO): for an item of the transaction and its amount, the
 * tariff items it charges, each worth its fixed value plus its percentage of the amount. A tariff row
 * is of a channel, branch and office, and of a currency or of an account.
 */
public class ObtainFinancialTariff {

    private static final String SQL_TARIFF = "select t.RUBROTARIFA, t.VALOR, t.PORCENTAJE from TTARIFARIO t "
            + "where t.CSUBSISTEMA = :subsystem and t.CTRANSACCION = :transaction "
            + "and t.VERSIONTRANSACCION = :version and t.CCANAL = :channel "
            + "and t.CSUCURSAL = :branch and t.COFICINA = :office and t.RUBRO = :item and t.FHASTA = :expiredate ";

    /** The tariff items and values of the transaction for a currency. */
    public Map<Integer, BigDecimal> getTariffList(String pSubsystem, String pTransaction, String pVersion,
            String pChannel, Integer pBranch, Integer pOffice, String pCurrency, Integer pItem, BigDecimal pValue)
            throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_TARIFF + "and t.CMONEDA = :currency");
        sql.setString("currency", pCurrency);
        return getTariffList(sql, pSubsystem, pTransaction, pVersion, pChannel, pBranch, pOffice, pItem, pValue);
    }

    /** The tariff items and values of the transaction for an account of the company. */
    public Map<Integer, BigDecimal> getTariffList(String pSubsystem, String pTransaction, String pVersion,
            String pChannel, Integer pBranch, Integer pOffice, String pAccount, Integer pCompany, Integer pItem,
            BigDecimal pValue) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_TARIFF + "and t.CCUENTA = :account and t.CPERSONA_COMPANIA = :company");
        sql.setString("account", pAccount);
        sql.setInteger("company", pCompany);
        return getTariffList(sql, pSubsystem, pTransaction, pVersion, pChannel, pBranch, pOffice, pItem, pValue);
    }

    private Map<Integer, BigDecimal> getTariffList(SQLQuery pSql, String pSubsystem, String pTransaction,
            String pVersion, String pChannel, Integer pBranch, Integer pOffice, Integer pItem, BigDecimal pValue) {
        pSql.setString("subsystem", pSubsystem);
        pSql.setString("transaction", pTransaction);
        pSql.setString("version", pVersion);
        pSql.setString("channel", pChannel);
        pSql.setInteger("branch", pBranch);
        pSql.setInteger("office", pOffice);
        pSql.setInteger("item", pItem);
        pSql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
        Map<Integer, BigDecimal> tariff = new TreeMap<Integer, BigDecimal>();
        @SuppressWarnings("unchecked")
        List<Object[]> rows = pSql.list();
        for (Object[] row : rows) {
            BigDecimal value = ((BigDecimal) row[1])
                    .add(pValue.multiply((BigDecimal) row[2]).movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
            tariff.merge(((Number) row[0]).intValue(), value, BigDecimal::add);
        }
        return tariff;
    }
}

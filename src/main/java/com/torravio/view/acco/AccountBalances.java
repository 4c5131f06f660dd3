package com.torravio.view.acco;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;

/**
 * The balances of an account as of an accounting date, from its balance rows in TSALDOS whose
 * accounting period (FCONTABLEDESDE..FCONTABLEHASTA) holds the date, summed by balance type
 * (CTIPOSALDOCATEGORIA): SAL the accountant balance, RET the retentions (amounts still to be
 * confirmed), BLQ the locked amount. The available balance is the accountant balance less the
 * retentions and the locked amount. A balance without rows is null.
 */
public class AccountBalances {

    public static final String ACCOUNTANT = "SAL";
    public static final String RETENTIONS = "RET";
    public static final String LOCKED = "BLQ";

    private static final String SQL_BALANCES = "select ctiposaldocategoria, sum(saldomonedacuenta) saldo "
            + "from tsaldos "
            + "where ccuenta = :ccuenta and cpersona_compania = :ccompania "
            + "and fcontabledesde <= :fcontable and fcontablehasta >= :fcontable "
            + "group by ctiposaldocategoria";

    private final Map<String, BigDecimal> balances;

    public AccountBalances(Taccount pAccount, java.util.Date pDate) throws Exception {
        this.balances = readBalances(pAccount, pDate);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BigDecimal> readBalances(Taccount pAccount, java.util.Date pDate) {
        Map<String, BigDecimal> read = new HashMap<String, BigDecimal>();
        SQLQuery qry = Helper.createSQLQuery(SQL_BALANCES);
        qry.setString("ccuenta", pAccount.getPk().getCcuenta());
        qry.setInteger("ccompania", pAccount.getPk().getCpersona_compania());
        qry.setDate("fcontable", pDate);
        qry.setReadOnly(true);
        for (Object[] row : (List<Object[]>) qry.list()) {
            if (row[0] != null && row[1] != null) {
                read.put(row[0].toString().trim(), (BigDecimal) BeanManager.convertObject(row[1], BigDecimal.class));
            }
        }
        return read;
    }

    /** The accountant balance. */
    public BigDecimal getAccountant() {
        return balances.get(ACCOUNTANT);
    }

    /** The accountant balance less the retentions and the locked amount. */
    public BigDecimal getAvailable() {
        BigDecimal available = getAccountant();
        if (available == null) {
            return null;
        }
        if (getRetentions() != null) {
            available = available.subtract(getRetentions());
        }
        if (getLocked() != null) {
            available = available.subtract(getLocked());
        }
        return available;
    }

    /** The amounts retained, still to be confirmed. */
    public BigDecimal getRetentions() {
        return balances.get(RETENTIONS);
    }

    /** The locked amount. */
    public BigDecimal getLocked() {
        return balances.get(LOCKED);
    }
}

package com.torravio.cash;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;

/**
 * The total of a user's cash movements of one side (D debits, C credits) in a currency of the company,
 * on the current accounting date of the branch of each movement. Reversed movements are left out.
 */
public class ObtainBalancesMovement {

    private static final String SQL_TOTAL = "SELECT SUM(a.VALORMONEDACUENTA) "
            + "FROM TMOVIMIENTOS a, TSUCURSALFECHACONTABLE b "
            + "WHERE a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA "
            + "AND a.CSUCURSAL_ORIGEN = b.CSUCURSAL "
            + "AND a.FCONTABLE = b.FCONTABLE "
            + "AND b.FHASTA = :fhasta "
            + "AND a.CUSUARIO = :cusuario "
            + "AND a.CPERSONA_COMPANIA = :compania "
            + "AND a.CMONEDA_CUENTA = :cmoneda "
            + "AND a.DEBITOCREDITO = :debcred "
            + "AND a.CATEGORIA = 'CAJA' "
            + "AND a.CTIPOSALDOCATEGORIA = 'SAL' "
            + "AND a.NUMEROMENSAJE_REVERSO IS NULL "
            + "AND a.REVERSO = '0'";

    /** The total, or null when the user has no such movement. */
    public BigDecimal process(String pUser, Integer pCompany, String pCurrency, String pDebitCredit) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(SQL_TOTAL);
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        qry.setString("cusuario", pUser);
        qry.setInteger("compania", pCompany);
        qry.setString("cmoneda", pCurrency);
        qry.setString("debcred", pDebitCredit);
        qry.setReadOnly(true);
        return (BigDecimal) BeanManager.convertObject(qry.uniqueResult(), BigDecimal.class);
    }
}

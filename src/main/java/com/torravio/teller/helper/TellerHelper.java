/*
 * Query helper for teller operations, reached through a lazily created shared instance. Each
 * method builds a UtilHB with an HQL statement and named parameters, then returns one entity, a
 * list or a count. The lookups cover cash item definitions by transaction, cashier movements by
 * message, cashier balance headers and details, currency denominations, exchange rates by amount
 * band, and two employee checks. Lookups of current records pin fhasta to
 * ApplicationDates.getDefaultExpiryDate(). Two methods handle error code HB004 specially: one maps
 * it to FIN009, and the other turns it into a null list.
 */
package com.torravio.teller.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.cash.Tdetailbalancecashier;
import com.torravio.hb.persistence.fin.Tcashiermovement;
import com.torravio.hb.persistence.gene.Tdenominationcurrency;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.trans.Tcashitemtransaction;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.HibernateException;

public final class TellerHelper {

    /**
     * Shared instance, created once inside getInstance and never replaced afterwards.
     */
    private static TellerHelper cache = null;

    /**
     * The null check and the creation both run under the class lock, so concurrent first callers
     * create only one instance.
     */
    public static TellerHelper getInstance() throws Exception {
        synchronized (TellerHelper.class) {
            if (TellerHelper.cache == null) {
            	TellerHelper.cache = new TellerHelper();
            }
        }
        return TellerHelper.cache;
    }

    /**
     * Matches one cash item definition by its full key: subsystem, transaction, version and item
     * number.
     */
    private static final String HQL_ITEM_TRANSACTIONID = " from com.torravio.hb.persistence.trans.Tcashitemtransaction tran " +
                                                         " where tran.pk.csubsistema = :subsystem " +
                                                         " and tran.pk.ctransaccion = :transaction " +
            " and tran.pk.versiontransaccion = :version "
            + " and tran.pk.rubro = :item ";

    
    /**
     * Obtiene el Rubro al cual afecta una determinada transaccion
     * @param pSubsystem codigo de subsistema de caja
     * @param pTransaction  codigo de la transaccion
     * @param pVersion  version de la transaccion
     * @param pItem  numero de rubro
     */
    public Tcashitemtransaction getTitemtransactionid(String pSubsystem,
                                                      String pTransaction,
                                                      String pVersion,
                                                      Integer pItem) throws Exception {

        // Runs the lookup read-only and returns the matching row exactly as UtilHB.getObject gives
        // it, cast to Tcashitemtransaction.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(TellerHelper.HQL_ITEM_TRANSACTIONID);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setInteger("item", pItem);
        utilHB.setReadonly(true);

        return (Tcashitemtransaction) utilHB.getObject();
    }

    /**
     * In HQL, desc applies only to stransaccion; freal still sorts ascending. Movements therefore
     * come oldest date first, and within one date the highest transaction sequence comes first.
     */
    private static final String HQL_MOVEMENTS = "from com.torravio.hb.persistence.fin.Tcashiermovement mov " +
                                                " where mov.pk.numeromensaje = :message " +
                                                "order by freal,stransaccion desc ";

    /**
     * Returns the movements recorded under one message number.
     */
    public List<Tcashiermovement> getTcashiermovementToReverse(String pMessage)
                                                                     throws Exception {

        List<Tcashiermovement> tcashiermovements = null;

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(TellerHelper.HQL_MOVEMENTS);
        utilHB.setString("message", pMessage);

        try {
            tcashiermovements = utilHB.getList();
        }
        catch (TorravioException e) {
            // HB004 is rethrown as FIN009 naming the message, with the original exception passed
            // as a second message argument. Any other TorravioException propagates unchanged.
            if (e.getCode().compareTo("HB004") == 0) {
                throw new TorravioException("FIN009",
                        "NO EXISTE MOVIMIENTOS A REVERSAR ASOCIADOS AL MENSAJE {0}",
                        new Object[] { pMessage,e });
            }
            else {
                throw e;
            }
        }
        return tcashiermovements;
    }

    /**
     * Identifies a balance header by company, user, balance date, currency, branch and office,
     * limited to the current record through fhasta.
     */
    private final String HQL_APROBACION = "from com.torravio.hb.persistence.cash.Tbalancecashier tbc where "
            + "tbc.pk.cpersona_compania= :compania and "
            + "tbc.pk.cusuario= :usuario and "
            + "tbc.pk.fcuadre = :accountingDate and "
            + "tbc.pk.cmoneda= :moneda and "
            + "tbc.pk.csucursal= :sucursal and "
            + "tbc.pk.coficina= :oficina and "
            + "tbc.pk.fhasta= :fhasta ";

    /**
     * Parameters are bound by name, so the order of the setter calls does not matter. Unlike most
     * lookups here, this query is not marked read-only.
     */
    public Tbalancecashier getTbalancecashier(Integer pCompany,
                                              Integer pBranch,
                                              Integer pOffice,
                                              String pCurrency,
                                              String pUser,
                                              Date pDate) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_APROBACION);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("compania", pCompany);
        utilHB.setInteger("sucursal", pBranch);
        utilHB.setInteger("oficina", pOffice);
        utilHB.setString("moneda", pCurrency);
        utilHB.setString("usuario", pUser);
        utilHB.setDate("accountingDate", pDate);
        return (Tbalancecashier) utilHB.getObject();
    }

    /**
     * Sorted by denomination type ascending, then by value descending within each type, so each
     * type lists its largest denomination first.
     */
    private final String CURRENCY_DENO = "from com.torravio.hb.persistence.gene.Tdenominationcurrency a where "
            + "a.pk.cmoneda=:currency order by "
            + " a.pk.ctipodenominacion,a.pk.valordenominacion desc";

    public List<Tdenominationcurrency> getTdenominationcurrencyList(String pCurrency)
                                                                        throws Exception {

        UtilHB util = new UtilHB(this.CURRENCY_DENO);
        util.setString("currency", pCurrency);
        return util.getList();
    }

    /**
     * Same key as the balance header except that fhasta is not constrained, so every detail row
     * stored for that key is returned.
     */
    private final String DETAIL_BALANCE_CASHIER = "from com.torravio.hb.persistence.cash.Tdetailbalancecashier a " +
                                                  " where a.pk.cpersona_compania = :company " +
                                                  " and a.pk.cusuario = :user " +
                                                  " and a.pk.fcuadre = :squaredate " +
                                                  " and a.pk.cmoneda = :currency " +
                                                  " and a.pk.csucursal = :branch " +
            " and a.pk.coficina = :office ";

    public List<Tdetailbalancecashier> getTdetailbalancecashierList(Integer pCompany,
                                                                    String pUser,
                                                                    Date pSquareDate,
                                                                    String pCurrency,
                                                                    Integer pBranch,
                                                                    Integer pOffice)
                                                                     throws Exception {

        List<Tdetailbalancecashier> lTdetailbalancecashier = null;

        UtilHB utilHB = new UtilHB(this.DETAIL_BALANCE_CASHIER);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("user", pUser);
        utilHB.setDate("squaredate", pSquareDate);
        utilHB.setString("currency", pCurrency);
        utilHB.setInteger("branch", pBranch);
        utilHB.setInteger("office", pOffice);
        try {
            lTdetailbalancecashier = utilHB.getList();
        }
        catch (TorravioException e) {
            // Unlike getTcashiermovementToReverse, HB004 is swallowed here. In that case the
            // method returns null rather than an error or an empty list, so callers must check for
            // null before iterating.
            if (e.getCode().compareTo("HB004") != 0) {
                throw e;
            }
        }

        return lTdetailbalancecashier;
    }

    /**
     * Selects the current rate row for a currency, exchange type and company whose amount band
     * contains the value. HQL between includes both bounds, so a value equal to montominimo or
     * montomaximo still matches.
     */
    private final String HQL = "from com.torravio.hb.persistence.gene.Texchangecurrency "
            + "where pk.cmoneda = :currency "
            + "and pk.ctipocambio = :exchangetype "
            + "and pk.cpersona_compania = :company "
            + "and pk.fhasta = :expiredate "
            + "and :value between montominimo and montomaximo";

    public Texchangecurrency obtainTexchangecurrency(String pCurrency,
                                                     Integer pCompany,
                                                     String pExchangetype,
                                                     BigDecimal pValue)
                                                                       throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL);
        utilHB.setString("currency", pCurrency);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("exchangetype", pExchangetype);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setBigDecimal("value", pValue);
        utilHB.setReadonly(true);

        // Gives null when no row matches; otherwise returns the row cast to Texchangecurrency.
        return utilHB.getObject() == null ? null : (Texchangecurrency) utilHB.getObject();
    }

    /**
     * Counts the person's current work records that name the given company as employer.
     */
    private static final String HQL_PERSON_WORK = "select count(pk.cpersona) from "
            + "com.torravio.hb.persistence.person.natural.Tworknatural "
            + "where pk.cpersona = :person and pk.fhasta = :expiredate and cpersona_empleadora = :company";

    /**
     * Counts the person's current record only when it carries the fixed banking type and segment
     * codes written in the query. Unlike the work query, it reads fhasta directly rather than
     * through pk.
     */
    private static final String HQL_PERSON_EMPLOYEE = "select count(pk.cpersona) " +
                                                      "from com.torravio.hb.persistence.person.Tperson " +
                                                      "where pk.cpersona = :person and ctipobanca = '8' " +
                                                      "and ctiposegmento = '6' and fhasta = :expiredate"; 

    /**
     * Returns true when at least one matching work record exists; a count of zero gives false.
     */
    public Boolean isEmployee(Integer pPerson, Integer pCompany) throws HibernateException, Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(TellerHelper.HQL_PERSON_WORK);
        utilHB.setInteger("person", pPerson);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);
        utilHB.setReadonly(true);
        final Long result = (Long) utilHB.getObject();
        if (result > 0L) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Same count test against the person record alone; the company plays no part in this check.
     */
    public Boolean isEmployeeCompany(Integer pPerson) throws HibernateException, Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(TellerHelper.HQL_PERSON_EMPLOYEE);
        utilHB.setInteger("person", pPerson);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setReadonly(true);
        final Long result = (Long) utilHB.getObject();
        if (result > 0L) {
            return true;
        } else {
            return false;
        }
    }

}

/*
 * Works out a cashier's cash position for the balancing date and returns it in the request.
 * execute takes the company's balancing date and the currency from _CMONEDA.
 * validateApprovedDeclaration then checks the cashier's balance record and keeps its declared cash
 * total. fillTable runs a grouped SQL query over cash movements twice, once with "D" into INGRESOS
 * and once with "C" into EGRESOS, adding each group's amount to the receipts or disbursements
 * fields. execute finally combines these totals with the declared cash to set the available cash
 * and either a surplus or a shortfall.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Calcula el saldo de caja.
 */
public class BalanceCashFIT extends QueryCommand {
    /**
     * Set at the start of execute and used both by the declaration lookup and as SQL parameters,
     * so they must be assigned before any other step runs.
     */
    private Date date;

    private String currency;

    /**
     * Running totals that fillTable adds each grouped amount to; execute reads them after both
     * tables are filled.
     */
    private BigDecimal receipts = Constant.BD_ZERO;

    private BigDecimal disbursements = Constant.BD_ZERO;

    /**
     * Declared cash taken from the approved balance record; stays zero until
     * validateApprovedDeclaration assigns it.
     */
    private BigDecimal declaredeffective = Constant.BD_ZERO;

    private BigDecimal initialeffective = Constant.BD_ZERO;

    /**
     * 
     * Find a detail and return it.
     * 
     * @param pDetail
     *            The request to be executed.
     * @return The detail.
     */
    public Detail execute(Detail pDetail) throws Exception {
        // Uses the balancing process date (getFprocesocuadre) of the company's accounting date
        // rather than the plain accounting date, and echoes it into _FCONTABLE.
        this.date = SqlHelper.getInstance()
                             .getAccountingdate(pDetail.getCompany(), 0)
                             .getFprocesocuadre();
        pDetail.findFieldByName("_FCONTABLE").setValue(this.date);
        this.currency = (String) pDetail.findFieldByName("_CMONEDA").getValue();
        // Must run before the fills. It throws when the declaration is not approved, so no
        // movements are queried in that case, and it sets declaredeffective, which is used below.
        validateApprovedDeclaration(pDetail);
        fillReceipts(pDetail);
        fillDisbursements(pDetail);
        pDetail.findFieldByName("_EFECTIVO_INICIAL").setValue(this.initialeffective);
        // SALDO DISPONIBLE
        BigDecimal cashavailable = this.initialeffective.add(this.receipts.subtract(this.disbursements));
        pDetail.findFieldByName("_EFECTIVO_DISPONIBLE").setValue(cashavailable);
        pDetail.findFieldByName("_EFECTIVO_CAJA").setValue(this.declaredeffective);
        // SOBRANTE O FALTANTE
        BigDecimal difference = this.declaredeffective.subtract(cashavailable);
        // Both fields are reset to zero first, so only the one matching the sign of the difference
        // ends up non-zero.
        pDetail.findFieldByName("_SOBRANTE").setValue(Constant.BD_ZERO);
        pDetail.findFieldByName("_FALTANTE").setValue(Constant.BD_ZERO);

        if (difference.compareTo(Constant.BD_ZERO) < 0) {
            pDetail.findFieldByName("_FALTANTE").setValue(difference.abs());
        } else if (difference.compareTo(Constant.BD_ZERO) > 0) {
            pDetail.findFieldByName("_SOBRANTE").setValue(difference);
        }
        return pDetail;
    }

    /**
     * Llena la tabla de ingresos.
     * 
     * @param pDetail
     *            Parametros de transaccion
     */
    private void fillReceipts(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByName("INGRESOS");
        fillTable(pDetail, table, "D");
    }

    /**
     * llena la tabla de egresos.
     * 
     * @param pDetail
     *            Parametros de transaccion
     */
    private void fillDisbursements(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByName("EGRESOS");
        fillTable(pDetail, table, "C");
    }

    /**
     * Llena la tabla de Ingresos o egresos.
     * 
     * @throws Exception
     */
    private void fillTable(Detail pDetail, Table pTable, String pDebitCredit) throws Exception {
        ScrollableResults rSet = null;

        try {
            rSet = getBalances(pDetail, pDebitCredit);
            // Existing records are dropped so the table holds only this query's groups. This
            // happens after the query is opened, so a query that fails leaves the table untouched.
            pTable.clearRecords();

            while (rSet.next()) {
                Object[] obj = rSet.get();
                Record rec = new Record();
                // The indexes follow the SELECT column order in SQLBALANCE: 7 subsystem, 8
                // transaction, 10 description, 12 count and 13 account-currency sum. Reordering
                // the SELECT means updating these indexes.
                String subsystem = (String) BeanManager.convertObject(obj[7], String.class);
                String transaction = (String) BeanManager.convertObject(obj[8], String.class);

                rec.findFieldByNameCreate("CSUBSISTEMA_TRANSACCION").setValue(subsystem);

                rec.findFieldByNameCreate("CTRANSACCION").setValue(transaction);

                String nameTransaction = (String) BeanManager.convertObject(obj[10], String.class);

                rec.findFieldByNameCreate("DESCRIPCION").setValue(nameTransaction);
                rec.findFieldByNameCreate("NUMEROTRANSACCIONES")
                   .setValue((BigDecimal) BeanManager.convertObject(obj[12], BigDecimal.class));

                BigDecimal amount = (BigDecimal) BeanManager.convertObject(obj[13], BigDecimal.class);

                rec.findFieldByNameCreate("SUMAMONEDACUENTA").setValue(amount);
                pTable.addRecord(rec);

                if (pDebitCredit.compareTo("D") == 0) {
                    this.receipts = this.receipts.add(amount);
                } else {
                    this.disbursements = this.disbursements.add(amount);
                }

            }

            if (pDebitCredit.compareTo("D") == 0) {
                pDetail.findFieldByName("_TOTALINGRESOS").setValue(this.receipts);
            } else {
                pDetail.findFieldByName("_TOTALEGRESOS").setValue(this.disbursements);
            }
        } finally {
            // The finally block closes the cursor even when a conversion or record step throws,
            // releasing the database resources behind the scroll.
            if (rSet != null) {
                rSet.close();
            }
        }

    }

    /**
     * Retorna los saldos.
     * 
     * @throws Exception
     */
    private ScrollableResults getBalances(Detail pDetail, String pDebitCredit) throws Exception {
        // Runs on the current session from Helper; FORWARD_ONLY fits the single pass that
        // fillTable makes.
        SQLQuery sql = Helper.getSession().createSQLQuery(SQLBALANCE);
        sql.setDate("accountingdate", this.date);
        sql.setString("user", pDetail.getUser());
        sql.setString("currency", this.currency);
        sql.setString("debitcredit", pDebitCredit);
        return sql.scroll(ScrollMode.FORWARD_ONLY);
    }

    /**
     * Groups the cash-category balance movements of one user, currency, accounting date and
     * debit/credit side by account and transaction, counting them and summing account and official
     * currency values. It joins the branch accounting date and the cashier balance rows, both
     * limited to the value of FIT.FNCFHASTA(), and requires balance status APR. Reversed
     * movements, those with a reversal message number and transaction code 7021 are excluded.
     */
    private static String SQLBALANCE = " SELECT a.CPERSONA_COMPANIA AS CPERSONA_COMPANIACUENTA, a.CSUCURSAL_ORIGEN," +
                                       "    a.COFICINA_ORIGEN, a.CUSUARIO, a.CCUENTA, a.FCONTABLE AS FCONTABLEDESDE," +
                                       "    a.CMONEDA_CUENTA, a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, a.VERSIONTRANSACCION," +
                                       "    d.DESCRIPCION, a.REVERSO, count_big(*) AS NUMEROTRANSACCIONES," +
                                       "    SUM(a.VALORMONEDACUENTA)  AS SUMAMONEDACUENTA," +
                                       "    SUM(a.VALORMONEDAOFICIAL) AS SUMAMONEDAOFICIAL" +
                                       "  FROM" +
                                       "    TMOVIMIENTOS           AS a," +
                                       "    TSUCURSALFECHACONTABLE AS b," +
                                       "    TCAJACUADRE            AS c," +
                                       "    TSUBSISTEMATRANSACCIONES AS d" +
                                       "  WHERE" +
                                       "    a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA" +
                                       "  AND a.CSUCURSAL_ORIGEN = b.CSUCURSAL" +
                                       "  AND a.FCONTABLE = b.FCONTABLE" +
                                       "  AND c.FCUADRE = a.FCONTABLE" +
                                       "  AND a.CPERSONA_COMPANIA = c.CPERSONA_COMPANIA" +
                                       "  AND a.CSUCURSAL_ORIGEN = c.CSUCURSAL" +
                                       "  AND a.COFICINA_ORIGEN = c.COFICINA" +
                                       "  AND a.CUSUARIO = c.CUSUARIO" +
                                       "  AND a.CMONEDA_CUENTA = c.CMONEDA" +
                                       "  AND a.CSUBSISTEMA_TRANSACCION = d.CSUBSISTEMA" +
                                       "  AND a.CTRANSACCION = d.CTRANSACCION" +
                                       "  AND a.VERSIONTRANSACCION = d.VERSIONTRANSACCION" +
                                       "  AND a.CTRANSACCION <> '7021'" +
                                       "  AND c.ESTATUSCUADRE = 'APR'" +
                                       "  AND a.CTIPOSALDOCATEGORIA = 'SAL'" +
                                       "  AND a.DEBITOCREDITO = :debitcredit" +
                                       "  AND a.CATEGORIA = 'CAJA'" +
                                       "  AND a.NUMEROMENSAJE_REVERSO IS NULL" +
                                       "  AND a.REVERSO = '0'" + // Las
                                       // transacciones
                                       // de Reverso
                                       // (reverso=1)no
                                       // se toman en
                                       // cuenta.
                                       "  AND b.FHASTA = FIT.FNCFHASTA()" +
                                       "  AND c.FHASTA = FIT.FNCFHASTA()" +
                                       "  AND a.CUSUARIO = :user" +
                                       "  AND a.CMONEDA_CUENTA = :currency" +
                                       "  AND a.FCONTABLE = :accountingdate" +
                                       "  GROUP BY a.CPERSONA_COMPANIA, a.CSUCURSAL_ORIGEN, a.COFICINA_ORIGEN," +
                                       "    a.CUSUARIO, a.CCUENTA, a.FCONTABLE, a.CMONEDA_CUENTA," +
                                       "    a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, a.VERSIONTRANSACCION," +
                                       "    d.DESCRIPCION, a.REVERSO ";

    /**
     * Looks up the cashier's balance record by company, origin branch and office, currency, user
     * and date. A missing record or status CER throws CAJ006; status APR supplies the declared
     * cash total; any other status throws CAJ021, so execute stops before any table is filled.
     */
    private void validateApprovedDeclaration(Detail pDetail) throws Exception {

        Tbalancecashier tbalancecashier = TellerHelper.getInstance()
                                                      .getTbalancecashier(pDetail.getCompany(),
                                                                          pDetail.getOriginbranch(),
                                                                          pDetail.getOriginoffice(), this.currency,
                                                                          pDetail.getUser(), this.date);
        if (tbalancecashier != null && tbalancecashier.getEstatuscuadre().compareTo("CER") != 0) {
            if (tbalancecashier.getEstatuscuadre().compareTo("APR") == 0) {
                this.declaredeffective = tbalancecashier.getTotalefectivo();
            } else {
                throw new TorravioException("CAJ021", "CIERRE DE CAJA NO APROBADO", new Object[0]);
            }
        } else {
            throw new TorravioException("CAJ006", "CIERRE DE CAJA YA ESTA APROBADO, NO PUEDE REALIZAR MAS MOVIMIENTOS",
                    new Object[0]);
        }
    }
}

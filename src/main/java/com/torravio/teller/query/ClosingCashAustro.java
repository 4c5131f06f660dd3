/*
 * Builds the cash closing summary for a cashier from three totals: the cash recorded in the
 * cashier's balance row (Tbalancecashier) for a date, currency, company, office, branch, user and
 * status, and the debit and credit totals from ObtainBalancesMovement. execute gathers the inputs
 * from the Detail and fixes the status to APR. process fetches the three totals, and setTotales
 * derives the available cash and the surplus or shortage and writes them as underscore fields of
 * the Detail.
 */
package com.torravio.teller.query;

import com.torravio.cash.ObtainBalancesMovement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tbalancecashier;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Determina el desquenta de caja para un segmento y oficina usando el esquema Austro.
 */
public class ClosingCashAustro extends CashBalanceAustro {

    /**
     * Passed as the balance status filter when execute calls process, so only balance rows in
     * status APR are read.
     */
    private static final String ESTATUS = "APR";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // FCUADRE, CMONEDA and CUSUARIO are read from Detail fields and checked by verifyField
        // before conversion. Office and branch come from the request origin rather than from
        // fields.
        Object objFcuadre = verifyField(pDetail.findFieldByNameCreate("FCUADRE").getValue(), "FCUADRE");
        Object objCmoneda = verifyField(pDetail.findFieldByNameCreate("CMONEDA").getValue(), "CMONEDA");
        Object objCusuario = verifyField(pDetail.findFieldByNameCreate("CUSUARIO").getValue(), "CUSUARIO");

        Date fcuadre = (Date) BeanManager.convertObject(objFcuadre, Date.class);
        String cmoneda = (String) BeanManager.convertObject(objCmoneda, String.class);
        Integer coficina = pDetail.getOriginOffice();
        Integer sucursal = pDetail.getOriginBranch();
        String usuario = (String) BeanManager.convertObject(objCusuario, String.class);

        process(pDetail, fcuadre, cmoneda, coficina, sucursal, usuario, ESTATUS);

        return pDetail;
    }

    /**
     * Obtiene los totales de ingresos, egresos y efectivo de la caja(cuadre).
     *
     * @param pDetail
     *            ContextData del servicio invocado.
     * @param pFcuadre
     *            Fecha de cuadre
     * @param pCmoneda
     *            Moneda
     * @param pCoficina
     *            Oficina
     * @param pCsucursal
     *            Sucursal
     * @param pUsuario
     *            Codigo Usuario
     * @param pEstatus
     *            Estatus del cuadre
     * @throws Exception
     *             En caso de error de conexion con la base de datos.
     */
    public void process(Detail pDetail, Date pFcuadre, String pCmoneda, Integer pCoficina, Integer pCsucursal,
            String pUsuario, String pEstatus) throws Exception {
        BigDecimal totalIngresos = BigDecimal.ZERO;
        BigDecimal totalEgresos = BigDecimal.ZERO;
        BigDecimal totalEfectivoCaja = BigDecimal.ZERO;

        // The initial ZERO values are replaced at once, because getDataCuadre and getTotal each
        // fall back to zero themselves when nothing is found.
        totalEfectivoCaja = getDataCuadre(pFcuadre, pCmoneda, pDetail.getCompany(), pCoficina, pCsucursal, pUsuario,
                pEstatus);

        // Type D gives the income total and C the expense total, in the argument order that
        // setTotales expects.
        totalIngresos = getTotal(pDetail, pCmoneda, pUsuario, "D");
        totalEgresos = getTotal(pDetail, pCmoneda, pUsuario, "C");
        setTotales(pDetail, totalIngresos, totalEgresos, totalEfectivoCaja);
    }

    /**
     * Obtiene el total de efectivo registrado en el cuadre de caja.
     *
     * @param pFcuadre
     *            Fecha de cuadre
     * @param pCmoneda
     *            Moneda
     * @param compania
     *            Compania
     * @param pCoficina
     *            Oficina
     * @param pCsucursal
     *            Sucursal
     * @param pUsuario
     *            Codigo Usuario
     * @param pEstatus
     *            Estatus del cuadre
     * @return Total de efectivo del cuadre
     * @throws Exception
     *             En caso de error de conexion con la base de datos.
     */
    public BigDecimal getDataCuadre(Date pFcuadre, String pCmoneda, Integer compania, Integer pCoficina,
            Integer pCsucursal, String pUsuario, String pEstatus) throws Exception {
        // Stays zero when no balance row matches, so a missing closing reads as no cash on hand.
        BigDecimal totalefectivo = BigDecimal.ZERO;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlCAJACUADRE);
        utilHB.setDate("fcuadre", pFcuadre);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setInteger("compania", compania);
        utilHB.setInteger("oficina", pCoficina);
        utilHB.setInteger("sucursal", pCsucursal);
        utilHB.setString("usuario", pUsuario);
        utilHB.setString("estatus", pEstatus);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);

        // If several rows match, only the first one the list yields is read.
        List<Tbalancecashier> list = utilHB.getList(false);
        if (!list.isEmpty()) {
            Tbalancecashier tc = list.iterator().next();
            totalefectivo = tc.getTotalefectivo();
        }
        return totalefectivo;
    }

    /**
     * Asks ObtainBalancesMovement for the user's movement balance in the company and currency for
     * the given movement type. A null answer is mapped to zero, so the later subtraction never
     * meets null.
     */
    public BigDecimal getTotal(Detail pDetail, String pCmoneda, String pUser, String tipo) throws Exception {
        BigDecimal saldo = BigDecimal.ZERO;
        ObtainBalancesMovement obtainBalancesMovement = new ObtainBalancesMovement();
        saldo = obtainBalancesMovement.process(pUser, pDetail.getCompany(), pCmoneda, tipo);
        saldo = saldo != null ? saldo : BigDecimal.ZERO;
        return saldo;
    }

    /**
     * Setea los totales en la cabecera.
     *
     * @param pDetail
     *            ContextData del servicio invocado.
     * @param pTotalIngresos
     *            Total de ingresos.
     * @param pTotalEgresos
     *            Total de egresos.
     * @param pTotalEfectivo
     *            Total de efectivo en caja.
     * @throws Exception
     *             En caso de error de conexion con la base de datos.
     */
    @Override
    public void setTotales(Detail pDetail, BigDecimal pTotalIngresos, BigDecimal pTotalEgresos,
            BigDecimal pTotalEfectivo) throws Exception {
        pDetail.findFieldByNameCreate("_TOTALINGRESOS").setValue(pTotalIngresos.abs());
        pDetail.findFieldByNameCreate("_TOTALEGRESOS").setValue(pTotalEgresos.abs());
        pDetail.findFieldByNameCreate("_EFECTIVO_CAJA").setValue(pTotalEfectivo.abs());

        // Available cash is the absolute difference of income and expense; for example, income 500
        // with expense 200, or income 200 with expense 500, both give 300.
        BigDecimal efectivoDisponible = pTotalIngresos.subtract(pTotalEgresos).abs();
        pDetail.findFieldByNameCreate("_EFECTIVO_DISPONIBLE").setValue(efectivoDisponible.abs());

        // Recorded cash minus available cash decides the outcome: with 300 available, cash of 350
        // gives 50, written to _SOBRANTE with _FALTANTE blank, while cash of 250 gives -50 and
        // writes 50 to _FALTANTE with _SOBRANTE blank. A difference of zero counts as a surplus of
        // 0.
        BigDecimal faltante = pTotalEfectivo.subtract(efectivoDisponible);
        if (faltante.compareTo(BigDecimal.ZERO) >= 0) {
            pDetail.findFieldByNameCreate("_SOBRANTE").setValue(faltante.abs());
            pDetail.findFieldByNameCreate("_FALTANTE").setValue("");
        }

        if (faltante.compareTo(BigDecimal.ZERO) < 0) {
            pDetail.findFieldByNameCreate("_SOBRANTE").setValue("");
            pDetail.findFieldByNameCreate("_FALTANTE").setValue(faltante.abs());
        }

    }
}

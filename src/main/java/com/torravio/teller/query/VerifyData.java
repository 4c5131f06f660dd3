/*
 * Looks up a cashier balance status from the TCAJACUADRE criteria of a query request, and flags
 * the TCAJACUADREDETALLE table as special unless that status is ING. execute reads six criteria
 * and rejects any null one with CON010 through verifyField. It converts them to the key types and
 * passes them, with the request's company, to getStatus, which runs hqlCAJACUADRE. A request
 * without a TCAJACUADRE table is returned unchanged.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

/**
 * Verifica los datos de una peticion
 */

public class VerifyData extends QueryCommand {

    /**
     * Selects the status of balance rows matching the full key plus the requested status, so any
     * row found carries exactly the status that was asked for.
     */
    public static String hqlCAJACUADRE = " select tcc.estatuscuadre "
                                         + " from com.torravio.hb.persistence.cash.Tbalancecashier tcc "
                                         + " where " + " tcc.pk.fcuadre =:fcuadre "
                                         + " and tcc.pk.cmoneda =:cmoneda "
                                         + " and tcc.pk.cpersona_compania=:compania "
                                         + " and tcc.pk.coficina =:oficina "
                                         + " and tcc.pk.csucursal =:sucursal "
                                         + " and tcc.pk.cusuario =:usuario "
                                         + " and tcc.estatuscuadre =:estatus "
                                         + " and tcc.pk.fhasta =:fhasta";

    /**
     * Verifica los datos enviados.
     */
    public Detail execute(Detail pDetail) throws Exception {

        Table tcajaCuadre = pDetail.findTableByName("TCAJACUADRE");
        if (tcajaCuadre != null) {
            // Each criterion must carry a value. The first missing one aborts the request with
            // CON010, naming that criterion.
            Object objFcuadre = this.verifyField(tcajaCuadre.findCriterionByName("FCUADRE").getValue(), "FCUADRE");
            Object objCmoneda = this.verifyField(tcajaCuadre.findCriterionByName("CMONEDA").getValue(), "CMONEDA");
            Object objCoficina = this.verifyField(tcajaCuadre.findCriterionByName("COFICINA").getValue(), "COFICINA");
            Object objcsucursal = this.verifyField(tcajaCuadre.findCriterionByName("CSUCURSAL").getValue(), "CSUCURSAL");
            Object objCusuario = this.verifyField(tcajaCuadre.findCriterionByName("CUSUARIO").getValue(), "CUSUARIO");
            Object objEstatus = this.verifyField(tcajaCuadre.findCriterionByName("ESTATUSCUADRE").getValue(),
                    "ESTATUSCUADRE");

            // BeanManager converts the raw criterion values to the column types of the key before
            // they are bound.
            java.sql.Date fcuadre = (java.sql.Date) BeanManager.convertObject(objFcuadre, java.sql.Date.class);
            String cmoneda = (String) BeanManager.convertObject(objCmoneda, String.class);
            Integer coficina = (Integer) BeanManager.convertObject(objCoficina, Integer.class);
            Integer sucursal = (Integer) BeanManager.convertObject(objcsucursal, Integer.class);
            String usuario = (String) BeanManager.convertObject(objCusuario, String.class);
            String estatus = (String) BeanManager.convertObject(objEstatus, String.class);

            String statusCuadre = this.getStatus(fcuadre, cmoneda, pDetail.getCompany(), coficina, sucursal, usuario,
                    estatus);

            // Because the query filters on the requested status, the flag is skipped only when
            // ESTATUSCUADRE was ING and a matching row exists. When no row exists, getStatus
            // returns the empty string, so the flag is set as well.
            if (!"ING".equals(statusCuadre)) {
                pDetail.findTableByName("TCAJACUADREDETALLE").setSpecial(true);
            }

        }
        return pDetail;
    }

    /**
     * Returns the value unchanged when it is present, so the caller can pass it straight to
     * conversion.
     */
    public Object verifyField(Object objValor, String parametro) throws Exception {
        if (objValor == null) {
            throw new TorravioException("CON010", "PARAMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRONEO", new Object[] { parametro });
        }
        return objValor;
    }

    public String getStatus(java.sql.Date pFcuadre, String pCmoneda, Integer compania,Integer pCoficina, Integer pCsucursal,
                            String pUsuario, String pEstatus) throws Exception {

        // Stays the empty string when no row matches.
        String status = "";
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(VerifyData.hqlCAJACUADRE);

        utilHB.setDate("fcuadre", pFcuadre);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setInteger("compania", compania);
        utilHB.setInteger("oficina", pCoficina);
        utilHB.setInteger("sucursal", pCsucursal);
        utilHB.setString("usuario", pUsuario);
        utilHB.setString("estatus", pEstatus);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        List<String> list = utilHB.getList(false);

        // Only the first row is used; any further matches are ignored.
        if (!list.isEmpty()) {
            status = list.iterator().next();
        }
        return status;
    }
}

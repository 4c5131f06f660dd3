/*
 * Lists the cash closings waiting for approval at the requesting branch and office, for a date and
 * currency given as criteria of the TCAJACUADRE table. One native SQL query joins the closing rows
 * with the cashier's user, company assignment and cash account, and adds the account's balance
 * through a subquery. execute checks the criteria, getConsult binds the parameters from the Detail
 * and runs the query, and ScrollToPage pages the scrollable result into the same table.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Pedidos de cierre de Caja en ventanilla para el visto bueno
 *
 */
public class ClosingCashOrders extends QueryCommand {
	//@formatter:off
    public static String sqlPEDIDOSCIERRECAJA=  "SELECT  " +
                                                "tccu.cusuario," +
                                                "tus.alias," +
                                    			"tccu.fcuadre,"+
                                    			"tccu.totalefectivo, "+ 
                                                
                               			   		" (select ts.saldomonedacuenta   "+//mayorizado
                               			   		"From tsaldos ts   "+
                               			   		"where ts.ccuenta = tc.ccuenta   "+
                               			   		"and ts.cpersona_compania = tc.cpersona_compania   "+
                               			   		"and ts.CMONEDA_CUENTA = tc.CMONEDA    "+
                               			   		"and ts.CSUCURSAL= tc.CSUCURSAL    "+
                               			   		"and ts.COFICINA = tc.COFICINA    "+
                               			   		"and ts.CATEGORIA='CAJA'   "+
                               			   		"and ts.CGRUPOBALANCE = '1'    "+
                               			   		"and ts.particion = '299912'   "+
                               			   		"and ts.CTIPOSALDOCATEGORIA = 'SAL'    "+
                               			   		"and ts.CIERREDIACONTABLE ='1'    "+
                               			   		"and ts.subcuenta = 0    "+
                               			   		"and ts.ssubcuenta = 0    " +
                               			   		"and ts.fhasta = :fhasta) SALDOMONEDACUENTA,  "+
                               			   		
                                    			"tccu.estatuscuadre,"+
                                    			"tccu.cusuario_aprobacion "+

                                            "FROM    " +
                                            "tcajacuadre tccu," +
                                            "tusuarios tus," +
                                            "tcompaniausuarios tcus," +
                                            "tcuenta tc " +
                                            "WHERE tus.cusuario = tcus.cusuario " +
                                            " and tc.cpersona_cliente=tus.cpersona " +
                                            " and tccu.cusuario = tus.cusuario " +
                                            " and tccu.csucursal = tcus.csucursal " +
                                            " and tccu.coficina = tcus.coficina " +
                                            " and tc.csubsistema = '03' "+
							                " and tc.cgrupoproducto = '01' "+
							                "and tc.cproducto = '001' " +
                                            " and tc.cpersona_compania =:compania " +
                                            " and tus.ctipousuario = 'ECG' " +
                                            " and tus.cestatususuario =  'ACT' " +
                                            " and tus.cidioma = :cidioma " +
                                            " and tccu.csucursal = :csucursal " +
                                            " and tccu.coficina = :coficina"+
                                            " and tccu.fcuadre = :fcuadre " +
                                            " and tccu.estatuscuadre IN ('ING','PRO')"+
                                            " and tccu.cmoneda =:cmoneda " +
                                            " and tccu.fhasta =:fhasta " +
                                            " and tcus.fhasta =:fhasta " +
                                            " and tc.fhasta =:fhasta " +
                                            " and tus.fhasta =:fhasta ";
    //@formatter:on

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // Without a TCAJACUADRE table in the request, nothing is queried and the Detail comes back
        // unchanged.
        Table tcajacuadre = pDetail.findTableByName("TCAJACUADRE");
        if (tcajacuadre != null) {

            // CMONEDA and FCUADRE are taken from the table's criteria; if either is missing,
            // verifyField stops the query with error CON010.
            Object objMoneda = verifyField(tcajacuadre.findCriterionByName("CMONEDA") == null ? null : tcajacuadre.findCriterionByName("CMONEDA").getValue(), "CMONEDA");
            Object objFcuadre = verifyField(tcajacuadre.findCriterionByName("FCUADRE") == null ? null : tcajacuadre.findCriterionByName("FCUADRE").getValue(), "FCUADRE");
            String cmoneda = (String) BeanManager.convertObject(objMoneda, String.class);
            Date fcuadre = (Date) BeanManager.convertObject(objFcuadre, Date.class);

            // Company, language, branch and office are not read from criteria; getConsult takes
            // them from the Detail itself.
            ScrollableResults rs = getConsult(pDetail, tcajacuadre, cmoneda, fcuadre);

            // One name per SELECT column, in the same order: user, alias, closing date, total
            // cash, account balance from the subquery, closing status and approving user.
            String[] pColumns = new String[] { "CUSUARIO", "TUSUARIOS+ALIAS", "FCUADRE", "TOTALEFECTIVO",
                    "TSALDOS+SALDOMONEDACUENTA", "ESTATUSCUADRE", "CUSUARIO_APROBACION" };

            new ScrollToPage(rs, tcajacuadre, pColumns);
        }
        return pDetail;
    }

    /**
     * Returns the value unchanged when present and throws CON010 naming the parameter when it is
     * null. Only null is rejected, so an empty string passes.
     */
    public Object verifyField(Object objValor, String parametro) throws Exception {
        if (objValor == null) {
            throw new TorravioException("CON010", "PARAMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRONEO",
                    new Object[] { parametro });
        }
        return objValor;
    }

    public ScrollableResults getConsult(Detail pDetail, Table tcajacuadre, String cmoneda, Date fcuadre)
            throws Exception {
        // The query keeps closings in status ING or PRO and joins users of type ECG in status ACT
        // and in the request language. It restricts the cash account to subsystem 03, product
        // group 01 and product 001 of the company.
        SQLQuery qry = Helper.createSQLQuery(sqlPEDIDOSCIERRECAJA);
        qry.setInteger("compania", pDetail.getCompany());
        qry.setString("cidioma", pDetail.getLanguage());
        qry.setInteger("csucursal", pDetail.getOriginBranch());
        qry.setInteger("coficina", pDetail.getOriginOffice());
        qry.setDate("fcuadre", fcuadre);
        qry.setString("cmoneda", cmoneda);
        // The single fhasta parameter filters the closing, company-user, account and user rows and
        // the balance subquery alike, all against the default expiry timestamp.
        qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // Read-only, since the rows are only paged into the response and never changed here.
        qry.setReadOnly(true);
        // The balance subquery sits in the SELECT list, so it must yield at most one tsaldos row
        // per closing or the database rejects the query.
        return qry.scroll();
    }
}

/*
 * Decides whether the CODIGO field of the FINANCIERO table is set to "3", then makes every other
 * table read-only. executeNormal calls validaComision, which reads the person's banking type with
 * a native query. Type "8" goes straight to the change. Otherwise the account from _CUENTA is
 * loaded, and for group "2" product "09" this month's count of the same subsystem and transaction
 * on the FINANCIERO account decides. setTableFalse always runs afterwards, whichever branch was
 * taken, and reversal returns the request untouched.
 */
package com.torravio.teller.query;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * 
 * Valida si la cuenta es de ahorro junta (grupo 2, producto 09) y tiene menos de 3 movimientos en el mes,
 * o si el tipo de banca de la persona es 8. En cualquiera de los 2 casos se cambia el campo CODIGO de la tabla
 * financiero. Las demas tablas quedan de solo lectura.
 */
public class ValidateCommission extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Counts day-transaction rows for one subsystem, transaction and account whose FCONTABLE lies
     * between the two bound dates; BETWEEN includes both ends.
     */
    public static final String sqlCantidadtransacciones = 
        " SELECT COUNT(*) FROM TUCITRANSACCIONESDIA " +
        " WHERE " +
        " CSUBSISTEMA  = :csubsistema " +
        " AND " +
        " CTRANSACCION = :ctransaccion " +
        " AND " +
        " CCUENTA =:ccuenta" +
        " AND " +
        " FCONTABLE BETWEEN :fecprimerdia " +
        " AND :fecultimodia";

    /**
     * Reads CTIPOBANCA for the person row whose FHASTA equals the fixed literal in the text.
     */
    public static final String sqlConsultaTipoBanca = 
        " SELECT CTIPOBANCA" +
        " FROM TPERSONA" +
        " WHERE " +
        " FHASTA ='2999-12-31 00:00:00'" +
        " AND CPERSONA =:cpersona";

    

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {


        validaComision(pDetail);

        setTableFalse(pDetail);


        return pDetail;
    }


    private void validaComision(Detail pDetail) throws Exception {

        Integer cpersona = pDetail.findFieldByName("CPERSONA").getIntegerValue();
        String ctipobanca  = getTipoBancaPersona(cpersona);

        // compareTo needs a non-null banking type, so the person must have a matching TPERSONA row
        // for this check to complete.
        if (ctipobanca.compareTo("8")==0){
            setFinancialFalse(pDetail);
        }else{
            // The account is loaded from _CUENTA here, while getCantidadConsultas counts movements
            // on the CUENTA of the first FINANCIERO record.
            String ccuenta = pDetail.findFieldByName("_CUENTA").getStringValue();
            Taccount taccount = getAccount(pDetail,ccuenta);
            validaAhorroJunta(pDetail, taccount);
        }



    }


    private void validaAhorroJunta(Detail pDetail, Taccount taccount) throws Exception {

        if (taccount.getCgrupoproducto().compareTo("2")==0 && taccount.getCproducto().compareTo("09")==0){

            int cantidadConsultas = getCantidadConsultas(pDetail);

            // Fewer than three counted rows triggers the change: a count of 2 sets CODIGO, while a
            // count of 3 leaves it alone.
            if (cantidadConsultas<3){
                setFinancialFalse(pDetail);
            }
        }
    }

    private void setFinancialFalse(Detail pDetail) {

        for (Table table : pDetail.getTables()) {
            // Only record 0 of a table named FINANCIERO receives CODIGO "3", and that table is
            // then flagged as financial.
            if (table.getName().compareTo("FINANCIERO")==0){
                table.getRealData().get(0).findFieldByNameCreate("CODIGO").setValue("3");
                table.setFinancial(true);
            }
        }
    }

    
    private void setTableFalse(Detail pDetail) {

        for (Table table : pDetail.getTables()) {
            // Tables are compared by exact name, so FINANCIERO stays editable and every other
            // table becomes read-only.
            if (table.getName().compareTo("FINANCIERO")!=0){
                table.setReadonly(true);
            }
        }
    }

    private Taccount getAccount(Detail pDetail, String pAccount) throws Exception {


        Integer pCompany = pDetail.getCompany();
        
        AccountHelper accountHelper = new AccountHelper();
        
        return accountHelper.getAccount(pCompany, pAccount);
    }


    private int getCantidadConsultas(Detail pDetail) throws HibernateException, Exception {
        int cantidadConsultas=0;
        try {
            SQLQuery sql = Helper.getSession().createSQLQuery(sqlCantidadtransacciones);

            // The bounds are formatted as yyyy-MM-dd, so their time parts are dropped. The range
            // runs from the 1st to the last day of the current calendar month by the system clock,
            // not by the request's accounting date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String fecprimerdia = sdf.format(getPrimerDiaDelMes());
            String fecultimodia = sdf.format(getUltimoDiaDelMes());

            sql.setString("csubsistema", pDetail.getSubsystem());
            sql.setString("ctransaccion", pDetail.getTransaction());
            sql.setString("ccuenta",pDetail.findTableByName("FINANCIERO").findRecordByNumber(0).get("CUENTA").getValue().toString());
            sql.setString("fecprimerdia", fecprimerdia);
            sql.setString("fecultimodia", fecultimodia);
            ScrollableResults sr = sql.scroll();
            // COUNT(*) yields a single row. The loop keeps the last value read, and an empty
            // result leaves 0.
            while (sr.next()) {
                cantidadConsultas = Integer.parseInt(String.valueOf(sr.get(0)));
            }
            sr.close();
            return cantidadConsultas;
        } catch (Exception e) {
            // Any failure, including a missing FINANCIERO table or CUENTA value, is rethrown as a
            // TorravioException with code <*>, carrying the original message and cause.
            throw new TorravioException("<*>", e.getMessage(),e);
        }
    }

    private String getTipoBancaPersona(Integer cpersona)   throws HibernateException, Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(sqlConsultaTipoBanca);
        sql.setInteger("cpersona", cpersona);
        ScrollableResults sr = sql.scroll();
        String tipobanca=null;
        // When no row matches, tipobanca stays null; when several rows match, the last one read
        // wins.
        while (sr.next()) {
            tipobanca = String.valueOf(sr.get(0));
        }
        sr.close();
        return tipobanca;
    }


    /**
    * Obtiene la fecha del primer dia del mes
    */
    public static Date getPrimerDiaDelMes() {
        Calendar cal = Calendar.getInstance();
        // Sets day 1 at 00:00:00 of the current month in the default time zone. The millisecond
        // field keeps its current value because this set overload does not touch it.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMinimum(Calendar.DAY_OF_MONTH),
                cal.getMinimum(Calendar.HOUR_OF_DAY), cal.getMinimum(Calendar.MINUTE), cal.getMinimum(Calendar.SECOND));
        return cal.getTime();
    }

    /**
     * Obtiene la fecha del ultimo dia del mes
     */

    public static Date getUltimoDiaDelMes() {
        Calendar cal = Calendar.getInstance();
        // getActualMaximum gives the real length of this month, for example 29 for February in a
        // leap year, and the time becomes 23:59:59.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH),
                cal.getMaximum(Calendar.HOUR_OF_DAY), cal.getMaximum(Calendar.MINUTE), cal.getMaximum(Calendar.SECOND));

        return cal.getTime();
    }


    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal has nothing to undo, because normal execution only changes the in-memory
        // request.
        return pDetail;
    }



}

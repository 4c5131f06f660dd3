/*
 * Builds a cash-balance summary for a teller user. execute reads CUSUARIO and the TSALDOSCAJERO
 * table, calls the inherited user check and balance query, and, when rows come back, fills the
 * header values, builds the header and copies each row into the table. The header values live in
 * inherited fields that datosCabecera sets, so it must run before crearCabecera. The name lookups
 * each build a key with the default expiry timestamp and return an empty string when an argument
 * is null or no row exists.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;

import java.util.List;

/**
 * Esta clase que ayuda a obtener el saldo de las cajas disponiles para un usuario
 */
public class CosultCashBalances extends ConsultSavingsHeader {

	/**
	 * Query para obtener la persona principal de una cuenta
	 */
	public static String hqlPERSONA = "select tcp.pk.cpersona "+
								" from com.torravio.hb.persistence.acco.person.Tpersonaccount tcp "+
								" where tcp.pk.ccuenta=:ccuenta AND tcp.pk.fhasta=:fhasta AND "+ 
								" tcp.crelacionproducto= 'PRI'";


    public Detail execute(Detail pDetail) throws Exception {
        String cusuario = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CUSUARIO").getValue(),String.class);
        Table tsaldoscajero = pDetail.findTableByName("TSALDOSCAJERO");
        // Both the user and the target table are required; if either is missing, the detail comes
        // back untouched, and an empty result list likewise leaves the header and the table unset.
        if (cusuario!=null && tsaldoscajero!=null)
        {
        	this.verificarUsuario(cusuario);
            // Rows are Object arrays whose positions are fixed by the inherited query; addRecord
            // reads indexes 7, 8, 9, 11 and 13.
            List<Object[]> list = getConsultaSaldosUsuario(tsaldoscajero, cusuario, pDetail.getAccountingDate());
            if (!list.isEmpty()) {
                this.datosCabecera(pDetail, list);
                this.crearCabecera(pDetail);
                this.setDetail(tsaldoscajero, list, pDetail.getLanguage());
            }
        }
        return pDetail;
    }

    public void datosCabecera(Detail pDetail, List<Object[]> list)
            throws Exception {
        if (!list.isEmpty()) {
            Object[] obj = list.iterator().next();

            // The query title is the description of the transaction being executed, resolved in
            // the request language.
            nombreConsulta = this.getTransaccion(pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion(), pDetail.getLanguage());
            // The timestamp is taken from the database rather than from the local clock.
            fechaHora = ApplicationDates.getInstance().getDataBaseTimestamp().toString();
            fechaContable = pDetail.getAccountingDate().toString();
            codUsuario = pDetail.getUser();
            usuario = this.getUserName(pDetail.getUser());
            digitosip = getIpDigitos(pDetail.getTerminal());
            codTransaccion = pDetail.getMessageId();
        }
    }

    /**
     * Returns the description for a language, subsystem, transaction code and version; a null
     * subsystem, code or version, or a missing row, yields an empty string, never null.
     */
    public String getTransaccion(String subsistema, String transaccion, String version, String cidioma) throws Exception {
        String name = "";
        if (subsistema != null && transaccion != null && version != null) {
            String csubsistema = (String) BeanManager.convertObject(subsistema, String.class);
            String ctransaccion = (String) BeanManager.convertObject(transaccion, String.class);
            String cversion = (String) BeanManager.convertObject(version, String.class);
            // The key ends with the default expiry timestamp, so only the record stored under that
            // expiry value is found.
            TransactionKey transactionKey = new TransactionKey(cidioma, csubsistema, ctransaccion, cversion, ApplicationDates.getDefaultExpiryTimestamp());
            Transaction transaction = (Transaction) Helper.getBean(Transaction.class, transactionKey);
            if (transaction != null) {
                name = transaction.getDescripcion();
            }
        }
        return name;
    }

    /**
     * Converts both codes to Integer and returns the branch name; a null argument or an absent
     * branch gives an empty string.
     */
    public String getBranchName(Object sucursal, Object compania)
            throws Exception {
        String name = "";
        if (sucursal != null && compania != null) {
            Integer csucursal = (Integer) BeanManager.convertObject(sucursal, Integer.class);
            Integer ccompania = (Integer) BeanManager.convertObject(compania, Integer.class);
            TbranchKey tbranchKey = new TbranchKey(csucursal, ccompania, ApplicationDates.getDefaultExpiryTimestamp());
            Tbranch tbranch = (Tbranch) Helper.getBean(Tbranch.class, tbranchKey);
            if (tbranch != null) {
                name = tbranch.getNombre();
            }
        }
        return name;
    }

    /**
     * Same pattern as the branch lookup, using the office key and the office name.
     */
    public String getOfficeName(Object objoficina, Object compania)
            throws Exception {
        String name = "";
        if (objoficina != null && compania != null) {
            Integer coficina = (Integer) BeanManager.convertObject(objoficina, Integer.class);
            Integer ccompania = (Integer) BeanManager.convertObject(compania, Integer.class);
            TofficeKey tofficeKey = new TofficeKey(coficina, ccompania, ApplicationDates.getDefaultExpiryTimestamp());
            Toffice toffice = (Toffice) Helper.getBean(Toffice.class, tofficeKey);
            if (toffice != null) {
                name = toffice.getNombre();
            }
        }
        return name;
    }

    /**
     * A null table is ignored; otherwise one record is added per row, in list order.
     */
    public void setDetail(Table tsaldoscajero, List<Object[]> list, String cidioma) throws Exception {
        if (tsaldoscajero == null) {
            return;
        }

        for (Object[] rec : list) {
            this.addRecord(rec, tsaldoscajero, cidioma);
        }
    }

    /**
     * aqui agregacion de campos para mandar al entorno como el numero de transacion, descripcion
     *  numero de transacciones, saldo, etc y esto va a tener cualquier usuario que realize un cierre
     * @param rec
     * @param table
     * @param idioma
     * @throws Exception
     */
    public void addRecord(Object[] rec, Table table, String idioma) throws Exception {
        // Row index 8 becomes CODTRANSACCION and, with indexes 7 and 9, is passed in the
        // subsystem, transaction and version positions to fetch the description; index 11 is the
        // transaction count and index 13 the balance. A row shorter than 14 elements throws
        // ArrayIndexOutOfBoundsException.
        Record registro = new Record();
        Field fieldTransaccion = new Field("CODTRANSACCION");
        fieldTransaccion.setValue(rec[8]);
        Field fieldDescripcion = new Field("DESCRIPCION");
        fieldDescripcion.setValue(getTransaccion(rec[7], rec[8], rec[9],idioma));
        Field fieldNumeroTransacciones = new Field("NUMEROTRANSACCIONES");
        fieldNumeroTransacciones.setValue(rec[11]);
        Field fieldSaldos = new Field("SALDO");
        fieldSaldos.setValue(rec[13]);
        registro.addField(fieldTransaccion);
        registro.addField(fieldDescripcion);
        registro.addField(fieldNumeroTransacciones);
        registro.addField(fieldSaldos);
        table.addRecord(registro);
    }

}

/*
 * Builds a read-only financial table for annulling cheques. For each row of TCUENTACHEQUES it
 * loads the account, converts VALORCHEQUE to BigDecimal and turns both into one FINANCIERO record,
 * then attaches the table to the detail. Only the normal path does any work; the reverse path
 * returns the detail unchanged.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.Iterator;

public class SetAnullmentCheckFinantial extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail pDetail) throws Exception {
    	setTable(pDetail);
        return pDetail;
    }

    private void setTable(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByName("TCUENTACHEQUES");
        Iterator<Record> iterator = tbl.getRecords().iterator();
        Record rec = null;
        Table tabla = new Table("FINANCIERO","FINANCIERO");
        tabla.setFinancial(true);
        while (iterator.hasNext()) {
            rec = iterator.next();
            // The account is looked up by account code, default expiry timestamp and request
            // company, with one session get per cheque row.
            TaccountKey aKey = new TaccountKey(rec.findFieldByName("CCUENTA").getValue().toString(),ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
            Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
            Object monto = rec.findFieldByName("VALORCHEQUE").getValue();
            BigDecimal pAmount = (BigDecimal)BeanManager.convertObject(monto, BigDecimal.class);
            Record recFin = createFinantial(pAmount, taccount);
            tabla.addRecord(recFin);   
		
        }
        // The table is flagged financial when it is created and read-only after it is filled, and
        // it is added to the detail only once every row is built.
        tabla.setReadonly(true);
        pDetail.addTable(tabla);
    }
    
    /**
     * Every record carries the fixed code 1 and the same description, subaccount 0, and the
     * account currency as both the account and the original currency. The accounting code,
     * destination branch and office, concept and due date are left empty, and EFECTIVO is 0.
     */
    private Record createFinantial(BigDecimal valor,Taccount taccount) throws Exception {
		Record recFin = new Record();
		recFin.findFieldByNameCreate("CODIGO").setValue("1");
		recFin.findFieldByNameCreate("DESCRIPCION").setValue("ANULACION CH GERENCIA OP");
		recFin.findFieldByNameCreate("CUENTA").setValue(taccount.getPk().getCcuenta());
		recFin.findFieldByNameCreate("COMPANIA").setValue(taccount.getPk().getCpersona_compania());
		recFin.findFieldByNameCreate("SUBCUENTA").setValue(0);
		recFin.findFieldByNameCreate("MONEDACUENTA").setValue(taccount.getCmoneda());
		recFin.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
		recFin.findFieldByNameCreate("SUCURSALDESTINO").setValue("");
		recFin.findFieldByNameCreate("OFICINADESTINO").setValue("");
		recFin.findFieldByNameCreate("MONEDAORIGINAL").setValue(taccount.getCmoneda());
		recFin.findFieldByNameCreate("VALOR").setValue(valor);
		recFin.findFieldByNameCreate("CONCEPTO").setValue("");
		recFin.findFieldByNameCreate("FECHAVENCIMIENTO").setValue("");
		recFin.findFieldByNameCreate("EFECTIVO").setValue(0);
		return recFin;
	}
    
    public Detail executeReverse(Detail pDetail) throws Exception {
        
        return pDetail;
    }

}

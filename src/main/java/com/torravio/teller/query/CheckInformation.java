/*
 * Looks up a check by account and check number in the current rows of TCUENTACHEQUES and copies
 * its amount, beneficiary, currency, status and identification into the detail. In "Join"
 * processing it also copies the beneficiary and amount into every record of TCUENTAPARAMETROS.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class CheckInformation extends QueryCommand {
	
	private static final String SQL_DATA_CHECK= "SELECT" + 
		" TCC.VALORCHEQUE," +
		" TCC.NOMBREBENEFICIARIO," + 
		" TCC.CMONEDA," +
		" TCC.CESTATUSCHEQUE," +
		" TCC.CTIPOIDENTIFICACION," +
		" TCC.IDENTIFICACION_BENEFICIARIO" +
		" FROM TCUENTACHEQUES TCC" + 
		" WHERE TCC.CCUENTA = :account" +
		" AND TCC.NUMEROCHEQUE = :checknumber" +
		" AND TCC.FHASTA = :pDateto";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {	
		// The fields are created if absent, so a missing account or number binds null and matches
		// nothing.
		String account =(String) pDetail.findFieldByNameCreate("CUENTA").getValue();
		String checknumber =(String) pDetail.findFieldByNameCreate("DOCUMENTO").getValue();
		ScrollableResults rSet =null;
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DATA_CHECK);
			sql.setString("checknumber",checknumber);
			sql.setString("account",account);
			// Limits the search to the current version of the check row.
			sql.setTimestamp("pDateto", FormatDates.getDefaultExpiryTimestamp());	
			rSet= sql.scroll(ScrollMode.FORWARD_ONLY);
			// With no match, no fields are written. With several matches, the last row's values
			// remain.
			while (rSet.next()) {
				Object[] obj = rSet.get();
				BigDecimal valor = (BigDecimal) BeanManager.convertObject(obj[0], BigDecimal.class);
				String beneficiario = (String) BeanManager.convertObject(obj[1], String.class);
				String moneda = (String) BeanManager.convertObject(obj[2], String.class);
				String estado = (String) BeanManager.convertObject(obj[3], String.class);
				String tipo_identificacion = (String) BeanManager.convertObject(obj[4], String.class);
				String identificacion = (String) BeanManager.convertObject(obj[5], String.class);
				
				pDetail.findFieldByNameCreate("VALOR").setValue(valor);
				pDetail.findFieldByNameCreate("BENEFICIARIO").setValue(beneficiario);
				pDetail.findFieldByNameCreate("MONEDA").setValue(moneda);
				pDetail.findFieldByNameCreate("ESTADO_CHEQUE").setValue(estado);
				pDetail.findFieldByNameCreate("TIPOIDENTIFICACION").setValue(tipo_identificacion);
				pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
				
				Object processType = pDetail.getProcessType();
                // A null process type defaults to "fit2", which avoids a null toString and skips
                // the Join branch.
                processType = processType != null ? processType : "fit2" ;
				if (processType.toString().compareTo("Join") == 0) {
					Table tabla = pDetail.findTableByName("TCUENTAPARAMETROS");
					for (Record rec : tabla.getRecords()) {
						rec.findFieldByName("BENEFICIARIO").setValue(beneficiario);
						rec.findFieldByName("VALOR").setValue(valor);
					}
				}
				
			}
		} finally {
            if (rSet != null) {
            	rSet.close();
            }
        }		
		return pDetail;
	}
}

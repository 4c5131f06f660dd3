/*
 * Query command that moves the collected balance and comment data from the gtdatospersonacaja
 * temporary table into record 0 of table E-DATOSPERSONACAJA in the request. It reads the row built
 * by VerifyBalanceTeller and VerifyMemberComentary, so it must run after them. It then deletes
 * every row of the temporary table, and it does so even when no row was found.
 */
package com.torravio.teller.multiteller.validate;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class VerifyDataTeller extends QueryCommand {
	public Detail execute(Detail detail) throws Exception {
		// RECUPERACION DE DE LOS CAMPOS DE LA TABLA TEMPORAL
		final String SQL_QUERYTEMPORARY = "SELECT saldoefectivo, "
										  + "saldocheques, "
										  + "cpersona_documento, "
									  	  + "cpersona_compania, "
		  								  + "ctipopersona_documento, "
		  								  + "mensajedocumento, "
		  								  + "mensajedescripcioncomentario, "
		  								  + "mensajetextocomentario, "
		  								  + "mensajefechacaducidad, "
		  								  + "mensajecpersonacomentario, "
		  								  + "mensajectipopersonacomentario "
  	    								  + "FROM GTDATOSPERSONACAJA";
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_QUERYTEMPORARY);
		List listDataTeller = sql.list();
	    if (!listDataTeller.isEmpty()){
	    	Object[] dataTeller= new Object[11];
	    	// Only the first row is used. Array positions follow the SELECT list: index 0 is
	    	// saldoefectivo and index 10 is mensajectipopersonacomentario, so reordering the
	    	// columns shifts every field below.
	    	dataTeller = (Object[]) (listDataTeller.get(0));
	    	Table table = detail.findTableByAlias("E-DATOSPERSONACAJA");
		    Record record = table.findRecordByNumber(0);
        	// The request's own subsystem, transaction and version are copied into the record
        	// together with the stored data.
        	record.findFieldByNameCreate("LOVSUBSTRANSFER").setValue(detail.getSubsystem());
        	record.findFieldByNameCreate("LOVTRANTRANSFER").setValue(detail.getTransaction());
        	record.findFieldByNameCreate("LOVVERSTRANSFER").setValue(detail.getVersion());

	    	record.findFieldByNameCreate("SUBTOTAL").setValue(dataTeller[0]);
	    	record.findFieldByNameCreate("SUBTOTAL1").setValue(dataTeller[1]);
	    	record.findFieldByNameCreate("CCPERS").setValue(dataTeller[2]);
	    	record.findFieldByNameCreate("CCPERCOM").setValue(dataTeller[3]);
	    	record.findFieldByNameCreate("CCTPERS").setValue(dataTeller[4]);
	    	record.findFieldByNameCreate("CMENS").setValue(dataTeller[5]);
	    	record.findFieldByNameCreate("SCOMENT").setValue(dataTeller[6]);
	    	record.findFieldByNameCreate("STXTCOMENT").setValue(dataTeller[7]);
	    	record.findFieldByNameCreate("SFCAD").setValue(dataTeller[8]);
	    	record.findFieldByNameCreate("SCPERS").setValue(dataTeller[9]);
	    	record.findFieldByNameCreate("SCTCOMENT").setValue(dataTeller[10]);
	    }
	    // PARA BORRAR TODA LA INFORMACION DE LA TABLA TEMPORAL
	    SQLQuery sqlDelete = Helper.getSession().createSQLQuery("DELETE FROM GTDATOSPERSONACAJA ");
	    // Emptying the table makes the next balance and comment commands insert a fresh row
	    // instead of updating values left over from an earlier request.
	    sqlDelete.executeUpdate();
	    	return detail;
	    }
}

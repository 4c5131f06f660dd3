/*
 * Sets ESTATUSCUADRE from CER to ING on each record of the detail's TCAJACUADRE table and leaves
 * other statuses alone; a detail without that table, and reversal, are returned as they are.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Comando que cambia el estado de los cuadres de caja de {@code CER} a 
 * {@code ING}.
 */
public class ReverseClosedCashStatus extends MaintenanceCommand {

	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Table tcajaCuadre = pDetail.findTableByName("TCAJACUADRE");
	    if (tcajaCuadre!=null){		    
		    for (Record r:tcajaCuadre.getRecords()){
		    	Object objStatus=r.findFieldByNameCreate("ESTATUSCUADRE").getValue();
				// The status is converted to String before the test, and the test is written as
				// "CER".equals(status), so a null status simply fails it.
				String status = (String)BeanManager.convertObject(objStatus, String.class);
				if ("CER".equals(status)){
					// Only CER changes; records already ING, or in any other state, are left as
					// they were.
					r.findFieldByNameCreate("ESTATUSCUADRE").setValue("ING");	
				}
			}   
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}

}

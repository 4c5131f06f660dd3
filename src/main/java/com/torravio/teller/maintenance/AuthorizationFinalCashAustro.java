/*
 * Moves the cash balance rows of the TCAJACUADRE table in the request forward one status: ING
 * (entered) becomes APR (approved), and PRO (in process) becomes ING. Records with any other
 * status are left as they are. If the table is absent, nothing happens. Reverse returns the
 * request unchanged.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Pasa los cuadres ingresados (ING) a aprobados (APR) y los cuadres en proceso (PRO) a ingresados (ING)
 */

public class AuthorizationFinalCashAustro extends MaintenanceCommand
{
	
  public Detail executeNormal(Detail pDetail) throws Exception
{
      Table tcajaCuadre = pDetail.findTableByName("TCAJACUADRE");    
      if (tcajaCuadre!=null)
      {
        for (Record r:tcajaCuadre.getRecords())
        {
          // The status is read once, before either change. So a PRO record becomes ING in this
          // pass and is not carried on to APR.
          Object objStatus=r.findFieldByNameCreate("ESTATUSCUADRE").getValue();
          String status=(String)BeanManager.convertObject(objStatus, String.class);
          if ("ING".equals(status))
            r.findFieldByNameCreate("ESTATUSCUADRE").setValue("APR");
          if ("PRO".equals(status))
              r.findFieldByNameCreate("ESTATUSCUADRE").setValue("ING");
        }
      }
	  return pDetail;
}


public Detail executeReverse(Detail pDetail) throws Exception
{   
	return pDetail;
}

}

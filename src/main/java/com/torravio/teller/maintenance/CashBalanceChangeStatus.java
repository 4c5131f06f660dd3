/*
 * Finds the cashier balance rows matching a balance date, currency and user from the request, plus
 * the company, origin office and origin branch. Only rows in status APR at the default expiry date
 * are selected, and each is set to PRO and saved. Missing FCUADRE, CMONEDA or CUSUARIO values stop
 * the command with CON010. Reverse does nothing.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

/**
 * CAMBIA EL ESTADO DEL CUADRE A "PRO"
 */

public class CashBalanceChangeStatus extends MaintenanceCommand
{
  /**
   * APROBADO is the status searched for, and PROCESO is the status written.
   */
  private static final String APROBADO="APR";
  private static final String PROCESO="PRO";
    
  public static String hqlCAJACUADRE =   " from com.torravio.hb.persistence.cash.Tbalancecashier tcc " +
                                                "where tcc.pk.fcuadre =:fcuadre  " +
                                                "and tcc.pk.cmoneda =:cmoneda " +
                                                "and tcc.pk.cpersona_compania=:compania " +
                                                "and tcc.pk.coficina =:oficina " +
                                                "and tcc.pk.csucursal =:sucursal " +
                                                "and tcc.pk.cusuario =:usuario " +
                                                "and tcc.estatuscuadre =:estatus "+
                                                "and tcc.pk.fhasta =:fhasta";

  public Detail executeNormal(Detail pDetail) throws Exception
  {
	  // Each check reports the missing field's name in the CON010 message.
	  Object objFcuadre=verifyField(pDetail.findFieldByNameCreate("FCUADRE").getValue(), "FCUADRE");
	  Object objCmoneda=verifyField(pDetail.findFieldByNameCreate("CMONEDA").getValue(), "CMONEDA");
	  Object objuser=verifyField(pDetail.findFieldByNameCreate("CUSUARIO").getValue(), "CUSUARIO");
	  
	  Date fcuadre=(Date)BeanManager.convertObject(objFcuadre, Date.class);
	  String cmoneda=(String)BeanManager.convertObject(objCmoneda, String.class);
	  String usuario=(String)BeanManager.convertObject(objuser, String.class);
	  Integer coficina=pDetail.getOriginOffice();
	  Integer sucursal=pDetail.getOriginBranch();
	  
	  changeStatus(fcuadre,cmoneda,pDetail.getCompany(),coficina,sucursal,usuario,APROBADO);
	  return pDetail;
  }
  
  public Object verifyField(Object objValor,String parametro)throws Exception
  {
	  if (objValor==null)
		  throw new TorravioException("CON010", "PARAMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRONEO",new Object[]{parametro});
	  else 
		  return objValor;
  }
  
  /**
   * pEstatus selects which rows to change. The new status is always PROCESO, whatever pEstatus is.
   * When no row matches, nothing is saved.
   */
  public void changeStatus(Date pFcuadre,String pCmoneda,Integer compania,Integer pCoficina,Integer pCsucursal,String pUsuario,String pEstatus)throws Exception
  {
      UtilHB utilHB=new UtilHB();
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
      List<Tbalancecashier> list=utilHB.getList(false);
      if (!list.isEmpty())
      {
    	  for (Tbalancecashier tc:list)
    	  {
    		  tc.setEstatuscuadre(PROCESO);
    		  Helper.saveOrUpdate(tc);
    	  }
      }
  }
	
  public Detail executeReverse(Detail pDetail) throws Exception
  {
	return pDetail;
  }
    
}

/*
 * Shows the last transaction of the user given in CUSUARIO. execute checks the user and loads a
 * row list through inherited methods, then fills and builds the header. datosConsulta then keeps
 * the transaction, account, amount and the branch and office names from the first row in instance
 * fields, and setDetail copies those fields into underscore fields of the Detail. datosConsulta
 * must run before setDetail for the fields to hold this request's data.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;

import java.math.BigDecimal;
import java.util.List;

/**
 *Muestra la ultima transaccion del usuario
 *
 */
public class ConsultLastTransaction extends ConsultSavingsHeader {
	
	/**
	 * Defaults that setDetail writes when datosConsulta has not filled them.
	 */
	private String transaccion = "";
	private String agencia = "";
	private String oficina = "";
	private BigDecimal valor = BigDecimal.ZERO;
	private String cuenta = "";
	//@formatter:off
	public static String hqlPERSONA = "select tcp.pk.cpersona " + 
	                                  " from com.torravio.hb.persistence.acco.person.Tpersonaccount tcp "+
	                                  " where tcp.pk.ccuenta=:ccuenta " +
	                                  "AND tcp.pk.fhasta=:fhasta "+
	                                  "AND  tcp.crelacionproducto= 'PRI'"; 
	//@formatter:on
	/**
     * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {

    	String cusuario = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CUSUARIO").getValue(),String.class);
    	
    	// With no CUSUARIO, or with an empty list, the Detail is returned without any of the
    	// underscore fields.
    	if(cusuario != null){
          
        	verificarUsuario(cusuario);
            List<Object []> list = getConsultaUsuario(cusuario);
            
            if(!list.isEmpty()){
         	
        	 datosCabecera(pDetail,list);
        	
        	 crearCabecera(pDetail);
        	
        	 datosConsulta(pDetail,list,cusuario);
  
        	 setDetail(pDetail);
            }
    
    	}
    	return pDetail;
    }
    
    
    
    /**
     * Reads only the first row: positions 5, 6 and 7 are the branch, office and company codes, 9
     * is the transaction, 11 the amount (zero when null) and 12 the account.
     */
    public void datosConsulta(Detail pDetail,List<Object[]> list,String ccuenta) throws Exception{
    	
    	
    	
    	if(!list.isEmpty()){
    	Object [] obj = list.iterator().next();
    	
    	agencia = getBranchName(obj[5],obj[7]);
    	oficina = getOfficeName(obj[6],obj[7]);
    	transaccion = obj[9].toString();
    	cuenta = obj[12].toString();
    	valor = (obj[11] != null) ? (BigDecimal) BeanManager.convertObject(obj[11],BigDecimal.class) : BigDecimal.ZERO; 
    	  
    	}
    	
    	
    }
    
    
    /**
     * Looks up the branch by code and company, using the default expiry timestamp as the key's
     * date. Returns an empty name when either code is null or no branch is found.
     */
    public String getBranchName(Object sucursal,Object compania) throws Exception{
       
    	String name = "";
    	
    	if(sucursal != null && compania != null){
    	
    	Integer csucursal = (Integer)BeanManager.convertObject(sucursal, Integer.class);
    	Integer ccompania = (Integer) BeanManager.convertObject(compania, Integer.class);
    	
    	TbranchKey tbranchKey = new TbranchKey(csucursal, ccompania, ApplicationDates.getDefaultExpiryTimestamp());
    	Tbranch tbranch = (Tbranch) Helper.getBean(Tbranch.class, tbranchKey);
    	 if(tbranch!= null){
    		 name = tbranch.getNombre(); 
    	 }
    	}
    	return name;
    } 
    
    
    /**
     * Same lookup for the office, with an empty name as the fallback.
     */
    public String getOfficeName(Object objoficina,Object compania) throws Exception{
        
    	String name = "";
    	
        if(objoficina != null && compania != null){
        	Integer coficina = (Integer)BeanManager.convertObject(objoficina, Integer.class);
        	Integer ccompania = (Integer) BeanManager.convertObject(compania, Integer.class);
        	TofficeKey tofficeKey = new TofficeKey(coficina, ccompania, ApplicationDates.getDefaultExpiryTimestamp());
        	Toffice toffice = (Toffice) Helper.getBean(Toffice.class, tofficeKey);

        	if(toffice != null){
    			name = toffice.getNombre();
    		}
        }
    	return name;
    }
    
    
    /**
     * Writes the values held in the instance fields, so it reflects whatever datosConsulta last
     * stored.
     */
    public void setDetail(Detail pDetail) throws Exception{
    	
    	pDetail.findFieldByNameCreate("_TRANSACCION").setValue(transaccion);
    	pDetail.findFieldByNameCreate("_CUENTA").setValue(cuenta);
    	pDetail.findFieldByNameCreate("_VALOR").setValue(valor);
    	pDetail.findFieldByNameCreate("_SUCURSAL").setValue(agencia);
    	pDetail.findFieldByNameCreate("_OFICINA").setValue(oficina);
    	
    }

    
}

/*
 * Prepares a cheque-payment detail before it is posted. It decides whether the drawn cheque
 * belongs to the same plaza as the originating office, then sets the accounting codes (CODIGO) on
 * the FINANCIERO records to match. When a CHEQUES table is present it also completes each cheque
 * with its full transit route, internal account, plaza and retention days. executeNormal first
 * caches the FINANCIERO and CHEQUES tables and computes tienePlaza, because both rubro methods
 * read these fields; completeChecks runs last and reuses the row-0 FINANCIERO account. Plazas,
 * zones and retention days come from native SQL queries through the Hibernate session, each
 * reading only the first row returned.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class SetValuesChecksPayment extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    public static final String sqlRutaTransito = " SELECT VARCHAR(TZONA.DIASRETENCION) FROM  TZONASRUTATRANSITO TZONA " +
            ", " +
            " TRUTATRANSITO  TRUT " +
            "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO " +
            "  AND TZONA.FHASTA=TRUT.FHASTA " +
            " AND TRUT.FHASTA = '2999-12-31 00:00:00.0' " +
            " AND TRUT.RUTATRANSITO = :rutatransito ";
    
    /**
     * Retention days for a zone name, used by getNumeroDias with PROPIOS, PROVINCIA, LOCAL or a
     * zone returned by sqlRutaTransito3; only zone rows with the fixed open-ended FHASTA match.
     */
    public static final String sqlRutaTransito2 = " SELECT VARCHAR(TZONA.DIASRETENCION) FROM  TZONASRUTATRANSITO TZONA " +
            "  WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.0' " +
            " AND TZONA.ZONARUTATRANSITO = :zona ";
    
    /**
     * Zone of a full bank-office transit route, found by joining routes to zones on both zone and
     * FHASTA; used by getZonaRutatransito.
     */
    public static final String sqlRutaTransito3 = " SELECT VARCHAR(TZONA.ZONARUTATRANSITO) FROM  TZONASRUTATRANSITO TZONA " +
            ", " +
            " TRUTATRANSITO  TRUT " +
            "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO " +
            "  AND TZONA.FHASTA=TRUT.FHASTA " +
            " AND TRUT.FHASTA = '2999-12-31 00:00:00.0' " +
            " AND TRUT.RUTATRANSITO = :rutatransito ";
    
    /**
     * Plaza code of a full transit route; the column is cast to VARCHAR so callers compare it as
     * text with other plaza codes and with the origin branch.
     */
    public static final String sqlPlaza = " SELECT VARCHAR(TRUT.CCODIGOPLAZA) FROM  TRUTATRANSITO  TRUT " +
            "  WHERE  TRUT.FHASTA = '2999-12-31 00:00:00.0' " +
            " AND TRUT.RUTATRANSITO = :rutatransito ";
    
    public static final String sqlPlazaLocal = " SELECT RT.CCODIGOPLAZA " +
    		" FROM TOFICINASSUCURSAL OS, " +
    		"\tTRUTATRANSITO RT " +
    		" WHERE OS.COFICINA = :pOficina " +
    		"\tAND OS.CSUCURSAL = :pSucursal  " +
    		"\tAND OS.RUTATRANSITO = RT.RUTATRANSITO ";
    
    public static final String sqlPlazaOtroBanco = " SELECT COUNT(CCODIGOPLAZA) " +
    		" FROM TRUTATRANSITO " +
    		" WHERE CCODIGOPLAZA = :plazaLocal " +
    		"\tAND locate('-',rutatransito) > 0 " +
    		"\tAND left(rutatransito,locate('-',rutatransito)-1) = :pBanco " +
    		" GROUP BY CCODIGOPLAZA ";
    
    public static final String sqlCuentaNostroEncaje = " SELECT CCUENTA " +
    		" FROM TCUENTA " +
    		" WHERE CGRUPOPRODUCTO = '90' " +
    		"\tAND CPRODUCTO = '990' " +
    		"\tAND FHASTA = :fHasta " +
    		"\tAND CMONEDA = :pMoneda ";
    
    /**
     * Set from the detail on every executeNormal call; the rubro methods read and rewrite rows 0
     * and 1, and completeChecks reads CUENTA from row 0.
     */
    private Table financiero;
    /**
     * Null when the request has no table aliased CHEQUES; that null routes processing to the
     * same-bank rubro path and skips completeChecks.
     */
    private Table cheques;

    /**
     * True when the drawn cheque's plaza equals the originating office's plaza; recomputed by
     * validateExistenceOffice before either rubro method reads it.
     */
    private Boolean tienePlaza=false;
    
    /**
     * Last plaza looked up; overwritten for each cheque, so after a loop it holds the value from
     * the final record.
     */
    private String  plaza;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
    	
        financiero = pDetail.findTableByName("FINANCIERO");
        cheques = pDetail.findTableByAlias("CHEQUES");
        
        // Must run before completaRubrosfinanciero, which chooses codes from tienePlaza.
        tienePlaza= validateExistenceOffice(pDetail);
        
        
        completaRubrosfinanciero(pDetail);
        
        
        if (cheques != null) {
        	// Only cheque tables get per-record completion; the transfer path ends once the
        	// FINANCIERO codes are set.
        	completeChecks(pDetail);
        }
        return pDetail;
    }

    
    /**
     * Builds the local route from the constant 023 prefix and the origin office and looks up its
     * plaza. It then builds the drawn route from each cheque record, or from BANCOGIRADOR and
     * OFBANCOGIRADOR when there are no cheques. With several cheques only the last record's plaza
     * is compared. Example: office 15 gives route 023-15; a cheque with bank 010 and office 007
     * gives 010-7, and tienePlaza is true only when both lookups return the same plaza code.
     */
    private Boolean validateExistenceOffice(Detail pDetail) throws Exception {
    	
    	tienePlaza=false;
    	
    	String bancoLocal ="023";
    	
    	String rutatransito =bancoLocal+"-"+pDetail.getOriginOffice();
    	
    	String plazaLocal = getPlaza(rutatransito);
    	
        if (cheques != null) {
	        for (Iterator<Record> iterator = cheques.getRecords().iterator(); iterator.hasNext();) {
	            Record rec = iterator.next();
	            
	            String pBanco=String.valueOf(rec.findFieldByName("RUTATRANSITO").getValue());
	            
	            String oficina=String.valueOf(rec.findFieldByName("COFICINA").getValue());
	            
	            // parseInt drops leading zeros, so office "007" gives route bank-7; a non-numeric
	            // office, including the text "null" from String.valueOf, throws
	            // NumberFormatException.
	            rutatransito =pBanco+"-"+Integer.parseInt(oficina);
	            
	            plaza = getPlaza(rutatransito);
	        }
        }else {
        	//Transferencias
        	String pBanco=String.valueOf(pDetail.findFieldByName("BANCOGIRADOR").getValue());
        	
        	String pOficina=String.valueOf(pDetail.findFieldByName("OFBANCOGIRADOR").getValue());
        	
        	rutatransito =pBanco+"-"+Integer.parseInt(pOficina);
	            
            plaza = getPlaza(rutatransito);
        	
        }
        
        // A route with no plaza row leaves plaza null, which counts as a different plaza rather
        // than an error.
        if (plaza != null && plaza.equals(plazaLocal)) {
        	
        	tienePlaza=true;
        }
        
    	return tienePlaza;
    	
    }
    
    /**
     * Used when cheques are present. It sets the row-0 CODIGO from tienePlaza, except for concept
     * 309, which keeps its incoming code, and forces the row-0 CONCEPTO to 630. It then appends a
     * second FINANCIERO record that copies row 0's account data, takes CUENTA from the detail's
     * _CUENTA field, and gets a CODIGO derived from row 0's code.
     */
    private void completaChequesOtroBanco(Detail pDetail) {
    	
    	Record rec=new Record();
    	
    	String sCODIGO="CODIGO";
    	String sCONCEPTO="CONCEPTO";
    	String sCUENTA="CUENTA";
    	String sCOMPANIA="COMPANIA";
    	String sSUBCUENTA="SUBCUENTA";
    	String sMONEDACUENTA="MONEDACUENTA";
    	String sCODIGOCONTABLE="CODIGOCONTABLE";
    	String sSUCURSALDESTINO="SUCURSALDESTINO";
    	String sOFICINADESTINO="OFICINADESTINO";
    	String sMONEDAORIGINAL="MONEDAORIGINAL";
    	String sVALOR="VALOR";
    	String sFECHAVENCIMIENTO="FECHAVENCIMIENTO";
    	String sEFECTIVO="EFECTIVO";
    	
    	 String concepto = String.valueOf(pDetail.findFieldByName("CONC").getValue());
    	     	 
    	 if (concepto.compareTo("309")!=0) {
        
	    	 if (tienePlaza) {
	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("1");
	
	    	 }else {
	    		 
	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("5");
	    	 }
    	 }
    	 
    	 financiero.findRecordByNumber(0).findFieldByName(sCONCEPTO).setValue("630");
    	 //FINANCIERO.DETALLE.TABLA.REGISTRO.CODIGO
    	 
    	 String rubro=financiero.findRecordByNumber(0).findFieldByName(sCODIGO).getValue().toString();
    	 
    	 // The derived code is the row-0 code plus 2: 1 gives 3, 5 gives 7 and 9 gives 11; any
    	 // other code sets no CODIGO on the new record.
    	 if (rubro.compareTo("1") ==0) {
    		 
    	      rec.setValue(sCODIGO,"3" );
    	 }
    	 
    	 if (rubro.compareTo("5") ==0) {
    		 
    	      rec.setValue(sCODIGO,"7" );
    	 }
    	 
    	 if (rubro.compareTo("9") ==0) {
    		 
    	     rec.setValue(sCODIGO,"11" );
    	 }
    	 
    	 rec.findFieldByName(sCODIGO).setPk("");
    	 rec.findFieldByName(sCODIGO).setAlias("");
    	 
    	 rec.setValue("DESCRIPCION","" );
    	 
    	 rec.findFieldByName("DESCRIPCION").setPk("");
    	 rec.findFieldByName("DESCRIPCION").setAlias("");
    	 
    	 rec.setValue(sCUENTA,pDetail.findFieldByName("_CUENTA").getValue() );
    	 rec.findFieldByName(sCUENTA).setPk("");
    	 rec.findFieldByName(sCUENTA).setAlias("");
    	 
    	 rec.setValue(sCOMPANIA,financiero.findRecordByNumber(0).findFieldByName(sCOMPANIA).getValue() );
    	 rec.findFieldByName(sCOMPANIA).setPk("");
    	 rec.findFieldByName(sCOMPANIA).setAlias("");
    	 
    	 rec.setValue(sSUBCUENTA,financiero.findRecordByNumber(0).findFieldByName(sSUBCUENTA).getValue() );
    	 rec.findFieldByName(sSUBCUENTA).setPk("");
    	 rec.findFieldByName(sSUBCUENTA).setAlias("");
    	 
    	 rec.setValue(sMONEDACUENTA,financiero.findRecordByNumber(0).findFieldByName(sMONEDACUENTA).getValue() );
    	 rec.findFieldByName(sMONEDACUENTA).setPk("");
    	 rec.findFieldByName(sMONEDACUENTA).setAlias("");
    	 
    	 rec.setValue(sCODIGOCONTABLE,financiero.findRecordByNumber(0).findFieldByName(sCODIGOCONTABLE).getValue() );
    	 rec.findFieldByName(sCODIGOCONTABLE).setPk("");
    	 rec.findFieldByName(sCODIGOCONTABLE).setAlias("");
    	 
    	 rec.setValue(sSUCURSALDESTINO,financiero.findRecordByNumber(0).findFieldByName(sSUCURSALDESTINO).getValue() );
    	 rec.findFieldByName(sSUCURSALDESTINO).setPk("");
    	 rec.findFieldByName(sSUCURSALDESTINO).setAlias("");
    	 
    	 rec.setValue(sOFICINADESTINO,financiero.findRecordByNumber(0).findFieldByName(sOFICINADESTINO).getValue() );
    	 rec.findFieldByName(sOFICINADESTINO).setPk("");
    	 rec.findFieldByName(sOFICINADESTINO).setAlias("");
    	 
    	 rec.setValue(sMONEDAORIGINAL,financiero.findRecordByNumber(0).findFieldByName(sMONEDAORIGINAL).getValue() );
    	 rec.findFieldByName(sMONEDAORIGINAL).setPk("");
    	 rec.findFieldByName(sMONEDAORIGINAL).setAlias("");
    	 
    	 rec.setValue(sVALOR,financiero.findRecordByNumber(0).findFieldByName(sVALOR).getValue() );
    	 rec.findFieldByName(sVALOR).setPk("");
    	 rec.findFieldByName(sVALOR).setAlias("");
    	 
    	 // CONCEPTO is copied after row 0 was forced to 630, so the new record also carries 630.
    	 rec.setValue(sCONCEPTO,financiero.findRecordByNumber(0).findFieldByName(sCONCEPTO).getValue() );
    	 rec.findFieldByName(sCONCEPTO).setPk("");
    	 rec.findFieldByName(sCONCEPTO).setAlias("");
    	 
    	 rec.setValue(sFECHAVENCIMIENTO,financiero.findRecordByNumber(0).findFieldByName(sFECHAVENCIMIENTO).getValue() );
    	 rec.findFieldByName(sFECHAVENCIMIENTO).setPk("");
    	 rec.findFieldByName(sFECHAVENCIMIENTO).setAlias("");
    	 
    	 rec.setValue(sEFECTIVO,financiero.findRecordByNumber(0).findFieldByName(sEFECTIVO).getValue() );
    	 rec.findFieldByName(sEFECTIVO).setPk("");
    	 rec.findFieldByName(sEFECTIVO).setAlias("");

 
    	 // Appended after the existing records, so row 0 keeps its position, and completeChecks
    	 // later reads the account from it.
    	 financiero.addRecord(rec);
    
    	
		
	}
    
    /**
     * Used when there are no cheques. For concepts 310, 306 and 311 it sets paired codes on
     * FINANCIERO rows 0 and 1, taking the first pair when tienePlaza is true and the second
     * otherwise. Within each pair row 1 is row 0 plus 3 (1/4, 5/8, 9/12, 13/16, 17/20, 21/24).
     * Other concepts keep their codes. Rows 0 and 1 must exist for the three listed concepts.
     */
    private void completaChequesMismoBanco( Detail pDetail) {
    	
    	String concepto = String.valueOf(pDetail.findFieldByName("CONC").getValue());
    	
    	String sCODIGO="CODIGO";
    	
    	if(concepto.compareTo("310")==0) {
    		
    		if (tienePlaza) {
	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("1");
	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("4");
	
	    	 }else {
	    		 
	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("5");
	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("8");
	    	 }
    	}
    	
    	if(concepto.compareTo("306")==0) {
    		
    		if (tienePlaza) {
   	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("9");
   	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("12");
   	
   	    	 }else {
   	    		 
   	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("13");
   	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("16");
   	    	 }
       	}
    	
    	
    	if(concepto.compareTo("311")==0) {
    		
    		if (tienePlaza) {
   	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("17");
   	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("20");
   	
   	    	 }else {
   	    		 
   	    		 financiero.findRecordByNumber(0).findFieldByName(sCODIGO).setValue("21");
   	    		 financiero.findRecordByNumber(1).findFieldByName(sCODIGO).setValue("24");
   	    	 }
       	}
    	
    	// DOCUMENTO always loses its last character here, whatever the concept; for example
    	// "123456" becomes "12345", and an empty value makes substring throw
    	// StringIndexOutOfBoundsException.
    	String documento = pDetail.findFieldByName("DOCUMENTO").getStringValue();
    	documento= documento.substring(0, documento.length()-1);
    	
    	pDetail.findFieldByName("DOCUMENTO").setValue(documento);
    
	}

    
    
    
	/**
	 * The rubro path is chosen by whether a CHEQUES table exists, not by concept; both paths read
	 * tienePlaza.
	 */
	private void completaRubrosfinanciero(Detail pDetail) {
        
    	//revisamos si hay cheques otro Banco
    	if (cheques != null) {
    		completaChequesOtroBanco(pDetail);
    	}else {
    		
    		//cuando el cheque es del mismo banco
    		completaChequesMismoBanco(pDetail);
    	}
        
    }
    
    /**
     * For each cheque it extends RUTATRANSITO from a bank code to bank-office, converts
     * VALORCHEQUE to BigDecimal, and fills in account, company, office, plaza and retention days.
     * A cheque whose route has no plaza stops the whole command with an exception; records
     * processed before it keep their updated values.
     */
    private void completeChecks(Detail pDetail) throws Exception {
    	
    	
    	for (Iterator<Record> iterator = cheques.getRecords().iterator(); iterator.hasNext();) {
            Record rec = iterator.next();
            
            String rutatransito=String.valueOf(rec.findFieldByName("RUTATRANSITO").getValue());
            
            String oficina=String.valueOf(rec.findFieldByName("COFICINA").getValue());
            
            
            
            // Keeps the bare bank code before the route is extended; getDiasRetencion compares it
            // with 023 to pick the same-bank day rules.
            String banco = rutatransito;
            rutatransito =rutatransito+"-"+Integer.parseInt(oficina);
            
            plaza = getPlaza(rutatransito);
            if (plaza == null) {
                throw new TorravioException("", "CODIGO DE BANCO - OFICINA NO EXISTEN", new Object[] {});
            }
            // Thousands separators are stripped before conversion, so "1,250.50" becomes 1250.50.
            BigDecimal valor= (BigDecimal) BeanManager.convertObject(rec.findFieldByName("VALORCHEQUE").getValue().toString().replaceAll(",", ""), BigDecimal.class);
            
            rec.findFieldByName("VALORCHEQUE").setValue(valor);
              
            
            //Getting Zone
            String zona = getZonaRutatransito(rutatransito);
          
            //Add the Values
            
            rec.findFieldByName("RUTATRANSITO").setValue(rutatransito);
            
            //Cuenta interna
            String cuenta=financiero.findRecordByNumber(0).findFieldByName("CUENTA").getStringValue();
            
            rec.findFieldByName("CCUENTA").setValue(cuenta);
            
            // Every cheque gets the row-0 FINANCIERO account; when it is null the exception is
            // thrown after CCUENTA has already been written.
            if (cuenta == null) {
                throw new TorravioException("", "CUENTA INTERNA NO ENCONTRADA PARA LA MONEDA", new Object[] {});
            }
            	            
            rec.findFieldByName("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
            rec.findFieldByName("COFICINA").setValue(oficina);
            // CSUCURSAL receives the plaza code, which getDiasRetencion also compares with the
            // origin branch.
            rec.findFieldByName("CSUCURSAL").setValue(plaza);
            		
           //Get days               
            String dias= getDiasRetencion(plaza, String.valueOf(pDetail.getOriginBranch()), zona, banco);

            // Retention days are stored as text, "0" when no zone row matches.
            rec.findFieldByName("TZONASRUTATRANSITODIAS+NUMERODIAS").setValue(dias);
        }
    	
            
            
	} 
    
    /**
     * Returns the first DIASRETENCION for the zone as text, or "0" when no row matches; the cursor
     * is closed before returning.
     */
    private String getNumeroDias(String zona) throws HibernateException, Exception{
    	
    	 SQLQuery sql =  Helper.getSession().createSQLQuery(SetValuesChecksPayment.sqlRutaTransito2);
    	 
         sql.setString("zona", zona );
         
         
        
         ScrollableResults scrollResult=sql.scroll();


         String dias="0";
         
         if (scrollResult.next()) {
        	 
        	 dias = String.valueOf(scrollResult.get(0));
                     
          }
         scrollResult.close();
         
         return dias;
         
		
	}

    //Method to get the Zona Rutatransito
    private String getZonaRutatransito(String rutatransito) throws HibernateException, Exception {
    	
    	 SQLQuery sql =  Helper.getSession().createSQLQuery(SetValuesChecksPayment.sqlRutaTransito3);
    	 
         sql.setString("rutatransito", rutatransito );
         
         
        
         ScrollableResults scrollResult=sql.scroll();


         // A route with no zone yields "0", which getDiasRetencion may pass on to getNumeroDias as
         // a zone name.
         String zona="0";
         
         if (scrollResult.next()) {
        	 
        	 zona = String.valueOf(scrollResult.get(0));
                     
          }
         scrollResult.close();
         
         return zona;
    
	}

    //Method to get Plaza
	private String getPlaza(String rutatransito) throws HibernateException, Exception {
		
		
		
        SQLQuery sql =  Helper.getSession().createSQLQuery(SetValuesChecksPayment.sqlPlaza);
        
        sql.setString("rutatransito", rutatransito );
        
        ScrollableResults scrollResult=sql.scroll();
       

        // Null rather than a "0" default: completeChecks throws on it, and validateExistenceOffice
        // treats it as a different plaza.
        String plaza=null;
        
        if (scrollResult.next()) {
       	 
       	 plaza = String.valueOf(scrollResult.get(0));
                    
         }
        scrollResult.close();
        
        return plaza;
        
    			
	}

	//Validation for Encaje
	public String getDiasRetencion(String sucursal,String sucursalBanco, String zona,String banco ) throws Exception{
		
		//Cheques del mismo banco		
	    if (banco.compareTo("023")==0) {
	        			
			// Same-bank cheques get PROPIOS when the cheque's plaza equals the origin branch,
			// otherwise PROVINCIA; for example plaza 1 with branch 1 gives PROPIOS, and plaza 4
			// with branch 1 gives PROVINCIA.
			if(sucursal.compareTo(sucursalBanco)==0) {
				return getNumeroDias("PROPIOS");
			}
			return getNumeroDias("PROVINCIA");
	    }
		//Demás bancos
		if(sucursal.compareTo(sucursalBanco)==0) {
			// For other banks LOCAL applies when the plaza matches the origin branch; otherwise
			// the cheque's own zone name selects the days, and OTRAS PLAZAS is looked up under
			// that same name.
			return getNumeroDias("LOCAL");
		}
		if(zona.compareTo("OTRAS PLAZAS")==0) {
			return getNumeroDias("OTRAS PLAZAS");
		}
		
		return getNumeroDias(zona);

	}
	/**
	 * Reversal undoes nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		
		return pDetail;
	}

}

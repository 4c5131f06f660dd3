/*
 * Validates an account for a lookup. It checks the check digit of PARAMETRO2 against PARAMETRO1
 * through AccountHelper, then picks one of three values from the command parameter by comparing
 * the plaza of the bank's transit route with that of the route built from PARAMETRO1. obtainItem
 * builds both routes, and getTtrafficroute loads each current Ttrafficroute or fails. The response
 * is one record with the check result in PARAMETRO10 and the chosen value in PARAMETRO11.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.processor.query.QueryCommand;

/**
 * Valida el digito verificador de la cuenta y obtiene el rubro a usar segun
 * la plaza de las rutas de transito del banco y del codigo interbancario.
 * 
 * El parametro del comando trae tres valores separados por "-".
 */
public class ValidateAccountNumber extends QueryCommand {


	/**
	 * Selects the route with the given code whose FHASTA is the default expiry date, which is its
	 * current row.
	 */
	private static final String HQL_VALIDATERUTA =
    " SELECT o FROM  com.torravio.hb.persistence.gene.Ttrafficroute o " +
    " WHERE o.pk.rutatransito = :rutatransito " +
    " AND o.pk.fhasta = :fhasta ";		
    
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");

		
		
		if (table != null) {
			// PARAMETRO1 feeds both the digit check and obtainItem, which requires it to be
			// exactly six characters.
			String bancoOficina = table
					.findCriterionByName("PARAMETRO1")
					.getValue().toString();
			String cuenta = table.findCriterionByName("PARAMETRO2").getValue().toString();

			/**
			 * Valida si el digito verificador es correcto
			 */
	        new AccountHelper();
			boolean validate = AccountHelper.validateAccountDigit(bancoOficina, cuenta);

	        /**
	         * Obtiene el rubro segun la plaza de la ruta de transito.
	         */
	        String rubro = obtainItem(pDetail,bancoOficina);
	 
			// Existing records are dropped so the response holds exactly one record.
			table.clearRecords();

			Record record = new Record();

			Field field = new Field("PARAMETRO10", validate);
			Field field2 = new Field("PARAMETRO11", rubro);

			record.addField(field);
			record.addField(field2);

			table.addRecord(record);
		}

		return pDetail;
	}


	/**
	 * bancoOficina receives the six-character code from PARAMETRO1; the returned value comes from the
	 * command parameter.
	 */
	private String obtainItem(Detail pDetail,String bancoOficina) throws Exception {
		
		// The bank route is the fixed prefix 023- followed by the origin branch padded to three
		// digits; for example, branch 7 gives 023-007.
		String rutaBanco="023-"+completeString(pDetail.getOriginBranch().toString());
		Ttrafficroute routeBanco=getTtrafficroute(rutaBanco);
		
		// Exactly six characters are required so the code splits into two three-character halves:
		// 123456 becomes route 123-456.
		if(bancoOficina.length()!=6){
			
			throw new TorravioException("<*>", "ERROR EN VALIDACION CODIDO INTERBANCARIO " + bancoOficina, new Object[] {});
		}
		String rutaCCE=bancoOficina.substring(0,3)+"-"+bancoOficina.substring(3,6);
		Ttrafficroute routeCCE=getTtrafficroute(rutaCCE);
		
		// The parameter holds values separated by '-': index 0 is returned when both routes share
		// a plaza, index 2 when the interbank route is an exclusive plaza ("1"), and index 1
		// otherwise.
		String[] parametro = this.getParameter().toString().split("-");
		
		if (routeBanco.getCcodigoplaza().compareTo(routeCCE.getCcodigoplaza())==0)
			return parametro[0];
			
		if((routeCCE.getPlazaexclusiva()!=null)&&(routeCCE.getPlazaexclusiva().compareTo("1")==0))
			return parametro[2];
			
		return parametro[1];
		
	}


	private Ttrafficroute getTtrafficroute(String rutatransito) throws Exception {
		
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_VALIDATERUTA);
		utilHB.setString("rutatransito", rutatransito);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		// getList runs the query before getObject reads it; any exception from getObject becomes
		// null, so it raises the same error as a missing route.
		utilHB.getList();
		
		Ttrafficroute ttrafficroute;
		try {
			ttrafficroute = (Ttrafficroute) utilHB.getObject();
		}
		catch(Exception ex) {
			ttrafficroute=null;
		}
		
		if(ttrafficroute==null)
			throw new TorravioException("<*>", "ERROR EN VALIDACION CODIDO INTERBANCARIO " + rutatransito, new Object[] {});

		return ttrafficroute;
	}
	

	
	/**
	 * Me permite generar la oficina con 3 digitos, tanto del banco como el código interbancario
	 */
	private String completeString(String cadena){
		 // Left-pads with zeros up to three characters, so 45 becomes 045; strings of three or
		 // more characters are returned unchanged.
		 while (cadena.length() != 3&& cadena.length()<4) 
			 cadena = "0"+ cadena;
		 return cadena;
	}


}

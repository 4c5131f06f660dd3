/*
 * Saves one person comment with its alert counter and accumulated balance when the request asks
 * for it. executeNormal reads the request fields, sums the two balances and parses the entry date.
 * Only if GRABARCOMENTARIO is '1' does it build a comment keyed by person, default expiry and a
 * sequence from generarSecuencia, then save it through the session. The cpersona field carries the
 * person code into generarSecuencia, so executeNormal must set it first. executeReverse does
 * nothing.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Tcommentperson;
import com.torravio.hb.persistence.person.TcommentpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GrabarPersonaComentario extends MaintenanceCommand{

	public String cpersona;
	private static final String HQLSCOMENTARIO="SELECT max(t.pk.scomentario) FROM Tcommentperson t WHERE t.pk.cpersona = :cpersona";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
	
		String band=pDetail.findFieldByName("GRABARCOMENTARIO").getStringValue();
		String comentario=pDetail.findFieldByName("COMENTARIO").getStringValue();
		String codigo=pDetail.findFieldByName("CCODIGOCOMENTARIO").getStringValue();
		this.cpersona=pDetail.findFieldByName("CPERSONA").getStringValue();
		String cusuario=pDetail.findFieldByName("CUSUARIO").getStringValue();
		String ctipocomentario=pDetail.findFieldByName("CTIPOCOMENTARIO").getStringValue();
		String efectivo = pDetail.findFieldByName("SALDOEFECTIVO").getStringValue();
		String cheques = pDetail.findFieldByName("SALDOCHEQUES").getStringValue();
		String contadorS=pDetail.findFieldByName("CONTADORALERTA").getStringValue();
		// CONTADORALERTA is optional: when it is absent the saved counter stays null, and a
		// non-numeric value throws NumberFormatException.
		Integer contador=null;
		if (contadorS!=null)
			contador = Integer.parseInt(contadorS);
		// Both balances must be numeric strings; e.g. '100.50' and '20' give an accumulated
		// 120.50.
		BigDecimal total = new BigDecimal(efectivo);
		BigDecimal ch = new BigDecimal(cheques);
		total = total.add(ch);
		
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
		String fingreso=pDetail.findFieldByName("FINGRESO").getStringValue();
        Date fecha = null;
        try {
            // The date is parsed before the flag check, so a malformed FINGRESO fails the call
            // even when nothing would be saved. The value is midnight of that day.
            fecha = formatoDelTexto.parse(fingreso);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
        java.sql.Date fcontable = new java.sql.Date(fecha.getTime());
		// Any value other than exactly '1' skips saving, and a null flag throws.
		if (band.compareTo("1")==0){
			Tcommentperson tcomment= new Tcommentperson();
			TcommentpersonKey key= new TcommentpersonKey();
			key.setCpersona(Integer.parseInt(this.cpersona));
			key.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
			// The key combines person, default expiry and the next sequence, so each saved comment
			// gets a new key instead of updating an old one.
			Integer secuencia=generarSecuencia();
			key.setScomentario(secuencia);
			tcomment.setPk(key);
			tcomment.setComentario(comentario);
			tcomment.setCcodigocomentario(codigo);
			tcomment.setCtipocomentario(ctipocomentario);
			tcomment.setCusuario(cusuario);
			tcomment.setAcumuladoalerta(total);
			tcomment.setContadoralerta(contador);
			tcomment.setFingreso(fcontable);
			tcomment.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
			Helper.getSession().saveOrUpdate(tcomment);
		}
		return pDetail;
	}
	

	/**
	 * Reads the highest existing sequence for the person, over all rows of that person whatever
	 * their fhasta, in a read-only query, and adds one: no comments gives 1, and a maximum of 4
	 * gives 5.
	 */
	private Integer generarSecuencia() throws Exception{
		Integer scomentario = 0;
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("cpersona", BeanManager.convertObject(this.cpersona,
		Integer.class));

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLSCOMENTARIO);
		utilHB.setParametersValue(parameters);
		utilHB.setReadonly(Boolean.valueOf(true));

		Object secuencia = utilHB.getObject();
		if (secuencia==null)
			secuencia=0;
		scomentario=(Integer)secuencia;
		scomentario+=1;
	return scomentario;
	}


	/**
	 * Reversal saves nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}

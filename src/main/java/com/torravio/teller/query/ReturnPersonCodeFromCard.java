/*
 * Finds the person code for a card within the request company and returns it in a new CPERSONA
 * field, failing when no person matches.
 */
package com.torravio.teller.query;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.query.QueryCommand;

/**
 * Obtiene el código de la persona asociada a una tarjeta
 */
public class ReturnPersonCodeFromCard extends QueryCommand {
	
	private static final String HQL_PERSON_CODE = "SELECT tp.pk.cpersona "
			                                    + "FROM com.torravio.hb.persistence.acco.view.Tpersoncardid tp "
			                                    + "WHERE tp.pk.cpersona_compania = :company "
													+ "AND tp.pk.numerotarjeta = :card";

    public Detail execute(Detail pDetail) throws Exception {

		final Integer company = pDetail.getCompany();
		
		final String card = (String) pDetail.findFieldByNameCreate("TARJETA").getValue();
		
		final UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(HQL_PERSON_CODE);
		
		utilHB.setInteger("company", company);
		
		utilHB.setString("card", card);
		
		final Integer cperson = (Integer) utilHB.getObject();
		
		// A null result means no person has that card in that company, and it raises TEL-001, so a
		// returned detail always carries CPERSONA.
		if (cperson == null) {
			
			throw new TorravioException("TEL-001", "PERSONA NO ENCONTRADA",
			        new Object[] {});
		}
		
		final Field person = new Field("CPERSONA", cperson);
		
		pDetail.addField(person);
		
		return pDetail;
	}

}

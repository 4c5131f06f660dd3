/*
 * Registers a money order number as an issued document so that the company cannot use the same
 * number twice. executeNormal requires NUMERODOCUMENTO and asks existMoneyOrder whether a current
 * record of this type and number exists. If none exists, it saves one keyed by company, type,
 * number, default expiry timestamp and user, with the database timestamp, accounting date and
 * message id.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tissueddocument;
import com.torravio.hb.persistence.safe.TissueddocumentKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

/**
 * indica que no hay mensajes repetidos cunado se da un giro
 */
public class MoneyOrder extends MaintenanceCommand {

	/**
	 * Document type code used both when searching for and when storing every money order.
	 */
	private static final String MONEY_ORDER_TYPE = "1"; // 1 = Giro

	/**
	 * The lookup does not filter on user, so a number issued by any user of the company counts as
	 * taken.
	 */
	private final String HQL_ISSUEDDOCUMENTS =
	"SELECT o from com.torravio.hb.persistence.safe.Tissueddocument o " +
	"WHERE  o.pk.cpersona_compania = :cpersona_compania " +
	"  AND  o.pk.ctipodocumentousuario = :ctipodocumentousuario " +
	"  AND  o.pk.numerodocumento = :numerodocumento " +
	"  AND  o.pk.fhasta = :fhasta ";


	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		Integer company = detail.getCompany();
        String user = detail.getUser();
        String mensaje = detail.getMessageid();
        Date accountingDate = detail.getAccountingdate();

		String document = detail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();

		// A null number and an empty number are both refused with CAJ023.
		if (document==null || document.compareTo("")==0) {
			throw new TorravioException("CAJ023","EL MENSAJE NO CONTIENE NUMERO DE GIRO",new Object[]{});
		}

		if (existMoneyOrder(company,document)) {
			throw new TorravioException("CAJ024","EL NUMERO DE GIRO YA FUE UTILIZADO",new Object[]{});
		}

		 // The user is part of the key even though the duplicate check ignores it.
		 TissueddocumentKey issueddocumentKey = new TissueddocumentKey(company,
			  MONEY_ORDER_TYPE,
				document,
			  ApplicationDates.getDefaultExpiryTimestamp(),
			  user
		 );

		 Tissueddocument issueddocument = new Tissueddocument(
				 issueddocumentKey,
		         ApplicationDates.getInstance().getDataBaseTimestamp(),
		         accountingDate,
		         mensaje
		 );

		 Helper.saveOrUpdate(issueddocument);

		 return detail;
	}


	/**
	 * Consulta si ya existe un giro bancario con el mismo nuemro
	 * @param cpersona_compania
	 * @param numerodocumento
	 * @return
	 * @throws Exception
	 */
	private boolean existMoneyOrder(Integer cpersona_compania, String numerodocumento)
		throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ISSUEDDOCUMENTS);

		utilHB.setInteger("cpersona_compania",cpersona_compania);
		utilHB.setString("ctipodocumentousuario",MONEY_ORDER_TYPE);
		utilHB.setString("numerodocumento",numerodocumento);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		// True as soon as the query yields any object for the company, type and number.
		return (utilHB.getObject()!=null) ? true:false;

	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}

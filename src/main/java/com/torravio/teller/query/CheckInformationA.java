/*
 * Looks up a check by account (CUENTA) and check number (DOCUMENTO) among the check rows whose
 * FHASTA equals the default expiry timestamp. It copies the check's amount and beneficiary into
 * every record of the TCUENTAPARAMETROS table of the same Detail. A missing match ends the request
 * with error DVI324.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Obtiene datos del cheque
 *
 */
public class CheckInformationA extends QueryCommand {
	/**
	 * Returns the check amount and the beneficiary name as columns 0 and 1, the order in which the
	 * loop reads them.
	 */
	private static final String SQL_DATA_CHECK = "SELECT TCC.VALORCHEQUE, TCC.NOMBREBENEFICIARIO FROM TCUENTACHEQUES TCC WHERE TCC.CCUENTA = :account AND TCC.NUMEROCHEQUE = :checknumber AND TCC.FHASTA = :pDateto";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		String account = (String) pDetail.findFieldByNameCreate("CUENTA").getValue();
		String checknumber = (String) pDetail.findFieldByNameCreate("DOCUMENTO").getValue();
		ScrollableResults rSet = null;

		TorravioLogger.getLogger().warn("entro"+account);
		try {

			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DATA_CHECK);

			sql.setString("checknumber", checknumber);
			sql.setString("account", account);
			sql.setTimestamp("pDateto", FormatDates.getDefaultExpiryTimestamp());
			rSet = sql.scroll(ScrollMode.FORWARD_ONLY);

			/**
			 * Revisa que exista al menos un resultado
			 */

			Boolean resultado = rSet.next();
			if (!resultado) {
				throw new TorravioException("DVI324","NUMERO DE CHEQUE ERRADO O CHEQUE NO EXISTE", new Object[0]); 
				
			} else {
				// Every matching row rewrites all TCUENTAPARAMETROS records, so when several rows
				// match, the last row's BENEFICIARIO and VALOR are the ones left.
				do {
					Object[] obj = rSet.get();
					BigDecimal valor = (BigDecimal) BeanManager.convertObject(obj[0], BigDecimal.class);
					String beneficiario = (String) BeanManager.convertObject(obj[1], String.class);

					Table tabla = pDetail.findTableByName("TCUENTAPARAMETROS");
					for (Record rec : tabla.getRecords()) {
						rec.findFieldByName("BENEFICIARIO").setValue(beneficiario);
						rec.findFieldByName("VALOR").setValue(valor);
					}
				} while (rSet.next());
			}
		} finally {
			// rSet stays null if the query fails before scrolling, hence the check before closing.
			if (rSet != null) {
				rSet.close();
			}
		}
		return pDetail;
	}

}

/*
 * Builds a one-record EXCHANGE table holding the converted value of a movement between the
 * movement and account currencies. execute takes the cash origin or destination defined for the
 * transaction. It uses the buy and sell quotes given in the request or, when either is missing,
 * gets them from ExchangeRates for the configured exchange type. A second ExchangeRates built from
 * those quotes computes the account-currency value.
 */
package com.torravio.teller.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;

public class BuildExchangeTable extends QueryCommand {

	public Detail execute(Detail pDetail)
			throws Exception {

		BigDecimal buyQuote = null;
		BigDecimal sellQuote = null;

		String accountCurrency = (String) pDetail.findFieldByName("MONEDACUENTA").getValue();
		String movementCurrency = (String) pDetail.findFieldByName("MONEDAMOVIMIENTO").getValue();
		// VALORMOVIMIENTO arrives as a string and is converted to BigDecimal before use.
		BigDecimal movementValue = (BigDecimal) BeanManager.convertObject((String) pDetail.findFieldByName("VALORMOVIMIENTO").getValue(),
				BigDecimal.class);
		Field fbuyQuote = pDetail.findFieldByName("COTIZACIONCOMPRA");
		Field fsellQuote = pDetail.findFieldByName("COTIZACIONVENTA");

		// origen o destino de caja definido para la transaccion
		String origindestiny = getOriginDestiny(pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion());
		String exchangetype = FinancialParameters.getInstance().getValue("exchangetype");
		// Both quote fields must exist and hold values for the request's quotes to be used;
		// otherwise both quotes are recalculated.
		if (fbuyQuote == null || fsellQuote == null || fbuyQuote.getValue() == null || fsellQuote.getValue() == null) {
			Integer person = pDetail.findFieldByName("CPERSONA") == null ? null : Integer
					.parseInt((String) pDetail.findFieldByName("CPERSONA").getValue());
			// When TellerHelper identifies CPERSONA as an employee, the type switches to "E". This
			// override happens only on this branch, so TIPODECAMBIO keeps the parameter value when
			// quotes are supplied.
			if (person != null && TellerHelper.getInstance().isEmployee(person, pDetail.getCompany())) {
				exchangetype = "E";
			}
			ExchangeRates exchange_fit = new ExchangeRates(movementValue, accountCurrency, movementCurrency,
					origindestiny, exchangetype, pDetail.getCompany());
			buyQuote = exchange_fit.getBuyQuote();
			sellQuote = exchange_fit.getSellQuote();
		} else {
			// se usan las cotizaciones enviadas en la solicitud
			buyQuote = (BigDecimal) BeanManager.convertObject(fbuyQuote.getValue(), BigDecimal.class);
			sellQuote = (BigDecimal) BeanManager.convertObject(fsellQuote.getValue(), BigDecimal.class);
		}
		// The exchange value is always computed from the final quotes, however they were obtained.
		ExchangeRates exchange = new ExchangeRates(buyQuote, sellQuote, movementValue, origindestiny);
		Table texchange = new Table("EXCHANGE", "EXCHANGE");
		texchange.setFinancial(false);
		texchange.setReadonly(true);
		Record rexchange = new Record();
		rexchange.findFieldByNameCreate("ORIGENDESTINO").setValue(origindestiny);
		rexchange.findFieldByNameCreate("MONEDAMOVIMIENTO").setValue(movementCurrency);
		rexchange.findFieldByNameCreate("VALORMOVIMIENTO").setValue(movementValue);
		rexchange.findFieldByNameCreate("MONEDACUENTA").setValue(accountCurrency);
		rexchange.findFieldByNameCreate("VALORMONEDACUENTA").setValue(exchange.getExchangeValue());
		rexchange.findFieldByNameCreate("TIPODECAMBIO").setValue(exchangetype);
		rexchange.findFieldByNameCreate("COTIZACIONCOMPRA").setValue(buyQuote);
		rexchange.findFieldByNameCreate("COTIZACIONVENTA").setValue(sellQuote);

		texchange.addRecord(rexchange);
		pDetail.addTable(texchange);
		return pDetail;
	}

	/**
	 * Reads the transaction definition for the subsystem, transaction and version. It throws
	 * FIN002 when none exists and FIN053 when it has no origin or destination, so execute fails
	 * before any quote is computed.
	 */
	private String getOriginDestiny(String subsystem, String transaction, String version) throws Exception {
		Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);
		if (transactionid == null) {
			throw new TorravioException("FIN002",
					"TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA {0} TRANSACCION {1} VERSION {2}",
					new Object[] { subsystem, transaction, version });
		}

		if (transactionid.getOrigendestino() == null) {
			throw new TorravioException("FIN053", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID",
					new Object[0]);
		}
		return transactionid.getOrigendestino();
	}

}

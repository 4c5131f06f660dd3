/*
 * Converts an amount between two currencies for the TCAMBIOMONEDA table. getDetailData loads the
 * criteria and the first record into fields. If that record already carries buy and sell quotes,
 * processValue recomputes VALORMONEDA from MONTO with them. Otherwise processQuotes resolves
 * currencies, origin/destination and exchange type, lets ExchangeRates supply the quotes, and
 * rewrites the table with one new record. With an authorization code and a nonzero person, the
 * MONTO criterion is overwritten with the transaction value from ExchangeRates. getDetailData must
 * run first because every other step reads the fields it sets.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;

import org.hibernate.HibernateException;

public class ValueToExchange extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private String fromCurrency;
	private String toCurrency;
	private Integer company;
	private Integer cpersona;
	private String subsystem;
	private String transaction;
	private String version;
	private BigDecimal value;
	private String exchangetype;
	private Table tcurrencychange;
	private Record recordchange;
	private BigDecimal valueexchange;
	private String origindestiny;
	private String codeauthorization;
	/**
	 * Field names of the buy and sell quotes in the TCAMBIOMONEDA record.
	 */
	private String cotizacionVenta="COTIZACIONVENTA";
	private String cotizacionCompra="COTIZACIONCOMPRA";
	
	/**
	 *  Nombre del criterio con el monto a convertir
	 */
	private static final String MONTO="MONTO";

	public Detail execute(Detail pDetail) throws Exception {

		getDetailData(pDetail);
		
		// Both quote fields must have values in the first record; with no record, or either quote
		// null, the quotes are looked up instead.
		if (recordchange!=null && recordchange.findFieldByName(cotizacionCompra).getValue() != null
				&& recordchange.findFieldByName(cotizacionVenta).getValue() != null)
			processValue();
		else
			processQuotes();

		return pDetail;
	}

	private void getDetailData(Detail pDetail) throws Exception {

		tcurrencychange = pDetail.findTableByName("TCAMBIOMONEDA");
		company = pDetail.getCompany();

		// Only the first record is read.
		if (tcurrencychange.getRecords().iterator().hasNext())
			recordchange = tcurrencychange.getRecords().iterator().next();
		
		subsystem = (String) tcurrencychange.findCriterionByName("CSUBSISTEMA").getValue();
		transaction = (String) tcurrencychange.findCriterionByName("CTRANSACCION").getValue();
		version = (String) tcurrencychange.findCriterionByName("VERSIONTRANSACCION").getValue();
		origindestiny = (String) tcurrencychange.findCriterionByName("ORIGENDESTINO").getValue();
		// A missing CODIGOAUTORIZACION criterion leaves an empty code, which turns off the MONTO
		// overwrite later.
		codeauthorization = (tcurrencychange.findCriterionByName("CODIGOAUTORIZACION") == null ? "" : (String) tcurrencychange
				.findCriterionByName("CODIGOAUTORIZACION").getValue());
		// CPERSONA is required here, and its value is converted to Integer from its text form.
		cpersona = (Integer) BeanManager.convertObject(tcurrencychange.findCriterionByName("CPERSONA").getValue()
				.toString(), Integer.class);
		
		/*
		 *  El valor a convertir viene en MONTO.
		 *  Si viene VALORMONEDA, la conversion se hace a partir de ese valor.
		 */
		value = getValueExchange(MONTO);
		// A VALORMONEDA value makes processQuotes convert from that amount back to MONTO instead
		// of from MONTO.
		valueexchange = getValueExchange("VALORMONEDA");
	}

	/**
	 * Metodo utilizado cuando vienen las cotizaciones de compra y venta.
	 * 
	 * Calcula VALORMONEDA a partir de MONTO con esas cotizaciones.
	 */
	private void processValue() throws Exception {

		BigDecimal buyQuote = recordchange.findFieldByName(cotizacionCompra).getBigDecimalValue();
		BigDecimal sellQuote = recordchange.findFieldByName(cotizacionVenta).getBigDecimalValue();
		// Origin/destination comes from the transaction definition here, not from the
		// ORIGENDESTINO criterion.
		String origindestiny = getTransactionOriginDestiny();
		ExchangeRates delegate = new ExchangeRates(buyQuote, sellQuote, value, origindestiny, codeauthorization,
				cpersona);
		recordchange.setValue("VALORMONEDA", delegate.getExchangeValue());
		tcurrencychange.addRecord(recordchange);
		// cpersona is unboxed for the comparison; getDetailData has already set it from CPERSONA.
		if (codeauthorization != null && codeauthorization.compareTo("") != 0 && cpersona != 0) {
			tcurrencychange.findCriterionByName(MONTO).setValue(
					delegate.getTransactionvalue());
		}
	}

	private void processQuotes() throws Exception {
		getCurrencies();
		// Only an absent or empty ORIGENDESTINO value is derived from the transaction.
		if (origindestiny == null || origindestiny.compareTo("") == 0) {
			determineOriginDestiny();
		}
		getExchangeType();
			// Starts from VALORMONEDA when it was supplied, otherwise from MONTO.
			ExchangeRates delegate = valueexchange != null ? new ExchangeRates(valueexchange, fromCurrency, toCurrency,
					origindestiny, exchangetype, company, codeauthorization, cpersona, BigDecimal.ONE)
					: new ExchangeRates(value, fromCurrency, toCurrency, origindestiny, exchangetype, company,
							codeauthorization, cpersona, BigDecimal.ONE);
		completeTable(delegate);
	}

	private void completeTable(ExchangeRates delegate) throws Exception {
		if (codeauthorization != null && codeauthorization.compareTo("") != 0 && cpersona != 0) {
			tcurrencychange.findCriterionByName(MONTO).setValue(
					delegate.getTransactionvalue());
		}
		recordchange = new Record();
		recordchange.setValue("CMONEDAORIGEN", fromCurrency);
		recordchange.setValue("CMONEDADESTINO", toCurrency);
		// Same currency: both quotes are set to 1 at scale 7 (1.0000000), and the delegate is
		// recalculated with them instead of its own quotes.
		if (fromCurrency.compareTo(toCurrency) == 0) {
			recordchange.setValue(cotizacionCompra, Constant.BD_ONE.setScale(7));
			recordchange.setValue(cotizacionVenta, Constant.BD_ONE.setScale(7));
			delegate.recalculate(Constant.BD_ONE.setScale(7), Constant.BD_ONE.setScale(7));
		} else {
			recordchange.setValue(cotizacionCompra, delegate.getBuyQuote());
			recordchange.setValue(cotizacionVenta, delegate.getSellQuote());
		}
		// The computed amount goes to the field that was not supplied: MONTO when converting from
		// VALORMONEDA, and VALORMONEDA when converting from MONTO.
		recordchange.setValue(valueexchange != null ? MONTO : "VALORMONEDA", delegate.getExchangeValue());
		// The table ends with exactly this one record.
		tcurrencychange.clearRecords();
		tcurrencychange.addRecord(recordchange);
	}

	private void getCurrencies() throws Exception {
		fromCurrency = tcurrencychange.findCriterionByName("CMONEDAORIGEN") == null ? null : (String) tcurrencychange
				.findCriterionByName("CMONEDAORIGEN").getValue();
		toCurrency = tcurrencychange.findCriterionByName("CMONEDADESTINO") == null ? null : (String) tcurrencychange
				.findCriterionByName("CMONEDADESTINO").getValue();
		if (fromCurrency == null || toCurrency == null) {
			throw new TorravioException("CAJ050", "MONEDA ORIGEN Y MONEDA DESTINO SON REQUERIDOS", new Object[] {});
		}
	}

	private void determineOriginDestiny() throws Exception {
		origindestiny = getTransactionOriginDestiny();
		// Converting from VALORMONEDA reverses the direction: O becomes D and anything else
		// becomes O. The result is written back to the ORIGENDESTINO criterion.
		if (this.valueexchange != null) {
			origindestiny = origindestiny.compareTo("O") == 0 ? "D" : "O";
		}
		tcurrencychange.findCriterionByName("ORIGENDESTINO").setValue(origindestiny);
	}

	/**
	 * Reads origin/destination from the definition of subsystem, transaction and version, failing
	 * with FIN002 when it is undefined and FIN053 when it has no value.
	 */
	private String getTransactionOriginDestiny() throws Exception {
		Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);
		if (transactionid == null) {
			throw new TorravioException("FIN002",
					"TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA {0} TRANSACCION {1} VERSION {2}",
					new Object[] { subsystem, transaction, version });
		}else if (transactionid.getOrigendestino() == null) {
			throw new TorravioException("FIN053", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID", new Object[] { });
		}
		return transactionid.getOrigendestino();
	}

	/**
	 * The type comes from CTIPOCAMBIO, or else from the exchangetype financial parameter. A
	 * CPERSONA that TellerHelper reports as an employee of the company forces type E, which is
	 * written back to the criterion when the request has one.
	 */
	private void getExchangeType() throws HibernateException, Exception {
		exchangetype = tcurrencychange.findCriterionByName("CTIPOCAMBIO") == null ? null : (String) tcurrencychange
				.findCriterionByName("CTIPOCAMBIO").getValue();
		if (exchangetype == null) {
			exchangetype = FinancialParameters.getInstance().getValue("exchangetype");
		}

		Criterion cperson = tcurrencychange.findCriterionByName("CPERSONA");
		Integer person = cperson != null && cperson.getValue() != null ? Integer.valueOf((String) cperson.getValue())
				: null;

		if (person != null && TellerHelper.getInstance().isEmployeeCompany(person)) {
			exchangetype = "E";
			if (tcurrencychange.findCriterionByName("CTIPOCAMBIO") != null)
				tcurrencychange.findCriterionByName("CTIPOCAMBIO").setValue(exchangetype);
		}
	}
	
	/**
	 * Parses the criterion's String value as a BigDecimal, so "150.25" gives 150.25; returns null
	 * when the criterion or its value is missing or empty.
	 */
	private BigDecimal getValueExchange(String name){
		final Criterion criterion = tcurrencychange.findCriterionByName(name);
		return criterion != null && criterion.getValue()!=null ? (BigDecimal) BeanManager.convertObject(criterion.getValue(), BigDecimal.class) : null; 
	}
}

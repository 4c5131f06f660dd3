/*
 * Rebuilds the EXCHANGE table into a read-only table of exchange records. The origin and
 * destination currencies come from the first and second FINANCIERO records. The amounts come from
 * each EXCHANGE record according to its own ORIGENDESTINO value, which is also copied into
 * PROCESAFINANCIERO. The original EXCHANGE table is removed and the new one is added in its place.
 */
package com.torravio.teller.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Mantenimiento para hacer el cambio entre dos monedas, indicando origen o destino
 * en cada registro de divisas.
 */
public class SetNewXmlExchangeCV extends MaintenanceCommand {

	private static String exchange = "EXCHANGE";
	private static String origendestino = "ORIGENDESTINO";
	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		FinancialParameters financialParameters = FinancialParameters.getInstance();
		String officialcurrency = financialParameters.getValue("localCurrency");

		Table table = pDetail.findTableByName(exchange);
		Table financiero = pDetail.findTableByName("FINANCIERO");

		// Only the first real EXCHANGE record is checked; when its ORIGENDESTINO is "D", its
		// MONEDAMOVIMIENTO and MONEDA are both set to the local currency.
		if (table.getRealData().get(0).findFieldByName(origendestino).getValue() != null) {
			if (table.getRealData().get(0).findFieldByName(origendestino).getValue().toString().compareTo(
					"D") == 0) {
				table.getRealData().get(0).findFieldByName("MONEDAMOVIMIENTO").setValue(officialcurrency);
				table.getRealData().get(0).findFieldByName("MONEDA").setValue(officialcurrency);
			}
		}

		Table tableAux = new Table(exchange, exchange);
		for (Record rAux : table.getRecords()) {
			Record r = new Record();

			r.findFieldByNameCreate("FORMAPAGO").setValue("EFE");
			r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(getParameter());
			r.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
			r.findFieldByNameCreate("CUENTAORIGEN").setValue("");
			r.findFieldByNameCreate("COMPANIAMOVIMIENTO").setValue(pDetail.getCompany());
			// FINANCIERO needs at least two real records: index 0 supplies the origin currency
			// here and index 1 the destination currency below.
			r.findFieldByNameCreate("MONEDAORIGEN").setValue(
					financiero.getRealData().get(0).findFieldByNameCreate("MONEDACUENTA").getValue());
			// With "O" the account-currency amount becomes the origin and the movement amount the
			// destination; any other value swaps them. Each record needs a non-null ORIGENDESTINO
			// for toString to succeed.
			if (rAux.findFieldByNameCreate(origendestino).getValue().toString().compareTo("O") == 0) {
				r.findFieldByNameCreate("VALORORIGEN").setValue(
						rAux.findFieldByNameCreate("VALORMONEDACUENTA").getValue());
				r.findFieldByNameCreate("VALORDESTINO").setValue(
						rAux.findFieldByNameCreate("VALORMOVIMIENTO").getValue());
			} else {
				r.findFieldByNameCreate("VALORORIGEN").setValue(
						rAux.findFieldByNameCreate("VALORMOVIMIENTO").getValue());
				r.findFieldByNameCreate("VALORDESTINO").setValue(
						rAux.findFieldByNameCreate("VALORMONEDACUENTA").getValue());
			}
			r.findFieldByNameCreate("CODIGOAUTORIZACION").setValue(
					rAux.findFieldByNameCreate("CODIGOAUTORIZACION").getValue());
			r.findFieldByNameCreate("CPERSONA").setValue(pDetail.findFieldByNameCreate("CPERSONA").getValue());
			r.findFieldByNameCreate("COTIZACIONCOMPRA").setValue(rAux.findFieldByNameCreate("COTIZACIONCOMPRA").getValue());
			r.findFieldByNameCreate("COTIZACIONVENTA").setValue(rAux.findFieldByNameCreate("COTIZACIONVENTA").getValue());
			r.findFieldByNameCreate("TIPODECAMBIO").setValue(rAux.findFieldByNameCreate("TIPODECAMBIO").getValue());
			r.findFieldByNameCreate("MONEDADESTINO").setValue(
					financiero.getRealData().get(1).findFieldByNameCreate("MONEDACUENTA").getValue());
			r.findFieldByNameCreate("CUENTADESTINO").setValue("");
			// Receives the record's own direction code, so it is "O" or whatever other code the
			// record carries.
			r.findFieldByNameCreate("PROCESAFINANCIERO").setValue(rAux.findFieldByNameCreate(origendestino).getValue());
			r.findFieldByNameCreate("SUBSISTEMACUENTADESTINO").setValue("05");
			r.findFieldByNameCreate("TRANSACCION").setValue("");
			r.findFieldByNameCreate("VERSION").setValue("");
			r.findFieldByNameCreate("RUBROORIGEN").setValue("1");
			r.findFieldByNameCreate("RUBRODESTINO").setValue("");

			tableAux.addRecord(r);
			tableAux.setReadonly(true);
		}
		// Removing by name drops the input records, so only the rebuilt ones remain in the detail.
		pDetail.removeTable(exchange);
		pDetail.addTable(tableAux);

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}

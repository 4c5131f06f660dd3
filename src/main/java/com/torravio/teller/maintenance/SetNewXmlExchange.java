/*
 * Replaces the EXCHANGE table with a rebuilt read-only table whose records name the origin and
 * destination currencies and amounts, after converting each movement amount with a quoted rate.
 * executeNormal drops the table untouched when any record's movement and account currencies match.
 * Otherwise it loads the local currency into a static field and the transaction's
 * origin/destination flag. For each record it then calls ajusteDecimales, which rewrites
 * VALORMOVIMIENTO and matching FINANCIERO amounts, before copying fields into the new record.
 * ajusteDecimales reads that static field, so it must run only after executeNormal has set it.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Mantenimiento para hacer el cambio entre dos monedas.
 */
public class SetNewXmlExchange extends MaintenanceCommand {

	private static String exchange = "EXCHANGE";
	private static String monedamovimiento = "MONEDAMOVIMIENTO";
	private static String valormovimiento = "VALORMOVIMIENTO";
	private static String cotizacioncompra = "COTIZACIONCOMPRA";
	private static String cotizacionventa = "COTIZACIONVENTA";
	/**
	 * Static and shared by all instances; filled from the localCurrency parameter in executeNormal
	 * and null until then.
	 */
	private static String officialcurrency = null;

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName(exchange);

		// A single record with equal currencies is enough to remove the whole EXCHANGE table and
		// skip conversion for every record.
		for (Record rAux : table.getRecords()) {
			if (rAux.findFieldByNameCreate(monedamovimiento).getValue().toString().compareTo(
					rAux.findFieldByNameCreate("MONEDACUENTA").getValue().toString()) == 0) {
				pDetail.removeTable(exchange);
				return pDetail;
			}
		}

		FinancialParameters financialParameters = FinancialParameters.getInstance();
		officialcurrency = financialParameters.getValue("localCurrency");

		Table tableAux = new Table(exchange, exchange);
		TransactionidKey transactionidkey = new TransactionidKey(pDetail.getSubsystem(), pDetail.getTransaction(),
				pDetail.getVersion());
		// Its origendestino flag decides, for every record, which side gets the movement currency;
		// "O" puts the movement currency on the origin side.
		Transactionid transactionid = (Transactionid) Helper.getBean(Transactionid.class, transactionidkey);

		for (Record rAux : table.getRecords()) {

			// Conversion runs before the copy, so the VALORMOVIMIENTO copied below already holds
			// the converted amount.
			ajusteDecimales(pDetail, rAux);

			Record r = new Record();

			r.findFieldByNameCreate("FORMAPAGO").setValue("EFE");
			r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(getParameter());
			r.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
			r.findFieldByNameCreate("CUENTAORIGEN").setValue("");
			r.findFieldByNameCreate("COMPANIAMOVIMIENTO").setValue(pDetail.getCompany());

			if (transactionid.getOrigendestino().compareTo("O") == 0) {
				r.findFieldByNameCreate("MONEDAORIGEN").setValue(rAux.findFieldByNameCreate(monedamovimiento).getValue());
				r.findFieldByNameCreate("VALORORIGEN").setValue(
						rAux.findFieldByNameCreate("VALORMONEDACUENTA").getValue());
				r.findFieldByNameCreate("MONEDADESTINO").setValue(rAux.findFieldByNameCreate("MONEDACUENTA").getValue());
				r.findFieldByNameCreate("VALORDESTINO").setValue(rAux.findFieldByNameCreate(valormovimiento).getValue());
			} else {
				r.findFieldByNameCreate("MONEDAORIGEN").setValue(rAux.findFieldByNameCreate("MONEDACUENTA").getValue());
				r.findFieldByNameCreate("VALORORIGEN").setValue(rAux.findFieldByNameCreate(valormovimiento).getValue());
				r.findFieldByNameCreate("MONEDADESTINO").setValue(rAux.findFieldByNameCreate(monedamovimiento).getValue());
				r.findFieldByNameCreate("VALORDESTINO").setValue(
						rAux.findFieldByNameCreate("VALORMONEDACUENTA").getValue());
			}

			r.findFieldByNameCreate("CODIGOAUTORIZACION").setValue(
					rAux.findFieldByNameCreate("CODIGOAUTORIZACION").getValue());
			r.findFieldByNameCreate("CPERSONA").setValue(pDetail.findFieldByNameCreate("CPERSONA").getValue());
			r.findFieldByNameCreate(cotizacioncompra).setValue(rAux.findFieldByNameCreate(cotizacioncompra).getValue());
			r.findFieldByNameCreate(cotizacionventa).setValue(rAux.findFieldByNameCreate(cotizacionventa).getValue());
			r.findFieldByNameCreate("TIPODECAMBIO").setValue(rAux.findFieldByNameCreate("TIPODECAMBIO").getValue());
			r.findFieldByNameCreate("ORIGENDESTINO").setValue(transactionid.getOrigendestino());

			// The destination account prefers _CUENTA, then CCUENTA, and falls back to an empty
			// string when both are null.
			if (pDetail.findFieldByNameCreate("_CUENTA").getValue() == null) {
				if (pDetail.findFieldByNameCreate("CCUENTA").getValue() == null) {
					r.findFieldByNameCreate("CUENTADESTINO").setValue("");
				} else
					r.findFieldByNameCreate("CUENTADESTINO").setValue(pDetail.findFieldByNameCreate("CCUENTA").getValue());
			} else
				r.findFieldByNameCreate("CUENTADESTINO").setValue(pDetail.findFieldByNameCreate("_CUENTA").getValue());

			r.findFieldByNameCreate("PROCESAFINANCIERO").setValue("O");
			r.findFieldByNameCreate("SUBSISTEMACUENTADESTINO").setValue("05");
			r.findFieldByNameCreate("TRANSACCION").setValue("");
			r.findFieldByNameCreate("VERSION").setValue("");
			r.findFieldByNameCreate("RUBROORIGEN").setValue("1");
			r.findFieldByNameCreate("RUBRODESTINO").setValue("");

			tableAux.addRecord(r);
			tableAux.setReadonly(true);
		}
		pDetail.removeTable(exchange);
		pDetail.addTable(tableAux);

		return pDetail;
	}

	/**
	 * Converts VALORMONEDACUENTA with one of two quotes, chosen by the transaction's flag and by
	 * whether the movement currency is the local one. With flag "O", local currency uses the sale
	 * quote and foreign currency uses the purchase quote; any other flag reverses that choice.
	 * Local currency divides by the quote, foreign currency multiplies.
	 */
	public void ajusteDecimales(Detail pDetail, Record rAux) throws Exception {

		BigDecimal valorMovimiento = new BigDecimal(rAux.findFieldByNameCreate(valormovimiento).getValue().toString());
		BigDecimal valorMonedaCuenta = new BigDecimal(rAux.findFieldByNameCreate("VALORMONEDACUENTA").getValue()
				.toString());
		String monedaMovimiento = rAux.findFieldByNameCreate(monedamovimiento).getValue().toString();

		BigDecimal tcambio = null;
		BigDecimal cambio = null;

		TransactionidKey transactionidkey = new TransactionidKey(pDetail.getSubsystem(), pDetail.getTransaction(),
				pDetail.getVersion());
		Transactionid transactionid = (Transactionid) Helper.getBean(Transactionid.class, transactionidkey);

		if (transactionid.getOrigendestino().compareTo("O") == 0) {
			if (monedaMovimiento.compareTo(officialcurrency) == 0) {
				tcambio = new BigDecimal(rAux.findFieldByNameCreate(cotizacionventa).getValue().toString());
				// Division keeps seven decimals rounded half up, e.g. 100 / 3.5 gives 28.5714286;
				// the multiply branches keep the scale BigDecimal produces, e.g. 100 * 3.5 gives
				// 350.0.
				cambio = valorMonedaCuenta.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
			} else {
				tcambio = new BigDecimal(rAux.findFieldByNameCreate(cotizacioncompra).getValue().toString());
				cambio = valorMonedaCuenta.multiply(tcambio);
			}
		} else {
			if (monedaMovimiento.compareTo(officialcurrency) == 0) {
				tcambio = new BigDecimal(rAux.findFieldByNameCreate(cotizacioncompra).getValue().toString());
				cambio = valorMonedaCuenta.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
			} else {
				tcambio = new BigDecimal(rAux.findFieldByNameCreate(cotizacionventa).getValue().toString());
				cambio = valorMonedaCuenta.multiply(tcambio);
			}
		}

		Table financiero = pDetail.findTableByName("FINANCIERO");
		// Every FINANCIERO record whose VALOR numerically equals the unconverted movement amount
		// is replaced, so two records with that amount both change; compareTo ignores scale, so 10
		// and 10.00 match.
		for (Record rFin : financiero.getRecords()) {
			if (new BigDecimal(rFin.findFieldByName("VALOR").getValue().toString()).compareTo(valorMovimiento) == 0)
				rFin.findFieldByName("VALOR").setValue(cambio);
		}
		// The record keeps the converted amount, which executeNormal then copies into the new
		// record.
		rAux.findFieldByNameCreate(valormovimiento).setValue(cambio);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}

/*
 * Builds a read-only EXCHANGE table for a currency-exchange transfer from the first two rows of
 * the FINANCIERO table, taking the first row as the origin account and the second as the
 * destination. The single record carries both currencies, the buy and sell rates and the converted
 * amount. The converted amount is also written back into the destination row's VALOR. Nothing is
 * built when an EXCHANGE table is already on the detail, and reversal returns the detail
 * unchanged.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public  class CreateExchangeTransfer extends MaintenanceCommand {

	/**
	 * Table and field names used on the detail; the two rate names are read from the detail itself
	 * and written onto the new record.
	 */
	private static String exchange="EXCHANGE";
	private static String finantial="FINANCIERO";
	private static String cotizacioncompra="COTIZACIONCOMPRA";
	private static String cotizacionventa="COTIZACIONVENTA";
	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table table=pDetail.findTableByName(exchange);
		// An EXCHANGE table already on the detail is kept as it is, so the amounts are only
		// computed when the table is missing.
		if (table==null)
		{
			Table tableAux=new Table(exchange,exchange);
			Record rAux=new Record();
			// Assumes FINANCIERO exists and holds at least two records: index 0 is the origin and
			// index 1 the destination.
			Object monOrigen=pDetail.findTableByName(finantial).getRealData().get(0).findFieldByName("MONEDACUENTA").getValue();
			Object monDestino=pDetail.findTableByName(finantial).getRealData().get(1).findFieldByName("MONEDACUENTA").getValue();
			Object valOrigen=pDetail.findTableByName(finantial).getRealData().get(0).findFieldByName("VALOR").getValue();
			rAux.findFieldByNameCreate("MONEDAMOVIMIENTO").setValue(monDestino);
			rAux.findFieldByNameCreate("VALORMONEDACUENTA").setValue(valOrigen);
			// The rate defaults to one and is replaced only in the cross-currency branches below.
			BigDecimal tc=Constant.BD_ONE;
			// Compared with Object.equals, so both currency values must be of the same type to
			// match.
			if (monOrigen.equals(monDestino))
			{
				rAux.findFieldByNameCreate(cotizacioncompra).setValue(tc);
				rAux.findFieldByNameCreate(cotizacionventa).setValue(tc);
				rAux.findFieldByNameCreate("VALORMOVIMIENTO").setValue(valOrigen);
			}
			else
			{
				// Both rates are copied from the detail's own fields onto the record, whichever
				// direction applies.
				rAux.findFieldByNameCreate(cotizacioncompra).setValue(pDetail.findFieldByNameCreate(cotizacioncompra).getValue());
				rAux.findFieldByNameCreate(cotizacionventa).setValue(pDetail.findFieldByNameCreate(cotizacionventa).getValue());
				
				// Origin in the local currency: the amount is multiplied by the sell rate, e.g.
				// 100 at 0.25 gives 25.00, with the scale taken from the operands.
				if (monOrigen.toString().compareTo(FinancialParameters.getInstance().getValue("localCurrency"))==0)
				{
					tc=(BigDecimal)BeanManager.convertObject(pDetail.findFieldByNameCreate(cotizacionventa).getValue(),BigDecimal.class);
					BigDecimal new_valor=((BigDecimal)BeanManager.convertObject(valOrigen,BigDecimal.class)).multiply(tc); 
					rAux.findFieldByNameCreate("VALORMOVIMIENTO").setValue(new_valor);
					// The destination row's VALOR is overwritten with the converted amount, so
					// FINANCIERO and EXCHANGE carry the same figure.
					pDetail.findTableByName(finantial).getRealData().get(1).findFieldByName("VALOR").setValue(new_valor);
				}
				else
				{
					// Foreign origin: the amount is divided by the buy rate and rounded half up to
					// two decimals, e.g. 100 / 3 gives 33.33; a zero rate makes divide throw.
					tc=(BigDecimal)BeanManager.convertObject(pDetail.findFieldByNameCreate(cotizacioncompra).getValue(),BigDecimal.class);
					BigDecimal new_valor=((BigDecimal)BeanManager.convertObject(valOrigen,BigDecimal.class)).divide(tc,2,BigDecimal.ROUND_HALF_UP);
					rAux.findFieldByNameCreate("VALORMOVIMIENTO").setValue(new_valor);
					pDetail.findTableByName(finantial).getRealData().get(1).findFieldByName("VALOR").setValue(new_valor);
				}
			}
			// MONEDACUENTA holds the origin currency, while MONEDA repeats the destination set in
			// MONEDAMOVIMIENTO.
			rAux.findFieldByNameCreate("MONEDACUENTA").setValue(monOrigen);
			rAux.findFieldByNameCreate("MONEDA").setValue(monDestino);
			tableAux.addRecord(rAux);
			// Marked read-only before it is attached to the detail.
			tableAux.setReadonly(true);
			pDetail.addTable(tableAux);
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}

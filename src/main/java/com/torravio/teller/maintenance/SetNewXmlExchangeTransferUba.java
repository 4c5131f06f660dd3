/*
 * Builds a read-only EXCHANGE table for a transfer whose FINANCIERO table holds the origin account
 * in record 0 and the destination account in record 1. executeNormal reads both currencies and the
 * origin VALOR, and it always calls consultExchange, which puts COTIZACIONCOMPRA and
 * COTIZACIONVENTA on the Detail when neither is there yet. It then converts the amount with one of
 * those rates and writes the result both into the exchange record and into VALOR of one FINANCIERO
 * record. The rates are copied from the Detail fields into the record as they stand.
 * executeReverse adds nothing.
 */
package com.torravio.teller.maintenance;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.teller.query.lov.ValueToExchange;

import java.math.BigDecimal;

/**
 * Agrega la tabla EXCHANGE de una transferencia solo cuando las monedas de la cuenta origen y
 * la cuenta destino son distintas.
 */
public class SetNewXmlExchangeTransferUba extends MaintenanceCommand {

    /**
     * Name of the table this command builds and adds to the Detail.
     */
    private static String exchange = "EXCHANGE";

    private static String valor = "VALOR";

    private static String valororigen = "VALORORIGEN";

    private static String valordestino = "VALORDESTINO";

    private static String cotizacioncompra = "COTIZACIONCOMPRA";

    private static String cotizacionventa = "COTIZACIONVENTA";

    private static String tcambiomoneda = "TCAMBIOMONEDA";

    private static final long serialVersionUID = 1L;

    /**
     * Metodo que se realiza lo normal del setnewxml
     * @param pDetail - Detail con la tabla FINANCIERO de cuenta origen y cuenta destino
     * @return Detail - Contiene la tabla EXCHANGE con los datos del intercambio
     * @throws Exception - Si algo sale mal
     * 
     */
    public Detail executeNormal(Detail pDetail) throws Exception {

        FinancialParameters financialParameters = FinancialParameters.getInstance();

        // Compared with the origin currency to choose between the selling and the buying rate.
        String officialcurrency = financialParameters.getValue("localCurrency");
        /* se obtienen la informacion de cuantas origen y cuenta destino */
        Table financiero = pDetail.findTableByName("FINANCIERO");
        // FINANCIERO must hold at least two records with MONEDACUENTA set; index 0 is read as the
        // origin and index 1 as the destination.
        String monedaCtaOrigen = financiero.getRealData().get(0).findFieldByName("MONEDACUENTA").getValue().toString();
        String monedaCtaDestino = financiero.getRealData().get(1).findFieldByName("MONEDACUENTA").getValue().toString();
        // A non-numeric VALOR throws NumberFormatException here, before the currency check runs.
        BigDecimal valorCtaOrigen = new BigDecimal(financiero.getRealData().get(0).findFieldByName(valor).getValue().toString());

        // Plain string comparison of the two codes; equal codes leave FINANCIERO untouched and add
        // no EXCHANGE table.
        if (monedaCtaOrigen.compareTo(monedaCtaDestino) == 0) {
            return pDetail;
        }

        Table tableAux = new Table(exchange, exchange);
        Record r = new Record();
        /*
         * Formas de pago a la hora de imprimir el comprobante de entrada y el de SAlida , se
         * pone forma de pago efectivo
         */
        r.findFieldByNameCreate("FORMAPAGO").setValue("EFE");
        // Si esta null
        if (this.getParameter() != null) {
            // A configured command parameter replaces the Detail subsystem as the transaction
            // subsystem of the record.
            r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(this.getParameter().toString());
        } else {
            r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(pDetail.getSubsystem());
        }
        r.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
        // Placeholder only; reassigned further down with the CUENTA of FINANCIERO record 0.
        r.findFieldByNameCreate("CUENTAORIGEN").setValue("");
        r.findFieldByNameCreate("COMPANIAMOVIMIENTO").setValue(pDetail.getCompany());
        r.findFieldByNameCreate("MONEDAORIGEN").setValue(monedaCtaOrigen);
        r.findFieldByNameCreate("MONEDADESTINO").setValue(monedaCtaDestino);

        /* Seteo de datos del Exchange */
        BigDecimal tcambio = null, cambio = null;
        // TIPO_IMPORTE must be present on the Detail. The value D means the entered VALOR is the
        // destination amount, and any other value means it is the origin amount.
        r.findFieldByNameCreate("ORIGENDESTINO").setValue(pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString());

        /* Consulta al XML de cotizacion , para saber la cotizacion a la que se va a operar */
        this.consultExchange(pDetail, monedaCtaOrigen, monedaCtaDestino, valorCtaOrigen);
        /* se verifica tambien el valor Origen y */
        if (officialcurrency.compareTo(monedaCtaOrigen) == 0) {
            // Origin in local currency, so the selling rate is used; it must be set by the request
            // or by the query.
            tcambio = new BigDecimal(pDetail.findFieldByNameCreate(this.cotizacionventa).getValue().toString());
            if (pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString().compareTo("D") == 0) {
                r.findFieldByNameCreate(valordestino).setValue(valorCtaOrigen);
                // Destination amount given: origin = amount times rate, e.g. 100 at 4 gives 400,
                // which replaces VALOR of the origin record.
                cambio = valorCtaOrigen.multiply(tcambio);
                r.findFieldByNameCreate(valororigen).setValue(cambio);
                financiero.getRealData().get(0).findFieldByName(valor).setValue(cambio);
            } else {
                r.findFieldByNameCreate(valororigen).setValue(valorCtaOrigen);
                // Origin amount given: destination = amount / rate at scale 7 rounded half up,
                // e.g. 100 / 4 = 25.0000000, written to the destination record; a zero rate throws
                // ArithmeticException.
                cambio = valorCtaOrigen.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
                r.findFieldByNameCreate(valordestino).setValue(cambio);
                financiero.getRealData().get(1).findFieldByName(valor).setValue(cambio);
            }

        } else {

            // Origin in foreign currency: the buying rate applies, with the multiply and divide
            // directions swapped.
            tcambio = new BigDecimal(pDetail.findFieldByNameCreate(this.cotizacioncompra).getValue().toString());
            if (pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString().compareTo("D") == 0) {

                r.findFieldByNameCreate(valordestino).setValue(valorCtaOrigen);
                // Destination amount given: origin = 100 / 4 = 25.0000000 at scale 7, stored in
                // VALOR of the origin record.
                cambio = valorCtaOrigen.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
                r.findFieldByNameCreate(valororigen).setValue(cambio);
                financiero.getRealData().get(0).findFieldByName(valor).setValue(cambio);
            } else {
                r.findFieldByNameCreate(valororigen).setValue(valorCtaOrigen);
                // Origin amount given: destination = 100 * 4 = 400 with no rounding step, stored
                // in VALOR of the destination record.
                cambio = valorCtaOrigen.multiply(tcambio);
                r.findFieldByNameCreate(valordestino).setValue(cambio);
                financiero.getRealData().get(1).findFieldByName(valor).setValue(cambio);
            }
        }
        r.findFieldByNameCreate("AUTORIZACION").setValue("");
        // Rates are copied exactly as they stand on the Detail, with no default value.
        r.findFieldByNameCreate(cotizacioncompra).setValue(pDetail.findFieldByNameCreate(this.cotizacioncompra).getValue());
        r.findFieldByNameCreate(cotizacionventa).setValue(pDetail.findFieldByNameCreate(this.cotizacionventa).getValue());
        r.findFieldByNameCreate("TIPODECAMBIO").setValue("");
        r.findFieldByNameCreate("CUENTAORIGEN").setValue(financiero.getRealData().get(0).findFieldByName("CUENTA").getValue().toString());
        r.findFieldByNameCreate("CUENTADESTINO").setValue(financiero.getRealData().get(1).findFieldByName("CUENTA").getValue().toString());
        r.findFieldByNameCreate("PROCESAFINANCIERO").setValue("O");
        r.findFieldByNameCreate("SUBSISTEMACUENTADESTINO").setValue("05");
        r.findFieldByNameCreate("TRANSACCION").setValue("");
        r.findFieldByNameCreate("VERSION").setValue("");
        r.findFieldByNameCreate("RUBROORIGEN").setValue("1");
        r.findFieldByNameCreate("RUBRODESTINO").setValue("");
        tableAux.addRecord(r);
        tableAux.setReadonly(true);
        /* Se agrega la nueva tabla de exchange al Detail */
        pDetail.addTable(tableAux);
        // The same Detail is returned, now also holding the EXCHANGE table and one rewritten
        // FINANCIERO VALOR.
        return pDetail;
    }

    /**
     * Consulta para exchange en el caso de no venir en el xml
     * @param pDetail Detail
     * @param monedaCtaOrigen String moneda origen
     * @param monedaCtaDestino String moneda destino
     * @param valorCtaOrigen BigDecimal valor
     * @throws Exception cualquier novedad
     * @return Detail con la nueva informacion
     */
    public Detail consultExchange(Detail pDetail, String monedaCtaOrigen, String monedaCtaDestino, BigDecimal valorCtaOrigen) throws Exception {
        // The query runs only when neither rate is on the Detail, so rates supplied in the request
        // take priority.
        if (pDetail.findFieldByNameCreate(this.cotizacionventa).getValue() == null &&
                pDetail.findFieldByNameCreate(this.cotizacioncompra).getValue() == null) {

            // Query table named TCAMBIOMONEDA with second argument lov; its criteria carry the
            // pair, amount and customer.
            Table tableExchangeRate = new Table(tcambiomoneda, "lov");

            tableExchangeRate.addCriterion(new Criterion("CSUBSISTEMA", pDetail.getSubsystem()));
            tableExchangeRate.addCriterion(new Criterion("CTRANSACCION", pDetail.getTransaction()));
            tableExchangeRate.addCriterion(new Criterion("VERSIONTRANSACCION", pDetail.getVersion()));
            tableExchangeRate.addCriterion(new Criterion("CMONEDAORIGEN", monedaCtaOrigen));
            tableExchangeRate.addCriterion(new Criterion("CMONEDADESTINO", monedaCtaDestino));
            tableExchangeRate.addCriterion(new Criterion("MONTO", valorCtaOrigen.toString()));
            tableExchangeRate.addCriterion(new Criterion("CTIPOCAMBIO", "O"));
            // CPERSONA must be set on the Detail, since its value is converted with toString.
            tableExchangeRate.addCriterion(new Criterion("CPERSONA", pDetail.findFieldByNameCreate("CPERSONA").getValue().toString()));
            tableExchangeRate.addCriterion(new Criterion("VALORMONEDA", ""));
            tableExchangeRate.addCriterion(new Criterion("ORIGENDESTINO", "D"));
            Record rec = new Record();
            rec.addField(new Field("CMONEDAORIGEN"));
            rec.addField(new Field("CMONEDADESTINO"));
            rec.addField(new Field(this.cotizacioncompra));
            rec.addField(new Field(this.cotizacionventa));
            rec.addField(new Field("VALORMONEDA"));

            pDetail.addTable(tableExchangeRate);
            ValueToExchange valueToExchange = new ValueToExchange();
            // Runs the query against this Detail; the result is read back from the TCAMBIOMONEDA
            // table.
            valueToExchange.execute(pDetail);
            Table table = pDetail.findTableByName(tcambiomoneda);

            Record record = table.findRecordByNumber(0);

            // No rate row found: the query table is removed and both rate fields stay null.
            if (record == null) {
                pDetail.removeTable(tcambiomoneda);
                return pDetail;
            }
            // Both rates are copied to the Detail fields that executeNormal reads next.
            pDetail.findFieldByNameCreate(this.cotizacioncompra).setValue(record.findFieldByNameCreate(this.cotizacioncompra).getValue());
            pDetail.findFieldByNameCreate(this.cotizacionventa).setValue(record.findFieldByNameCreate(this.cotizacionventa).getValue());
            pDetail.removeTable("lov");
        }
        return pDetail;
    }

    /**
     * Reversal returns the Detail unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}

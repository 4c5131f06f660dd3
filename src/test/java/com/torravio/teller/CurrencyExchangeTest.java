/*
 * Runs the teller's currency exchange commands end to end through run, against rows seeded once
 * for company 9: transaction sides, three EUR quote types, an employee, a person and a negotiated
 * amount. Each request is a detail element built by runExchangeTransaction. Its transaction code
 * picks the ORIGENDESTINO row: 9001 is origin, 9002 is destination, 9003 has no side and 9099 is
 * unregistered. The answer is read back from EXCHANGE, FINANCIERO or TCAMBIOMONEDA. Every expected
 * amount can be traced from the seeded or sent quotes. Most checks use assertDec, which ignores
 * scale.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/**
 * The currency exchange tables, run through the start. Company 9, subsystem 09 and
 * persons 9xxx are this group's own; the official currency is USD.
 */
public class CurrencyExchangeTest extends TellerTestSupport {

    /**
     * Open-ended FHASTA shared by every seeded row, kept as an SQL timestamp literal so it can be
     * concatenated straight into the INSERT text.
     */
    private static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Runs once before the tests of the class. Transactions 9001, 9002 and 9003 get ORIGENDESTINO
     * O, D and NULL. The EUR quotes are type N (1.08 buy, 1.12 sell), E (1.09, 1.11) and O (1.05,
     * 1.15). Person 9501 has company 9 as employer, 9502 carries CTIPOBANCA 8 and CTIPOSEGMENTO 6,
     * and 9503 holds authorization A9 for 250.00.
     */
    @BeforeClass
    public static void seed() {
        sql("INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES ('09','9001','01','O')",
            "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES ('09','9002','01','D')",
            "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES ('09','9003','01',NULL)",
            quote("N", "1.08", "1.12"), quote("E", "1.09", "1.11"), quote("O", "1.05", "1.15"),
            "INSERT INTO TNATURALTRABAJO (CPERSONA, FHASTA, CPERSONA_EMPLEADORA) VALUES (9501, " + EXPIRY + ", 9)",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOBANCA, CTIPOSEGMENTO) VALUES (9502, " + EXPIRY + ", '8', '6')",
            "INSERT INTO TCAMBIOSNEGOCIADOS (CODIGOAUTORIZACION, CPERSONA, VALORTRANSACCION) VALUES ('A9', 9503, 250.00)");
    }

    /**
     * Builds one EUR quote row for company 9 of the given type, covering amounts from 0 to 999999.
     * Buy and sell are inserted unquoted, so they must be numeric literals such as 1.08.
     */
    private static String quote(String type, String buy, String sell) {
        return "INSERT INTO TCOTIZACIONESMONEDA (CMONEDA, CTIPOCAMBIO, CPERSONA_COMPANIA, FHASTA, MONTOMINIMO, MONTOMAXIMO, "
                + "COTIZACIONCOMPRA, COTIZACIONVENTA) VALUES ('EUR','" + type + "',9," + EXPIRY + ",0,999999," + buy + "," + sell + ")";
    }

    /**
     * Wraps body in a detail element for company 9, user CAJERO9, subsystem 09 and version 01.
     * Only the transaction code changes between requests, and it selects the
     * TSUBSISTEMATRANSACCIONESID row seeded above.
     */
    private static Detail runExchangeTransaction(String command, String transaction, String body) throws Exception {
        return run(command, "<detail company=\"9\" user=\"CAJERO9\" subsystem=\"09\" transaction=\"" + transaction
                + "\" version=\"01\" language=\"ES\" messageid=\"M9\" reverse=\"0\">" + body + "</detail>", "04");
    }

    /**
     * Renders one named field by plain concatenation, so the value is neither escaped nor quoted
     * and a null becomes the text null.
     */
    private static String f(String name, Object value) {
        return "<field name=\"" + name + "\">" + value + "</field>";
    }

    /**
     * Same as f but renders a criterion, which ValueToExchange reads from its lookup table.
     */
    private static String c(String name, Object value) {
        return "<criterion name=\"" + name + "\">" + value + "</criterion>";
    }

    /**
     * Builds the two-record FINANCIERO table: record 0 on account 0901 and record 1 on account
     * 0902, each with its own currency and value. The transfer tests read record 0 as the origin
     * side and record 1 as the destination.
     */
    private static String financiero(String currency0, String value0, String currency1, String value1) {
        return "<table name=\"FINANCIERO\"><record>" + f("MONEDACUENTA", currency0) + f("VALOR", value0) + f("CUENTA", "0901")
                + "</record><record>" + f("MONEDACUENTA", currency1) + f("VALOR", value1) + f("CUENTA", "0902") + "</record></table>";
    }

    /**
     * Parses the field's text as a BigDecimal and keeps its scale, so assertEquals on the result
     * also checks the decimals: 123.2000000 is not equal to 123.2.
     */
    private static BigDecimal dec(Detail d, String table, int record, String field) {
        return new BigDecimal(value(d, table, record, field).toString());
    }

    /**
     * Uses compareTo, so scale is ignored and "100" matches "100.00". Both sides are parsed from
     * text, so a missing or non-numeric value fails with an exception rather than an assertion.
     */
    private static void assertDec(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
    }

    @Test
    public void setNewXmlExchangeRemovesOrRebuildsByOriginOrDestination() throws Exception {
        // USD against USD needs no exchange, so the command answers code 0 and drops the EXCHANGE
        // table altogether.
        String same = "<table name=\"EXCHANGE\"><record>" + f("MONEDAMOVIMIENTO", "USD") + f("MONEDACUENTA", "USD") + "</record></table>";
        Detail d = runExchangeTransaction("maintenance/SetNewXmlExchange", "9001", same + financiero("USD", "10", "USD", "10"));
        assertEquals("0", code(d));
        assertNull(d.findTableByName("EXCHANGE"));

        // Origin: a foreign movement currency takes the buy quote; FINANCIERO's value equal to
        // VALORMOVIMIENTO is adjusted.
        String exchange = "<table name=\"EXCHANGE\"><record>" + f("MONEDAMOVIMIENTO", "EUR") + f("MONEDACUENTA", "USD")
                + f("VALORMOVIMIENTO", "100") + f("VALORMONEDACUENTA", "92.59") + f("COTIZACIONCOMPRA", "1.08")
                + f("COTIZACIONVENTA", "1.12") + f("TIPODECAMBIO", "N") + f("CODIGOAUTORIZACION", "X9") + "</record></table>";
        // FINANCIERO record 0 holds 100, equal to VALORMOVIMIENTO, so it is replaced by
        // VALORMONEDACUENTA times the buy quote: 92.59 × 1.08 = 99.9972. Record 1 holds 7 and
        // keeps it. CCUENTA 0901 ends up as CUENTADESTINO.
        d = runExchangeTransaction("maintenance/SetNewXmlExchange", "9001", f("CPERSONA", "9100") + f("CCUENTA", "0901") + exchange
                + financiero("USD", "100", "USD", "7"));
        assertDec("99.9972", value(d, "FINANCIERO", 0, "VALOR"));
        assertDec("7", value(d, "FINANCIERO", 1, "VALOR"));
        assertEquals("EUR", value(d, "EXCHANGE", 0, "MONEDAORIGEN"));
        assertDec("92.59", value(d, "EXCHANGE", 0, "VALORORIGEN"));
        assertEquals("USD", value(d, "EXCHANGE", 0, "MONEDADESTINO"));
        assertDec("99.9972", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertEquals("O", value(d, "EXCHANGE", 0, "ORIGENDESTINO"));
        assertEquals("0901", value(d, "EXCHANGE", 0, "CUENTADESTINO"));
        assertEquals("04", value(d, "EXCHANGE", 0, "SUBSISTEMATRANSACCION"));
        assertEquals("X9", value(d, "EXCHANGE", 0, "CODIGOAUTORIZACION"));

        // Destination: the official movement currency takes the buy quote as divisor; _CUENTA wins.
        exchange = exchange.replace(">EUR<", ">TMP<").replace(">USD<", ">EUR<").replace(">TMP<", ">USD<")
                .replace(">100<", ">46.30<").replace(">92.59<", ">50<");
        // The three replacements through TMP swap EUR and USD without one overwriting the other,
        // and the amounts become 46.30 moved against 50 in the account. Tracing it: 50 / 1.08 =
        // 46.2962963 to seven places. That value replaces record 0's 46.30 and becomes
        // VALORORIGEN, while 50 stays as VALORDESTINO.
        d = runExchangeTransaction("maintenance/SetNewXmlExchange", "9002", f("CPERSONA", "9100") + f("_CUENTA", "0902") + exchange
                + financiero("EUR", "46.30", "EUR", "1"));
        assertDec("46.2962963", value(d, "FINANCIERO", 0, "VALOR"));
        assertEquals("EUR", value(d, "EXCHANGE", 0, "MONEDAORIGEN"));
        assertDec("46.2962963", value(d, "EXCHANGE", 0, "VALORORIGEN"));
        assertEquals("USD", value(d, "EXCHANGE", 0, "MONEDADESTINO"));
        assertDec("50", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertEquals("0902", value(d, "EXCHANGE", 0, "CUENTADESTINO"));
    }

    @Test
    public void setNewXmlExchangeCVRebuildsEachRecordByItsOriginOrDestination() throws Exception {
        // Record 0 is marked D and carries its own buy quote. Record 1 is marked O and carries
        // only amounts.
        String exchange = "<table name=\"EXCHANGE\"><record>" + f("ORIGENDESTINO", "D") + f("MONEDAMOVIMIENTO", "EUR")
                + f("MONEDA", "EUR") + f("VALORMONEDACUENTA", "100") + f("VALORMOVIMIENTO", "108")
                + f("COTIZACIONCOMPRA", "1.08") + "</record><record>" + f("ORIGENDESTINO", "O")
                + f("VALORMONEDACUENTA", "50") + f("VALORMOVIMIENTO", "56") + "</record></table>";
        Detail d = runExchangeTransaction("maintenance/SetNewXmlExchangeCV", "9001", f("CPERSONA", "9100") + exchange
                + financiero("EUR", "1", "USD", "1"));
        assertEquals("0", code(d));
        Table t = d.findTableByName("EXCHANGE");
        assertEquals(2, t.size());
        // Each record is rebuilt by its own marker. The D record takes VALORMOVIMIENTO 108 as
        // origin and VALORMONEDACUENTA 100 as destination. The O record is the other way round, 50
        // to 56. Each marker is copied into PROCESAFINANCIERO.
        assertEquals("EUR", value(d, "EXCHANGE", 0, "MONEDAORIGEN"));
        assertEquals("USD", value(d, "EXCHANGE", 0, "MONEDADESTINO"));
        assertDec("108", value(d, "EXCHANGE", 0, "VALORORIGEN"));
        assertDec("100", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertEquals("D", value(d, "EXCHANGE", 0, "PROCESAFINANCIERO"));
        assertDec("1.08", value(d, "EXCHANGE", 0, "COTIZACIONCOMPRA"));
        assertDec("50", value(d, "EXCHANGE", 1, "VALORORIGEN"));
        assertDec("56", value(d, "EXCHANGE", 1, "VALORDESTINO"));
        assertEquals("O", value(d, "EXCHANGE", 1, "PROCESAFINANCIERO"));
    }

    @Test
    public void transfersBuildExchangeWithTheQuotesOfValueToExchange() throws Exception {
        // Official origin, amount of origin: divided by the sell quote (type O) into the destination.
        Detail d = runExchangeTransaction("maintenance/SetNewXmlExchangeTransfer", "9001", f("CPERSONA", "9100") + f("TIPO_IMPORTE", "O")
                + financiero("USD", "112", "EUR", "0"));
        assertEquals("0", code(d));
        // 112 / 1.15, the sell quote of type O, is 97.3913043. It replaces the 0 in FINANCIERO
        // record 1, and the EXCHANGE quotes show 1 for buy and 1.15 for sell.
        assertDec("97.3913043", value(d, "FINANCIERO", 1, "VALOR"));
        assertDec("112", value(d, "EXCHANGE", 0, "VALORORIGEN"));
        assertDec("97.3913043", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertDec("1", value(d, "EXCHANGE", 0, "COTIZACIONCOMPRA"));
        assertDec("1.15", value(d, "EXCHANGE", 0, "COTIZACIONVENTA"));
        assertEquals("0901", value(d, "EXCHANGE", 0, "CUENTAORIGEN"));
        assertEquals("0902", value(d, "EXCHANGE", 0, "CUENTADESTINO"));

        // Foreign origin, amount of destination: the origin is that amount over the buy quote.
        d = runExchangeTransaction("maintenance/SetNewXmlExchangeTransfer", "9001", f("CPERSONA", "9100") + f("TIPO_IMPORTE", "D")
                + financiero("EUR", "100", "USD", "0"));
        // TIPO_IMPORTE D fixes the destination at 100 USD. The origin is 100 / 1.05, type O's buy
        // quote, which is 95.2380952, written back into FINANCIERO record 0.
        assertDec("95.2380952", value(d, "FINANCIERO", 0, "VALOR"));
        assertDec("100", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertDec("95.2380952", value(d, "EXCHANGE", 0, "VALORORIGEN"));
        assertEquals("D", value(d, "EXCHANGE", 0, "ORIGENDESTINO"));

        // The Uba variant computes the same 97.3913043. With USD on both records it answers code 0
        // without an EXCHANGE table and leaves record 1 at 0.
        d = runExchangeTransaction("maintenance/SetNewXmlExchangeTransferUba", "9001", f("CPERSONA", "9100") + f("TIPO_IMPORTE", "O")
                + financiero("USD", "112", "EUR", "0"));
        assertDec("97.3913043", value(d, "EXCHANGE", 0, "VALORDESTINO"));
        assertDec("1.15", value(d, "EXCHANGE", 0, "COTIZACIONVENTA"));
        d = runExchangeTransaction("maintenance/SetNewXmlExchangeTransferUba", "9001", f("CPERSONA", "9100") + f("TIPO_IMPORTE", "O")
                + financiero("USD", "112", "USD", "0"));
        assertEquals("0", code(d));
        assertNull(d.findTableByName("EXCHANGE"));
        assertDec("0", value(d, "FINANCIERO", 1, "VALOR"));
    }

    @Test
    public void createExchangeTransferBuildsExchangeFromTheTwoRecords() throws Exception {
        // Quotes sent in the request, 0.95 buy and 0.9 sell, drive every case below.
        String quotes = f("COTIZACIONCOMPRA", "0.95") + f("COTIZACIONVENTA", "0.9");
        Detail d = runExchangeTransaction("maintenance/CreateExchangeTransfer", "9001", quotes + financiero("USD", "100", "USD", "0"));
        // With the same currency on both records the sell quote reads 1 and the 100 moves
        // unchanged.
        assertDec("1", value(d, "EXCHANGE", 0, "COTIZACIONVENTA"));
        assertDec("100", value(d, "EXCHANGE", 0, "VALORMOVIMIENTO"));

        d = runExchangeTransaction("maintenance/CreateExchangeTransfer", "9001", quotes + financiero("USD", "100", "EUR", "0"));
        // USD origin to EUR gives 100 × 0.9 = 90, written both to FINANCIERO record 1 and to
        // VALORMOVIMIENTO. EUR becomes the movement currency and USD the account currency.
        assertDec("90", value(d, "FINANCIERO", 1, "VALOR"));
        assertDec("90", value(d, "EXCHANGE", 0, "VALORMOVIMIENTO"));
        assertEquals("EUR", value(d, "EXCHANGE", 0, "MONEDAMOVIMIENTO"));
        assertEquals("USD", value(d, "EXCHANGE", 0, "MONEDACUENTA"));

        // A foreign origin divides by the buy quote; the destination record takes the value.
        d = runExchangeTransaction("maintenance/CreateExchangeTransfer", "9001", quotes + f("TIPO_IMPORTE", "O") + financiero("EUR", "100", "USD", "0"));
        assertDec("100", value(d, "FINANCIERO", 0, "VALOR"));
        // 100 / 0.95 = 105.263…, kept to two places as 105.26. Record 0 keeps its 100.
        assertDec("105.26", value(d, "FINANCIERO", 1, "VALOR"));
        assertDec("105.26", value(d, "EXCHANGE", 0, "VALORMOVIMIENTO"));

        // the transfer that follows puts its EXCHANGE table in the place of this one
        d = run("maintenance/SetNewXmlExchangeTransfer", d.toXml(), "04");
        // The whole answer, including the EXCHANGE table just built, is sent back as the next
        // request. The rebuilt table marks PROCESAFINANCIERO O and keeps 105.26 as the destination
        // value.
        assertEquals("O", value(d, "EXCHANGE", 0, "PROCESAFINANCIERO"));
        assertDec("105.26", value(d, "EXCHANGE", 0, "VALORDESTINO"));
    }

    @Test
    public void buildExchangeTableTakesStoredQuotesAndTheEmployeeRate() throws Exception {
        // EUR moved against a USD account, with the quote type decided by the person.
        String movement = f("MONEDACUENTA", "USD") + f("MONEDAMOVIMIENTO", "EUR") + f("VALORMOVIMIENTO", "100");
        // Person 9100 gets type N, so the account value is 100 / 1.12 = 89.2857143.
        Detail d = runExchangeTransaction("query/BuildExchangeTable", "9001", movement + f("CPERSONA", "9100"));
        assertEquals("0", code(d));
        assertEquals("O", value(d, "EXCHANGE", 0, "ORIGENDESTINO"));
        assertEquals("N", value(d, "EXCHANGE", 0, "TIPODECAMBIO"));
        assertDec("1.12", value(d, "EXCHANGE", 0, "COTIZACIONVENTA"));
        assertDec("89.2857143", value(d, "EXCHANGE", 0, "VALORMONEDACUENTA"));

        // Person 9501, employed by company 9, gets type E, so the account value is 100 / 1.11 =
        // 90.0900901.
        d = runExchangeTransaction("query/BuildExchangeTable", "9001", movement + f("CPERSONA", "9501"));
        assertEquals("E", value(d, "EXCHANGE", 0, "TIPODECAMBIO"));
        assertDec("1.11", value(d, "EXCHANGE", 0, "COTIZACIONVENTA"));
        assertDec("90.0900901", value(d, "EXCHANGE", 0, "VALORMONEDACUENTA"));

        // Quotes sent in the request are used as they are; destination multiplies by the sell quote.
        d = runExchangeTransaction("query/BuildExchangeTable", "9002", movement + f("COTIZACIONCOMPRA", "1.2") + f("COTIZACIONVENTA", "1.25"));
        assertEquals("D", value(d, "EXCHANGE", 0, "ORIGENDESTINO"));
        // The expected figure is 100 × 1.25 / 1.2 = 104.1666667.
        assertDec("104.1666667", value(d, "EXCHANGE", 0, "VALORMONEDACUENTA"));

        // 9003, seeded with a NULL side, answers FIN053. 9099, not seeded, answers FIN002. GBP,
        // which has no quote row, answers CAJ000.
        assertEquals("FIN053", code(runExchangeTransaction("query/BuildExchangeTable", "9003", movement)));
        assertEquals("FIN002", code(runExchangeTransaction("query/BuildExchangeTable", "9099", movement)));
        assertEquals("CAJ000", code(runExchangeTransaction("query/BuildExchangeTable", "9001",
                movement.replace(">EUR<", ">GBP<") + f("CPERSONA", "9100"))));
    }

    /**
     * Builds the TCAMBIOMONEDA lookup with alias lov. It carries subsystem 09, the transaction,
     * version 01, the currency pair (a null currency leaves that criterion out), MONTO,
     * VALORMONEDA and CPERSONA. It also sends an empty ORIGENDESTINO for the command to fill. The
     * text in more is appended raw inside the table, so it can carry extra criteria or a record.
     */
    private static Detail valueToExchange(String transaction, String from, String to, String monto, String valormoneda,
            String person, String more) throws Exception {
        return runExchangeTransaction("query/lov/ValueToExchange", transaction, "<table name=\"TCAMBIOMONEDA\" alias=\"lov\">"
                + c("CSUBSISTEMA", "09") + c("CTRANSACCION", transaction) + c("VERSIONTRANSACCION", "01")
                + (from == null ? "" : c("CMONEDAORIGEN", from)) + (to == null ? "" : c("CMONEDADESTINO", to))
                + c("MONTO", monto) + c("VALORMONEDA", valormoneda) + c("CPERSONA", person) + c("ORIGENDESTINO", "")
                + more + "</table>");
    }

    @Test
    public void valueToExchangeConvertsBothWaysAndRefusesBadRequests() throws Exception {
        Detail d = valueToExchange("9001", "USD", "EUR", "112", "", "9100", "");
        assertEquals("0", code(d));
        Table t = d.findTableByName("TCAMBIOMONEDA");
        assertEquals(1, t.size());
        // With only MONTO given, VALORMONEDA = 112 / 1.12 = 100, and the ORIGENDESTINO criterion
        // itself is set to O.
        assertDec("100", value(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));
        assertDec("1.12", value(d, "TCAMBIOMONEDA", 0, "COTIZACIONVENTA"));
        assertEquals("O", t.findCriterionByName("ORIGENDESTINO").getValue());

        // With only VALORMONEDA given, MONTO = 100 × 1.12 = 112, and the side becomes D.
        d = valueToExchange("9001", "USD", "EUR", "", "100", "9100", "");
        assertDec("112", value(d, "TCAMBIOMONEDA", 0, "MONTO"));
        assertEquals("D", d.findTableByName("TCAMBIOMONEDA").findCriterionByName("ORIGENDESTINO").getValue());

        d = valueToExchange("9001", "USD", "USD", "112", "", "9100", "");
        // For the same currency both quotes come back as the exact text 1.0000000, with seven
        // decimals, and the 112 passes through unchanged.
        assertEquals("1.0000000", value(d, "TCAMBIOMONEDA", 0, "COTIZACIONCOMPRA"));
        assertEquals("1.0000000", value(d, "TCAMBIOMONEDA", 0, "COTIZACIONVENTA"));
        assertDec("112", value(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));

        // An employee of the company takes type E; EUR is bought at its buy quote.
        d = valueToExchange("9001", "EUR", "USD", "100", "", "9502", c("CTIPOCAMBIO", "N"));
        // The CTIPOCAMBIO N that was sent is overwritten with E, and 100 × 1.09 = 109. Leaving the
        // criterion out gives the same 109.
        assertEquals("E", d.findTableByName("TCAMBIOMONEDA").findCriterionByName("CTIPOCAMBIO").getValue());
        assertDec("109", value(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));
        d = valueToExchange("9001", "EUR", "USD", "100", "", "9502", "");
        assertEquals("0", code(d));
        assertDec("109", value(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));

        // An authorization code of the person puts its negotiated value in MONTO.
        d = valueToExchange("9001", "USD", "EUR", "112", "", "9503", c("CODIGOAUTORIZACION", "A9"));
        // MONTO becomes the stored 250.00, yet VALORMONEDA is still 112 / 1.12 = 100, computed
        // from the amount that was sent.
        assertDec("250", d.findTableByName("TCAMBIOMONEDA").findCriterionByName("MONTO").getValue());
        assertDec("100", value(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));

        // Quotes in the record: VALORMONEDA from MONTO by the transaction's side.
        d = valueToExchange("9002", "USD", "EUR", "112", "", "9100", "<record number=\"0\">" + f("COTIZACIONCOMPRA", "1")
                + f("COTIZACIONVENTA", "1.10") + "</record>");
        // Transaction 9002 is a destination, so 112 × 1.10 = 123.2, compared here with its
        // seven-decimal scale. The table still holds only the one record that was sent.
        assertEquals(new BigDecimal("123.2000000"), dec(d, "TCAMBIOMONEDA", 0, "VALORMONEDA"));
        assertEquals(1, d.findTableByName("TCAMBIOMONEDA").size());

        // A missing destination currency answers CAJ050. The unregistered and side-less
        // transactions answer as they do in BuildExchangeTable.
        assertEquals("CAJ050", code(valueToExchange("9001", "USD", null, "112", "", "9100", "")));
        assertEquals("FIN002", code(valueToExchange("9099", "USD", "EUR", "112", "", "9100", "")));
        assertEquals("FIN053", code(valueToExchange("9003", "USD", "EUR", "112", "", "9100", "")));
    }
}

/*
 * Tests the multi-teller commands run through the start: cash reception (plain and JEP), cash
 * delivery, balance response, money orders, the money order instrument and the legacy router. Each
 * test posts an XML detail body and checks both the response and the rows of
 * TCAJATRANSACCIONMULTIPLE. runAs puts the user into HEADER, reception builds the request, cashier
 * seeds a record, and record/assertRecord read it back. The class seed sets VERSALDOCONDUCTOR for
 * company 2 and adds person 4101, on which the refusal checks rely. Each test uses its own users,
 * so the records one test writes do not change another test's rows.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;

/**
 * Multi-teller cash, money orders and the legacy core, run through the start.
 */
public class MultiTellerCashTest extends TellerTestSupport {

    /**
     * Far-future timestamp written as FHASTA in every seeded row here, and also as FDESDE in
     * cashier.
     */
    private static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * MERGE with a KEY lets the parameter row be written without a duplicate-key failure if it
     * already exists. Person 4101's identification is the text expected in the "other conductors"
     * refusal.
     */
    @BeforeClass
    public static void seed() {
        sql("MERGE INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO)"
                + " KEY (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA) VALUES (2, 'VERSALDOCONDUCTOR', " + EXPIRY + ", '1')",
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (4101, " + EXPIRY + ", '0999888777')");
    }

    /**
     * Replaces the literal CAJERO1 in HEADER with the user and closes the detail element, so
     * HEADER must leave that element open.
     */
    private static Detail runAs(String command, String user, String body) throws Exception {
        return run(command, HEADER.replace("CAJERO1", user) + body + "</detail>", null);
    }

    /**
     * Record 0 of TEMPORAL carries the cash and record 1 the cheques. For example, reception(4100,
     * "100.50", "20") asks to receive 100.50 cash and 20 in cheques for conductor 4100.
     */
    private static String reception(int conductor, String cash, String cheques) {
        return "<field name=\"CONDUCTOR\">" + conductor + "</field><field name=\"MONEDA\">USD</field>"
                + "<table name=\"TEMPORAL\" alias=\"TEMPORAL\"><record number=\"0\"><field name=\"VALOR\">" + cash + "</field></record>"
                + "<record number=\"1\"><field name=\"VALOR\">" + cheques + "</field></record></table>";
    }

    /** A multi-teller record of the user with the conductor. */
    private static void cashier(String user, int conductor, String fcontable, String cash, String cheques) {
        // Seeds a record whose totals and balances both start at the given amounts, with message
        // MX and branch and office 1.
        sql("INSERT INTO TCAJATRANSACCIONMULTIPLE (CUSUARIO, CPERSONA, CMONEDA, CPERSONA_COMPANIA, FHASTA, FDESDE, NUMEROMENSAJE,"
                + " CSUCURSAL, COFICINA, FCONTABLE, TOTALEFECTIVO, TOTALCHEQUES, SALDOEFECTIVO, SALDOCHEQUES) VALUES ('" + user + "', "
                + conductor + ", 'USD', 2, " + EXPIRY + ", " + EXPIRY + ", 'MX', 1, 1, DATE '" + fcontable + "', " + cash + ", "
                + cheques + ", " + cash + ", " + cheques + ")");
    }

    /** TOTALEFECTIVO, TOTALCHEQUES, SALDOEFECTIVO, SALDOCHEQUES and FCONTABLE of the record. */
    private static Object[] record(String user, int conductor) {
        // get(0) fails when the user has no record with that conductor. The column order matches
        // the values passed to assertRecord, and varchar makes the date comparable as text.
        return (Object[]) query("select totalefectivo, totalcheques, saldoefectivo, saldocheques, varchar(fcontable) from"
                + " TCAJATRANSACCIONMULTIPLE where cusuario = '" + user + "' and cpersona = " + conductor).get(0);
    }

    /**
     * Only as many columns as values are compared, so four values check the amounts and skip
     * FCONTABLE.
     */
    private static void assertRecord(String user, int conductor, String... values) {
        Object[] row = record(user, conductor);
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], String.valueOf(row[i]));
        }
    }

    /**
     * Runs first with conductor 0, which is refused as missing. It then gives the same user a 4101
     * record holding cash, so a reception for 4100 is refused with 4101's identification. The 4101
     * record stays behind, so callers run this only after their successful receptions.
     */
    private static void assertReceptionRefusals(String command, String user) throws Exception {
        Detail d = runAs(command, user, reception(0, "1", "0"));
        assertEquals("CAJ053", code(d));
        assertEquals("NO SE HA INGRESADO EL CONDUCTOR DE LA TRANSACCION", d.getResponse().getMessage());
        cashier(user, 4101, "2026-12-17", "30.00", "0");
        d = runAs(command, user, reception(4100, "1", "0"));
        assertEquals("CAJ053", code(d));
        assertEquals("USUARIO TIENE PENDIENTES CON OTROS CONDUCTORES 0999888777", d.getResponse().getMessage());
    }

    @Test
    public void cashReceptionAddsToTheConductorBalancesAndRefuses() throws Exception {
        // Two receptions add up: 100.50 + 50 = 150.50 cash and 20 + 0 = 20.00 cheques. FCONTABLE
        // moves to the accounting date of the run.
        assertEquals("0", code(runAs("multiteller/CashReception", "CAJC1", reception(4100, "100.50", "20"))));
        Detail d = runAs("multiteller/CashReception", "CAJC1", reception(4100, "50", "0"));
        assertEquals("0", code(d));
        assertEquals("150.50", d.findFieldByName("SALDOEFECTIVO").getValue());
        assertEquals("20.00", d.findFieldByName("SALDOCHEQUES").getValue());
        assertRecord("CAJC1", 4100, "150.50", "20.00", "150.50", "20.00", "2026-12-18");
        assertReceptionRefusals("multiteller/CashReception", "CAJC1");
        // The refused receptions leave the 4100 record unchanged.
        assertRecord("CAJC1", 4100, "150.50", "20.00", "150.50", "20.00");
    }

    @Test
    public void cashReceptionJepCarriesTheRecordToTheAccountingDate() throws Exception {
        // The JEP reception carries the previous day's record forward instead of restarting it:
        // 10.00 + 100.50 = 110.50 and 5.00 + 20 = 25.00. The date moves to the run's accounting
        // date.
        cashier("CAJC2", 4100, "2026-12-17", "10.00", "5.00");
        Detail d = runAs("multiteller/CashReceptionJEP", "CAJC2", reception(4100, "100.50", "20"));
        assertEquals("0", code(d));
        assertEquals("110.50", d.findFieldByName("SALDOEFECTIVO").getValue());
        assertEquals("25.00", d.findFieldByName("SALDOCHEQUES").getValue());
        assertRecord("CAJC2", 4100, "110.50", "25.00", "110.50", "25.00", "2026-12-18");
        assertReceptionRefusals("multiteller/CashReceptionJEP", "CAJC2");
        // a company without VERSALDOCONDUCTOR takes the reception
        assertEquals("0", code(run("multiteller/CashReceptionJEP", HEADER.replace("company=\"2\"", "company=\"19\"")
                + reception(4100, "1", "0") + "</detail>", null)));
    }

    @Test
    public void cashReceptionsStartTheTotalsAgainOnANewDayOnceDelivered() throws Exception {
        // Delivery of exactly the seeded 30 cash and 5 cheques.
        String delivery = "<field name=\"CPERSONAC\">4100</field><field name=\"MONEDA\">USD</field>"
                + "<field name=\"VCAMBIOEFECTIVO\">30</field><field name=\"VCAMBIOCHEQUES\">5</field>";
        // Both reception commands are checked against a record from the previous day whose
        // balances have been delivered. The new reception restarts the totals at 10.00/0.00 rather
        // than adding up to 40.00/5.00.
        for (String user : new String[] { "CAJC9", "CAJC10" }) {
            cashier(user, 4100, "2026-12-17", "30.00", "5.00");
            assertEquals("0", code(runAs("multiteller/CashDelivery", user, delivery)));
            String command = user.equals("CAJC9") ? "multiteller/CashReception" : "multiteller/CashReceptionJEP";
            assertEquals("0", code(runAs(command, user, reception(4100, "10", "0"))));
            assertRecord(user, 4100, "10.00", "0.00", "10.00", "0.00");
        }
    }

    @Test
    public void cashDeliveryClearsTheBalancesOnlyForTheirAmount() throws Exception {
        // Delivering 200 of 201 cash is refused with CAJ2 and nothing changes. Delivering the full
        // 201 clears the balances but keeps the totals. A conductor with no record (4109) gives
        // CAJ1.
        cashier("CAJC3", 4100, "2026-12-18", "201.00", "40.00");
        String body = "<field name=\"CPERSONAC\">4100</field><field name=\"MONEDA\">USD</field>"
                + "<field name=\"VCAMBIOEFECTIVO\">%s</field><field name=\"VCAMBIOCHEQUES\">40</field>";
        Detail d = runAs("multiteller/CashDelivery", "CAJC3", String.format(body, "200"));
        assertEquals("CAJ2", code(d));
        assertRecord("CAJC3", 4100, "201.00", "40.00", "201.00", "40.00");
        assertEquals("0", code(runAs("multiteller/CashDelivery", "CAJC3", String.format(body, "201"))));
        assertRecord("CAJC3", 4100, "201.00", "40.00", "0.00", "0.00");
        assertEquals("CAJ1", code(runAs("multiteller/CashDelivery", "CAJC3", body.replace("4100", "4109"))));
    }

    @Test
    public void multiTellerResponseAnswersTheStoredBalances() throws Exception {
        cashier("CAJC4", 4100, "2026-12-18", "55.10", "4.00");
        // The empty SALDO fields in the request are filled from the stored balances in the
        // response.
        Detail d = runAs("multiteller/MultiTellerResponse", "CAJC4", "<field name=\"CONDUCTOR\">4100</field><field name=\"MONEDA\">USD</field>"
                + "<field name=\"SALDOEFECTIVO\"/><field name=\"SALDOCHEQUES\"/>");
        assertEquals("0", code(d));
        assertEquals("55.10", d.findFieldByName("SALDOEFECTIVO").getValue());
        assertEquals("4.00", d.findFieldByName("SALDOCHEQUES").getValue());
    }

    @Test
    public void moneyOrderNumberIsRegisteredOnce() throws Exception {
        // The first registration stores the user, document type 1, the header's message M1 and the
        // accounting date. The same number is then refused with CAJ024 for any user, and a body
        // without a number gives CAJ023.
        String body = "<field name=\"NUMERODOCUMENTO\">GC-1001</field>";
        assertEquals("0", code(runAs("multiteller/MoneyOrder", "CAJC5", body)));
        assertEquals("CAJC5|1|M1|2026-12-18", query("select cusuario || '|' || ctipodocumentousuario || '|' || numeromensaje || '|'"
                + " || varchar(fcontable) from TDOCUMENTOSEMITIDOS where numerodocumento = 'GC-1001'").get(0));
        assertEquals("CAJ024", code(runAs("multiteller/MoneyOrder", "CAJC5", body)));
        assertEquals("CAJ024", code(runAs("multiteller/MoneyOrder", "CAJC6", body)));
        assertEquals("CAJ023", code(runAs("multiteller/MoneyOrder", "CAJC5", "")));
    }

    @Test
    public void moneyOrderInstrumentRecordsTheReportOnlyWithCash() throws Exception {
        // The two runs differ in message number and cash amount. Only the run with nonzero cash
        // (120.5) writes a report row, holding person 4102, conductor 4100, 120.50 cash and 300.00
        // total.
        String body = "<field name=\"CPERSONA\">4102</field><field name=\"CONDUCTOR\">4100</field>"
                + "<field name=\"NUMDOCUMENTO\">GC-2</field><field name=\"VALOR\">300</field><field name=\"VALOREFECTIVO\">%s</field>";
        String header = HEADER.replace("CAJERO1", "CAJC7");
        assertEquals("0", code(run("multiteller/MoneyOrderInstrument", header.replace("\"M1\"", "\"MOI-C1\"")
                + String.format(body, "120.5") + "</detail>", null)));
        assertEquals("0", code(run("multiteller/MoneyOrderInstrument", header.replace("\"M1\"", "\"MOI-C2\"")
                + String.format(body, "0") + "</detail>", null)));
        List<Object> rows = query("select numeromensaje || '|' || varchar(fimpresion) || '|' || cusuario || '|' || cpersona || '|'"
                + " || cpersona_transaccion || '|' || montoefectivo || '|' || montototal from TCONTROLREPORTETRANSACCION"
                + " where numeromensaje like 'MOI-C%'");
        assertEquals(1, rows.size());
        assertEquals("MOI-C1|2026-12-18 00:00:00|CAJC7|4102|4100|120.50|300.00", rows.get(0));
    }

    @Test
    public void legacyRouterReversesTheReceptionOnlyWhenRefused() throws Exception {
        // A successful legacy answer with RECEPTION leaves the record as it is. Once the property
        // makes the legacy answer LEG01, a run without RECEPTION still changes nothing. With
        // RECEPTION the sent amounts come off both totals and balances: 150.25 - 50.25 = 100.00
        // and 20 - 20 = 0.00.
        cashier("CAJC8", 4100, "2026-12-18", "150.25", "20.00");
        String body = HEADER.replace("CAJERO1", "CAJC8") + "<field name=\"CPERSONAS\">4100</field><field name=\"CMONEDA\">USD</field>"
                + "<field name=\"TOTALEFECTIVO\">50.25</field><field name=\"TOTALCHEQUES\">20</field></detail>";
        assertEquals("0", code(run("LegacyRouter", body, "RECEPTION")));
        assertRecord("CAJC8", 4100, "150.25", "20.00", "150.25", "20.00");
        System.setProperty("fit.legacy.responsecode", "LEG01");
        try {
            assertEquals("LEG01", code(run("LegacyRouter", body, null)));
            assertRecord("CAJC8", 4100, "150.25", "20.00", "150.25", "20.00");
            assertEquals("LEG01", code(run("LegacyRouter", body, "RECEPTION")));
            assertRecord("CAJC8", 4100, "100.00", "0.00", "100.00", "0.00");
        } finally {
            // The property is cleared even when an assertion fails, so later runs get the normal
            // legacy answer.
            System.clearProperty("fit.legacy.responsecode");
        }
    }
}

/*
 * Seeds company 32's accounting dates, origin and destination flags, cash items per transaction
 * and two currencies. It then runs teller commands and checks the TMOVIMIENTOSCAJA rows they
 * write, covering plain posting, exchange legs and reversal. Further tests close, reopen and clear
 * a currency's cash balance, read the branch accounting date and validate against a close in
 * progress. All requests are built by header for user CAJEROB at branch 7, office 3, varying the
 * transaction, message id, reverse flag and extra attributes. Movements are read back by message
 * id ordered by STRANSACCION, and the assertions index rows by that order.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;

/**
 * Teller posting, reversal, exchange and closing, run through the start.
 * Company 32 and user CAJEROB are this group's own keys.
 */
public class TellerPostingTest extends TellerTestSupport {

    /**
     * Far-future FHASTA for every seeded current row.
     */
    private static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    @BeforeClass
    public static void seed() {
        // Branch 0 is dated 2026-12-18 and branch 7, the requests' origin, 2026-12-17. Transaction
        // 6101 is flagged O and 6102 D, which decides the side of an exchange.
        sql("INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (32, 0, " + EXPIRY + ", DATE '2026-12-18')",
                "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (32, 7, " + EXPIRY + ", DATE '2026-12-17')",
                "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES ('04', '6101', '01', 'O')",
                "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES ('04', '6102', '01', 'D')",
                item("6101", 1, "C", "1"), item("6101", 2, "D", "0"), item("6102", 1, "D", "1"),
                item("6002", 1, "C", "1"), item("6002", 2, "D", "1"), item("6003", 1, "C", "1"), item("6003", 2, "D", "1"),
                "MERGE INTO TMONEDASID (CMONEDA, NUMERODECIMALES) KEY (CMONEDA) VALUES ('EUR', 2)",
                "MERGE INTO TMONEDASID (CMONEDA, NUMERODECIMALES) KEY (CMONEDA) VALUES ('GBP', 2)");
    }

    /**
     * MERGE keyed on transaction and rubro, so a repeated seed does not duplicate the item. Cash
     * '1' yields a movement; 6101 rubro 2, seeded with '0', yields none.
     */
    private static String item(String transaction, int rubro, String debitcredit, String cash) {
        return "MERGE INTO TTRANSACCIONRUBROCAJA (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, DEBITOCREDITO, EFECTIVO)"
                + " KEY (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('04', '" + transaction + "', '01', " + rubro
                + ", '" + debitcredit + "', '" + cash + "')";
    }

    /**
     * A null message omits messageid, and extra carries messageidreverse when reversing.
     */
    private static String header(String transaction, String message, String reverse, String extra) {
        return "<detail company=\"32\" user=\"CAJEROB\" subsystem=\"04\" transaction=\"" + transaction + "\" version=\"01\""
                + " originbranch=\"7\" originoffice=\"3\" language=\"ES\" terminal=\"T07\" channel=\"OFI\""
                + (message == null ? "" : " messageid=\"" + message + "\"") + " reverse=\"" + reverse + "\"" + extra
                + " accountingdate=\"2026-12-18\">";
    }

    /**
     * CODIGO is matched against a cash item's rubro, and CUENTA becomes "0" + code, so 1 gives
     * "01", read back as CCUENTA.
     */
    private static String financiero(int code, String currency, String value) {
        return "<record><field name=\"CODIGO\">" + code + "</field><field name=\"CUENTA\">0" + code + "</field>"
                + "<field name=\"COMPANIA\">32</field><field name=\"SUBCUENTA\">0</field><field name=\"MONEDACUENTA\">" + currency
                + "</field><field name=\"VALOR\">" + value + "</field><field name=\"CONCEPTO\">C" + code + "</field></record>";
    }

    /**
     * Fixed DETALLE DEPOSITO and document D77. An EXCHANGE table with one record is added only
     * when exchange fields are given.
     */
    private static Detail post(String transaction, String message, String records, String exchange) throws Exception {
        return run("maintenance/TellerCommand", header(transaction, message, "0", "")
                + "<field name=\"DETALLE\">DEPOSITO</field><field name=\"NUMERODOCUMENTO\">D77</field>"
                + "<table name=\"FINANCIERO\">" + records + "</table>"
                + (exchange == null ? "" : "<table name=\"EXCHANGE\"><record>" + exchange + "</record></table>") + "</detail>", null);
    }

    /**
     * Always transaction 6101 with reverse="1"; a null toReverse omits messageidreverse.
     */
    private static Detail reverse(String message, String toReverse) throws Exception {
        return run("maintenance/TellerCommand", header("6101", message, "1",
                toReverse == null ? "" : " messageidreverse=\"" + toReverse + "\"") + "</detail>", null);
    }

    /**
     * Indexes 0 to 12 of each row follow this column list, as used by assertMovement and the
     * tests.
     */
    private static List<Object> movements(String message) {
        return query("SELECT CTRANSACCION, RUBRO, DEBITOCREDITO, CMONEDA_MOVIMIENTO, VALORMONEDAMOVIMIENTO, COTIZACION,"
                + " FCONTABLE, PARTICION, CCUENTA, DETALLE, NUMERODOCUMENTO, REVERSO, NUMEROMENSAJE_REVERSO"
                + " FROM TMOVIMIENTOSCAJA WHERE NUMEROMENSAJE = '" + message + "' ORDER BY STRANSACCION");
    }

    /**
     * BigDecimal.equals also compares scale, so expected values must carry the stored scale, e.g.
     * rates written as "1.1000000".
     */
    private static void assertMovement(Object row, String transaction, int rubro, String dc, String currency, String value,
            String rate) {
        Object[] r = (Object[]) row;
        assertEquals(transaction, r[0]);
        assertEquals(rubro, ((Number) r[1]).intValue());
        assertEquals(dc, r[2]);
        assertEquals(currency, r[3]);
        assertEquals(new BigDecimal(value), r[4]);
        assertEquals(rate == null ? null : new BigDecimal(rate), r[5]);
    }

    @Test
    public void tellerCommandPostsOneMovementPerCashItem() throws Exception {
        // Codes 1 and 2 are sent, but only rubro 1 of 6101 is cash, so one movement results.
        Detail d = post("6101", "B-POST", financiero(1, "USD", "25.50") + financiero(2, "USD", "25.50"), null);
        assertEquals("0", code(d));
        List<Object> rows = movements("B-POST");
        assertEquals(1, rows.size());
        assertMovement(rows.get(0), "6101", 1, "C", "USD", "25.50", null);
        Object[] r = (Object[]) rows.get(0);
        // The accounting date 2026-12-18 gives partition 202612; code 1 gives account "01"; "0"
        // marks it as not reversed.
        assertEquals("2026-12-18", r[6].toString());
        assertEquals("202612", r[7]);
        assertEquals("01", r[8]);
        assertEquals("DEPOSITO", r[9]);
        assertEquals("D77", r[10]);
        assertEquals("0", r[11]);
    }

    @Test
    public void exchangePostsTheBuyAndSellTransactionsAtTheRoundedRates() throws Exception {
        // Origin side: 100 EUR bought at 1.10555 give 110.56 USD, sold at 1.27 give 87.06 GBP.
        Detail d = post("6101", "B-EXO", financiero(1, "EUR", "100.00"), "<field name=\"MONEDAORIGEN\">EUR</field>"
                + "<field name=\"VALORORIGEN\">100.00</field><field name=\"MONEDADESTINO\">GBP</field>"
                + "<field name=\"VALORDESTINO\">87.06</field><field name=\"COTIZACIONCOMPRA\">1.10555</field>"
                + "<field name=\"COTIZACIONVENTA\">1.27</field><field name=\"TIPODECAMBIO\">N</field>");
        assertEquals("0", code(d));
        List<Object> rows = movements("B-EXO");
        // Five rows: buy pair 6002, sell pair 6003, then 6101 itself. The buy rate 1.10555 is
        // stored rounded to 1.1056. The sell rate is stored as 110.56 / 87.06 = 1.2699288, not the
        // 1.27 sent.
        assertEquals(5, rows.size());
        assertMovement(rows.get(0), "6002", 1, "C", "EUR", "100.00", "1.1056000");
        assertMovement(rows.get(1), "6002", 2, "D", "USD", "110.56", "1.0000000");
        assertMovement(rows.get(2), "6003", 1, "C", "USD", "110.56", "1.0000000");
        assertMovement(rows.get(3), "6003", 2, "D", "GBP", "87.06", "1.2699288");
        assertMovement(rows.get(4), "6101", 1, "C", "EUR", "100.00", null);
        // Exchange legs carry no account.
        assertNull(((Object[]) rows.get(0))[8]);

        // Destiny side: the 50 EUR given are bought at 1.1 for 55.00 USD; the origin is already USD, no sale.
        d = post("6102", "B-EXD", financiero(1, "EUR", "50"), "<field name=\"MONEDAORIGEN\">USD</field>"
                + "<field name=\"VALORORIGEN\">55</field><field name=\"MONEDADESTINO\">EUR</field>"
                + "<field name=\"VALORDESTINO\">50</field><field name=\"COTIZACIONCOMPRA\">1.1</field>"
                + "<field name=\"COTIZACIONVENTA\">1.2</field>");
        assertEquals("0", code(d));
        rows = movements("B-EXD");
        // The origin is already USD, so only the 6002 buy is written: 50 × 1.1 = 55.00. It is
        // followed by 6102's rubro 1 debit.
        assertEquals(3, rows.size());
        assertMovement(rows.get(0), "6002", 1, "C", "EUR", "50.00", "1.1000000");
        assertMovement(rows.get(1), "6002", 2, "D", "USD", "55.00", "1.0000000");
        assertMovement(rows.get(2), "6102", 1, "D", "EUR", "50.00", null);
    }

    @Test
    public void reverseTellerPostsTheOppositeMovementsAndMarksTheOriginals() throws Exception {
        // Two records with the same code 1 give two cash movements.
        post("6101", "B-ORIG", financiero(1, "USD", "40.00") + financiero(1, "USD", "2.00"), null);
        Detail d = reverse("B-REV", "B-ORIG");
        assertEquals("0", code(d));
        List<Object> rows = movements("B-REV");
        // Each original movement is repeated with the opposite sign, C becoming D, with REVERSO
        // "1" and no reverse link of its own. The originals keep C and point to B-REV.
        assertEquals(2, rows.size());
        assertMovement(rows.get(0), "6101", 1, "D", "USD", "40.00", null);
        assertMovement(rows.get(1), "6101", 1, "D", "USD", "2.00", null);
        assertEquals("1", ((Object[]) rows.get(0))[11]);
        assertNull(((Object[]) rows.get(0))[12]);
        for (Object row : movements("B-ORIG")) {
            assertEquals("C", ((Object[]) row)[2]);
            assertEquals("B-REV", ((Object[]) row)[12]);
        }

        // Reversing the same message again gives FIN068, a missing messageidreverse gives FIN008
        // and an unknown one FIN009. A refused reversal writes no rows.
        assertEquals("FIN068", code(reverse("B-REV2", "B-ORIG")));
        assertEquals("FIN008", code(reverse("B-REV3", null)));
        assertEquals("FIN009", code(reverse("B-REV4", "B-NONE")));
        assertEquals(0, movements("B-REV2").size());

        // Code 9 matches no 6101 item, giving CAJ055, and the valid code 1 record is not posted
        // either.
        d = post("6101", "B-BAD", financiero(1, "USD", "1") + financiero(9, "USD", "1"), null);
        assertEquals("CAJ055", code(d));
        assertEquals(0, movements("B-BAD").size());
    }

    /**
     * Cash balance row for CAJEROB on 2026-12-18 at branch 7, office 3, with the given status.
     */
    private static void balance(String currency, String status) {
        sql("INSERT INTO TCAJACUADRE (CPERSONA_COMPANIA, CUSUARIO, FCUADRE, CMONEDA, CSUCURSAL, COFICINA, FHASTA, ESTATUSCUADRE)"
                + " VALUES (32, 'CAJEROB', DATE '2026-12-18', '" + currency + "', 7, 3, " + EXPIRY + ", '" + status + "')");
    }

    /**
     * Returns the first status for company 32 and the currency, or null when there is none; each
     * test uses a currency of its own.
     */
    private static Object status(String currency) {
        List<Object> rows = query("SELECT ESTATUSCUADRE FROM TCAJACUADRE WHERE CPERSONA_COMPANIA = 32 AND CMONEDA = '" + currency + "'");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Header of 6101 with message B-C; the currency goes in _CMONEDA.
     */
    private static Detail currencyCommand(String command, String reverse, String currency) throws Exception {
        return run(command, header("6101", "B-C", reverse, "") + "<field name=\"_CMONEDA\">" + currency + "</field></detail>", null);
    }

    @Test
    public void tellerCloseCommandClosesAnApprovedBalanceAndReverseReopensIt() throws Exception {
        // APR closes to CER, and closing again gives CAJ021. A reverse reopens it to APR, while a
        // currency with no row gives CAJ021.
        balance("CHF", "APR");
        assertEquals("0", code(currencyCommand("maintenance/TellerCloseCommand", "0", "CHF")));
        assertEquals("CER", status("CHF"));
        assertEquals("CAJ021", code(currencyCommand("maintenance/TellerCloseCommand", "0", "CHF")));
        assertEquals("0", code(currencyCommand("maintenance/TellerCloseCommand", "1", "CHF")));
        assertEquals("APR", status("CHF"));
        assertEquals("CAJ021", code(currencyCommand("maintenance/TellerCloseCommand", "0", "JPY")));
    }

    @Test
    public void clearTellerDeclareCurrencyLeavesNoDeclaration() throws Exception {
        // An ING balance with two denomination lines; clearing deletes both the header row and the
        // details.
        balance("CAD", "ING");
        sql("INSERT INTO TCAJACUADREDETALLE (CPERSONA_COMPANIA, CUSUARIO, FCUADRE, CMONEDA, CSUCURSAL, COFICINA, CTIPODENOMINACION,"
                + " VALORDENOMINACION, FHASTA, NUMERODENOMINACION) VALUES (32, 'CAJEROB', DATE '2026-12-18', 'CAD', 7, 3, 'BIL', 20, "
                + EXPIRY + ", 4), (32, 'CAJEROB', DATE '2026-12-18', 'CAD', 7, 3, 'MON', 1, " + EXPIRY + ", 2)");
        assertEquals("0", code(currencyCommand("maintenance/ClearTellerDeclareCurrencyCommand", "0", "CAD")));
        assertNull(status("CAD"));
        assertEquals(0, ((Number) query("SELECT COUNT(*) FROM TCAJACUADREDETALLE WHERE CPERSONA_COMPANIA = 32 AND CMONEDA = 'CAD'")
                .get(0)).intValue());
    }

    @Test
    public void getAccountingDateAnswersTheBranchDate() throws Exception {
        // The answer is branch 7's date, 2026-12-17, not the header's 2026-12-18.
        Detail d = run("query/lov/GetAccountingDate", header("6101", "B-Q", "0", "") + "<table name=\"FECHACONTABLE\"/></detail>", null);
        assertEquals("0", code(d));
        assertEquals("2026-12-17", value(d, "FECHACONTABLE", 0, "FECHACONTABLE"));
    }

    @Test
    public void validateInCloseProcessRefusesABalanceNotClosed() throws Exception {
        // An APR balance in the record's currency gives CAJ091 with the status in the message;
        // after CER is set, the same request passes.
        balance("AUD", "APR");
        String body = "<table name=\"FINANCIERO\">" + financiero(1, "AUD", "5") + "</table></detail>";
        Detail d = run("query/ValidateInCloseProcess", header("6101", "B-V", "0", "") + body, null);
        assertEquals("CAJ091", code(d));
        assertEquals("NO SE PUEDE REALIZAR LA ENTREGA YA QUE EL USUARIO SE ENCUENTRA EN PROCESO DE CIERRE DE CAJA ESTATUS: APR",
                d.getResponse().getMessage());
        sql("UPDATE TCAJACUADRE SET ESTATUSCUADRE = 'CER' WHERE CPERSONA_COMPANIA = 32 AND CMONEDA = 'AUD'");
        assertEquals("0", code(run("query/ValidateInCloseProcess", header("6101", "B-V", "0", "") + body, null)));
    }
}

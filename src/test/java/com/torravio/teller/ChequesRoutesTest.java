/*
 * Runs teller commands from the cheque, transit-route and commission area against a database
 * seeded once, and checks the Detail each command returns. Each test builds an XML body with the
 * rec, with and table helpers. job wraps that body in the shared header H and hands it to run, and
 * field reads single values back by table, record position and field name. All tests read the same
 * seeded routes, zones, items, accounts and movements. The commission test also inserts one
 * movement row partway through, so its later assertions depend on that row.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Cheques, transit routes and commissions, run through the start. The teller works at
 * branch and office 81 (own route 023-081, plaza 81) on transaction 04-6881-01.
 */
public class ChequesRoutesTest extends TellerTestSupport {

    /**
     * The detail element is left open without its closing ">", so job can append extra attributes
     * such as processtype before closing it.
     */
    private static final String H = "<detail company=\"2\" user=\"CAJERO8\" subsystem=\"04\" transaction=\"6881\" version=\"01\""
            + " originbranch=\"81\" originoffice=\"81\" language=\"ES\" terminal=\"T08\" channel=\"OFI\" messageid=\"G8\""
            + " reverse=\"0\" accountingdate=\"2026-12-18\"";
    /**
     * A quoted SQL timestamp used as the FHASTA value of the seeded rows. CheckInformation expects
     * the cheque row carrying it (150.50), not the row dated 2020 (99.00).
     */
    private static final String EXPIRY = "'2999-12-31 00:00:00'";
    /**
     * Cheque fields sent empty so the command can fill them in. with() places them after the
     * values a test supplies.
     */
    private static final String[] CHQ = {"CCUENTA", "CPERSONA_COMPANIA", "CSUCURSAL", "TZONASRUTATRANSITODIAS+NUMERODIAS"};

    /**
     * Runs once before any test, so every test shares these rows.
     */
    @BeforeClass
    public static void seed() {
        // Seeds the following. Routes are keyed bank-office, in forms such as '045-7', '045-009'
        // and '023-081', and each maps to a plaza and a zone. Zone days are LOCAL 2, NORTE 5, EXT
        // 9, PROPIOS 1 and PROVINCIA 4. The cash items are 1 to 4, with items 2 to 4 holding
        // concepts 10, 20 and 30. Concept 630 is seeded for items 3, 4, 7, 8, 11 and 12. The USD
        // temporary account is 0808999999. There is one USD account and one EUR account, banking
        // types 8 and 1, and three movements, two of them in the current month.
        sql("INSERT INTO TRUTATRANSITO VALUES ('023-081', " + EXPIRY + ", '81', '0', 'LOCAL')",
            "INSERT INTO TRUTATRANSITO VALUES ('023-81', " + EXPIRY + ", '81', '0', 'LOCAL')",
            "INSERT INTO TRUTATRANSITO VALUES ('045-7', " + EXPIRY + ", '81', '0', 'LOCAL')",
            "INSERT INTO TRUTATRANSITO VALUES ('045-9', " + EXPIRY + ", '82', '0', 'NORTE')",
            "INSERT INTO TRUTATRANSITO VALUES ('045-009', " + EXPIRY + ", '82', '0', 'NORTE')",
            "INSERT INTO TRUTATRANSITO VALUES ('077-003', " + EXPIRY + ", '83', '1', 'NORTE')",
            "INSERT INTO TRUTATRANSITO VALUES ('088-8', " + EXPIRY + ", '84', '0', 'EXT')",
            "INSERT INTO TZONASRUTATRANSITO VALUES ('LOCAL', " + EXPIRY + ", 2, 'LOC')",
            "INSERT INTO TZONASRUTATRANSITO VALUES ('NORTE', " + EXPIRY + ", 5, 'OTR')",
            "INSERT INTO TZONASRUTATRANSITO VALUES ('EXT', " + EXPIRY + ", 9, 'REM')",
            "INSERT INTO TZONASRUTATRANSITO VALUES ('PROPIOS', " + EXPIRY + ", 1, 'PRO')",
            "INSERT INTO TZONASRUTATRANSITO VALUES ('PROVINCIA', " + EXPIRY + ", 4, 'PRV')",
            "INSERT INTO TTRANSACCIONRUBROCAJA VALUES ('04', '6881', '01', 1, 'C', '1', NULL)",
            "INSERT INTO TTRANSACCIONRUBROCAJA VALUES ('04', '6881', '01', 2, 'C', '0', '10')",
            "INSERT INTO TTRANSACCIONRUBROCAJA VALUES ('04', '6881', '01', 3, 'C', '0', '20')",
            "INSERT INTO TTRANSACCIONRUBROCAJA VALUES ('04', '6881', '01', 4, 'C', '0', '30')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 3, '630', 'CAJA')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 4, '630', 'CAJA')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 7, '630', 'CAJA')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 8, '630', 'CAJA')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 11, '630', 'CAJA')",
            "INSERT INTO TTRANSACCIONRUBROS VALUES ('04', '6881', '01', 12, '630', 'CAJA')",
            "INSERT INTO TCOMPANIAPARAMETROSSISTEMA VALUES (2, 'CUENTATEMPUSD', " + EXPIRY + ", '0808999999', NULL)",
            "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES ('0808000001', " + EXPIRY + ", 2, '2', '09', 'USD')",
            "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES ('0808000002', " + EXPIRY + ", 2, '1', '01', 'EUR')",
            "INSERT INTO TCUENTACHEQUES VALUES ('0808000001', '4550', " + EXPIRY + ", 150.50, 'ANA TORRES', 'USD', 'EMI', 'CED', '1700000088')",
            "INSERT INTO TCUENTACHEQUES VALUES ('0808000001', '4550', '2020-01-01 00:00:00', 99.00, 'VIEJO', 'USD', 'EMI', 'CED', '1')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOBANCA) VALUES (8801, " + EXPIRY + ", '8')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOBANCA) VALUES (8802, " + EXPIRY + ", '1')",
            "INSERT INTO TUCITRANSACCIONESDIA VALUES ('04', '6881', '0808000001', CURRENT_DATE)",
            "INSERT INTO TUCITRANSACCIONESDIA VALUES ('04', '6881', '0808000001', CURRENT_DATE)",
            "INSERT INTO TUCITRANSACCIONESDIA VALUES ('04', '6881', '0808000001', DATEADD('MONTH', -1, CURRENT_DATE))");
    }

    /** A record; "NAME=value" pairs, and names without "=" give empty fields. */
    private static String rec(int number, String... fields) {
        // Each argument is split at its first '='. For example, "CODIGO=1" gives a field holding
        // 1, and "VALOR" gives an empty self-closing field named VALOR.
        StringBuilder xml = new StringBuilder("<record number=\"" + number + "\">");
        for (String f : fields) {
            int eq = f.indexOf('=');
            String name = eq < 0 ? f : f.substring(0, eq);
            xml.append(eq < 0 ? "<field name=\"" + name + "\"/>" : "<field name=\"" + name + "\">" + f.substring(eq + 1) + "</field>");
        }
        return xml.append("</record>").toString();
    }

    /**
     * Values come first, then the empty names. For example, with(CHQ, "A=1") gives {"A=1",
     * "CCUENTA", "CPERSONA_COMPANIA", "CSUCURSAL", "TZONASRUTATRANSITODIAS+NUMERODIAS"}. This
     * keeps supplied fields next to each other in the XML, which the string replacements in the
     * tests rely on.
     */
    private static String[] with(String[] empty, String... values) {
        String[] all = new String[empty.length + values.length];
        System.arraycopy(values, 0, all, 0, values.length);
        System.arraycopy(empty, 0, all, values.length, empty.length);
        return all;
    }

    /**
     * The alias attribute is written only when alias is non-null. The liquidation, payment and
     * local-cheque bodies set it; the other bodies pass null.
     */
    private static String table(String name, String alias, String... records) {
        return "<table name=\"" + name + "\"" + (alias == null ? "" : " alias=\"" + alias + "\"") + ">" + String.join("", records) + "</table>";
    }

    /**
     * attributes is inserted right after H and before ">". The parameter is passed through to run
     * unchanged. It is null except for the account-number lookup ("4-8-12") and the transfer
     * ("3-7-11").
     */
    private static Detail job(String command, String attributes, String body, String parameter) throws Exception {
        return run(command, H + attributes + ">" + body + "</detail>", parameter);
    }

    /**
     * index is the record's position in the table's record list, so it counts records after the
     * command has added or removed any.
     */
    private static Object field(Detail d, String table, int index, String name) {
        return d.findTableByName(table).getRecords().get(index).findFieldByName(name).getValue();
    }

    /**
     * Four items with codes 1 to 4, where only item 1 is marked EFECTIVO=1 and has an account.
     * There are three cheques: type 10 for 1,000.00 and 50.00, and type 30 for 250.00. Their sum
     * is 1,300.00, which valorCheques must match. office2 sets only the second cheque's office, so
     * a test can point it at a route that does not exist.
     */
    private static String liquidation(String valorCheques, String office2) {
        return "<field name=\"VALOR\">100.00</field><field name=\"VALORCHEQUES\">" + valorCheques + "</field><field name=\"COD_MONEDA\">USD</field>"
            + table("FINANCIERO", "FINANCIERO",
                rec(0, "CODIGO=1", "EFECTIVO=1", "VALOR", "CUENTA=0808000002", "COMPANIA", "SUBCUENTA", "MONEDACUENTA", "MONEDAORIGINAL"),
                rec(1, "CODIGO=2", "EFECTIVO=0", "VALOR", "CUENTA", "COMPANIA", "SUBCUENTA", "MONEDACUENTA", "MONEDAORIGINAL"),
                rec(2, "CODIGO=3", "EFECTIVO=0", "VALOR", "CUENTA", "COMPANIA", "SUBCUENTA", "MONEDACUENTA", "MONEDAORIGINAL"),
                rec(3, "CODIGO=4", "EFECTIVO=0", "VALOR", "CUENTA", "COMPANIA", "SUBCUENTA", "MONEDACUENTA", "MONEDAORIGINAL"))
            + table("TCUENTACHEQUES", "CHEQUES",
                rec(0, with(CHQ, "TIPOCHEQUE=10", "VALORCHEQUE=1,000.00", "RUTATRANSITO=045", "COFICINA=7")),
                rec(1, with(CHQ, "TIPOCHEQUE=30", "VALORCHEQUE=250.00", "RUTATRANSITO=045", "COFICINA=" + office2)),
                rec(2, with(CHQ, "TIPOCHEQUE=10", "VALORCHEQUE=50.00", "RUTATRANSITO=045", "COFICINA=9")));
    }

    @Test
    public void liquidationSpreadsTheTotalsAndCompletesTheCheques() throws Exception {
        // Item 2 (concept 10) is expected to total 1,000.00 + 50.00 = 1050.00. Item 4 (concept 30)
        // gets 250.00, the temporary USD account and company 2. The first cheque resolves 045 + 7
        // to route 045-7, which gives plaza 81 and LOCAL's 2 days. The second resolves 045 + 9 to
        // route 045-9, which gives plaza 82 and NORTE's days.
        Detail d = job("maintenance/SetValuesChecksAndCashLiquidation", "", liquidation("1,300.00", "9"), null);
        assertEquals("0", code(d));
        Table fin = d.findTableByName("FINANCIERO");
        assertEquals(3, fin.size()); // item 3 (concept 20) has no cheques and is dropped
        assertEquals("100.00", field(d, "FINANCIERO", 0, "VALOR"));
        assertEquals("0808000002", field(d, "FINANCIERO", 0, "CUENTA"));
        assertEquals("1050.00", field(d, "FINANCIERO", 1, "VALOR"));
        assertEquals("4", field(d, "FINANCIERO", 2, "CODIGO"));
        assertEquals("250.00", field(d, "FINANCIERO", 2, "VALOR"));
        assertEquals("0808999999", field(d, "FINANCIERO", 2, "CUENTA"));
        assertEquals("2", field(d, "FINANCIERO", 2, "COMPANIA"));
        assertEquals("045-7", field(d, "TCUENTACHEQUES", 0, "RUTATRANSITO"));
        assertEquals("81", field(d, "TCUENTACHEQUES", 0, "CSUCURSAL"));
        assertEquals("2", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));
        assertEquals("0808999999", field(d, "TCUENTACHEQUES", 0, "CCUENTA"));
        assertEquals("82", field(d, "TCUENTACHEQUES", 1, "CSUCURSAL"));
        assertEquals("5", field(d, "TCUENTACHEQUES", 1, "TZONASRUTATRANSITODIAS+NUMERODIAS")); // the days of the route's zone
        // an own-bank cheque at the teller's plaza is held the PROPIOS days
        d = job("maintenance/SetValuesChecksAndCashLiquidation", "", liquidation("1,300.00", "9")
            .replaceFirst("045</field><field name=\"COFICINA\">7<", "023</field><field name=\"COFICINA\">81<"), null);
        // The pattern above matches only the first cheque, because with() wrote its RUTATRANSITO
        // and COFICINA fields next to each other. It turns that cheque into bank 023 at office 81.
        assertEquals("1", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));

        // The declared 1,200.00 no longer equals the 1,300.00 carried by the cheques.
        d = job("maintenance/SetValuesChecksAndCashLiquidation", "", liquidation("1,200.00", "9"), null);
        assertEquals("MONTO DE CHEQUES NO COINCIDE", d.getResponse().getMessage());
        // Office 5 has no seeded 045 route.
        d = job("maintenance/SetValuesChecksAndCashLiquidation", "", liquidation("1,300.00", "5"), null);
        assertEquals("CODIGO DE BANCO - OFICINA NO EXISTEN", d.getResponse().getMessage());
        // Only COD_MONEDA holds the text ">USD<", so only the liquidation currency changes, and no
        // EUR temporary account is seeded.
        d = job("maintenance/SetValuesChecksAndCashLiquidation", "", liquidation("1,300.00", "9").replace(">USD<", ">EUR<"), null);
        assertEquals("666999", code(d)); // no temporary account for EUR
    }

    @Test
    public void chequesPaymentPicksTheItemsByPlazaAndConcept() throws Exception {
        // A single FINANCIERO record for 300.00 on the temporary USD account. Its code, concept
        // and destination fields are empty, for the command to fill.
        String fin = table("FINANCIERO", "FINANCIERO", rec(0, with(new String[] {"CODIGO", "DESCRIPCION", "CODIGOCONTABLE", "SUCURSALDESTINO",
            "OFICINADESTINO", "FECHAVENCIMIENTO", "CONCEPTO"}, "CUENTA=0808999999", "COMPANIA=2", "SUBCUENTA=0", "MONEDACUENTA=USD",
            "MONEDAORIGINAL=USD", "VALOR=300.00", "EFECTIVO=0")));
        // Concept 301 with a single 1,300.00 cheque on route 045, office 7, and the drawn account
        // 0808000001.
        String cheque = "<field name=\"CONC\">301</field><field name=\"_CUENTA\">0808000001</field>" + fin
            + table("TCUENTACHEQUES", "CHEQUES", rec(0, with(CHQ, "VALORCHEQUE=1,300.00", "RUTATRANSITO=045", "COFICINA=7")));
        // For the teller's own plaza (route 045-7, plaza 81), the expected items are 1 with
        // concept 630, followed by 3 on the customer account for the 300.00. The cheque value is
        // also reformatted, from 1,300.00 to 1300.00.
        Detail d = job("maintenance/SetValuesChecksPayment", "", cheque, null);
        assertEquals("0", code(d));
        assertEquals("1", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals("630", field(d, "FINANCIERO", 0, "CONCEPTO"));
        assertEquals("3", field(d, "FINANCIERO", 1, "CODIGO"));
        assertEquals("0808000001", field(d, "FINANCIERO", 1, "CUENTA"));
        assertEquals("300.00", field(d, "FINANCIERO", 1, "VALOR"));
        assertEquals("1300.00", field(d, "TCUENTACHEQUES", 0, "VALORCHEQUE"));
        assertEquals("045-7", field(d, "TCUENTACHEQUES", 0, "RUTATRANSITO"));
        assertEquals("0808999999", field(d, "TCUENTACHEQUES", 0, "CCUENTA"));
        assertEquals("2", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));
        // Office 9 resolves to plaza 82, which differs from the teller's plaza 81, and the
        // expected items change to 5 and 7.
        d = job("maintenance/SetValuesChecksPayment", "", cheque.replace("COFICINA\">7<", "COFICINA\">9<"), null);
        assertEquals("5", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals("7", field(d, "FINANCIERO", 1, "CODIGO"));
        assertEquals("82", field(d, "TCUENTACHEQUES", 0, "CSUCURSAL"));
        assertEquals("5", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));
        // Office "07" is expected to resolve to the same item as office "7".
        d = job("maintenance/SetValuesChecksPayment", "", cheque.replace("COFICINA\">7<", "COFICINA\">07<"), null);
        assertEquals("1", field(d, "FINANCIERO", 0, "CODIGO"));
        d = job("maintenance/SetValuesChecksPayment", "", cheque.replace("COFICINA\">7<", "COFICINA\">5<"), null);
        assertEquals("CODIGO DE BANCO - OFICINA NO EXISTEN", d.getResponse().getMessage());
        // Emptying the temporary account leaves the record with no account in its currency.
        d = job("maintenance/SetValuesChecksPayment", "", cheque.replace(">0808999999<", "><"), null);
        assertEquals("CUENTA INTERNA NO ENCONTRADA PARA LA MONEDA", d.getResponse().getMessage());
        // Bank 023 at office 81 is the teller's own route.
        d = job("maintenance/SetValuesChecksPayment", "", cheque.replace(">045<", ">023<").replace("COFICINA\">7<", "COFICINA\">81<"), null);
        assertEquals("1", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));

        // without cheques: a cheque of the own bank, by the drawer's bank and office
        String own = "<field name=\"CONC\">306</field><field name=\"BANCOGIRADOR\">045</field><field name=\"OFBANCOGIRADOR\">7</field>"
            + "<field name=\"DOCUMENTO\">12345</field>" + table("FINANCIERO", null, rec(0, "CODIGO"), rec(1, "CODIGO"));
        // Concept 306 with no cheques table. The item codes come from the drawer's bank and
        // office, and the expected DOCUMENTO is "1234" where "12345" was sent.
        d = job("maintenance/SetValuesChecksPayment", "", own, null);
        assertEquals("9", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals("12", field(d, "FINANCIERO", 1, "CODIGO"));
        assertEquals("1234", d.findFieldByName("DOCUMENTO").getValue());
        // As with cheques, office "07" is expected to give the same item as "7".
        assertEquals("9", field(job("maintenance/SetValuesChecksPayment", "", own.replace("OFBANCOGIRADOR\">7<", "OFBANCOGIRADOR\">07<"), null), "FINANCIERO", 0, "CODIGO"));
        // Concept 311 at the other plaza (office 9) expects items 21 and 24.
        d = job("maintenance/SetValuesChecksPayment", "", own.replace(">306<", ">311<").replace("OFBANCOGIRADOR\">7<", "OFBANCOGIRADOR\">9<"), null);
        assertEquals("21", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals("24", field(d, "FINANCIERO", 1, "CODIGO"));
    }

    /**
     * The single FINANCIERO record is a template: code 0, description DEPOSITO, concept X. There
     * are four cheques: 045/7 and 045/9 (with deposit indicators 0 and 1), 088/8 in zone EXT, and
     * the own route 023/081. firstNumber is the first cheque's number, so a test can send a valid
     * or an invalid check digit.
     */
    private static String localCheques(String firstNumber) {
        String[] c = with(CHQ, "CUENTAGIRADA");
        return "<field name=\"_CUENTA\">0808000001</field>"
            + table("FINANCIERO", "FINANCIERO", rec(0, with(new String[] {"CODIGOCONTABLE", "SUCURSALDESTINO", "OFICINADESTINO", "VALOR",
                "FECHAVENCIMIENTO"}, "CODIGO=0", "DESCRIPCION=DEPOSITO", "CUENTA=0808000001", "COMPANIA=2", "SUBCUENTA=0",
                "MONEDACUENTA=USD", "MONEDAORIGINAL=USD", "CONCEPTO=X", "EFECTIVO=0")))
            + table("TCUENTACHEQUES", "CHEQUES",
                rec(0, with(CHQ, "RUTATRANSITO=045", "COFICINA=7", "INDICADORDEPOSITO=0", "NUMEROCHEQUE=" + firstNumber, "CUENTAGIRADA=1234567822", "VALORCHEQUE=1,000.00")),
                rec(1, with(CHQ, "RUTATRANSITO=045", "COFICINA=9", "INDICADORDEPOSITO=1", "NUMEROCHEQUE=1230", "CUENTAGIRADA=1234567882", "VALORCHEQUE=200.00")),
                rec(2, with(CHQ, "RUTATRANSITO=088", "COFICINA=8", "INDICADORDEPOSITO=0", "NUMEROCHEQUE=999", "CUENTAGIRADA=1", "VALORCHEQUE=50.00")),
                rec(3, with(CHQ, "RUTATRANSITO=023", "COFICINA=081", "INDICADORDEPOSITO=0", "NUMEROCHEQUE=7773", "CUENTAGIRADA=1234567832", "VALORCHEQUE=5.00")));
    }

    @Test
    public void localAndRemitChecksTurnEachChequeIntoAnItem() throws Exception {
        // Each cheque is expected to become one item holding its own value, with codes 5, 17, 1
        // and 5 in cheque order. DESCRIPCION is copied from the template and CONCEPTO is cleared.
        Detail d = job("query/SetValueLocalAndRemitChecks", "", localCheques("455"), null);
        assertEquals("0", code(d));
        List<Record> fin = d.findTableByName("FINANCIERO").getRecords();
        assertEquals(4, fin.size()); // the template record is gone
        String[][] expected = {{"5", "1000.00"}, {"17", "200.00"}, {"1", "50.00"}, {"5", "5.00"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], fin.get(i).findFieldByName("CODIGO").getValue());
            assertEquals(expected[i][1], fin.get(i).findFieldByName("VALOR").getValue());
            assertEquals("DEPOSITO", fin.get(i).findFieldByName("DESCRIPCION").getValue());
            assertNull(fin.get(i).findFieldByName("CONCEPTO").getValue());
        }
        assertEquals("045-7", field(d, "TCUENTACHEQUES", 0, "RUTATRANSITO"));
        assertEquals("2", field(d, "TCUENTACHEQUES", 0, "TZONASRUTATRANSITODIAS+NUMERODIAS"));
        assertEquals("82", field(d, "TCUENTACHEQUES", 1, "CSUCURSAL"));
        assertEquals("5", field(d, "TCUENTACHEQUES", 1, "TZONASRUTATRANSITODIAS+NUMERODIAS"));
        assertEquals("1", field(d, "TCUENTACHEQUES", 3, "TZONASRUTATRANSITODIAS+NUMERODIAS")); // own bank, own plaza
        assertEquals("LOCAL", d.findFieldByName("TIPO").getValue());

        // Cheque number 456 fails its check digit, while 455 passes.
        d = job("query/SetValueLocalAndRemitChecks", "", localCheques("456"), null);
        assertEquals("DIGITO DE CHEQUEO ERRADO EN CHEQUE :456", d.getResponse().getMessage());
        // Changing the last digit of the first drawn account makes its check digit fail.
        d = job("query/SetValueLocalAndRemitChecks", "", localCheques("455").replace("1234567822", "1234567823"), null);
        assertEquals("DIGITO DE CHEQUE DE CUENTA ERRADO :1234567823", d.getResponse().getMessage());
    }

    @Test
    public void annulmentBuildsTheFinancialRecords() throws Exception {
        // Two cheque rows are sent, one on the USD account and one on the EUR account.
        Detail d = job("query/SetAnullmentCheckFinantial", "", table("TCUENTACHEQUES", null,
            rec(0, "CCUENTA=0808000001", "VALORCHEQUE=150.50"), rec(1, "CCUENTA=0808000002", "VALORCHEQUE=20")), null);
        assertEquals("0", code(d));
        Table fin = d.findTableByName("FINANCIERO");
        // One FINANCIERO record per cheque, marked read-only and financial. The second record
        // takes its currency, EUR, from the seeded account, and its value "20" comes back as sent.
        assertEquals(2, fin.size());
        assertEquals(true, fin.isReadonly() && fin.isFinancial());
        assertEquals("0808000002", field(d, "FINANCIERO", 1, "CUENTA"));
        assertEquals("EUR", field(d, "FINANCIERO", 1, "MONEDACUENTA"));
        assertEquals("20", field(d, "FINANCIERO", 1, "VALOR"));
    }

    @Test
    public void checkInformationAnswersAmountAndBeneficiary() throws Exception {
        // The cheque is looked up by account and document number 4550. The TCUENTAPARAMETROS
        // record starts with empty BENEFICIARIO and VALOR fields.
        String body = "<field name=\"CUENTA\">0808000001</field><field name=\"DOCUMENTO\">4550</field>"
            + table("TCUENTAPARAMETROS", null, rec(0, "BENEFICIARIO", "VALOR"));
        // Without a process type, the values are expected only as top-level fields, and the table
        // record stays empty.
        Detail d = job("query/CheckInformation", "", body, null);
        assertEquals("150.50", d.findFieldByName("VALOR").getValue());
        assertEquals("ANA TORRES", d.findFieldByName("BENEFICIARIO").getValue());
        assertEquals("1700000088", d.findFieldByName("IDENTIFICACION").getValue());
        assertNull(field(d, "TCUENTAPARAMETROS", 0, "VALOR"));
        // With processtype="Join", the beneficiary is also expected in the table record.
        d = job("query/CheckInformation", " processtype=\"Join\"", body, null);
        assertEquals("ANA TORRES", field(d, "TCUENTAPARAMETROS", 0, "BENEFICIARIO"));

        // This variant writes the values into the table record.
        d = job("query/CheckInformationA", "", body, null);
        assertEquals("0", code(d));
        assertEquals("150.50", field(d, "TCUENTAPARAMETROS", 0, "VALOR"));
        assertEquals("ANA TORRES", field(d, "TCUENTAPARAMETROS", 0, "BENEFICIARIO"));
        // No cheque with document 4551 is seeded.
        d = job("query/CheckInformationA", "", body.replace(">4550<", ">4551<"), null);
        assertEquals("DVI324", code(d));
    }

    private static String commission(int person, String account) {
        // A person, an account, one item with code 2 on the USD account, and a parameters record
        // that is expected to come back read-only.
        return "<field name=\"CPERSONA\">" + person + "</field><field name=\"_CUENTA\">" + account + "</field>"
            + table("FINANCIERO", null, rec(0, "CODIGO=2", "CUENTA=0808000001")) + table("TCUENTAPARAMETROS", null, rec(0, "X=1"));
    }

    @Test
    public void commissionCodeThreeForBankingTypeEightOrFewJointSavingsMovements() throws Exception {
        // Person 8801 has banking type 8, and code 3 is expected even on the EUR account.
        Detail d = job("query/ValidateCommission", "", commission(8801, "0808000002"), null);
        assertEquals("3", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals(true, d.findTableByName("TCUENTAPARAMETROS").isReadonly());
        assertEquals(false, d.findTableByName("FINANCIERO").isReadonly());
        d = job("query/ValidateCommission", "", commission(8802, "0808000002"), null); // not joint savings
        assertEquals("2", field(d, "FINANCIERO", 0, "CODIGO"));
        // The USD account has two movements dated this month. The movement from a month ago is not
        // expected to count.
        d = job("query/ValidateCommission", "", commission(8802, "0808000001"), null); // two movements this month
        assertEquals("3", field(d, "FINANCIERO", 0, "CODIGO"));
        // The third movement this month is expected to move the item back to code 2.
        sql("INSERT INTO TUCITRANSACCIONESDIA VALUES ('04', '6881', '0808000001', CURRENT_DATE)");
        d = job("query/ValidateCommission", "", commission(8802, "0808000001"), null); // three
        assertEquals("0", code(d));
        assertEquals("2", field(d, "FINANCIERO", 0, "CODIGO"));
        d = job("query/ValidateCommission", "", commission(8802, "0808000077"), null);
        assertEquals("CUENTA 0808000077 NO EXISTE", d.getResponse().getMessage());
    }

    private static Detail validateAccount(String bankOffice, String account) throws Exception {
        // The table is built empty, and replacing "</table>" inserts the PARAMETRO1 (bank plus
        // office digits) and PARAMETRO2 (account) criteria ahead of a record holding
        // PARAMETRO1=old. "4-8-12" is the list of item codes; each expected PARAMETRO11 is one of
        // them.
        return job("query/lov/ValidateAccountNumber", "", table("TCONSULTAREPORTEPARAMETROS", null)
            .replace("</table>", "<criterion name=\"PARAMETRO1\">" + bankOffice + "</criterion><criterion name=\"PARAMETRO2\">"
                + account + "</criterion>" + rec(0, "PARAMETRO1=old") + "</table>"), "4-8-12");
    }

    @Test
    public void validateAccountNumberAnswersTheCheckAndTheItemByPlaza() throws Exception {
        // 045009 resolves to route 045-009 at plaza 82, and the account passes its check, so
        // PARAMETRO10 is true. The stale PARAMETRO1 field is expected to be gone from the record.
        Detail d = validateAccount("045009", "1234567882");
        assertEquals("true", field(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO10"));
        assertEquals("8", field(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO11"));
        assertNull(d.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().get(0).findFieldByName("PARAMETRO1"));
        d = validateAccount("045009", "1234567883");
        assertEquals("false", field(d, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO10"));
        // The own route (023081) expects 4 and route 077-003 expects 12. Bank 099 has no seeded
        // route, and the five-digit 04500 is expected to fail with "<*>".
        assertEquals("4", field(validateAccount("023081", "1234567832"), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO11"));
        assertEquals("12", field(validateAccount("077003", "1"), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO11"));
        assertEquals("HB004", code(validateAccount("099001", "1234567882")));
        assertEquals("<*>", code(validateAccount("04500", "1234567882")));
    }

    private static Detail transfer(String beneficiaryAccount, String parameter) throws Exception {
        // The beneficiary account starts with the bank and office digits. The two FINANCIERO
        // records with values 10 and 1 receive the item codes.
        return job("maintenance/SetItemCCETransfer", "", table("TGIROSTRANSFERENCIASAUTORIZADO", null,
            rec(0, "CCONCEPTO=630", "CUENTABANCONEBEFICIARIO=" + beneficiaryAccount))
            + table("FINANCIERO", null, rec(0, "VALOR=10"), rec(1, "VALOR=1")), parameter);
    }

    @Test
    public void cceTransferSetsTheItemsByPlaza() throws Exception {
        // For 045009 with "3-7-11", the records are expected to get 7 and 8. The second record's
        // code is one above the first, as with 4 after 3 and 12 after 11 in the next cases.
        Detail d = transfer("0450091234567", "3-7-11");
        assertEquals("0", code(d));
        assertEquals("7", field(d, "FINANCIERO", 0, "CODIGO"));
        assertEquals("8", field(d, "FINANCIERO", 1, "CODIGO"));
        assertEquals("4", field(transfer("0230811234", "3-7-11"), "FINANCIERO", 1, "CODIGO"));
        assertEquals("12", field(transfer("0770031234", "3-7-11"), "FINANCIERO", 1, "CODIGO"));
        // With "3-7-13" as the parameter, the same route that gave 12 is expected to fail with
        // "<*>".
        assertEquals("<*>", code(transfer("0770031234", "3-7-13")));
    }
}

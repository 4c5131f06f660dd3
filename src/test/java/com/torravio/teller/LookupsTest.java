/*
 * Runs the paged lookup commands, the two term-deposit totals commands and the tariff lookup end
 * to end through run. The data is person, account, payment, user, geography and tariff rows seeded
 * once, mostly under a G10 prefix that the like criteria then select. Requests are table elements
 * with page and records attributes plus criterion elements. Answers are read back as ordered
 * columns and compared with list, and paging is checked through getHasMorePages. Several tests fix
 * how criterion values are bound: values holding an IN list, and values with trailing SQL text.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * The paged lookups, the two term-deposit commands over the standard query, and the tariff
 * values, run through the start.
 */
public class LookupsTest extends TellerTestSupport {

    /**
     * Open-ended FHASTA shared by every seeded row, concatenated straight into the INSERT text.
     */
    private static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Person 91001 owns savings accounts G10A1 and G10A2 and term account G10P1; 91002 owns G10A3
     * and term account G10P2. G10P1 has payment rows CHE 1000, EFE 250.50 and TRA 99, and
     * disbursements EFE 300, CHE 4700 and TRA 10 numbered 1 to 3. G10P2 has one CHE row of each
     * kind. All three users have sessions, but only G10U1 and G10U2 belong to company 2.
     */
    @BeforeClass
    public static void seed() {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (91001, " + EXPIRY
                + ", 'G10ID1', 'G10 ANA MARTINEZ'), (91002, " + EXPIRY + ", 'G10ID2', 'G10 LUIS PEREZ'), (91003, " + EXPIRY
                + ", 'G10ID3', 'G10 CAJERO UNO'), (91004, " + EXPIRY + ", 'G10ID4', 'G10 CAJERO DOS')",
                "INSERT INTO TPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION)"
                        + " VALUES ('ES', 2, '91', '9', '91', " + EXPIRY + ", 'G10 AHORRO'), ('ES', 2, '92', '9', '92', " + EXPIRY
                        + ", 'G10 PLAZO')",
                "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
                        + " CMONEDA, CPERSONA_CLIENTE, FAPERTURA) VALUES ('G10A1', " + EXPIRY
                        + ", 2, 'AHORRO 1', '91', '9', '91', 'USD', 91001, DATE '2020-01-02'), ('G10A2', " + EXPIRY
                        + ", 2, 'AHORRO 2', '91', '9', '91', 'USD', 91001, DATE '2020-01-03'), ('G10A3', " + EXPIRY
                        + ", 2, 'AHORRO 3', '91', '9', '91', 'USD', 91002, DATE '2020-01-04'), ('G10P1', " + EXPIRY
                        + ", 2, 'G10 PLAZO 1', '92', '9', '92', 'USD', 91001, DATE '2021-05-06'), ('G10P2', " + EXPIRY
                        + ", 2, 'G10 PLAZO 2', '92', '9', '92', 'USD', 91002, DATE '2021-05-07')",
                "INSERT INTO TCUENTAPLAZO (CCUENTA, FHASTA, MONTO) VALUES ('G10P1', " + EXPIRY + ", 5000), ('G10P2', " + EXPIRY + ", 7000)",
                "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CFORMAPAGO, MONTO) VALUES ('G10P1', " + EXPIRY + ", 'CHE', 1000),"
                        + " ('G10P1', " + EXPIRY + ", 'EFE', 250.50), ('G10P1', " + EXPIRY + ", 'TRA', 99), ('G10P2', " + EXPIRY + ", 'CHE', 700)",
                "INSERT INTO TCUENTADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CFORMADESEMBOLSO, MONTO)"
                        + " VALUES ('G10P1', " + EXPIRY + ", 2, 1, 'EFE', 300), ('G10P1', " + EXPIRY + ", 2, 2, 'CHE', 4700), ('G10P1', " + EXPIRY
                        + ", 2, 3, 'TRA', 10), ('G10P2', " + EXPIRY + ", 2, 1, 'CHE', 7000)",
                "INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES ('G10P1', 91001, " + EXPIRY + ", 'TIT')",
                "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('G10U1', " + EXPIRY + ", 91003), ('G10U2', " + EXPIRY
                        + ", 91004), ('G10U3', " + EXPIRY + ", 91002)",
                "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, CPERSONA_COMPANIA) VALUES ('G10T1', " + EXPIRY + ", 2), ('G10T2', " + EXPIRY
                        + ", 2), ('G10T3', " + EXPIRY + ", 2)",
                "INSERT INTO TUSUARIOSESIONES (CUSUARIO, CTERMINAL, FHASTA) VALUES ('G10U1', 'G10T1', " + EXPIRY + "), ('G10U2', 'G10T2', "
                        + EXPIRY + "), ('G10U3', 'G10T3', " + EXPIRY + ")",
                "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, FHASTA) VALUES ('G10U1', 2, " + EXPIRY + "), ('G10U2', 2, " + EXPIRY + ")",
                "INSERT INTO TPAISES (CPAIS, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('EC10', 'ES', " + EXPIRY + ", 'PAIS')",
                "INSERT INTO TPROV00001 (CPAIS, CPROVINCIA, CIDIOMA, FHASTA, NOMBRE) VALUES ('EC10', '17', 'ES', " + EXPIRY + ", 'PICHINCHA')",
                "INSERT INTO TCIUDADES (CIDIOMA, CPAIS, CPROVINCIA, CCIUDAD, FHASTA, NOMBRE) VALUES ('ES', 'EC10', '17', '1701', " + EXPIRY
                        + ", 'QUITO')",
                "INSERT INTO TBARRIOS (CPAIS, CPROVINCIA, CCIUDAD, CBARRIO, FHASTA, NOMBRE) VALUES ('EC10', '17', '1701', '01', " + EXPIRY
                        + ", 'LA MARISCAL'), ('EC10', '17', '1701', '02', " + EXPIRY + ", 'LA FLORESTA'), ('EC10', '17', '1701', '03', " + EXPIRY
                        + ", 'CUMBAYA')",
                "INSERT INTO TPAISCODIGOSZIP (CPAIS, CPROVINCIA, CCIUDAD, CBARRIO, FHASTA, NOMBRE) VALUES ('EC10', '17', '1701', '01', "
                        + EXPIRY + ", '070143'), ('EC10', '17', '1701', '02', " + EXPIRY + ", '170109'), ('EC10', '17', '1701', '03', " + EXPIRY
                        + ", '170157')",
                "INSERT INTO TTARIFARIO (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CCANAL, CSUCURSAL, COFICINA, CMONEDA, CCUENTA,"
                        + " CPERSONA_COMPANIA, RUBRO, RUBROTARIFA, FHASTA, VALOR, PORCENTAJE) VALUES"
                        + " ('91', '9101', '01', 'OFI', 1, 1, 'USD', NULL, NULL, 1, 5, " + EXPIRY + ", 1.00, 0),"
                        + " ('91', '9101', '01', 'OFI', 1, 1, 'USD', NULL, NULL, 1, 3, " + EXPIRY + ", 0, 0.5),"
                        + " ('91', '9101', '01', 'OFI', 2, 1, 'USD', NULL, NULL, 1, 7, " + EXPIRY + ", 9.00, 0),"
                        + " ('91', '9101', '01', 'OFI', 1, 1, NULL, 'G10A1', 2, 1, 4, " + EXPIRY + ", 2.00, 0.1)");
    }

    /**
     * Renders a table with page and records attributes around the criteria. Records is the page
     * size, and 0 asks for every row.
     */
    private static String table(String name, int page, int records, String body) {
        return "<table name=\"" + name + "\" page=\"" + page + "\" records=\"" + records + "\">" + body + "</table>";
    }

    /**
     * Renders a criterion with an explicit condition. The value is inserted unescaped, so a
     * greater-than condition must be passed as &gt;.
     */
    private static String crit(String name, String condition, String value) {
        return "<criterion name=\"" + name + "\" condition=\"" + condition + "\">" + value + "</criterion>";
    }

    /**
     * Collects one field from every record of the named table, in answer order, so a whole page
     * can be checked against list in one assertion.
     */
    private static List<Object> column(Detail d, String table, String field) {
        List<Object> values = new ArrayList<Object>();
        for (Record r : d.findTableByName(table).getRecords()) {
            values.add(r.findFieldByName(field).getValue());
        }
        return values;
    }

    /**
     * List.equals compares element by element in order, so the result matches column's output only
     * when both the values and their order agree.
     */
    private static List<Object> list(Object... values) {
        List<Object> l = new ArrayList<Object>();
        for (Object v : values) {
            l.add(v);
        }
        return l;
    }

    @Test
    public void personAccountPagesTheAccountsOfThePerson() throws Exception {
        String t = "VCUENTASPERSONAPRINCIPAL";
        // 91001 owns three accounts. With two per page, page 1 gives G10A1 and G10A2 and flags
        // more pages with "1".
        Detail d = run("query/lov/PersonAccount", table(t, 1, 2, crit("CPERSONA", "=", "91001")));
        assertEquals("0", code(d));
        assertEquals(list("G10A1", "G10A2"), column(d, t, "CCUENTA"));
        assertEquals("G10 AHORRO", value(d, t, 0, "DESCRIPCIONPRODUCTO"));
        assertEquals("1", d.findTableByName(t).getHasMorePages());
        // Page 2 holds the remaining G10P1 and flags "0".
        d = run("query/lov/PersonAccount", table(t, 2, 2, crit("CPERSONA", "=", "91001")));
        assertEquals(list("G10P1"), column(d, t, "CCUENTA"));
        assertEquals("0", d.findTableByName(t).getHasMorePages());
        // a name holding the letters IN is a value to bind, not an IN list
        d = run("query/lov/PersonAccount", table(t, 1, 5, crit("NOMBRELEGAL", "like", "G10%MARTINEZ")));
        assertEquals("0", code(d));
        // MARTINEZ contains the letters IN, yet the pattern is bound whole and matches all three
        // accounts of 91001.
        assertEquals(3, d.findTableByName(t).size());
        // A value that starts with IN and a parenthesised list is used as a list, returning G10A3
        // and G10P2 from two different persons.
        d = run("query/lov/PersonAccount", table(t, 1, 5, crit("CCUENTA", "=", "IN ('G10A3','G10P2')")));
        assertEquals(list("G10A3", "G10P2"), column(d, t, "CCUENTA"));
        // text after the list is a value, not SQL
        d = run("query/lov/PersonAccount", table(t, 1, 5, crit("CCUENTA", "=", "IN ('G10A3') AND CMONEDA = 'USD'")));
        // Text after the closing parenthesis makes the whole string a single value, which no
        // account matches, so the answer is empty.
        assertEquals(0, d.findTableByName(t).size());
    }

    @Test
    public void personZipPagesTheNeighbourhoodsByTheirCriteria() throws Exception {
        // Every criterion except CPAIS is an empty like, and the full answers below show these do
        // not narrow the rows.
        String body = crit("CPAIS", "like", "EC10") + crit("CPROVINCIA", "like", "") + crit("NOMBRE_PROVINCIA", "like", "")
                + crit("CCIUDAD", "like", "") + crit("NOMBRE_CIUDAD", "like", "") + crit("CBARRIO", "like", "")
                + crit("CODIGO_POSTAL", "like", "");
        Detail d = run("query/lov/PersonZip", table("VBARRIOS", 1, 2, body + crit("NOMBRE_BARRIO", "like", "")));
        assertEquals("0", code(d));
        // Page 1 holds two of the three neighbourhoods with their postal codes. View columns come
        // back qualified, as in VBARRIOS.CPAIS and VBARRIOS.CIDIOMA.
        assertEquals(list("LA MARISCAL", "LA FLORESTA"), column(d, "VBARRIOS", "NOMBRE_BARRIO"));
        assertEquals("070143", value(d, "VBARRIOS", 0, "CODIGO_POSTAL"));
        assertEquals("EC10", value(d, "VBARRIOS", 0, "VBARRIOS.CPAIS"));
        assertEquals("ES", value(d, "VBARRIOS", 0, "VBARRIOS.CIDIOMA"));
        assertEquals("1", d.findTableByName("VBARRIOS").getHasMorePages());
        d = run("query/lov/PersonZip", table("VBARRIOS", 2, 2, body + crit("NOMBRE_BARRIO", "like", "")));
        assertEquals(list("CUMBAYA"), column(d, "VBARRIOS", "NOMBRE_BARRIO"));
        // SECUENCIA counts across pages: the only row on page 2 is number 3.
        assertEquals("3", value(d, "VBARRIOS", 0, "VBARRIOS.SECUENCIA"));
        assertEquals("0", d.findTableByName("VBARRIOS").getHasMorePages());
        // %FLOR% keeps only LA FLORESTA, code 02.
        d = run("query/lov/PersonZip", table("VBARRIOS", 1, 5, body + crit("NOMBRE_BARRIO", "like", "%FLOR%")));
        assertEquals(list("02"), column(d, "VBARRIOS", "CBARRIO"));
        // only the criteria given, and records="0" for all rows
        d = run("query/lov/PersonZip", table("VBARRIOS", 1, 0, crit("CPAIS", "like", "EC10")));
        assertEquals("0", code(d));
        assertEquals(list("01", "02", "03"), column(d, "VBARRIOS", "CBARRIO"));
    }

    @Test
    public void termTellerListPagesTheTermAccountsPaidByCheck() throws Exception {
        String t = "VCUENTAPLAZOOPCIONESPAGO";
        // G10P1 and G10P2 both have a CHE payment row. With one row per page, page 1 shows G10P1
        // with product description G10 PLAZO and FAPERTURA as date text without a time part.
        Detail d = run("query/lov/TermTellerList", table(t, 1, 1, crit("NOMBRECUENTA", "like", "G10 PLAZO%")));
        assertEquals("0", code(d));
        assertEquals(list("G10P1"), column(d, t, "CCUENTA"));
        assertEquals("G10 PLAZO", value(d, t, 0, "DESCRIPCION"));
        assertEquals("2021-05-06", value(d, t, 0, "FAPERTURA"));
        assertEquals("1", d.findTableByName(t).getHasMorePages());
        // Page 2 holds G10P2 and ends the paging.
        d = run("query/lov/TermTellerList", table(t, 2, 1, crit("NOMBRECUENTA", "like", "G10 PLAZO%")));
        assertEquals(list("G10P2"), column(d, t, "CCUENTA"));
        assertEquals("0", d.findTableByName(t).getHasMorePages());
        // CCUENTA is a column of three joined tables
        d = run("query/lov/TermTellerList", table(t, 1, 5, crit("CCUENTA", "=", "G10P2")));
        // On this joined view the criterion behaves as in PersonAccount. A plain value and an IN
        // list each select their account, and text after the list, here TC.CMONEDA, turns the
        // whole string into a value that matches nothing.
        assertEquals("0", code(d));
        assertEquals(list("G10P2"), column(d, t, "CCUENTA"));
        d = run("query/lov/TermTellerList", table(t, 1, 5, crit("CCUENTA", "=", "IN ('G10P1')")));
        assertEquals(list("G10P1"), column(d, t, "CCUENTA"));
        d = run("query/lov/TermTellerList", table(t, 1, 5, crit("CCUENTA", "=", "IN ('G10P1') AND TC.CMONEDA = 'USD'")));
        assertEquals(0, d.findTableByName(t).size());
        // records="0" asks for all rows
        d = run("query/lov/TermTellerList", table(t, 1, 0, crit("NOMBRECUENTA", "like", "G10 PLAZO%")));
        assertEquals(list("G10P1", "G10P2"), column(d, t, "CCUENTA"));
    }

    @Test
    public void userVaultQueryPagesTheUsersAndLeavesOutTheRequesterAfterNotSelfOfficeTellers() throws Exception {
        // G10% matches the persons of users G10U1, G10U2 and G10U3, namely 91003, 91004 and 91002.
        // Two per page splits them two and one.
        String mine = crit("NOMBRELEGAL", "like", "G10%");
        Detail d = run("query/lov/UserVaultQuery", table("VUSUARIOSESIONES", 1, 2, mine));
        assertEquals("0", code(d));
        assertEquals(list("G10U1", "G10U2"), column(d, "VUSUARIOSESIONES", "CUSUARIO"));
        assertEquals("1", d.findTableByName("VUSUARIOSESIONES").getHasMorePages());
        d = run("query/lov/UserVaultQuery", table("VUSUARIOSESIONES", 2, 2, mine));
        assertEquals(list("G10U3"), column(d, "VUSUARIOSESIONES", "CUSUARIO"));
        assertEquals("0", d.findTableByName("VUSUARIOSESIONES").getHasMorePages());
        d = run("query/lov/UserVaultQuery", table("VUSUARIOSESIONES", 1, 5, crit("CUSUARIO", "=", "G10U2")));
        assertEquals(list("G10U2"), column(d, "VUSUARIOSESIONES", "CUSUARIO"));
        // NOMBRELEGAL comes from the user's person, 91004 for G10U2.
        assertEquals("G10 CAJERO DOS", value(d, "VUSUARIOSESIONES", 0, "NOMBRELEGAL"));
        // A lowercase in list is taken as a list just like the uppercase form.
        d = run("query/lov/UserVaultQuery", table("VUSUARIOSESIONES", 1, 5, crit("CUSUARIO", "=", "in ('G10U1','G10U3')")));
        assertEquals(list("G10U1", "G10U3"), column(d, "VUSUARIOSESIONES", "CUSUARIO"));
        // without a session table, the users of the company
        d = run("query/lov/UserVaultQuery", table("TUSUARIOS", 1, 5, mine));
        // G10U3 has a session but no company 2 row in TCOMPANIAUSUARIOS, so it is absent here.
        assertEquals(list("G10U1", "G10U2"), column(d, "TUSUARIOS", "CUSUARIO"));

        // HEADER is sent with its CAJERO1 user replaced by G10U2 and closed with </detail>. Its
        // answer is not checked on its own.
        d = run("query/lov/NotSelfOfficeTellers", HEADER.replace("CAJERO1", "G10U2")
                + table("VUSUARIOSESIONES", 1, 5, mine) + "</detail>", null);
        // The answer from NotSelfOfficeTellers is fed whole to UserVaultQuery, which then returns
        // G10U1 and G10U3 without the requesting user G10U2.
        d = run("query/lov/UserVaultQuery", d.toXml(), null);
        assertEquals("0", code(d));
        assertEquals(list("G10U1", "G10U3"), column(d, "VUSUARIOSESIONES", "CUSUARIO"));
    }

    /**
     * Builds an aliased table with optional criteria and one template record of empty fields
     * naming the columns to return. The alias lets several tables over the same name be told apart
     * through findTableByAlias.
     */
    private static String payTable(String name, String alias, String criteria, String... fields) {
        StringBuilder xml = new StringBuilder("<table name=\"" + name + "\" alias=\"" + alias + "\">" + criteria
                + "<record number=\"0\">");
        for (String field : fields) {
            xml.append("<field name=\"" + field + "\"/>");
        }
        return xml.append("</record></table>").toString();
    }

    @Test
    public void amountToOpenTermTotalsThePaymentTablesOfTheAccount() throws Exception {
        // Three aliased views over G10P1's payment rows. The first keeps TRA only (99). The second
        // keeps MONTO above 500, which for G10P1 is only the CHE 1000. The third keeps all three
        // rows.
        String tables = payTable("TCUENTAPARAPAGOS", "cuentaparapagos", crit("CFORMAPAGO", "=", "TRA"), "CCUENTA", "MONTO")
                + payTable("TCUENTAPARAPAGOS", "cuentaparapagos1", crit("MONTO", "&gt;", "500"), "MONTO")
                + payTable("TCUENTAPARAPAGOS", "cuentaparapagos2", "", "CFORMAPAGO", "MONTO");
        Detail d = run("query/AmountToOpenTerm", "<field name=\"_CUENTA\">G10P1</field>" + tables);
        assertEquals("0", code(d));
        // The expected totals add up as 99 + 1000 + 250.50 + 1000 = 2349.50. EFECTIVO and CHEQUES
        // match G10P1's EFE and CHE rows.
        assertEquals("99.00", d.findFieldByName("TOTALCUENTAS").getValue());
        assertEquals("1000.00", d.findFieldByName("TOTALDISPOSICIONES").getValue());
        assertEquals("250.50", d.findFieldByName("EFECTIVO").getValue());
        assertEquals("1000.00", d.findFieldByName("CHEQUES").getValue());
        assertEquals("2349.50", d.findFieldByName("TOTAL").getValue());
        assertEquals("G10P1", d.findFieldByName("CCUENTA").getValue());
        assertEquals(3, d.findTableByAlias("cuentaparapagos2").size());
        // Without _CUENTA no totals are produced, and a table sent without page attributes gets no
        // hasMorePages.
        d = run("query/AmountToOpenTerm", tables);
        assertNull(d.findFieldByName("TOTAL"));
        assertNull(d.findTableByAlias("cuentaparapagos").getHasMorePages());
    }

    @Test
    public void queryPayTermDepositTotalsTheAccountsOrdersAndPayoutForms() throws Exception {
        // cuentaparapagos asks for account G10P2 and sequence 2, cuentaparapagos1 keeps
        // CFORMADESEMBOLSO EFE, and cuentaparapagos2 keeps every row.
        String tables = payTable("TCUENTASPERSONA", "personas", "", "CPERSONA")
                + payTable("TCUENTADESEMBOLSO", "cuentaparapagos", crit("CCUENTA", "=", "G10P2") + crit("SCUENTADESEMBOLSO", "=", "2"),
                        "TCUENTADESEMBOLSO.CCUENTA", "MONTO")
                + payTable("TCUENTADESEMBOLSO", "cuentaparapagos1", crit("CFORMADESEMBOLSO", "=", "EFE"), "MONTO")
                + payTable("TCUENTADESEMBOLSO", "cuentaparapagos2", "", "CFORMADESEMBOLSO", "MONTO");
        Detail d = run("query/QueryPayTermDeposit", "<field name=\"_CUENTA\">G10P1</field>" + tables);
        assertEquals("0", code(d));
        // the CCUENTA criterion given takes the account's value
        assertEquals("G10P1", d.findTableByAlias("cuentaparapagos").getRecords().get(0).findFieldByName("TCUENTADESEMBOLSO.CCUENTA")
                .getValue());
        // Sequence 2 of G10P1 is CHE 4700 and its EFE row is 300. The expected TOTAL of 10000.00
        // equals 4700 + 300 + 300 + 4700.
        assertEquals("4700.00", d.findFieldByName("TOTALCUENTAS").getValue());
        assertEquals("300.00", d.findFieldByName("TOTALDISPOSICIONES").getValue());
        assertEquals("300.00", d.findFieldByName("EFECTIVO").getValue());
        assertEquals("4700.00", d.findFieldByName("CHEQUES").getValue());
        assertEquals("10000.00", d.findFieldByName("TOTAL").getValue());
        assertEquals(3, d.findTableByAlias("cuentaparapagos2").size());
        // TCUENTASPERSONA gives 91001, the holder of G10P1. The account itself comes back in
        // CUENTA, not in the CCUENTA that AmountToOpenTerm fills.
        assertEquals("91001", value(d, "TCUENTASPERSONA", 0, "CPERSONA"));
        assertEquals("G10P1", d.findFieldByName("CUENTA").getValue());
        // Without _CUENTA no TOTAL field appears.
        d = run("query/QueryPayTermDeposit", tables);
        assertNull(d.findFieldByName("TOTAL"));
    }

    @Test
    public void standardQueryPagesEachTableWithHasMorePages() throws Exception {
        // G10P1 has three disbursements. Page 2 of size 2 holds only sequence 3 and ends the
        // paging, while page 1 flags more pages.
        String table = "<table name=\"TCUENTADESEMBOLSO\" alias=\"cuentaparapagos2\" page=\"2\" records=\"2\">"
                + "<record number=\"0\"><field name=\"SCUENTADESEMBOLSO\"/><field name=\"CFORMADESEMBOLSO\"/><field name=\"MONTO\"/></record></table>";
        Detail d = run("query/QueryPayTermDeposit", "<field name=\"_CUENTA\">G10P1</field>" + table);
        Table t = d.findTableByAlias("cuentaparapagos2");
        assertEquals(1, t.size());
        assertEquals("3", value(d, "TCUENTADESEMBOLSO", 0, "SCUENTADESEMBOLSO"));
        assertEquals("0", t.getHasMorePages());
        d = run("query/QueryPayTermDeposit", "<field name=\"_CUENTA\">G10P1</field>" + table.replace("page=\"2\"", "page=\"1\""));
        assertEquals("1", d.findTableByAlias("cuentaparapagos2").getHasMorePages());
        assertEquals("5000.00", d.findFieldByName("TOTAL").getValue());
    }

    @Test
    public void tariffValuesAnswersOneRecordPerTariffItem() throws Exception {
        // The template's DESCRIPCION CARGO is carried into each answered record, while RUBRO and
        // VALOR are filled per tariff item.
        String template = "<record number=\"0\"><field name=\"RUBRO\"/><field name=\"VALOR\"/><field name=\"DESCRIPCION\">CARGO</field></record>";
        // VALOR 1000.00 is the amount that percentage tariffs are applied to. Subsystem,
        // transaction, version, channel OFI and item 1 match the seeded tariff rows.
        String criteria = crit("SUBSISTEMA", "=", "91") + crit("TRANSACCION", "=", "9101") + crit("VERSION", "=", "01")
                + crit("CANAL", "=", "OFI") + crit("RUBRO", "=", "1") + crit("VALOR", "=", "1000.00");
        // by currency: a fixed value and a percentage of the amount
        Detail d = run("query/lov/TariffValues", table("TARIFARIO", 1, 10, criteria + crit("CUENTAMONEDA", "=", "USD") + template));
        assertEquals("0", code(d));
        // Items come back in order 3 then 5. Item 3 is 0.5% of 1000 = 5.00, and item 5 is the
        // fixed 1.00. The item 7 row, seeded for branch 2, is not in the answer.
        assertEquals(list("3", "5"), column(d, "TARIFARIO", "RUBRO"));
        assertEquals(list("5.00", "1.00"), column(d, "TARIFARIO", "VALOR"));
        assertEquals("CARGO", value(d, "TARIFARIO", 1, "DESCRIPCION"));
        // by account, when the value names an account of the company
        d = run("query/lov/TariffValues", table("TARIFARIO", 1, 10, criteria + crit("CUENTAMONEDA", "=", "G10A1") + template));
        // G10A1 belongs to company 2, so its row applies: a fixed 2.00 plus 0.1% of 1000 = 1.00,
        // giving 3.00.
        assertEquals(list("4"), column(d, "TARIFARIO", "RUBRO"));
        assertEquals(list("3.00"), column(d, "TARIFARIO", "VALOR"));
        // EUR has no tariff row and names no account, so the table comes back empty.
        d = run("query/lov/TariffValues", table("TARIFARIO", 1, 10, criteria + crit("CUENTAMONEDA", "=", "EUR") + template));
        assertEquals(0, d.findTableByName("TARIFARIO").size());
    }
}

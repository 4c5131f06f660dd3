/*
 * Tests the company 45 person checks run through the start, all under user GRPDUSR (person 4500).
 * The checks cover linked persons, missing-document alerts and blocking, comment saving, credits
 * in a date window, chained verify commands, teller status, the laundering control, person
 * information and card lookup. The class seed adds the user, its link to person 4503, document
 * type D45 and comment code 0045. It also adds the parameters these commands read: a maximum of 3
 * alerts, deceased status FAL, a 10-day window, and a laundering threshold of 5000 in USD. person,
 * missingDocument and comment seed the rows each test needs. Each test works on its own range of
 * person numbers (4501.., 4511.., and so on), so rows left by one test do not enter another's
 * results.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;

/**
 * Person checks, comments and laundering control, run through the start.
 * Company 45, user GRPDUSR (person 4500), persons 4501.. of its own.
 */
public class PersonChecksTest extends TellerTestSupport {

    private static final String FH = "TIMESTAMP '2999-12-31 00:00:00'";
    /**
     * Header moved to company 45 and user GRPDUSR; every runInCompany45 call starts from it.
     */
    private static final String HEAD = HEADER.replace("company=\"2\"", "company=\"45\"").replace("CAJERO1", "GRPDUSR");

    private static Detail runInCompany45(String command, String body) throws Exception {
        return run(command, HEAD + body + "</detail>", null);
    }

    private static String field(String name, Object value) {
        return "<field name=\"" + name + "\">" + value + "</field>";
    }

    /**
     * Conductor, member and user fields read by the person-check commands; the same person may be
     * passed as both.
     */
    private static String ctrl(int conductor, int socio) {
        return field("CTRLCONDUCTOR", conductor) + field("CTRLSOCIO", socio) + field("CTRLUSUARIO", "GRPDUSR");
    }

    /**
     * Identification becomes "ID" plus the number and the legal name "PERSONA" plus the number,
     * which the later assertions expect.
     */
    private static void person(int cpersona, String status) {
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL, CTIPOIDENTIFICACION, CTIPOPERSONA, CESTATUSPERSONA)"
                + " VALUES (" + cpersona + ", " + FH + ", 'ID" + cpersona + "', 'PERSONA " + cpersona + "', 'CED', 'NAT', '" + status + "')");
    }

    /**
     * Document type D45, whose seeded description "Copia de cedula" appears uppercased in the
     * reports.
     */
    private static void missingDocument(int cpersona, String comment) {
        sql("INSERT INTO TPERSONADOCUMENTOSFALTANTES VALUES (" + cpersona + ", 'D45', 'NAT', " + FH + ", '" + comment + "')");
    }

    /**
     * FINGRESO is built by appending seq to "0" as the day, so seq must stay between 1 and 9. A
     * null alerts value is written as NULL.
     */
    private static void comment(int cpersona, int seq, String code, String text, Integer alerts) {
        sql("INSERT INTO TPERSONACOMENTARIOS (CPERSONA, SCOMENTARIO, FHASTA, COMENTARIO, CCODIGOCOMENTARIO, CTIPOCOMENTARIO,"
                + " CONTADORALERTA, FINGRESO, FCADUCIDAD) VALUES (" + cpersona + ", " + seq + ", " + FH + ", '" + text + "', '" + code
                + "', 'I', " + alerts + ", DATE '2026-12-0" + seq + "', DATE '2999-12-31')");
    }

    private static Object one(String select) {
        return query(select).get(0);
    }

    @BeforeClass
    public static void seed() {
        // TCOMPANIAPARAMETROSSISTEMA is inserted positionally: MAXNUMALEDOCFAL, DIASCONCEP and
        // LAUNDERINGCONTROLVAL take the numeric column, while ESTATUS_FALLECIDO and
        // LAUNDERINGCONTROLCUR take the text one.
        sql("INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('GRPDUSR', " + FH + ", 4500)",
                "INSERT INTO TPERSONAVINCULACIONES VALUES (4500, 4503, 'HIJ', " + FH + ")",
                "INSERT INTO TTIPOSDOCUMENTOPERSONA VALUES ('D45', 'NAT', " + FH + ", 'Copia de cedula')",
                "INSERT INTO TCODIGOSCOMENTARIO (CCODIGOCOMENTARIO, CTIPOCOMENTARIO, FHASTA, DESCRIPCION, CIDIOMA) VALUES ('0045', 'I', "
                        + FH + ", 'Revisar firma', 'ES')",
                "INSERT INTO TCOMPANIAPARAMETROSSISTEMA VALUES (45, 'MAXNUMALEDOCFAL', " + FH + ", NULL, 3),"
                        + " (45, 'ESTATUS_FALLECIDO', " + FH + ", 'FAL', NULL), (45, 'DIASCONCEP', " + FH + ", NULL, 10),"
                        + " (45, 'LAUNDERINGCONTROLVAL', " + FH + ", NULL, 5000), (45, 'LAUNDERINGCONTROLCUR', " + FH + ", 'USD', NULL)");
    }

    @Test
    public void validatePersonRefusesALinkedPersonAndReportsDocumentsAndComments() throws Exception {
        // The conductor's missing document goes to DOC_C as "1.- DESCRIPTION: TEXT \n",
        // uppercased. Member 4502 lacks no document, so DOC_S is null, but its 0045 comment is
        // listed in COM_S in the same form.
        missingDocument(4501, "falta copia");
        comment(4502, 1, "0045", "firma distinta", null);
        Detail d = runInCompany45("multiteller/ValidatePerson", ctrl(4501, 4502));
        assertEquals("0", code(d));
        assertEquals("1.- COPIA DE CEDULA: FALTA COPIA \n", d.findFieldByName("DOC_C").getValue());
        assertNull(d.findFieldByName("DOC_S").getValue());
        assertEquals("1.- REVISAR FIRMA: FIRMA DISTINTA \n", d.findFieldByName("COM_S").getValue());
        // a person linked with the user, as conductor or as member, and the user's own person
        String refused = "NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO";
        // The refusal text itself comes back as the response code. The link 4500-4503 refuses the
        // run whether 4503 is conductor or member.
        assertEquals(refused, code(runInCompany45("multiteller/ValidatePerson", ctrl(4503, 4502))));
        assertEquals(refused, code(runInCompany45("multiteller/ValidatePerson", ctrl(4502, 4503))));
        person(4500, "ACT");
        assertEquals(refused, code(runInCompany45("multiteller/ValidatePerson", ctrl(4500, 4500))));
    }

    @Test
    public void conPerDocFalCountsTheAlertsAndAsksToBlockAtTheMaximum() throws Exception {
        // Person 4511 already has a 9997 comment with alert count 1, so the report shows the next
        // count out of the maximum: 1 + 1 = 2 of 3. Below the maximum BLOQ is "Comentario". The
        // 9997 comment is not listed in COM_S.
        missingDocument(4511, "sin copia");
        comment(4511, 1, "9997", "docs", 1);
        comment(4512, 2, "0045", "firma distinta", null);
        Detail d = runInCompany45("multiteller/ConPerDocFal", ctrl(4511, 4511));
        assertEquals("0", code(d));
        assertEquals("( 2 de 3 Alertas ) \n1.- COPIA DE CEDULA: SIN COPIA \n", d.findFieldByName("DOC_C").getValue());
        assertEquals(d.findFieldByName("DOC_C").getValue(), d.findFieldByName("DOC_S").getValue());
        assertEquals("Comentario", d.findFieldByName("BLOQ").getValue());
        assertNull(d.findFieldByName("COM_S").getValue());
        // a member with no missing documents still orders a comment; the member's comments are reported
        d = runInCompany45("multiteller/ConPerDocFal", ctrl(4511, 4512));
        assertEquals("Comentario", d.findFieldByName("BLOQ").getValue());
        assertEquals("1.- REVISAR FIRMA: FIRMA DISTINTA \n", d.findFieldByName("COM_S").getValue());
        // a member without alerts in force counts from one, whatever the conductor's count
        missingDocument(4514, "sin planilla");
        // 4514 has no 9997 comment, so its count starts at 1 even though conductor 4511 is at 2.
        d = runInCompany45("multiteller/ConPerDocFal", ctrl(4511, 4514));
        assertEquals("( 1 de 3 Alertas ) \n1.- COPIA DE CEDULA: SIN PLANILLA \n", d.findFieldByName("DOC_S").getValue());
        // the member at the maximum of alerts is to be blocked
        missingDocument(4513, "nunca trajo");
        comment(4513, 3, "9997", "docs", 3);
        // 4513's count of 3 becomes 4 of 3, which reaches the maximum and sets BLOQ to "Bloquear".
        d = runInCompany45("multiteller/ConPerDocFal", ctrl(4512, 4513));
        assertEquals("( 4 de 3 Alertas ) \n1.- COPIA DE CEDULA: NUNCA TRAJO \n", d.findFieldByName("DOC_S").getValue());
        assertEquals("Bloquear", d.findFieldByName("BLOQ").getValue());
        // the conductor at the maximum stays to be blocked with a member who lacks nothing
        assertEquals("Bloquear", runInCompany45("multiteller/ConPerDocFal", ctrl(4513, 4512)).findFieldByName("BLOQ").getValue());
        // Member 4503 is linked with the user, so ConPerDocFal refuses the run with the same text
        // as ValidatePerson.
        assertEquals("NO PUEDE REALIZAR LA TRANSACCION, PERSONA VINCULADA CON EL USUARIO",
                code(runInCompany45("multiteller/ConPerDocFal", ctrl(4512, 4503))));
    }

    @Test
    public void manPerDocFalCountsTheAlertsAndBlocksPastTheMaximum() throws Exception {
        // Conductor 4521 has an alert in force, while member 4522 has missing documents but no
        // alert.
        missingDocument(4521, "falta copia");
        comment(4521, 1, "9997", "docs", 1);
        missingDocument(4522, "sin planilla");
        // The maximum sequence is read before the run because the member's new comment row is
        // expected to take max + 1 over the whole table.
        Object max = one("SELECT MAX(SCOMENTARIO) FROM TPERSONACOMENTARIOS");
        Detail d = runInCompany45("multiteller/ManPerDocFal", ctrl(4521, 4522));
        assertEquals("0", code(d));
        // the alert in force counts one more and takes the documents as its comment
        assertEquals(Arrays.asList(2, "1.- COPIA DE CEDULA: FALTA COPIA  "), row(
                "SELECT CONTADORALERTA, COMENTARIO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4521"));
        // the member's first alert takes the next sequence of the table
        assertEquals(Arrays.asList(((Number) max).intValue() + 1, 1, "9997", "I", "ING", "GRPDUSR"), row("SELECT SCOMENTARIO,"
                + " CONTADORALERTA, CCODIGOCOMENTARIO, CTIPOCOMENTARIO, ESTADOCOMENTARIO, CUSUARIO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4522"));
        // at the maximum the person is blocked and nothing is counted
        missingDocument(4523, "nunca trajo");
        // At count 3 the command refuses the run and leaves the counter at 3. The linked person
        // 4503 gives PER013 here rather than the refusal text.
        comment(4523, 1, "9997", "docs", 3);
        assertEquals("SOCIO O CONDUCTOR BLOQUEADO POR FALTA DE DOCUMENTOS", code(runInCompany45("multiteller/ManPerDocFal", ctrl(4523, 4523))));
        assertEquals(3, one("SELECT CONTADORALERTA FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4523"));
        assertEquals("PER013", code(runInCompany45("multiteller/ManPerDocFal", ctrl(4503, 4503))));
    }

    @Test
    public void manPerDocFalRecordRefusesADeceasedPerson() throws Exception {
        // 4532 gets status FAL, which equals the seeded ESTATUS_FALLECIDO value.
        person(4531, "ACT");
        person(4532, "FAL");
        String living = "<table name=\"TCUENTASPERSONA\"><record number=\"0\">" + field("CPERSONA", 4531) + "</record></table>";
        assertEquals("0", code(runInCompany45("multiteller/ManPerDocFalRecord", living)));
        // Only the second record is deceased; the refusal CAJ086 names that person by
        // identification.
        Detail d = runInCompany45("multiteller/ManPerDocFalRecord", "<table name=\"TSOLICITUDPERSONAS\"><record number=\"0\">"
                + field("CPERSONA", 4531) + "</record><record number=\"1\">" + field("CPERSONA", 4532) + "</record></table>");
        assertEquals("CAJ086", code(d));
        assertEquals("LA PERSONA ID4532 NO PUEDE ESCOGERSE POR QU\u00c9 HA FALLECIDO.", d.getResponse().getMessage());
    }

    @Test
    public void grabarPersonaComentarioSavesTheCommentWithTheNextSequence() throws Exception {
        // The existing sequence 4 makes the new comment take 5. ACUMULADOALERTA adds the two
        // balances sent, 150.25 + 20 = 170.25, and the counter is stored as sent (2).
        comment(4541, 4, "0045", "anterior", null);
        String body = field("COMENTARIO", "deposito alto") + field("CCODIGOCOMENTARIO", "0045") + field("CPERSONA", 4541)
                + field("CUSUARIO", "GRPDUSR") + field("CTIPOCOMENTARIO", "I") + field("SALDOEFECTIVO", "150.25")
                + field("SALDOCHEQUES", "20") + field("CONTADORALERTA", 2) + field("FINGRESO", "2026-12-18");
        assertEquals("0", code(runInCompany45("multiteller/GrabarPersonaComentario", field("GRABARCOMENTARIO", 1) + body)));
        assertEquals(Arrays.asList("deposito alto", new BigDecimal("170.25"), 2, java.sql.Date.valueOf("2026-12-18")), row(
                "SELECT COMENTARIO, ACUMULADOALERTA, CONTADORALERTA, FINGRESO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4541 AND SCOMENTARIO = 5"));
        // a person with no comment starts at 1; GRABARCOMENTARIO other than 1 saves nothing
        assertEquals("0", code(runInCompany45("multiteller/GrabarPersonaComentario", field("GRABARCOMENTARIO", 1) + body.replace("4541", "4542"))));
        assertEquals(1, one("SELECT SCOMENTARIO FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4542"));
        // With GRABARCOMENTARIO 0 nothing is written, so 4541 still has exactly its rows 4 and 5.
        runInCompany45("multiteller/GrabarPersonaComentario", field("GRABARCOMENTARIO", 0) + body);
        assertEquals(2L, ((Number) one("SELECT COUNT(*) FROM TPERSONACOMENTARIOS WHERE CPERSONA = 4541")).longValue());
    }

    @Test
    public void obtailCreditsAtMonthAnswersTheAmountInTheWindow() throws Exception {
        // accounting date 2026-12-18 and DIASCONCEP 10: the window starts on 2026-12-08
        sql("INSERT INTO TCONTROLLAVADODINERO VALUES (4551, " + FH + ", TIMESTAMP '2026-12-08 00:00:00', 750.00),"
                + " (4552, " + FH + ", TIMESTAMP '2026-12-07 23:59:59', 900.00)");
        // The TOTAL field and the CPERSONA criterion share the alias "lavado"; TOTAL comes back as
        // the amount in the window.
        String request = "<field name=\"TOTAL\" alias=\"lavado\"/><table name=\"TCONTROLLAVADODINERO\">"
                + "<criterion name=\"CPERSONA\" alias=\"lavado\">%d</criterion></table>";
        Detail d = runInCompany45("multiteller/validate/ObtailCreditsAtMonth", String.format(request, 4551));
        assertEquals("0", code(d));
        assertEquals("750.00", d.findFieldByName("TOTAL").getValue());
        // 4552's only row falls one second before the window, and 4553 has no row; both answer
        // "0".
        assertEquals("0", runInCompany45("multiteller/validate/ObtailCreditsAtMonth", String.format(request, 4552)).findFieldByName("TOTAL").getValue());
        assertEquals("0", runInCompany45("multiteller/validate/ObtailCreditsAtMonth", String.format(request, 4553)).findFieldByName("TOTAL").getValue());
    }

    @Test
    public void verifyCommandsBringBalancesAndCommentsIntoTheRequest() throws Exception {
        // Balances of GRPDUSR with person 4561, read later as SUBTOTAL and SUBTOTAL1.
        sql("INSERT INTO TCAJATRANSACCIONMULTIPLE (CUSUARIO, CPERSONA, CMONEDA, CPERSONA_COMPANIA, FHASTA, SALDOEFECTIVO, SALDOCHEQUES)"
                + " VALUES ('GRPDUSR', 4561, 'USD', 45, " + FH + ", 150.25, 20.00)");
        comment(4561, 1, "0045", "firma distinta", null);
        comment(4561, 2, "0045", "deposito alto", null);
        String body = field("CCPERS", 4561) + "<table name=\"TDATOSPERSONACAJA\" alias=\"E-DATOSPERSONACAJA\"><record number=\"0\"/></table>";
        // Each response's XML is the next request, so the TDATOSPERSONACAJA record collects data
        // from all three commands. SCOMENT numbers the comments from 0 with the later sequence
        // first and joins them with ":". The S-prefixed lists are joined with commas in the same
        // order. GTDATOSPERSONACAJA is left empty after the chain.
        Detail d = runInCompany45("multiteller/validate/VerifyBalanceTeller", body);
        assertEquals("0", code(d));
        d = run("multiteller/validate/VerifyMemberComentary", d.toXml(), null);
        assertEquals("0", code(d));
        d = run("multiteller/validate/VerifyDataTeller", d.toXml(), null);
        assertEquals("0", code(d));
        String t = "TDATOSPERSONACAJA";
        assertEquals("150.25", value(d, t, 0, "SUBTOTAL"));
        assertEquals("20.00", value(d, t, 0, "SUBTOTAL1"));
        assertEquals("0. Revisar firma, deposito alto:1. Revisar firma, firma distinta", value(d, t, 0, "SCOMENT"));
        assertEquals("deposito alto,firma distinta", value(d, t, 0, "STXTCOMENT"));
        assertEquals("2999-12-31,2999-12-31", value(d, t, 0, "SFCAD"));
        assertEquals("4561,4561", value(d, t, 0, "SCPERS"));
        assertEquals("0045,0045", value(d, t, 0, "SCTCOMENT"));
        assertEquals("6001", value(d, t, 0, "LOVTRANTRANSFER"));
        assertEquals(0L, ((Number) one("SELECT COUNT(*) FROM GTDATOSPERSONACAJA")).longValue());
        // a person without comments in force goes on with empty comments
        assertEquals("0", code(runInCompany45("multiteller/validate/VerifyMemberComentary", field("CCPERS", 4562))));
    }

    @Test
    public void verifyStatusTellerRefusesAnApprovedUsdBalance() throws Exception {
        // Only an approved (APR) USD balance of the user for the date refuses with CAJ052. An
        // approved EUR balance or a USD balance in ING passes.
        String insert = "INSERT INTO TCAJACUADRE (CPERSONA_COMPANIA, CUSUARIO, FCUADRE, CMONEDA, CSUCURSAL, COFICINA, FHASTA, ESTATUSCUADRE)"
                + " VALUES (45, 'GRPDUSR', DATE '2026-12-18', '%s', 1, 1, " + FH + ", '%s')";
        sql(String.format(insert, "EUR", "APR"));
        assertEquals("0", code(runInCompany45("multiteller/validate/VerifyStatusTeller", "")));
        sql(String.format(insert, "USD", "ING"));
        assertEquals("0", code(runInCompany45("multiteller/validate/VerifyStatusTeller", "")));
        sql("UPDATE TCAJACUADRE SET ESTATUSCUADRE = 'APR' WHERE CUSUARIO = 'GRPDUSR' AND CMONEDA = 'USD'");
        assertEquals("CAJ052", code(runInCompany45("multiteller/validate/VerifyStatusTeller", "")));
    }

    /**
     * Control request for person 4571 in subsystem 45, with the currency, amount and transaction
     * as criteria.
     */
    private static String laundering(String currency, String amount, String transaction) {
        return field("cLov_CPERSONA", 4571) + "<table name=\"TLAUNDERINGCONTROL\"><criterion name=\"CMONEDA\">" + currency
                + "</criterion><criterion name=\"MONTO\">" + amount + "</criterion><criterion name=\"CSUBSISTEMA\">45</criterion>"
                + "<criterion name=\"CTRANSACCION\">" + transaction + "</criterion></table>";
    }

    /**
     * Returns CONTROL of the first result record and asserts the run itself succeeded.
     */
    private static Object control(String currency, String amount, String transaction) throws Exception {
        Detail d = runInCompany45("query/lov/VerifyLaunderingControl", laundering(currency, amount, transaction));
        assertEquals("0", code(d));
        return value(d, "TLAUNDERINGCONTROL", 0, "CONTROL");
    }

    @Test
    public void verifyLaunderingControlFlagsAmountsAboveTheThreshold() throws Exception {
        // 4501 has a cash item (EFE) and 4502 none; USD's rate of 3.5 is used to convert S/.
        // amounts.
        sql("INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CONTROLAEFECTIVO)"
                + " VALUES ('45', '4501', '01', '1'), ('45', '4502', '01', '1')",
                "INSERT INTO TTRANSACCIONRUBROS VALUES ('45', '4501', '01', 1, 'EFE', 'CAJA')",
                "INSERT INTO TCOTIZACIONESMONEDA (CMONEDA, CTIPOCAMBIO, CPERSONA_COMPANIA, FHASTA, MONTOMINIMO, MONTOMAXIMO, COTIZACIONAPLICAR) VALUES ('USD', 'L', 45, " + FH + ", 0, 99999999, 3.5)");
        // a cash transaction: the threshold alone, the amount converted when in another currency
        assertEquals("1", control("USD", "5000.01", "4501"));
        // 5000 is not above the threshold, while 5000.01 is. In S/., 17500.35 / 3.5 = 5000.10 is
        // above and 17500 / 3.5 = 5000 is not.
        assertEquals("0", control("USD", "5000", "4501"));
        assertEquals("1", control("S/.", "17500.35", "4501"));
        assertEquals("0", control("S/.", "17500", "4501"));
        // no cash item: also above 1.25 times the average per movement of the last five whole months
        // (900 USD + 3500 S/. at 3.5 over 10 movements: 237.5); rows of this month or before the window are left out
        String insert = "INSERT INTO TPERSONAACUMULADOMOVIMIENTOS VALUES (4571, '%s', '45', '4502', %s, %s, %d)";
        // The two rows inside the window give (900 + 3500 / 3.5) / (6 + 4) = 190 per movement, and
        // 1.25 × 190 = 237.5. An amount of 5200 is above both 5000 and 237.5, so the control is
        // flagged.
        sql(String.format(insert, "USD", "DATEADD(MONTH, -2, CURRENT_DATE)", "900", 6),
                String.format(insert, "S/.", "DATEADD(MONTH, -3, CURRENT_DATE)", "3500", 4),
                String.format(insert, "USD", "CURRENT_DATE", "999999", 1),
                String.format(insert, "USD", "DATEADD(MONTH, -7, CURRENT_DATE)", "999999", 1));
        assertEquals("1", control("USD", "5200", "4502"));
        // The added 60000 in 2 movements makes 61900 / 12 = 5158.33, and × 1.25 = 6447.92, so 5200
        // no longer flags.
        sql(String.format(insert, "USD", "DATEADD(MONTH, -1, CURRENT_DATE)", "60000", 2));
        assertEquals("0", control("USD", "5200", "4502"));
        // an amount in another currency meets the average converted too: 21000 S/. is 6000 USD, below 6447.92
        assertEquals("0", control("S/.", "21000", "4502"));
        // a transaction version not defined for cash control is not controlled
        Detail d = runInCompany45("query/lov/VerifyLaunderingControl", laundering("USD", "9000", "4509"));
        assertEquals("0", code(d));
        assertEquals(0, d.findTableByName("TLAUNDERINGCONTROL").size());
        // a missing threshold parameter is refused
        assertEquals("666999", code(run("query/lov/VerifyLaunderingControl",
                HEAD.replace("company=\"45\"", "company=\"46\"") + laundering("USD", "1", "4501") + "</detail>", null)));
    }

    @Test
    public void personInformationAnswersDataAddressPhoneAndComments() throws Exception {
        person(4581, "ACT");
        // DIRECCION is built as the street-type description, street, number and urbanization
        // joined with spaces. The text "Junto al parque" is not part of it.
        sql("INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, DIRECCIONPRINCIPAL, CTIPODIRECCION, DIRECCION, CALLE,"
                + " NUMERO, URBANIZACION, CTIPOVIA) VALUES (4581, 2, " + FH + ", '1', 'DO', 'Junto al parque', 'Amazonas', '123', 'La Floresta', 'V45')",
                "INSERT INTO TTIPOSVIA VALUES ('V45', 'ES', " + FH + ", 'AVENIDA')",
                "INSERT INTO TPERSONATELEFONOS VALUES (4581, 2, " + FH + ", '022345678')",
                "INSERT INTO TNATURALINFORMACIONADICIONAL VALUES (4581, " + FH + ", 55)");
        comment(4581, 1, "0045", "cliente antiguo", null);
        // The photo field takes the additional-information value (55), and each comment ends with
        // "<BR>".
        Detail d = runInCompany45("query/lov/PersonInformation", "<table name=\"VPERSONASINFORMACIONGENERAL\">"
                + "<criterion name=\"CPERSONA\">4581</criterion><record number=\"0\"/></table>");
        assertEquals("0", code(d));
        String t = "VPERSONASINFORMACIONGENERAL";
        assertEquals("ID4581", value(d, t, 0, "IDENTIFICACION"));
        assertEquals("PERSONA 4581", value(d, t, 0, "NOMBRELEGAL"));
        assertEquals("AVENIDA Amazonas  123  La Floresta", value(d, t, 0, "DIRECCION"));
        assertEquals("022345678", value(d, t, 0, "NUMEROTELEFONO"));
        assertEquals("55", value(d, t, 0, "TNATURALINFORMACIONADICIONAL+CIMAGEN_FOTO"));
        assertEquals("cliente antiguo<BR>", value(d, t, 0, "COMENTARIOS_PERSONA"));
        // a table without records gets one
        d = runInCompany45("query/lov/PersonInformation", "<table name=\"" + t + "\"><criterion name=\"CPERSONA\">4581</criterion></table>");
        assertEquals("0", code(d));
        assertEquals("ID4581", value(d, t, 0, "IDENTIFICACION"));
    }

    @Test
    public void returnPersonCodeFromCardAnswersThePerson() throws Exception {
        // A known card answers its person. An unknown card gives TEL-001, with no CPERSONA field
        // in the response.
        sql("INSERT INTO TTARJETASPERSONA VALUES (45, '4545000011112222', 4591)");
        Detail d = runInCompany45("query/ReturnPersonCodeFromCard", field("TARJETA", "4545000011112222"));
        assertEquals("0", code(d));
        assertEquals("4591", d.findFieldByName("CPERSONA").getValue());
        d = runInCompany45("query/ReturnPersonCodeFromCard", field("TARJETA", "4545000099999999"));
        assertEquals("TEL-001", code(d));
        assertNull(d.findFieldByName("CPERSONA"));
    }

    /**
     * A multi-column row comes back as Object[]; a single column is wrapped so callers always get
     * a list.
     */
    private static List<Object> row(String select) {
        Object r = one(select);
        return r instanceof Object[] ? Arrays.asList((Object[]) r) : Arrays.asList(r);
    }
}

/*
 * Seeds one company's branch, office, accounts, balances and pending movements once for the class.
 * It then drives the savings-book posting, the line-capped book posting, the savings balance
 * query, the last-transaction query and the cash balance query through run, checking both the
 * returned Detail and the rows written. Every request goes through runAtSavingsBranch, so all
 * share one header: user G7CAJ, branch 70, office 71, terminal G7T, transaction 7700 and
 * accounting date 2026-12-18. The seeded rows are shared by every test method, and each method
 * works on its own accounts or user.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/**
 * Savings books and account consultation, run through the start. Company 77, branch 70,
 * office 71, user G7CAJ, accounts G7-*: keys of this group only.
 */
public class SavingsBookTest extends TellerTestSupport {

    /**
     * Far-future FHASTA literal spliced into every seeded row of this class.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Only messageid varies. Transaction 7700 is seeded with the name SALDOS DE CAJA, which the
     * cash balance query answers as _NOMBRECONSULTA.
     */
    private static String header(String messageid) {
        return "<detail company=\"77\" user=\"G7CAJ\" subsystem=\"77\" transaction=\"7700\" version=\"01\""
                + " originbranch=\"70\" originoffice=\"71\" language=\"ES\" terminal=\"G7T\" channel=\"OFI\" messageid=\"" + messageid + "\""
                + " reverse=\"0\" accountingdate=\"2026-12-18\">";
    }

    /**
     * Uses messageid G7REQ and closes the tag after the body; G7REQ comes back as _CODTRANSACCION
     * in the cash balance test.
     */
    private static Detail runAtSavingsBranch(String command, String body) throws Exception {
        return run(command, header("G7REQ") + body + "</detail>", null);
    }

    /**
     * Account of company 77 opened at branch 70, office 71, group 01. The product decides whether
     * a book is kept: 001 is seeded in TPRODUCTOVISTA with '1' and 002 with '0'.
     */
    private static String account(String ccuenta, String cproducto) {
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA, CSUCURSAL_APERTURA, COFICINA_APERTURA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO)"
                + " VALUES ('" + ccuenta + "', " + TS + ", 77, 'TITULAR " + ccuenta + "', 70, 71, '77', '01', '" + cproducto + "')";
    }

    /**
     * One AHO balance row in partition 299912. ConsultSavingsBalances returns types SAL, RET and
     * BLQ as the current, to-confirm and blocked amounts.
     */
    private static String balance(String ccuenta, String type, String amount) {
        return "INSERT INTO TSALDOS (CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, SSUBCUENTA, CATEGORIA, CGRUPOBALANCE, CTIPOSALDOCATEGORIA, PARTICION, FHASTA,"
                + " SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES (77, '" + ccuenta + "', 0, 0, 'AHO', '1', '" + type + "', '299912', " + TS
                + ", " + amount + ", DATE '2026-12-01', DATE '2999-12-31')";
    }

    /** A movement of the account and, when posteo is given, its pending posting to the book. */
    private static String[] movement(String msg, String ccuenta, String time, String dc, String amount, String ctransaccion, String detalle, String canal) {
        // The time sets both the FREAL of the movement and the FTRANSACCION of its pending
        // posting.
        String freal = "TIMESTAMP '2026-12-18 " + time + "'";
        // Always yields two statements. The first is the movement, with detalle written as SQL
        // NULL when null and the same amount in official and account currency. The second is its
        // unposted entry, with POSTEO and SUMAPOSTEO '1' and FPOSTEO left unset for the posting
        // commands to stamp.
        return new String[] {
            "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, FCONTABLE, FREAL, CUSUARIO, CTERMINAL, CSUCURSAL_ORIGEN, COFICINA_ORIGEN,"
                + " CPERSONA_COMPANIA, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, VERSIONTRANSACCION_ORIGEN, VALORMONEDAOFICIAL, CCUENTA, CMONEDA_CUENTA,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCANAL, DETALLE, VALORMONEDACUENTA, DEBITOCREDITO, REVERSO,"
                + " CTIPOSALDOCATEGORIA, CATEGORIA) VALUES ('" + msg + "', 1, '202612', DATE '2026-12-18', " + freal + ", 'G7CAJ', 'G7T', 70, 71, 77, '77', '"
                + ctransaccion + "', '01', " + amount + ", '" + ccuenta + "', 'USD', '77', '" + ctransaccion + "', '01', 1, '" + canal + "', "
                + (detalle == null ? "NULL" : "'" + detalle + "'") + ", " + amount + ", '" + dc + "', '0', 'SAL', 'CAJA')",
            "INSERT INTO TCUENTATRANSACCIONESNOPOSTEADA (CCUENTA, CPERSONA_COMPANIA, FTRANSACCION, POSTEO, DEBITOCREDITO, VALORTRANSACCION, SUMAPOSTEO,"
                + " NUMEROMENSAJE, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('" + ccuenta + "', 77, " + freal + ", '1', '" + dc + "', "
                + amount + ", '1', '" + msg + "', '77', '" + ctransaccion + "', '01', 1)" };
    }

    @BeforeClass
    public static void seed() {
        // Puts the base data in one call: branch 70 dated 2026-12-18, city siglas CUE, and product
        // 001 keeping a book while 002 keeps none. It also links G7-1 and G7-2 as joint accounts,
        // ties holder 7701 to G7-1 and user G7CAJ to person 7702, and names the three
        // transactions. NUMMAXPOSTEO is set to 3, the cap on printed lines per call, followed by
        // the opening balances.
        sql("INSERT INTO TFECHASCONTABLES VALUES (77, 70, DATE '2026-12-17', " + TS + ")",
            "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (77, 70, " + TS + ", DATE '2026-12-18')",
            "INSERT INTO TSUCURSALES (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (70, 77, " + TS + ", 'SUCURSAL G7')",
            "INSERT INTO TOFICINAS (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (71, 77, " + TS + ", 'OFICINA G7')",
            "INSERT INTO TOFICINASSUCURSAL (CPERSONA_COMPANIA, COFICINA, CSUCURSAL, CPAIS, CPROVINCIA, CCIUDAD) VALUES (77, 71, 70, 'G7', '01', '0101')",
            "INSERT INTO TCIUDADES (CIDIOMA, CPAIS, CPROVINCIA, CCIUDAD, FHASTA, SIGLAS) VALUES ('ES', 'G7', '01', '0101', " + TS + ", 'CUE')",
            "INSERT INTO TPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('ES', 77, '77', '01', '001', "
                + TS + ", 'AHORRO LIBRETA')",
            "INSERT INTO TPRODUCTOVISTA VALUES (77, '77', '01', '001', " + TS + ", '1')",
            "INSERT INTO TPRODUCTOVISTA VALUES (77, '77', '01', '002', " + TS + ", '0')",
            account("G7-1", "001"), account("G7-2", "001"), account("G7-3", "002"), account("G7-4", "001"),
            "INSERT INTO TCUENTASOLIDARIA VALUES ('G7-1', 'G7-2', 77, " + TS + ")",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (7701, " + TS + ", '0707070707', 'PEREZ ANA')",
            "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (7702, " + TS + ", '0808080808', 'CAJERO SIETE')",
            "INSERT INTO TCUENTASPERSONA VALUES ('G7-1', 7701, " + TS + ", 'PRI')",
            "INSERT INTO TCUENTASPERSONA VALUES ('G7-5', 7701, " + TS + ", 'PRI')",
            "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('G7CAJ', " + TS + ", 7702)",
            "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('G7T', " + TS + ", '10.7.12.34')",
            "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('ES', '77', '2010', '01', " + TS + ", 'DEPOSITO EN EFECTIVO')",
            "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('ES', '77', '2020', '01', " + TS + ", 'RETIRO')",
            "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('ES', '77', '7700', '01', " + TS + ", 'SALDOS DE CAJA')",
            "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (77, 'NUMMAXPOSTEO', " + TS + ", 3)",
            "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (77, 'NUMMAXPOSTEOCARILLA', " + TS + ", 24)",
            balance("G7-1", "SAL", "500.00"), balance("G7-1", "RET", "50.00"), balance("G7-1", "BLQ", "20.00"), balance("G7-2", "SAL", "200.00"));
        // G7-1 gets a 100.00 credit with no detail, so the transaction name is what gets printed
        // for it.
        sql(movement("G7M1", "G7-1", "09:00:00", "C", "100.00", "2010", null, "OFI"));
        // A 30.00 debit whose detail is printed in place of the transaction name, cut to 15
        // characters.
        sql(movement("G7M2", "G7-1", "10:00:00", "D", "30.00", "2020", "RETIRO VENTANILLA PRINCIPAL", "OFI"));
        // Credit to the linked account G7-2 on channel WEB. It reaches the G7-1 book as the
        // programmed balance: 200.00 + 40.00 = 240.00.
        sql(movement("G7M3", "G7-2", "11:00:00", "C", "40.00", "2010", null, "WEB"));
        sql("INSERT INTO TCUENTALIBRETA (CCUENTA, FHASTA, CPERSONA_COMPANIA, SALDOLIBRETA, NUMEROLINEA) VALUES ('G7-5', " + TS + ", 77, 321.00, 12)",
            account("G7-5", "001"), balance("G7-5", "SAL", "900.00"), balance("G7-5", "RET", "100.00"), balance("G7-5", "BLQ", "25.00"));
        // The latest movement of the day for G7CAJ and the only one for G7-5. It is expected back
        // as _CODTRANSACCION G7M5, named RETIRO after transaction 2020.
        sql(movement("G7M5", "G7-5", "12:00:00", "D", "5.00", "2020", "X", "OFI"));
        // Four 10.00 ATM credits to G7-4, one more than NUMMAXPOSTEO, so a second page remains.
        // The time "08:0" + i is only well formed while i stays a single digit.
        for (int i = 1; i <= 4; i++) {
            sql(movement("G7B" + i, "G7-4", "08:0" + i + ":00", "C", "10.00", "2010", "DEP", "ATM"));
        }
    }

    /**
     * Fails unless exactly one row matches. Callers join the columns with spaces, where a SQL null
     * prints as "null".
     */
    private static Object[] row(String select) {
        List<Object> rows = query(select);
        assertEquals(1, rows.size());
        return (Object[]) rows.get(0);
    }

    @Test
    public void noteBookPostingPrintsThePendingPostingsAndRecordsTheBook() throws Exception {
        // First posting with 0 as the last posted balance. G7-1 answers for itself plus its linked
        // G7-2: 500.00 + 200.00 = 700.00 total.
        Detail d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-1</field><field name=\"_SALDOPOSTEADOANTERIOR\">0</field>");
        assertEquals("0", code(d));
        assertEquals("G7-2", d.findFieldByName("_CCUENTAPROG").getValue());
        assertEquals("0707070707", d.findFieldByName("_IDENTIFICACION").getValue());
        assertEquals("AHORRO LIBRETA", d.findFieldByName("_PRODUCTO").getValue());
        assertEquals("500.00", d.findFieldByName("_SALDODISPONIBLE").getValue());
        assertEquals("200.00", d.findFieldByName("_SALDOPROGRAMADO").getValue());
        assertEquals("700.00", d.findFieldByName("_SALDOTOTAL").getValue());
        // The three pending postings of G7-1 and G7-2 fit within NUMMAXPOSTEO 3.
        Table t = d.findTableByName("TPOSTEO");
        assertEquals(3, t.size());
        // CIU_CANAL joins the city siglas CUE with the first two letters of channel OFI.
        // TRANSACCION is cut to 15 characters, so DEPOSITO EN EFECTIVO becomes DEPOSITO EN EFE.
        assertEquals("CUE-OF", value(d, "TPOSTEO", 0, "CIU_CANAL"));
        assertEquals("DEPOSITO EN EFE", value(d, "TPOSTEO", 0, "TRANSACCION"));
        assertEquals("+100.00", value(d, "TPOSTEO", 0, "DEBITO_CREDITO"));
        assertEquals("600.00", value(d, "TPOSTEO", 0, "SALDODISPONIBLE"));
        assertEquals("RETIRO VENTANIL", value(d, "TPOSTEO", 1, "TRANSACCION"));
        assertEquals("-30.00", value(d, "TPOSTEO", 1, "DEBITO_CREDITO"));
        assertEquals("570.00", value(d, "TPOSTEO", 1, "SALDODISPONIBLE"));
        assertEquals("770.00", value(d, "TPOSTEO", 1, "SALDOTOTAL"));
        // The third line is the G7-2 credit: available stays at 570.00 while the programmed
        // balance becomes 240.00.
        assertEquals("3", value(d, "TPOSTEO", 2, "LINEA"));
        assertEquals("570.00", value(d, "TPOSTEO", 2, "SALDODISPONIBLE"));
        assertEquals("240.00", value(d, "TPOSTEO", 2, "SALDOPROGRAMANDO"));
        // Each printed posting is stamped with the accounting date at midnight and the header's
        // user and terminal.
        assertEquals(3L, ((Number) query("select count(*) from TCUENTATRANSACCIONESNOPOSTEADA where CCUENTA in ('G7-1', 'G7-2')"
                + " and FPOSTEO = TIMESTAMP '2026-12-18 00:00:00' and CUSUARIO_POSTEO = 'G7CAJ' and CTERMINAL_POSTEO = 'G7T'").get(0)).longValue());
        Object[] book = row("select NUMEROLIBRETA, CESTATUSLIBRETA, SALDOLIBRETA, NUMEROLINEA, CCUENTA_ASOCIADA, CPERSONA_ENTREGA from TCUENTALIBRETA where CCUENTA = 'G7-1'");
        assertEquals("1 ENT 570.00 3 G7-2 7701", book[0] + " " + book[1] + " " + book[2] + " " + book[3] + " " + book[4] + " " + book[5]);
        book = row("select SALDOLIBRETA, NUMEROLINEA, CCUENTA_ASOCIADA from TCUENTALIBRETA where CCUENTA = 'G7-2'");
        assertEquals("240.00 3 G7-1", book[0] + " " + book[1] + " " + book[2]);

        // the book now holds 570.00: another last posted balance is refused, and the matching one prints nothing new
        d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-1</field><field name=\"_SALDOPOSTEADOANTERIOR\">500</field>");
        // The passed balance must equal the book's 570.00: both 500 and an absent field fail with
        // VIS0001.
        assertEquals("VIS0001", code(d));
        d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-1</field>");
        assertEquals("VIS0001", code(d));
        // The matching balance succeeds with an empty table, because every pending posting is
        // already stamped.
        d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-1</field><field name=\"_SALDOPOSTEADOANTERIOR\">570.00</field>");
        assertEquals("0", code(d));
        assertEquals("570.00", d.findFieldByName("_SALDODISPONIBLE").getValue());
        assertEquals("240.00", d.findFieldByName("_SALDOPROGRAMADO").getValue());
        assertEquals(0, d.findTableByName("TPOSTEO").size());

        // an account whose product keeps no book: nothing is done
        d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-3</field><field name=\"_SALDOPOSTEADOANTERIOR\">0</field>");
        // Product 002 keeps no book, so the call succeeds with no output fields, no table and no
        // book row, neither for G7-3 nor under an empty key.
        assertEquals("0", code(d));
        assertNull(d.findFieldByName("_CCUENTA"));
        assertNull(d.findTableByName("TPOSTEO"));
        assertEquals(0L, ((Number) query("select count(*) from TCUENTALIBRETA where CCUENTA in ('G7-3', '')").get(0)).longValue());
    }

    @Test
    public void balancesNoteBookPostingStopsAtTheMaximumLines() throws Exception {
        // Without _CCUENTA this command fails with VIS0002.
        Detail d = runAtSavingsBranch("maintenance/BalancesNoteBookPosting", "<field name=\"_SALDODISPONIBLE\">10</field>");
        assertEquals("VIS0002", code(d));

        // This command takes the account, starting available balance, programmed balance and
        // holder as request fields.
        d = runAtSavingsBranch("maintenance/BalancesNoteBookPosting", "<field name=\"_CCUENTA\">G7-4</field><field name=\"_SALDODISPONIBLE\">1000</field>"
                + "<field name=\"_SALDOPROGRAMADO\">0</field><field name=\"_CPERSONA\">7701</field>");
        assertEquals("0", code(d));
        Table t = d.findTableByName("TPOSTEO");
        // Four postings are pending but only three lines print, the NUMMAXPOSTEO cap. The table
        // reports more pages, and one posting is still without FPOSTEO.
        assertEquals(3, t.size());
        assertEquals("1", t.getHasMorePages());
        assertEquals("CUE-AT", value(d, "TPOSTEO", 0, "CIU_CANAL"));
        assertEquals("1030.00", value(d, "TPOSTEO", 2, "SALDODISPONIBLE"));
        assertEquals("3", value(d, "TPOSTEO", 2, "LINEA"));
        assertEquals(1L, ((Number) query("select count(*) from TCUENTATRANSACCIONESNOPOSTEADA where CCUENTA = 'G7-4' and FPOSTEO is null").get(0)).longValue());
        // the book keeps the last printed line; the posting left waits for the next page
        Object[] book = row("select SALDOLIBRETA, NUMEROLINEA, CCUENTA_ASOCIADA from TCUENTALIBRETA where CCUENTA = 'G7-4'");
        // With no linked account, CCUENTA_ASOCIADA stays null.
        assertEquals("1030.00 3 null", book[0] + " " + book[1] + " " + book[2]);

        // through NoteBookPosting an account with no linked account gets an empty one: no book is kept for it
        sql("INSERT INTO TCUENTASPERSONA VALUES ('G7-4', 7701, " + TS + ", 'PRI')");
        // Once G7-4 has a holder, NoteBookPosting runs on it with the book's 1030.00. The check is
        // that no book row appears under an empty account key.
        d = runAtSavingsBranch("maintenance/NoteBookPosting", "<field name=\"CCUENTA\">G7-4</field><field name=\"_SALDOPOSTEADOANTERIOR\">1030.00</field>");
        assertEquals("0", code(d));
        assertEquals(0L, ((Number) query("select count(*) from TCUENTALIBRETA where CCUENTA = ''").get(0)).longValue());
    }

    @Test
    public void consultSavingsBalancesAnswersBalancesBookAndHolder() throws Exception {
        // G7-5 has a book, three balance types and a single movement of the day.
        Detail d = runAtSavingsBranch("query/ConsultSavingsBalances", "<field name=\"CCUENTA\">G7-5</field>");
        assertEquals("0", code(d));
        assertEquals("RETIRO", d.findFieldByName("_NOMBRECONSULTA").getValue());
        assertEquals("CAJERO SIETE", d.findFieldByName("_NOMBREUSUARIO").getValue());
        // 1234 matches the last two groups of the address seeded for terminal G7T.
        assertEquals("1234", d.findFieldByName("_DIGITOSIP").getValue());
        assertEquals("G7M5", d.findFieldByName("_CODTRANSACCION").getValue());
        assertEquals("900.00", d.findFieldByName("_SALDOACTUAL").getValue());
        assertEquals("100.00", d.findFieldByName("_SALDOPORCONFIRMAR").getValue());
        assertEquals("25.00", d.findFieldByName("_SALDOBLOQUEADO").getValue());
        // 900.00 − 100.00 − 25.00 = 775.00.
        assertEquals("775.00", d.findFieldByName("_SALDOEFECTIVO").getValue());
        assertEquals("321.00", d.findFieldByName("_ULTIMOSALDOPOSTEADO").getValue());
        assertEquals("13", d.findFieldByName("_LINEAPOSTEO").getValue());
        assertEquals("PEREZ ANA", d.findFieldByName("_NOMBREPERSONA").getValue());
        assertEquals("SUCURSAL G7", d.findFieldByName("_SUCURSAL").getValue());
        assertEquals("OFICINA G7", d.findFieldByName("_OFICINA").getValue());

        // An unknown account fails with GEN001.
        d = runAtSavingsBranch("query/ConsultSavingsBalances", "<field name=\"CCUENTA\">G7-NONE</field>");
        assertEquals("GEN001", code(d));
    }

    @Test
    public void consultLastTransactionAnswersTheUsersLastMovement() throws Exception {
        // User G7LAST gets movements of its own, so the answer depends on nothing else seeded.
        sql("INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('G7LAST', " + TS + ", 7702)",
            "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, FCONTABLE, FREAL, CUSUARIO, CSUCURSAL_ORIGEN, COFICINA_ORIGEN,"
                + " CPERSONA_COMPANIA, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, VERSIONTRANSACCION_ORIGEN, VALORMONEDAOFICIAL, CCUENTA) VALUES"
                + " ('G7L1', 1, '202612', DATE '2026-12-18', TIMESTAMP '2026-12-18 08:00:00', 'G7LAST', 70, 71, 77, '77', '2010', '01', 11.00, 'G7-1'),"
                + " ('G7L2', 1, '202612', DATE '2026-12-18', TIMESTAMP '2026-12-18 09:30:00', 'G7LAST', 70, 71, 77, '77', '2020', '01', 22.00, 'G7-2')");
        Detail d = runAtSavingsBranch("query/ConsultLastTransaction", "<field name=\"CUSUARIO\">G7LAST</field>");
        assertEquals("0", code(d));
        // G7L2 at 09:30 is later than G7L1 at 08:00 and is the one returned, with transaction 2020
        // (RETIRO), account G7-2 and 22.00.
        assertEquals("G7L2", d.findFieldByName("_CODTRANSACCION").getValue());
        assertEquals("RETIRO", d.findFieldByName("_NOMBRECONSULTA").getValue());
        assertEquals("2020", d.findFieldByName("_TRANSACCION").getValue());
        assertEquals("G7-2", d.findFieldByName("_CUENTA").getValue());
        assertEquals("22.00", d.findFieldByName("_VALOR").getValue());
        assertEquals("SUCURSAL G7", d.findFieldByName("_SUCURSAL").getValue());

        d = runAtSavingsBranch("query/ConsultLastTransaction", "<field name=\"CUSUARIO\">G7NOBODY</field>");
        // A user with no movements fails with CAJ001.
        assertEquals("CAJ001", code(d));
    }

    @Test
    public void cosultCashBalancesFillsTheHeaderAndTheRows() throws Exception {
        // The empty table tag requests page 1 with up to 10 records.
        Detail d = runAtSavingsBranch("query/CosultCashBalances", "<field name=\"CUSUARIO\">G7CAJ</field><table name=\"TSALDOSCAJERO\" page=\"1\" records=\"10\"/>");
        assertEquals("0", code(d));
        assertEquals("SALDOS DE CAJA", d.findFieldByName("_NOMBRECONSULTA").getValue());
        assertEquals("2026-12-18", d.findFieldByName("_FECHACONTABLE").getValue());
        // Echoes the request's messageid G7REQ.
        assertEquals("G7REQ", d.findFieldByName("_CODTRANSACCION").getValue());
        assertEquals("1234", d.findFieldByName("_DIGITOSIP").getValue());
        Table t = d.findTableByName("TSALDOSCAJERO");
        // Five rows fit within the ten requested, so no further page is flagged.
        assertEquals("0", t.getHasMorePages());
        // one row per account and transaction of the day: G7-1 2010, G7-1 2020, G7-2 2010, G7-4 2010 (4 movements), G7-5 2020
        assertEquals(5, t.size());
        boolean found = false;
        // Rows come in no asserted order, so the test searches for the count of 4. G7-4's four
        // 10.00 credits under 2010 add up to 40.00.
        for (int i = 0; i < t.size(); i++) {
            if ("4".equals(value(d, "TSALDOSCAJERO", i, "NUMEROTRANSACCIONES"))) {
                assertEquals("2010", value(d, "TSALDOSCAJERO", i, "CODTRANSACCION"));
                assertEquals("DEPOSITO EN EFECTIVO", value(d, "TSALDOSCAJERO", i, "DESCRIPCION"));
                assertEquals("40.00", value(d, "TSALDOSCAJERO", i, "SALDO"));
                found = true;
            }
        }
        assertTrue(found);
    }
}

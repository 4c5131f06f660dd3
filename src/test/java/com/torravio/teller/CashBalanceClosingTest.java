/*
 * Seeds company 6 once, in currency EU6, with closings, cash and ledger movements, account
 * balances, transfers and users, then runs query and maintenance commands as a teller and checks
 * their totals against sums that can be traced in those rows. runAsTeller sends the command under
 * a header for office 1 with reverse "0"; tests that need another office or a reverse build the
 * header themselves. Because the seed runs only once for the class, the tests that change rows
 * touch only users (E6CAJ7, E6CAJ8) that no other test names, so their results do not depend on
 * the order the tests run in.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/**
 * Cash balance, counting, transfers and closing, run through the start. Company 6, currency EU6.
 */
public class CashBalanceClosingTest extends TellerTestSupport {

    /**
     * The open-ended FHASTA of every current seed row.
     */
    private static final String TS = "TIMESTAMP '2999-12-31 00:00:00'";
    private static final String DAY = "DATE '2026-12-18'";

    /**
     * Builds the opening detail tag for company 6 under transaction 06/6601 with the given user,
     * office and reverse flag; messageid E6MSG is the value the reverse-control test expects
     * stamped as NUMEROMENSAJE.
     */
    private static String header(String user, int office, String reverse) {
        return "<detail company=\"6\" user=\"" + user + "\" subsystem=\"06\" transaction=\"6601\" version=\"01\""
                + " originbranch=\"1\" originoffice=\"" + office + "\" language=\"ES\" terminal=\"T01\" channel=\"OFI\""
                + " area=\"1\" messageid=\"E6MSG\" reverse=\"" + reverse + "\" accountingdate=\"2026-12-18\">";
    }

    /**
     * Runs as the given user from office 1, not reversed; like every three-argument call here, it
     * passes null as the third argument.
     */
    private static Detail runAsTeller(String command, String user, String body) throws Exception {
        return run(command, header(user, 1, "0") + body + "</detail>", null);
    }

    /**
     * Splices columns and values in as text, so string values must carry their own quotes, which
     * the helpers below add.
     */
    private static String ins(String table, String columns, String values) {
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")";
    }

    /**
     * One closing for company 6, EU6 and branch 1: the user's declared cash for a day, office and
     * status. Seeded for the day: E6CAJ1 APR 300 (and CER 100 the day before), E6CAJ2 ING, E6CAJ3
     * PRO, E6CAJ4 APR and E6CAJ6 CER in office 1, E6CAJ5 ING in office 2, E6CAJ7 APR in office 3.
     */
    private static String balance(String user, String date, int office, String status, int total) {
        return ins("TCAJACUADRE", "CPERSONA_COMPANIA,CUSUARIO,FCUADRE,CMONEDA,CSUCURSAL,COFICINA,FHASTA,ESTATUSCUADRE,TOTALEFECTIVO",
                "6,'" + user + "',DATE '" + date + "','EU6',1," + office + "," + TS + ",'" + status + "'," + total);
    }

    /**
     * One cash movement of E6CAJ1 in office 1; D is cash in, C cash out, and trx and reverseMsg
     * come already quoted. Seeded: deposits of 150 and 50, a withdrawal of 30, a withdrawal of 999
     * with a reverse message number, and a 777 debit under transaction 03/6019.
     */
    private static String cashMovement(String msg, String dc, String trx, int amount, String reverseMsg) {
        return ins("TMOVIMIENTOSCAJA", "NUMEROMENSAJE,STRANSACCION,PARTICION,FCONTABLE,CUSUARIO,CSUCURSAL_ORIGEN,COFICINA_ORIGEN,"
                + "CMONEDA_MOVIMIENTO,DEBITOCREDITO,REVERSO,NUMEROMENSAJE_REVERSO,CSUBSISTEMA_TRANSACCION,CTRANSACCION,VERSIONTRANSACCION,"
                + "VALORMONEDAMOVIMIENTO", "'" + msg + "',1,'202612'," + DAY + ",'E6CAJ1',1,1,'EU6','" + dc + "','0'," + reverseMsg + ","
                + trx + ",'01'," + amount);
    }

    /**
     * One ledger movement of E6CAJ1 with the same amount in account and movement currency; seq
     * tells apart the sides of one message. E6CAJA gets debits of 500, 40 and 1000 (the 1000 with
     * a reverse message number) and a credit of 200; E6AHO gets the credit of 500.
     */
    private static String movement(String msg, int seq, String time, String account, String trx, int amount, String dc,
            String reverseMsg, String category) {
        return ins("TMOVIMIENTOS", "NUMEROMENSAJE,STRANSACCION,PARTICION,FCONTABLE,FREAL,CUSUARIO,CSUCURSAL_ORIGEN,COFICINA_ORIGEN,"
                + "CPERSONA_COMPANIA,CCUENTA,CMONEDA_CUENTA,CMONEDA_MOVIMIENTO,CSUBSISTEMA_TRANSACCION,CTRANSACCION,VERSIONTRANSACCION,"
                + "VALORMONEDACUENTA,VALORMONEDAMOVIMIENTO,DEBITOCREDITO,REVERSO,NUMEROMENSAJE_REVERSO,CTIPOSALDOCATEGORIA,CATEGORIA,"
                + "CGRUPOBALANCE", "'" + msg + "'," + seq + ",'202612'," + DAY + ",TIMESTAMP '2026-12-18 " + time + "','E6CAJ1',1,1,6,'"
                + account + "','EU6','EU6','06','" + trx + "','01'," + amount + "," + amount + ",'" + dc + "','0'," + reverseMsg
                + ",'SAL','" + category + "','6'");
    }

    private static String transfer(String user, String time, String status, String trx, String beneficiary, int total) {
        return ins("TCAJATRANSFERENCIAS", "CPERSONA_COMPANIA,CUSUARIO,CMONEDA,CSUCURSAL,COFICINA,FTRANSFERENCIA,FHASTA,"
                + "ESTATUSTRANSFERENCIA,CTRANSACCION,FCONTABLE,CUSUARIO_BENEFICIARIO,TOTALEFECTIVO", "6,'" + user + "','EU6',1,1,"
                + "TIMESTAMP '2026-12-18 " + time + "'," + TS + ",'" + status + "','" + trx + "'," + DAY + ",'" + beneficiary + "'," + total);
    }

    /**
     * One SAL balance in category CAJA. The current partition, the one startsWith checks for, gets
     * an accounting period that holds the day; any other partition gets a period that ends before
     * it. Seeded: E6CAJ2 340 and E6CAJ3 60 in office 1, E6CAJX 1000 current and E6CAJY 5 earlier
     * in office 2.
     */
    private static String cashAccount(String account, int office, String partition, int amount) {
        String range = partition.startsWith("2999") ? "DATE '2026-12-01',DATE '2999-12-31'" : "DATE '2026-11-01',DATE '2026-11-30'";
        return ins("TSALDOS", "CPERSONA_COMPANIA,CCUENTA,SUBCUENTA,SSUBCUENTA,CATEGORIA,CGRUPOBALANCE,CTIPOSALDOCATEGORIA,PARTICION,"
                + "FHASTA,CSUCURSAL,COFICINA,CMONEDA_CUENTA,SALDOMONEDACUENTA,FCONTABLEDESDE,FCONTABLEHASTA,CIERREDIACONTABLE",
                "6,'" + account + "',0,0,'CAJA','1','SAL','" + partition + "'," + TS + ",1," + office + ",'EU6'," + amount + "," + range + ",'1'");
    }

    /**
     * Registers a user of company 6 in an office, with a TCUENTA whose CCUENTA is the user code,
     * the same code the cashAccount rows of E6CAJ2 and E6CAJ3 use.
     */
    private static void closingUser(String user, int person, String alias, int office) {
        sql(ins("TUSUARIOS", "CUSUARIO,FHASTA,CPERSONA,ALIAS,CTIPOUSUARIO,CESTATUSUSUARIO,CIDIOMA",
                "'" + user + "'," + TS + "," + person + ",'" + alias + "','ECG','ACT','ES'"),
                ins("TCOMPANIAUSUARIOS", "CUSUARIO,CPERSONA_COMPANIA,FHASTA,CSUCURSAL,COFICINA", "'" + user + "',6," + TS + ",1," + office),
                ins("TCUENTA", "CCUENTA,FHASTA,CPERSONA_COMPANIA,CSUBSISTEMA,CGRUPOPRODUCTO,CPRODUCTO,CMONEDA,CSUCURSAL,COFICINA,"
                + "CPERSONA_CLIENTE", "'" + user + "'," + TS + ",6,'03','01','001','EU6',1," + office + "," + person));
    }

    @BeforeClass
    public static void seed() {
        String dates = "CPERSONA_COMPANIA,CSUCURSAL,FHASTA,FCONTABLE,FPROCESOCUADRE";
        String trx = "CIDIOMA,CSUBSISTEMA,CTRANSACCION,VERSIONTRANSACCION,FHASTA,DESCRIPCION";
        String trxid = "CSUBSISTEMA,CTRANSACCION,VERSIONTRANSACCION,PRESENTARENREVERSO";
        String deno = "CMONEDA,CTIPODENOMINACION,VALORDENOMINACION";
        String cat = "CATEGORIA,CGRUPOBALANCE,CPERSONA_COMPANIA,CIDIOMA,DESCRIPCION";
        String office = "COFICINA,CPERSONA_COMPANIA,FHASTA,NOMBRE";
        // Branch 0 has a current accounting date row plus an expired one holding the day before;
        // branch 1 has the day. 6601 is a deposit marked to be shown in reverse, 6602 a withdrawal
        // that is not.
        sql(ins("TSUCURSALFECHACONTABLE", dates, "6,0," + TS + "," + DAY + "," + DAY),
                ins("TSUCURSALFECHACONTABLE", dates, "6,0,TIMESTAMP '2026-12-18 00:00:00',DATE '2026-12-17',DATE '2026-12-17'"),
                ins("TSUCURSALFECHACONTABLE", dates, "6,1," + TS + "," + DAY + "," + DAY),
                ins("TSUBSISTEMATRANSACCIONES", trx, "'ES','06','6601','01'," + TS + ",'DEPOSITO E6'"),
                ins("TSUBSISTEMATRANSACCIONES", trx, "'ES','06','6602','01'," + TS + ",'RETIRO E6'"),
                ins("TSUBSISTEMATRANSACCIONESID", trxid, "'06','6601','01','1'"), ins("TSUBSISTEMATRANSACCIONESID", trxid, "'06','6602','01','0'"),
                balance("E6CAJ1", "2026-12-18", 1, "APR", 300), balance("E6CAJ1", "2026-12-17", 1, "CER", 100),
                balance("E6CAJ2", "2026-12-18", 1, "ING", 80), balance("E6CAJ3", "2026-12-18", 1, "PRO", 90),
                balance("E6CAJ4", "2026-12-18", 1, "APR", 70), balance("E6CAJ5", "2026-12-18", 2, "ING", 60),
                balance("E6CAJ6", "2026-12-18", 1, "CER", 10), balance("E6CAJ7", "2026-12-18", 3, "APR", 10),
                cashMovement("E6C1", "D", "'06','6601'", 150, "NULL"), cashMovement("E6C2", "D", "'06','6601'", 50, "NULL"),
                cashMovement("E6C3", "C", "'06','6602'", 30, "NULL"), cashMovement("E6C4", "C", "'06','6602'", 999, "'R'"),
                cashMovement("E6C5", "D", "'03','6019'", 777, "NULL"),
                movement("E6M1", 1, "09:00:00", "E6CAJA", "6601", 500, "D", "NULL", "CAJA"),
                movement("E6M1", 2, "09:00:00", "E6AHO", "6601", 500, "C", "NULL", "AHOVIS"),
                movement("E6M2", 1, "10:00:00", "E6CAJA", "6602", 200, "C", "NULL", "CAJA"),
                movement("E6M3", 1, "11:00:00", "E6CAJA", "6601", 40, "D", "NULL", "CAJA"),
                movement("E6M4", 1, "12:00:00", "E6CAJA", "6601", 1000, "D", "'R'", "CAJA"),
                ins("TCATEGORIAS", cat, "'CAJA','6',6,'ES','CAJA E6'"), ins("TCATEGORIAS", cat, "'AHOVIS','6',6,'ES','AHORROS E6'"),
                cashAccount("E6CAJ2", 1, "299912", 340),
                cashAccount("E6CAJ3", 1, "299912", 60),
                cashAccount("E6CAJX", 2, "299912", 1000),
                cashAccount("E6CAJY", 2, "202611", 5),
                ins("TOFICINAS", office, "1,6," + TS + ",'MATRIZ E6'"), ins("TOFICINAS", office, "2,6," + TS + ",'NORTE E6'"),
                ins("TDENOMINACIONESMONEDA", deno, "'EU6','B6',20"), ins("TDENOMINACIONESMONEDA", deno, "'EU6','B6',100"),
                ins("TDENOMINACIONESMONEDA", deno, "'EU6','M6',1"),
                ins("TTIPOSDENOMINACION", "CIDIOMA,CTIPODENOMINACION,FHASTA,DESCRIPCION", "'ES','B6'," + TS + ",'BILLETES E6'"),
                ins("TCAJACUADREDETALLE", "CPERSONA_COMPANIA,CUSUARIO,FCUADRE,CMONEDA,CSUCURSAL,COFICINA,CTIPODENOMINACION,"
                        + "VALORDENOMINACION,FHASTA,NUMERODENOMINACION,MONTODENOMINACION", "6,'E6CAJ2'," + DAY + ",'EU6',1,1,'B6',100," + TS + ",3,300"),
                transfer("E6CAJ1", "09:00:00", "ENV", "6001", "E6CAJ2", 100), transfer("E6CAJ1", "10:00:00", "REC", "6022", "E6CAJ3", 200),
                transfer("E6CAJ4", "11:00:00", "ENV", "6001", "E6CAJ1", 50), transfer("E6CAJ4", "12:00:00", "ANU", "6001", "E6CAJ1", 60),
                transfer("E6CAJ1", "13:00:00", "ENV", "7000", "E6CAJ2", 70),
                transfer("E6CAJ8", "09:00:00", "ENV", "6001", "E6CAJ9", 10), transfer("E6CAJ8", "10:00:00", "REC", "6001", "E6CAJ9", 20),
                transfer("E6CAJ8", "11:00:00", "ANU", "6001", "E6CAJ9", 30));
        closingUser("E6CAJ2", 602, "ANA", 1);
        closingUser("E6CAJ3", 603, "LUIS", 1);
        closingUser("E6CAJ4", 604, "EVA", 1);
        closingUser("E6CAJ5", 605, "RAUL", 2);
    }

    private static final String TOTALS = "<field name=\"_CMONEDA\">EU6</field><field name=\"_FCONTABLE\"/><field name=\"_EFECTIVO_INICIAL\"/>"
            + "<field name=\"_EFECTIVO_DISPONIBLE\"/><field name=\"_EFECTIVO_CAJA\"/><field name=\"_SOBRANTE\"/><field name=\"_FALTANTE\"/>"
            + "<field name=\"_TOTALINGRESOS\"/><field name=\"_TOTALEGRESOS\"/><table name=\"INGRESOS\"/><table name=\"EGRESOS\"/>";

    private static Object field(Detail d, String name) {
        return d.findFieldByName(name).getValue();
    }

    @Test
    public void cashBalanceAddsTheOpeningCashAndLeavesOutReversedMovements() throws Exception {
        // E6CAJ1 opens with the 100 of its CER closing of the day before. Cash in is 150 + 50 =
        // 200 and cash out 30, with the reversed 999 and the 777 under subsystem 03 left out.
        // Available is 100 + 200 − 30 = 270, and the declared 300 of the day's APR closing exceeds
        // it by 30, the surplus.
        Detail d = runAsTeller("query/CashBalance", "E6CAJ1", TOTALS);
        assertEquals("0", code(d));
        assertEquals("100.00", field(d, "_EFECTIVO_INICIAL"));
        assertEquals("200.00", field(d, "_TOTALINGRESOS"));
        assertEquals("30.00", field(d, "_TOTALEGRESOS"));
        assertEquals("270.00", field(d, "_EFECTIVO_DISPONIBLE"));
        assertEquals("30.00", field(d, "_SOBRANTE"));
        assertEquals("0", field(d, "_FALTANTE"));
        assertEquals("DEPOSITO E6", value(d, "INGRESOS", 0, "DESCRIPCION"));
    }

    @Test
    public void balanceCashFitGivesTheShortage() throws Exception {
        // This variant totals E6CAJA's ledger movements: in 500 + 40 = 540 without the reversed
        // 1000, out 200, available 540 − 200 = 340 with no opening cash, and the declared 300
        // falls 40 short.
        Detail d = runAsTeller("query/BalanceCashFIT", "E6CAJ1", TOTALS);
        assertEquals("540.00", field(d, "_TOTALINGRESOS"));
        assertEquals("200.00", field(d, "_TOTALEGRESOS"));
        assertEquals("340.00", field(d, "_EFECTIVO_DISPONIBLE"));
        assertEquals("40.00", field(d, "_FALTANTE"));
        assertEquals("0", field(d, "_SOBRANTE"));
    }

    @Test
    public void balanceQueriesRefuseADeclarationNotApproved() throws Exception {
        // CAJ021 comes back where the day's closing is ING (E6CAJ2) or PRO (E6CAJ3); CAJ006 where
        // it is CER (E6CAJ6) or where the user has no closing (E6NONE).
        assertEquals("CAJ021", code(runAsTeller("query/CashBalance", "E6CAJ2", TOTALS)));
        assertEquals("CAJ006", code(runAsTeller("query/CashBalance", "E6CAJ6", TOTALS)));
        assertEquals("CAJ021", code(runAsTeller("query/BalanceCashFIT", "E6CAJ3", TOTALS)));
        assertEquals("CAJ006", code(runAsTeller("query/BalanceCashFIT", "E6NONE", TOTALS)));
    }

    private static String austroCriteria(String user) {
        return "<criterion name=\"FCUADRE\">2026-12-18</criterion><criterion name=\"CMONEDA\">EU6</criterion>"
                + "<criterion name=\"COFICINA\">1</criterion><criterion name=\"CSUCURSAL\">1</criterion><criterion name=\"CUSUARIO\">" + user
                + "</criterion>";
    }

    @Test
    public void cashBalanceAustroListsTheCashMovementsAndTotals() throws Exception {
        // The side tables are filtered to E6CAJ1 by their own criterion; their income sum and the
        // detail's available cash and shortage match BalanceCashFIT's 540, 340 and 40.
        String sides = "<table name=\"VCAJACUADREINGRESOS\"><criterion name=\"CUSUARIO\">E6CAJ1</criterion></table>"
                + "<table name=\"VCAJACUADREEGRESOS\"><criterion name=\"CUSUARIO\">E6CAJ1</criterion></table>";
        // The empty record 0 is expected back holding the closing, with E6CAJ1's seeded total of
        // 300.
        Detail d = runAsTeller("query/CashBalanceAustro", "E6CAJ1", "<table name=\"TCAJACUADRE\">" + austroCriteria("E6CAJ1")
                + "<record number=\"0\"/></table>" + sides);
        assertEquals("300.00", value(d, "TCAJACUADRE", 0, "TOTALEFECTIVO"));
        assertEquals("540.00", value(d, "VCAJACUADREINGRESOS", 0, "SUMAMONEDACUENTA"));
        assertEquals("E6CAJ1", value(d, "VCAJACUADREINGRESOS", 0, "CUSUARIO"));
        assertEquals("340.00", field(d, "_EFECTIVO_DISPONIBLE"));
        assertEquals("40.00", field(d, "_FALTANTE"));
    }

    @Test
    public void closingCashAustroTotalsTheUsersMovements() throws Exception {
        String body = "<field name=\"FCUADRE\">2026-12-18</field><field name=\"CMONEDA\">EU6</field><field name=\"CUSUARIO\">%s</field>";
        Detail d = runAsTeller("query/ClosingCashAustro", "E6CAJ1", String.format(body, "E6CAJ1"));
        assertEquals("540.00", field(d, "_TOTALINGRESOS"));
        assertEquals("200.00", field(d, "_TOTALEGRESOS"));
        assertEquals("40.00", field(d, "_FALTANTE"));
        // With CUSUARIO sent empty, the command answers with a message about that parameter
        // instead of totals.
        d = runAsTeller("query/ClosingCashAustro", "E6CAJ1", String.format(body, ""));
        assertEquals("PARAMETRO CUSUARIO NO ENVIADO O ENVIADO CON FORMATO ERRONEO", d.getResponse().getMessage());
    }

    @Test
    public void closingCashOrdersListsTheIngAndProClosingsOfTheOffice() throws Exception {
        // From office 1 on the day, only E6CAJ2's ING closing and E6CAJ3's PRO one qualify,
        // leaving 2 rows; the APR and CER closings and E6CAJ5's ING in office 2 do not. E6CAJ2's
        // row carries its cash account balance of 340.
        Detail d = runAsTeller("query/ClosingCashOrders", "E6CAJ1", "<table name=\"TCAJACUADRE\" page=\"1\" records=\"10\">"
                + "<criterion name=\"CMONEDA\">EU6</criterion><criterion name=\"FCUADRE\">2026-12-18</criterion></table>");
        assertEquals(2, d.findTableByName("TCAJACUADRE").size());
        assertEquals("E6CAJ2", value(d, "TCAJACUADRE", 0, "CUSUARIO"));
        assertEquals("340.00", value(d, "TCAJACUADRE", 0, "TSALDOS+SALDOMONEDACUENTA"));
        assertEquals("PRO", value(d, "TCAJACUADRE", 1, "ESTATUSCUADRE"));
    }

    @Test
    public void branchbalanceSumsTheCashOfEachOffice() throws Exception {
        // Two rows are expected, matching the two offices that hold seeded cash accounts; office 1
        // sums E6CAJ2's 340 and E6CAJ3's 60 into 400 and takes its name from TOFICINAS.
        Detail d = runAsTeller("query/Branchbalance", "E6CAJ1", "<table name=\"POSICIONSUCURSAL\"><criterion name=\"CMONEDA_CUENTA\">EU6"
                + "</criterion><criterion name=\"CSUCURSAL_ORIGEN\">1</criterion><criterion name=\"FCONTABLE\"/></table>");
        assertEquals(2, d.findTableByName("POSICIONSUCURSAL").size());
        assertEquals("400.00", value(d, "POSICIONSUCURSAL", 0, "SUMAMONEDACUENTA"));
        assertEquals("MATRIZ E6", value(d, "POSICIONSUCURSAL", 0, "TOFICINAS:NOMBRE_ORIGEN"));
    }

    @Test
    public void cashBalanceChangeStatusMovesAprToPro() throws Exception {
        // The header says office 3, where E6CAJ7's APR closing is; the row is then read straight
        // from TCAJACUADRE and must be PRO.
        Detail d = run("maintenance/CashBalanceChangeStatus", header("E6CAJ1", 3, "0") + "<field name=\"FCUADRE\">2026-12-18</field>"
                + "<field name=\"CMONEDA\">EU6</field><field name=\"CUSUARIO\">E6CAJ7</field></detail>", null);
        assertEquals("0", code(d));
        assertEquals("PRO", query("select estatuscuadre from TCAJACUADRE where cpersona_compania = 6 and cusuario = 'E6CAJ7'").get(0));
    }

    @Test
    public void tellerDeclareCurrencyDenoListsEveryDenominationWithTheSavedCounts() throws Exception {
        String body = "<field name=\"_CMONEDA\">EU6</field><table name=\"TCAJACUADREDETALLE\"/><table name=\"TCAJACUADRE\"/>";
        Detail d = runAsTeller("query/TellerDeclareCurrencyDeno", "E6CAJ2", body);
        // EU6 has three denominations (B6 of 20 and 100, M6 of 1), hence 3 rows. Row 0 carries the
        // count 3 saved for the B6 of 100, row 1 is a B6 with no saved count and no amount, and
        // the header total 300 is 3 × 100, not the 80 seeded in E6CAJ2's closing.
        assertEquals(3, d.findTableByName("TCAJACUADREDETALLE").size());
        assertEquals("3", value(d, "TCAJACUADREDETALLE", 0, "NUMERODENOMINACION"));
        assertEquals("BILLETES E6", value(d, "TCAJACUADREDETALLE", 1, "TTIPOSDENOMINACION:DESCRIPCION"));
        assertNull(value(d, "TCAJACUADREDETALLE", 1, "MONTODENOMINACION"));
        assertEquals("300.00", value(d, "TCAJACUADRE", 0, "TCAJACUADRE.TOTALEFECTIVO"));
        // E6CAJ3, whose closing is PRO and who has no saved counts, gets CAJ006.
        assertEquals("CAJ006", code(runAsTeller("query/TellerDeclareCurrencyDeno", "E6CAJ3", body)));
    }

    @Test
    public void tellerTransferCurrencyDenoBuildsTheHeaderAndOneRowPerDenomination() throws Exception {
        // The tables are found by alias, not by their names H and D; the breakdown holds one row
        // per EU6 denomination, each with the header's FTRANSFERENCIA.
        Detail d = runAsTeller("query/TellerTransferCurrencyDeno", "E6CAJ1", "<field name=\"CMONEDA\">EU6</field>"
                + "<table name=\"H\" alias=\"entregaefe\"/><table name=\"D\" alias=\"entregaefedesglose\"/>");
        assertEquals("ENV", value(d, "H", 0, "TCAJATRANSFERENCIAS.ESTATUSTRANSFERENCIA"));
        assertEquals(3, d.findTableByName("D").size());
        assertEquals(value(d, "H", 0, "TCAJATRANSFERENCIAS.FTRANSFERENCIA"), value(d, "D", 2, "FTRANSFERENCIA"));
    }

    @Test
    public void transferCashierFillsItsThreeTables() throws Exception {
        // For E6CAJ1, delivered holds the ENV 6001 of 100 to E6CAJ2 but not the ENV of 70 under
        // 7000; received names E6CAJ3, beneficiary of the REC; pending holds E6CAJ4's ENV of 50,
        // not its ANU of 60.
        Detail d = runAsTeller("query/TransferCashier", "E6CAJ1", "<field name=\"CAJERO\">E6CAJ1</field><field name=\"COD_MONEDA\">EU6</field>"
                + "<table name=\"VCAJATRANSFERENCIASENTREGADO\"/><table name=\"VCAJATRANSFERENCIASRECIBIDO\"/>"
                + "<table name=\"VCAJATRANSFERENCIASPORRECIBIR\"/>");
        assertEquals(1, d.findTableByName("VCAJATRANSFERENCIASENTREGADO").size());
        assertEquals("100.00", value(d, "VCAJATRANSFERENCIASENTREGADO", 0, "VALORMONEDAOFICIAL"));
        assertEquals("E6CAJ3", value(d, "VCAJATRANSFERENCIASRECIBIDO", 0, "BENEFICIARIO"));
        assertEquals(1, d.findTableByName("VCAJATRANSFERENCIASPORRECIBIR").size());
        assertEquals("E6CAJ4", value(d, "VCAJATRANSFERENCIASPORRECIBIR", 0, "CUSUARIO"));
    }

    /**
     * Sends a reversed request as E6CAJ8, keying the transfer by currency, office, branch, user
     * and time, with its breakdown table aliased alias + "desglose".
     */
    private static Detail reverseTransfer(String alias, String time) throws Exception {
        String rec = "<record number=\"0\"><field name=\"CMONEDA\">EU6</field><field name=\"COFICINA\">1</field>"
                + "<field name=\"CSUCURSAL\">1</field><field name=\"CUSUARIO\">E6CAJ8</field><field name=\"FTRANSFERENCIA\">2026-12-18 "
                + time + "</field></record>";
        return run("maintenance/TellerTransferReverseControl", header("E6CAJ8", 1, "1") + "<table name=\"T\" alias=\"" + alias + "\">"
                + rec + "</table><table name=\"TD\" alias=\"" + alias + "desglose\"/></detail>", null);
    }

    private static Object transferStatus(String time) {
        return query("select estatustransferencia from TCAJATRANSFERENCIAS where cpersona_compania = 6 and cusuario = 'E6CAJ8'"
                + " and ftransferencia = TIMESTAMP '2026-12-18 " + time + "'").get(0);
    }

    @Test
    public void tellerTransferReverseControlStampsAndUndoesTransfers() throws Exception {
        Detail d = runAsTeller("maintenance/TellerTransferReverseControl", "E6CAJ8",
                "<table name=\"T\" alias=\"recepefe\"><record number=\"0\"/></table>");
        assertEquals("E6MSG", value(d, "T", 0, "NUMEROMENSAJE"));
        // E6CAJ8's seeded transfers at the three times are ENV, REC and ANU. Reversing the ENV
        // sets it to ANU and leaves no tables; reversing the REC sets it back to ENV; the ANU one
        // gets CAJ005.
        d = reverseTransfer("entregaefe", "09:00:00");
        assertEquals("0", code(d));
        assertTrue(d.getTables().isEmpty());
        assertEquals("ANU", transferStatus("09:00:00"));
        assertEquals("0", code(reverseTransfer("recepefe", "10:00:00")));
        assertEquals("ENV", transferStatus("10:00:00"));
        assertEquals("CAJ005", code(reverseTransfer("entregaefe", "11:00:00")));
    }

    private static Detail verify(String user, String status) throws Exception {
        return runAsTeller("query/VerifyData", "E6CAJ1", "<table name=\"TCAJACUADRE\">" + austroCriteria(user) + "<criterion name=\"ESTATUSCUADRE\">"
                + status + "</criterion></table><table name=\"TCAJACUADREDETALLE\"/>");
    }

    @Test
    public void verifyDataMarksTheDetailSpecialUnlessIng() throws Exception {
        // An ING closing leaves the detail table not special, a PRO one marks it special, and an
        // empty status is refused with CON010.
        assertFalse(verify("E6CAJ2", "ING").findTableByName("TCAJACUADREDETALLE").isSpecial());
        assertTrue(verify("E6CAJ3", "PRO").findTableByName("TCAJACUADREDETALLE").isSpecial());
        assertEquals("CON010", code(verify("E6CAJ2", "")));
    }

    @Test
    public void movementPersonDayPagesTheCategories() throws Exception {
        // One category per page, so the page number walks the categories of E6CAJ1's ledger
        // movements.
        String body = "<field name=\"CMONEDA\">EU6</field><field name=\"CAJERO\">E6CAJ1</field>"
                + "<table name=\"CATEGORIASMOVIMIENTOS\" page=\"%d\" records=\"1\"/>";
        Detail d = runAsTeller("query/MovementPersonDay", "E6CAJ1", String.format(body, 1));
        assertEquals("AHORROS E6", value(d, "CATEGORIASMOVIMIENTOS", 0, "DESCRIPCION"));
        assertEquals("500.00", value(d, "CATEGORIASMOVIMIENTOS", 0, "HABER"));
        assertEquals("1", d.findTableByName("CATEGORIASMOVIMIENTOS").getHasMorePages());
        // Page 2 is CAJA: debits 500 + 40 + 1000 = 1540, the one with a reverse message number
        // included, and 4 movements counting the credit of 200; no pages follow.
        d = runAsTeller("query/MovementPersonDay", "E6CAJ1", String.format(body, 2));
        assertEquals("1540.00", value(d, "CATEGORIASMOVIMIENTOS", 0, "DEBE"));
        assertEquals("4", value(d, "CATEGORIASMOVIMIENTOS", 0, "CANTIDAD"));
        assertEquals("0", d.findTableByName("CATEGORIASMOVIMIENTOS").getHasMorePages());
    }

    @Test
    public void transactionByUserPagesTheReversibleMovements() throws Exception {
        // _FECHA is sent empty and comes back as the header's accounting day; the table is found
        // by alias TMOVI, two rows a page, with a LIKE criterion on the account.
        String body = "<field name=\"_FECHA\"/><field name=\"_USUARIO\">E6CAJ1</field><field name=\"_REVERSO\">0</field>"
                + "<table name=\"TMOVIMIENTOS\" alias=\"TMOVI\" page=\"%d\" records=\"2\"><criterion name=\"CCUENTA\" condition=\"like\">%s"
                + "</criterion></table>";
        // With E6% three rows come over two pages (2, then 1); the first is E6M3, not the later
        // E6M4 that carries a reverse message number, and its DETALLE is the CAJA category
        // description.
        Detail d = runAsTeller("query/TransactionByUser", "E6CAJ1", String.format(body, 1, "E6%"));
        Table t = d.findTableByName("TMOVIMIENTOS");
        assertEquals("2026-12-18", field(d, "_FECHA"));
        assertEquals(2, t.size());
        assertEquals("1", t.getHasMorePages());
        assertEquals("E6M3", value(d, "TMOVIMIENTOS", 0, "NUMEROMENSAJE"));
        assertEquals("CAJA E6", value(d, "TMOVIMIENTOS", 0, "DETALLE"));
        d = runAsTeller("query/TransactionByUser", "E6CAJ1", String.format(body, 2, "E6%"));
        assertEquals(1, d.findTableByName("TMOVIMIENTOS").size());
        assertEquals("0", d.findTableByName("TMOVIMIENTOS").getHasMorePages());
        d = runAsTeller("query/TransactionByUser", "E6CAJ1", String.format(body, 1, "E6AHO%"));
        assertEquals(1, d.findTableByName("TMOVIMIENTOS").size());
        // a page size of 0 gives every row
        d = runAsTeller("query/TransactionByUser", "E6CAJ1", String.format(body.replace("records=\"2\"", "records=\"0\""), 1, "E6%"));
        assertEquals(3, d.findTableByName("TMOVIMIENTOS").size());
        assertEquals("0", d.findTableByName("TMOVIMIENTOS").getHasMorePages());
    }
}

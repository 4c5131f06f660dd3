/*
 * Runs single commands through run() with small XML bodies built inline and checks the tables,
 * fields and response codes they hand back. Most tests feed records in and read the changed
 * detail. Only the quick-cash test reads database rows back, through balances(), so its steps must
 * keep their order: each run changes the saldoefectivo that the next assertion reads.
 */
package com.torravio.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/**
 * The jobs that need only the backbone, run through the start.
 */
public class BackboneTest extends TellerTestSupport {

    /**
     * Builds one TCAJACUADRE table with a record per status, numbered from 0 in argument order;
     * statusTable("ING", "PRO") gives record 0 ING and record 1 PRO, and the tests read the
     * statuses back by those numbers.
     */
    private static String statusTable(String... statuses) {
        StringBuilder xml = new StringBuilder("<table name=\"TCAJACUADRE\">");
        for (int i = 0; i < statuses.length; i++) {
            xml.append("<record number=\"" + i + "\"><field name=\"ESTATUSCUADRE\">" + statuses[i] + "</field></record>");
        }
        return xml.append("</table>").toString();
    }

    @Test
    public void balanceStatusCommandsMoveTheStatuses() throws Exception {
        // Of ING, PRO and CER, the assertions expect ING to become APR, PRO to go back to ING and
        // CER to stay.
        Detail d = run("maintenance/AuthorizationFinalCashAustro", statusTable("ING", "PRO", "CER"));
        assertEquals("0", code(d));
        assertEquals("APR", value(d, "TCAJACUADRE", 0, "ESTATUSCUADRE"));
        assertEquals("ING", value(d, "TCAJACUADRE", 1, "ESTATUSCUADRE"));
        assertEquals("CER", value(d, "TCAJACUADRE", 2, "ESTATUSCUADRE"));
        d = run("maintenance/ReverseClosedCashStatus", statusTable("CER", "APR"));
        assertEquals("ING", value(d, "TCAJACUADRE", 0, "ESTATUSCUADRE"));
        assertEquals("APR", value(d, "TCAJACUADRE", 1, "ESTATUSCUADRE"));
    }

    @Test
    public void finalMovementToPrintKeepsTheLastSixRenumbered() throws Exception {
        StringBuilder xml = new StringBuilder("<table name=\"VTRANSACCIONESSALDO\">");
        // Eight records carry VALOR 0 to 7, so the last six hold 2 to 7; the assertions read 2 at
        // record 1 and 7 at record 6, so the kept records are numbered from 1.
        for (int i = 0; i < 8; i++) {
            xml.append("<record number=\"" + i + "\"><field name=\"VALOR\">" + i + "</field></record>");
        }
        Detail d = run("maintenance/FinalMovementToPrint", xml + "</table>");
        Table t = d.findTableByName("VTRANSACCIONESSALDO");
        assertEquals(6, t.size());
        assertEquals("2", value(d, "VTRANSACCIONESSALDO", 1, "VALOR"));
        assertEquals("7", value(d, "VTRANSACCIONESSALDO", 6, "VALOR"));
    }

    @Test
    public void removeCommandsDropTheUnusedRecords() throws Exception {
        // Record 0 pays by CHE and record 1 by EFE; only the EFE record is expected to remain.
        Detail d = run("maintenance/RemoveCheckFromExchange", "<table name=\"EXCHANGE\">"
                + "<record number=\"0\"><field name=\"FORMAPAGO\">CHE</field></record>"
                + "<record number=\"1\"><field name=\"FORMAPAGO\">EFE</field></record></table>");
        assertEquals(1, d.findTableByName("EXCHANGE").size());
        assertEquals("EFE", d.findTableByName("EXCHANGE").getRecords().get(0).findFieldByName("FORMAPAGO").getValue());
        d = run("maintenance/RemoveFinancialUnusedRecord", "<table name=\"FINANCIERO\">"
                + "<record number=\"0\"><field name=\"VALOR\">5.00</field></record>"
                + "<record number=\"1\"><field name=\"VALOR\"/></record></table>");
        assertEquals(1, d.findTableByName("FINANCIERO").size());
    }

    @Test
    public void declareCurrencyDenoKeepsTheCountedRecordsWithTheirType() throws Exception {
        // Record 0 has a count of 3 and an empty CTIPODENOMINACION whose oldvalue is BIL; record 1
        // has no count. Only record 0 is kept, and BIL becomes its value.
        Detail d = run("maintenance/TellerDeclareCurrencyDeno", "<table name=\"TCAJACUADREDETALLE\">"
                + "<record number=\"0\"><field name=\"NUMERODENOMINACION\">3</field><field name=\"CTIPODENOMINACION\" oldvalue=\"BIL\"/></record>"
                + "<record number=\"1\"><field name=\"NUMERODENOMINACION\"/><field name=\"CTIPODENOMINACION\">MON</field></record></table>");
        Table t = d.findTableByName("TCAJACUADREDETALLE");
        assertEquals(1, t.size());
        assertEquals("BIL", t.getRecords().get(0).findFieldByName("CTIPODENOMINACION").getValue());
    }

    @Test
    public void removeAliasTableRenamesTheFieldsAndDropsFinanciero() throws Exception {
        StringBuilder fields = new StringBuilder();
        // Each field is qualified by the table name; SCUENTADESEMBOLSO is then read back by its
        // plain name, and the FINANCIERO table is expected to be gone.
        for (String name : new String[] {"CCUENTA", "FEVENTO", "FHASTA", "CPERSONA_COMPANIA", "SCUENTADESEMBOLSO", "VERSIONCONTROL"}) {
            fields.append("<field name=\"TCUENTADESEMBOLSO." + name + "\">1</field>");
        }
        Detail d = run("maintenance/TellerRemoveAliasTable", "<table name=\"TCUENTADESEMBOLSO\"><record number=\"0\">" + fields
                + "<field name=\"SUBCUENTA\">0</field></record></table><table name=\"FINANCIERO\"/>");
        assertEquals("1", value(d, "TCUENTADESEMBOLSO", 0, "SCUENTADESEMBOLSO"));
        assertNull(d.findTableByName("FINANCIERO"));
    }

    @Test
    public void chequeCheckDigitIsValidatedByBothCommands() throws Exception {
        // The query form answers in VALOR, 1 for 455 and 0 for 456; the maintenance form answers
        // the same numbers with code 0, or with <*> and its message.
        assertEquals("1", run("query/ValidateDigitCheck", "<field name=\"NUMEROCHEQUE\">455</field>").findFieldByName("VALOR").getValue());
        assertEquals("0", run("query/ValidateDigitCheck", "<field name=\"NUMEROCHEQUE\">456</field>").findFieldByName("VALOR").getValue());
        String table = "<table name=\"TCUENTACHEQUESREMESAS\"><record number=\"0\"><field name=\"NUMEROCHEQUE\">%s</field></record></table>";
        assertEquals("0", code(run("maintenance/ValidateDigitCheck", String.format(table, "455"))));
        Detail d = run("maintenance/ValidateDigitCheck", String.format(table, "456"));
        assertEquals("<*>", code(d));
        assertEquals("DIGITO DE CHEQUEO ERRADO", d.getResponse().getMessage());
    }

    @Test
    public void printVoucherAndNotSelfOfficeTellers() throws Exception {
        Detail d = run("multiteller/print/PrintVoucher", "<field name=\"X\">1</field>");
        assertEquals("1", d.findFieldByName("X").getValue());
        d = run("query/lov/NotSelfOfficeTellers", "<table name=\"VUSUARIOSESIONES\"/>");
        // The CUSUARIO criterion is expected to be filled with a NOT IN clause naming CAJERO1, the
        // user balances() also filters on.
        Criterion c = d.findTableByName("VUSUARIOSESIONES").findCriterionByName("CUSUARIO");
        assertEquals("NOT IN('CAJERO1')", c.getValue());
    }

    @Test
    public void quickCashReceptionIsRecordedReversedAndDelivered() throws Exception {
        String body = "<field name=\"CPERSONAS\">100</field><field name=\"CMONEDA\">USD</field>"
                + "<field name=\"TOTALEFECTIVO\">150.25</field><field name=\"TOTALCHEQUES\">20</field>";
        // The same body serves every step: a delivery before any reception is refused with
        // TEL-002, and the reception records 150.25 as the cash balance.
        assertEquals("TEL-002", code(run("multiteller/QuickCashDelivery", body)));
        assertEquals("0", code(run("multiteller/QuickCashReception", body)));
        assertEquals(new BigDecimal("150.25"), balances().get(0));
        // The reverse request is the whole HEADER with reverse="1" and 50.25 of cash, sent through
        // the three-argument run; the balance drops by that amount, 150.25 − 50.25 = 100.00.
        String reverse = (HEADER + body.replace("150.25", "50.25") + "</detail>").replace("reverse=\"0\"", "reverse=\"1\"");
        assertEquals("0", code(run("multiteller/QuickCashReception", reverse, null)));
        assertEquals(new BigDecimal("100.00"), balances().get(0));
        assertEquals("0", code(run("multiteller/QuickCashDelivery", body)));
        // After the delivery the balance is zero; compareTo ignores scale, so 0 and 0.00 both pass
        // where equals would not.
        assertTrue(BigDecimal.ZERO.compareTo((BigDecimal) balances().get(0)) == 0);
    }

    /**
     * Reads the saldoefectivo of CAJERO1 for person 100; callers take the first row, so one row
     * per user and person is expected.
     */
    private static List<Object> balances() {
        return query("select saldoefectivo from TCAJATRANSACCIONMULTIPLE where cusuario = 'CAJERO1' and cpersona = 100");
    }
}

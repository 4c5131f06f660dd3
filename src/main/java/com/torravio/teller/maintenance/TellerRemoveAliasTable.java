/*
 * Strips the TCUENTADESEMBOLSO. prefix from field names in the first record of any table named
 * TCUENTADESEMBOLSO, then removes the FINANCIERO table from the detail. Reversal changes nothing.
 */
package com.torravio.teller.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class TellerRemoveAliasTable extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        for (Table table : pDetail.getTables()) {
            if (table.getName().compareTo("TCUENTADESEMBOLSO") == 0) {
                // Only record 0 is renamed, one field at a time; for example
                // TCUENTADESEMBOLSO.CCUENTA becomes CCUENTA, and every later record keeps its
                // qualified names.
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.CCUENTA").setName("CCUENTA");
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.FEVENTO").setName("FEVENTO");
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.FHASTA").setName("FHASTA");
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.CPERSONA_COMPANIA").setName("CPERSONA_COMPANIA");
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.SCUENTADESEMBOLSO").setName("SCUENTADESEMBOLSO");
                table.findRecordByNumber(0).findFieldByName("TCUENTADESEMBOLSO.VERSIONCONTROL").setName("VERSIONCONTROL");
                table.findRecordByNumber(0).findFieldByName("SUBCUENTA").setName("SUBCUENTA");
            }
        }
        // FINANCIERO is removed whether or not a TCUENTADESEMBOLSO table was found.
        pDetail.removeTable("FINANCIERO");
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}

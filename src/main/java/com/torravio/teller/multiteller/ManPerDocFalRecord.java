/*
 * For each person in the request's person table, runs the ManPerDocFal link and missing-document
 * checks, then refuses anyone whose status equals the company's deceased status. Each record's
 * person is written into both CTRLCONDUCTOR and CTRLSOCIO, so each person gets a single document
 * check against the current user.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ManPerDocFalRecord extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        // Uses TSOLICITUDPERSONAS when present, otherwise TCUENTASPERSONA; with neither table, the
        // request passes unchanged.
        Table tbl = detail.findTableByName("TSOLICITUDPERSONAS");
        if (tbl == null) {
            tbl = detail.findTableByName("TCUENTASPERSONA");
            if (tbl == null) {
                return detail;
            }
        }
        for (Record record : tbl.getRecords()) {
            Integer cpersona = record.findFieldByName("CPERSONA").getIntegerValue();
            // These control fields are overwritten on every pass, so after the loop they hold the
            // last record's values.
            detail.findFieldByNameCreate("CTRLCONDUCTOR").setValue(cpersona);
            detail.findFieldByNameCreate("CTRLSOCIO").setValue(cpersona);
            detail.findFieldByNameCreate("CTRLUSUARIO").setValue(detail.getUser());

            // A new instance per record starts with fresh counters and scratch fields.
            ManPerDocFal validar = new ManPerDocFal();
            validar.executeNormal(detail);
            validateDeadPerson(detail, cpersona);

        }

        return detail;
    }

    private void validateDeadPerson(Detail detail, Integer cperson) throws Exception {
        TpersonKey tpersonkey = new TpersonKey(cperson, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tperson = (Tperson) Helper.getBean(Tperson.class, tpersonkey);
        // Status is compared with the ESTATUS_FALLECIDO text parameter; a missing person or a null
        // status passes, and CAJ086 carries the person's identification.
        if (tperson != null && tperson.getCestatuspersona() != null
                && tperson.getCestatuspersona().compareTo(getDeadStatus(detail)) == 0) {
            throw new TorravioException("CAJ086", "LA PERSONA {0} NO PUEDE ESCOGERSE POR QU\u00c9 HA FALLECIDO.",
                    new Object[] { tperson.getIdentificacion() });
        }
    }

    private String getDeadStatus(Detail pDetail) throws Exception {
        String deadStatus = null;
        try {
            deadStatus = ParameterHelper.getInstance().obtainParameterText("ESTATUS_FALLECIDO",
                    pDetail.getCompany());
        } catch (Exception ex) {
            // Lookup failures are logged as warnings and rethrown, so the whole request fails.
            TorravioLogger.getLogger().warn(ex.getMessage());
            throw ex;
        }
        return deadStatus;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}

/*
 * Query command that reads a person's accumulated amount from the money-laundering control table
 * and writes it into the total field. The fields marked with alias "lavado" give the person
 * criterion and the output field, and detail gives the company and accounting date. The window
 * starts a number of days, from company parameter DIASCONCEP, before the accounting date.
 */
package com.torravio.teller.multiteller.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.bijection.In;
import com.torravio.processor.query.QueryCommandNG;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

public class ObtailCreditsAtMonth extends QueryCommandNG {

    private static final String LAVADO = "lavado";

    @In(alias = LAVADO)
    private Criterion cpersona;

    @In
    protected Detail detail;

    @In(alias = LAVADO)
    protected Field total;

    private final static String HQLACUMULADO = "select tmlc.montoacumulado from com.torravio.hb.persistence.gene.Tmoneylaunderingcontrol tmlc where tmlc.pk.fhasta=:fhasta and tmlc.pk.cpersona=:cpersona and tmlc.fdesde >= :fecha";

    @Override
    public void execute() throws Exception {
        Integer dias = ParameterHelper.getInstance().obtainParameterNumber("DIASCONCEP", detail.getCompany());
        Calendar fecha = Calendar.getInstance();
        fecha.setTime(detail.getAccountingDate());
        // Subtracting dias moves the cutoff back: with an accounting date on the 30th and
        // DIASCONCEP 10, only rows whose fdesde is on or after the 20th match.
        fecha.add(Calendar.DATE, dias * -1);
        UtilHB utilHB = new UtilHB(HQLACUMULADO);
        utilHB.setDate("fecha", new Date(fecha.getTimeInMillis()));
        utilHB.setInteger("cpersona", (Integer) BeanManager.convertObject(cpersona.getValue(), Integer.class));
        // Only the current row, whose fhasta equals the default expiry timestamp, is summed into
        // the answer.
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object totalMovimientos = utilHB.getObject();
        // When no row matches, total gets zero instead of null.
        if (totalMovimientos == null)
            total.setValue(BigDecimal.ZERO);
        else
            total.setValue(totalMovimientos);
    }

    public void setCpersona(Criterion cpersona) {
        this.cpersona = cpersona;
    }
}

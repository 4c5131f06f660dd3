package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

/**
 * The system parameters of a company (TCOMPANIAPARAMETROSSISTEMA, current row). A parameter that
 * is not defined, or has no value of the asked kind, is refused with 666999.
 */
public final class ParameterHelper {

    private static final ParameterHelper INSTANCE = new ParameterHelper();

    private ParameterHelper() {
    }

    public static ParameterHelper getInstance() {
        return INSTANCE;
    }

    /** The numeric value of the parameter. */
    public Integer obtainParameterNumber(String pName, Integer pCompany) throws Exception {
        Tsystemparametercompany parameter = obtainParameter(pName, pCompany);
        if (parameter == null || parameter.getValornumerico() == null) {
            throw notDefined(pName);
        }
        return Integer.valueOf(parameter.getValornumerico().intValue());
    }

    /** The text value of the parameter. */
    public String obtainParameterText(String pName, Integer pCompany) throws Exception {
        Tsystemparametercompany parameter = obtainParameter(pName, pCompany);
        if (parameter == null || parameter.getValortexto() == null) {
            throw notDefined(pName);
        }
        return parameter.getValortexto();
    }

    /** The current row of the parameter, or null when it is not defined. */
    public Tsystemparametercompany obtainParameter(String pName, Integer pCompany) {
        return (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(pCompany, pName, ApplicationDates.getDefaultExpiryTimestamp()));
    }

    private static TorravioException notDefined(String pName) {
        return new TorravioException("666999", "PARAMETRO OBLIGATORIO NO DEFINIDO: {0}", new Object[] { pName });
    }
}

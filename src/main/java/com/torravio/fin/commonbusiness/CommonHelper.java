package com.torravio.fin.commonbusiness;

import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;

/**
 * Common lookups of the financial commands.
 */
public class CommonHelper {

    /**
     * The value of a system parameter of the company (current row): its number as a BigDecimal
     * when it has one, else its text; null when the parameter is not defined.
     */
    public Object getSystemParameterCompany(Integer pCompany, String pName) throws Exception {
        Tsystemparametercompany parameter = ParameterHelper.getInstance().obtainParameter(pName, pCompany);
        if (parameter == null) {
            return null;
        }
        return parameter.getValornumerico() != null ? parameter.getValornumerico() : parameter.getValortexto();
    }
}

package com.torravio.fin.helper;

import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;

/**
 * Financial lookups of the commands.
 */
public final class FinancialHelper {

    private static final FinancialHelper INSTANCE = new FinancialHelper();

    private FinancialHelper() {
    }

    public static FinancialHelper getInstance() {
        return INSTANCE;
    }

    /** The current accounting date of the branch of the company. */
    public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
        return SqlHelper.getInstance().getAccountingdate(pCompany, pBranch);
    }
}

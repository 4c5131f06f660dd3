package com.torravio.teller.query.lov;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

/**
 * List of logged tellers, except the current user
 * 
 */
public class NotSelfOfficeTellers extends QueryCommand {

    public Detail execute(Detail pDetail) throws Exception {

        Table tquery = pDetail.findTableByName("VUSUARIOSESIONES");
        if (tquery != null) {
            // The value is placed inside a SQL literal, so single quotes are doubled
            Criterion notin = new Criterion("CUSUARIO",
                    "NOT IN('" + String.valueOf(pDetail.getUser()).replace("'", "''") + "')");
            notin.setCondition("=");
            tquery.addCriterion(notin);
        }
        return pDetail;
    }
}

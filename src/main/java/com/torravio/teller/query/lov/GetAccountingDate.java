/*
 * Answers a query with the accounting date for the request's company and origin branch. The rows
 * of the FECHACONTABLE table are replaced by a single record holding that date in a field of the
 * same name.
 */
package com.torravio.teller.query.lov;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

/**
 * Obtains the accounting date
 * 
 */
public class GetAccountingDate extends QueryCommand {

    public Detail execute(Detail pDetail) throws Exception {

        Table _table = pDetail.findTableByName("FECHACONTABLE");
        Integer company = pDetail.getCompany();
        Integer originbranch = pDetail.getOriginbranch();
        Date accountingdate = FinancialHelper.getInstance().getAccountingdate(company, originbranch).getFcontable();
        // Clearing first means the table returns exactly one record, whatever the caller sent in
        // it.
        _table.clearRecords();
        Record record = new Record();
        Field field = new Field("FECHACONTABLE");
        field.setValue(accountingdate);
        record.addField(field);
        _table.addRecord(record);
        return pDetail;
    }

}

/*
 * Computes tariff amounts for a transaction and rewrites the TARIFARIO table with one record per
 * tariff item. execute reads the request from the table's criteria and from the Detail's company
 * and origin branch and office. It tries to load the account named by CUENTAMONEDA and asks
 * ObtainFinancialTariff for a map from item number to amount. When the account is found it passes
 * the account number and company person, and otherwise the raw CUENTAMONEDA text. Each map entry
 * then becomes a copy of the first incoming record with RUBRO and VALOR set.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ObtainFinancialTariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TariffValues extends QueryCommand {

	private static final long serialVersionUID = 1L;

	@Override
    public Detail execute(Detail pDetail) throws Exception {
    	
    	// Every criterion read here must exist and hold a String. RUBRO must parse as an integer
    	// and VALOR as a decimal, or parsing throws before any lookup.
    	Table tariff_table=pDetail.findTableByName("TARIFARIO");
    	String subsystem = (String)tariff_table.findCriterionByName("SUBSISTEMA").getValue();
        String transaction = (String)tariff_table.findCriterionByName("TRANSACCION").getValue();
        String version = (String)tariff_table.findCriterionByName("VERSION").getValue();
        String channel = (String)tariff_table.findCriterionByName("CANAL").getValue();
        String accountcurrency = (String)tariff_table.findCriterionByName("CUENTAMONEDA").getValue();
        Integer item = Integer.parseInt((String)tariff_table.findCriterionByName("RUBRO").getValue());
        BigDecimal value = new BigDecimal ((String)tariff_table.findCriterionByName("VALOR").getValue());
        Integer company  = pDetail.getCompany();
        Integer originbranch = pDetail.getOriginBranch();
        Integer originoffice = pDetail.getOriginOffice();
                
        Taccount taccount = null;
        
        // An empty CUENTAMONEDA skips the lookup, leaving taccount null, so the first
        // getTariffList form below is used.
        if (accountcurrency.length() > 0){
            TaccountKey aKey = new TaccountKey(accountcurrency,
                    ApplicationDates.getDefaultExpiryTimestamp(),company);
            taccount = (Taccount)Helper.getSession().get(Taccount.class,
                    aKey);
        }
                
        ObtainFinancialTariff delegate = new ObtainFinancialTariff();
        
        // The empty map is replaced by the result of getTariffList in both branches.
        Map<Integer, BigDecimal> tariff_items = new TreeMap<Integer, BigDecimal>();
        
        if (taccount == null) {
            tariff_items = delegate.getTariffList(subsystem, transaction, version, channel, originbranch, 
                                                originoffice, accountcurrency, item, value);
        } else {
            tariff_items = delegate.getTariffList(subsystem, transaction, version, channel, originbranch, 
                                                originoffice, taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania(), item, value);            
        }
        
    
        // the first incoming record is used as the template for each tariff item
        Record recordini = new Record();
        

        Iterator<Record> records = tariff_table.getRecords().iterator();
        if(records.hasNext()){
        	recordini=records.next();
        }
        // Clearing after taking the template means the table ends up holding only the computed
        // items.
        tariff_table.clearRecords();
        
        
        java.util.Map.Entry<Integer, BigDecimal>entrymap = null;

        Iterator<java.util.Map.Entry<Integer, BigDecimal>> maplist = tariff_items.entrySet().iterator();

        while (maplist.hasNext()) {
            entrymap = maplist.next();
            // Each entry writes its item number into RUBRO and its amount into VALOR of a record
            // built from the template.
            Record record = recordini.cloneMe();
            record.findFieldByName("RUBRO").setValue(entrymap.getKey());
            record.findFieldByName("VALOR").setValue(entrymap.getValue());
            tariff_table.addRecord(record);

        }    	
    	    	
		return pDetail;
    }
    
}

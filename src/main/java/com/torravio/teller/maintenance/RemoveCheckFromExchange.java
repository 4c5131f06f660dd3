/*
 * Removes check payments from the EXCHANGE table: records whose FORMAPAGO is "CHE" are dropped and
 * the rest are put back in their order. Reversal returns null instead of the detail.
 */
package com.torravio.teller.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class RemoveCheckFromExchange extends MaintenanceCommand{

	public Detail executeNormal(Detail pDetail) throws Exception {
		process(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return null;
	}
	
	
	public void process(Detail pDetail)throws Exception{
		Table tbl= pDetail.findTableByName("EXCHANGE");
		if (tbl!=null)
		{
			List <Record> lRecord=tbl.getRecords();
			List <Record> newRecord=new ArrayList<Record>();
			// Only records with a non-null FORMAPAGO other than CHE are kept; a null value drops
			// the record too, and each value is cast to String.
			for(Record record:lRecord){
				Field field=record.findFieldByName("FORMAPAGO");
				if(field.getValue()!=null){
					if(((String)field.getValue()).compareTo("CHE")!=0)
						newRecord.add(record);
				}
				
			}
			// Kept records are collected first and re-added after clearing, so their relative
			// order is preserved.
			tbl.clearRecords();
			for(Record record:newRecord){
				tbl.addRecord(record);
			}
		}
	}

}

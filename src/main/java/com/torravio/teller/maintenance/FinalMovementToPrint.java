/*
 * Trims the detail's VTRANSACCIONESSALDO table down to its last six records and renumbers them 1
 * to 6 in their original order; a detail without that table, and reversal, are returned untouched.
 */
package com.torravio.teller.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class FinalMovementToPrint  extends MaintenanceCommand {

	
	public Detail executeNormal(Detail pDetail)throws Exception {
		int maxRecord=6;
		Table table= pDetail.findTableByName("VTRANSACCIONESSALDO");
		if (table!=null)
		{
			
			// Conserva solo los ultimos maxRecord registros y los renumera desde 1
			List <Record> temp=new  ArrayList<Record>();
			int size=table.size();

			for( Record record:table.getRecords()){
				// size counts down from the table size, so with 10 records the first four see 10
				// to 7 and are skipped while records five to ten are kept; with six or fewer
				// records, all of them pass.
				if (size<=maxRecord)
					temp.add(record);
				size-=1;
			}
			table.clearRecords();
			for(int index=1;index<=temp.size();index++){
				Record record=temp.get(index-1);
				// Numbers are rewritten so the kept records form a contiguous sequence starting at
				// 1.
				record.setNumber(index);
				table.addRecord(record);
			}
		}
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}

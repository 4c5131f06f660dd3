/*
 * Reverses a cash transfer between cashiers by rolling back its status, and on the normal path
 * stamps the message id onto the received transfer record. executeReverse drops both breakdown
 * tables and takes the first record of the receiving table, or of the delivering table when the
 * receiving table is absent. It loads the transfer row with a key built from that record, lets
 * processExecuteReverse check and change the status, then removes both transfer tables and saves
 * the row.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Ttransferencecashier;
import com.torravio.hb.persistence.cash.TtransferencecashierKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

public class TellerTransferReverseControl extends MaintenanceCommand {
	private static final String TABLE_FROM = "recepefe";
	private static final String TABLE_TO = "entregaefe";
	private static final String TABLE_BREAKDOWNS_FROM = "recepefedesglose";
	private static final String TABLE_BREAKDOWNS_TO = "entregaefedesglose";

	/**
	 * Normal Executor
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Only the first record is stamped; a missing or empty table leaves the detail unchanged.
		Table table = pDetail.findTableByAlias(TABLE_FROM);
		if (table != null && table.getRecordCount() > 0) {
			Record rec = table.getRecords().iterator().next();
			rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(pDetail.getMessageid());
		}
		return pDetail;
	}

	/**
	 * Reverse Executor
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		pDetail.removeTable(TABLE_BREAKDOWNS_TO);
		pDetail.removeTable(TABLE_BREAKDOWNS_FROM);

		Table table = pDetail.findTableByAlias(TABLE_FROM);
		// receive tells which table was found: true undoes a reception, false cancels a transfer
		// that was sent but not yet received.
		boolean receive = true;
		if (table == null) {
			table = pDetail.findTableByAlias(TABLE_TO);
			receive = false;
		}

		Record rec = null;
		if (table != null && table.getRecordCount() > 0)
			rec = table.getRecords().iterator().next();

		// With no record the transfer stays null, and processExecuteReverse then rejects it with
		// CAJ002.
		Ttransferencecashier transfer = rec == null ? null : getTransfer(pDetail, rec);
		transfer = processExecuteReverse(transfer, receive);

		// Removemos tablas usadas en la transferencia
		pDetail.removeTable(TABLE_FROM);
		// The tables are removed only after their record has been read into the key and the
		// transfer resolved.
		pDetail.removeTable(TABLE_TO);

		Helper.save(transfer);
		return pDetail;
	}

	public Ttransferencecashier processExecuteReverse(Ttransferencecashier transfer, boolean receive) throws Exception {
		if (transfer == null)
			throw new TorravioException("CAJ002", "TRANSFERENCIA NO DETERMINADA");
		// Validaciones
		String status = transfer.getEstatustransferencia();
		// ANU is final. A received transfer (REC) goes back to ENV so it can be received again,
		// and a sent one (ENV) becomes ANU; for example, receive=false on a REC row raises CAJ004.
		if (status.compareTo("ANU") == 0)
			throw new TorravioException("CAJ005", "YA FUE ANULADA LA TRANSACCION");
		if (receive) {
			if (status.compareTo("REC") != 0)
				throw new TorravioException("CAJ051", "LA TRANSFERENCIA NO FUE RECIBIDA");
			transfer.setEstatustransferencia("ENV");
		} else {
			if (status.compareTo("ENV") != 0)
				throw new TorravioException("CAJ004", "YA FUE RECIBIDA LA TRANSACCION");
			transfer.setEstatustransferencia("ANU");
		}
		return transfer;
	}

	private Ttransferencecashier getTransfer(Detail pDetail, Record rec) throws Exception {
		TtransferencecashierKey k = new TtransferencecashierKey();
		k.setCpersona_compania(pDetail.getCompany());
		// The key targets the current row, whose end date is the default expiry timestamp; office,
		// branch and transfer date are converted from the record's raw field values.
		k.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
		k.setCmoneda((String) rec.findFieldByNameCreate("CMONEDA").getValue());
		k.setCoficina((Integer) BeanManager.convertObject(rec.findFieldByNameCreate("COFICINA").getValue(),
                Integer.class));
		k.setCsucursal((Integer) BeanManager.convertObject(rec.findFieldByNameCreate("CSUCURSAL").getValue(),
                Integer.class));
		k.setCusuario((String) rec.findFieldByNameCreate("CUSUARIO").getValue());
		k.setFtransferencia((Timestamp) BeanManager.convertObject(rec.findFieldByNameCreate("FTRANSFERENCIA").getValue(),
                Timestamp.class));

		return Helper.getSession().get(Ttransferencecashier.class, k);
	}
}

/*
 * Runs a command's detail through the legacy mapper; when the command parameter is the reception
 * marker and the response code is not "0", it passes the mapped detail to QuickCashReception's
 * reverse step before returning it.
 */
package com.torravio.teller;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.interfaces.mapping.FitLegacyMapper;
import com.torravio.processor.AbstractCommand;
import com.torravio.teller.multiteller.QuickCashReception;

public class LegacyRouter extends AbstractCommand {

	private static final String RECEPTION = "RECEPTION";

	@Override
	public Detail executeCommand(Detail detail) throws Exception {

		FitLegacyMapper legacy = new FitLegacyMapper();
		detail = legacy.process(detail);

		GeneralResponse gr = detail.getResponse();

		// solo si es Recepcion y transaccion fallo
		if (RECEPTION.equals(getParameter()) && !"0".equals(gr.getCode())) {

			detail = (new QuickCashReception()).executeReverse(detail);
		}

		return detail;
	}

}

/*
 * Legacy core stand-in: FitLegacyMapper hands the detail to the legacy core system, a host that
 * cannot be had here. This plain stand-in answers the detail with a response code: "0" (accepted),
 * or the code the system property fit.legacy.responsecode gives (read at each call).
 */
package com.torravio.interfaces.mapping;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

public class FitLegacyMapper {

    public Detail process(Detail detail) {
        String code = System.getProperty("fit.legacy.responsecode", "0");
        detail.setResponse(new GeneralResponse(code, "0".equals(code) ? "OK" : "RECHAZADA POR EL SISTEMA LEGADO"));
        return detail;
    }
}

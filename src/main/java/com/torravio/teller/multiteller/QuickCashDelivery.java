/*
 * Clears a person's multiple-teller cashier record for the user, currency and company when cash is
 * delivered. executeNormal loads the record under a key built from request fields and fails if
 * none exists. It then zeroes the four cash and check amounts, tags the record with the request's
 * subsystem, transaction and version, and saves it. executeReverse returns the request unchanged.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.hb.persistence.cash.TmultipletransactioncashierKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class QuickCashDelivery extends MaintenanceCommand {

    public Detail executeNormal(Detail detail) throws Exception {
        Integer cpersona = getDetailValue(detail, "CPERSONAS").getIntegerValue();
        String cmoneda = getDetailValue(detail, "CMONEDA").getStringValue();
        TmultipletransactioncashierKey tmtcKey = new TmultipletransactioncashierKey(detail.getUser(), cpersona, cmoneda, detail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tmultipletransactioncashier tmtc = (Tmultipletransactioncashier) Helper.getBean(Tmultipletransactioncashier.class, tmtcKey);
        // Unlike reception, delivery never creates the record, so with nothing to clear it fails
        // with TEL-002.
        if (tmtc == null) {
            throw new TorravioException("TEL-002", "NO SE REALIZO CORRECTAMENTE EL PROCESO DE CAJA MULTIPLE", new Object[]{});
        }
        tmtc.setSaldoefectivo(BigDecimal.ZERO);
        tmtc.setSaldocheques(BigDecimal.ZERO);
        tmtc.setTotalefectivo(BigDecimal.ZERO);
        tmtc.setTotalcheques(BigDecimal.ZERO);
        tmtc.setCsubsistema_origen(detail.getSubsystem());
        tmtc.setCtransaccion_origen(detail.getTransaction());
        tmtc.setVersiontransaccion_origen(detail.getVersion());
        Helper.saveOrUpdate(tmtc);
        return detail;
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

    /**
     * Returns the field only when it exists, has a value and its string form is not blank;
     * otherwise TEL-099 names the field, so a blank CMONEDA fails here before any key is built.
     */
    private static Field getDetailValue(Detail detail, String fieldName) {
        Field field = detail.findFieldByName(fieldName);
        if (field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue())) {
            return field;
        }
        throw new TorravioException("TEL-099", "CAMPO {0} NO ENCONTRADO EN DETAIL", null, new Object[]{fieldName});
    }
}

/*
 * Records the cash and check amounts a multiple-teller cashier receives for a person and currency,
 * and takes them back on reversal. Both directions read the same four request fields and build the
 * same key from user, person, currency, company and the default expiry timestamp. executeNormal
 * creates the record when it is absent and overwrites its balances and totals with the received
 * amounts. executeReverse subtracts those amounts from what is stored. Each direction saves, then
 * commits and reopens the transaction before returning.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickCashReception extends MaintenanceCommand {

    private static final Logger log = LoggerFactory.getLogger(QuickCashReception.class);

    /**
     * Both amounts must be present and non-blank, or getDetailValue throws TEL-099 before any
     * lookup.
     */
    public Detail executeNormal(Detail detail) throws Exception {
        Integer cpersona = getDetailValue(detail, "CPERSONAS").getIntegerValue();
        String cmoneda = getDetailValue(detail, "CMONEDA").getStringValue();
        BigDecimal totalEfectivo = getDetailValue(detail, "TOTALEFECTIVO").getBigDecimalValue();
        BigDecimal totalCheques = getDetailValue(detail, "TOTALCHEQUES").getBigDecimalValue();
        TmultipletransactioncashierKey tmtcKey = new TmultipletransactioncashierKey(detail.getUser(), cpersona, cmoneda, detail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tmultipletransactioncashier tmtc = (Tmultipletransactioncashier) Helper.getBean(Tmultipletransactioncashier.class, tmtcKey);
        // On the first reception for this key, the new record takes the database timestamp,
        // message id, origin branch and office, and accounting date from the request.
        if (tmtc == null) {
            tmtc = new Tmultipletransactioncashier(tmtcKey, ApplicationDates.getDBTimestamp(), detail.getMessageId(), detail.getOriginBranch(), detail.getOriginOffice(), detail.getAccountingDate());
        }
        // Balance and total are set, not added: a record holding 500 in cash that receives 300
        // ends with 300 in both saldoefectivo and totalefectivo.
        tmtc.setSaldoefectivo(totalEfectivo);
        tmtc.setSaldocheques(totalCheques);
        tmtc.setTotalefectivo(totalEfectivo);
        tmtc.setTotalcheques(totalCheques);
        tmtc.setCsubsistema_origen(detail.getSubsystem());
        tmtc.setCtransaccion_origen(detail.getTransaction());
        tmtc.setVersiontransaccion_origen(detail.getVersion());
        Helper.saveOrUpdate(tmtc);
        // The save is committed here and a new transaction is opened, so later steps of the same
        // request run in a separate unit of work from this write.
        Helper.commitTransaction();
        Helper.beginTransaction();
        return detail;
    }

    public Detail executeReverse(Detail detail) throws Exception {
        Integer cpersona = getDetailValue(detail, "CPERSONAS").getIntegerValue();
        String cmoneda = getDetailValue(detail, "CMONEDA").getStringValue();
        BigDecimal totalEfectivo = getDetailValue(detail, "TOTALEFECTIVO").getBigDecimalValue();
        BigDecimal totalCheques = getDetailValue(detail, "TOTALCHEQUES").getBigDecimalValue();
        TmultipletransactioncashierKey tmtcKey = new TmultipletransactioncashierKey(detail.getUser(), cpersona, cmoneda, detail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tmultipletransactioncashier tmtc = (Tmultipletransactioncashier) Helper.getBean(Tmultipletransactioncashier.class, tmtcKey);
        // A missing record is not an error on reversal; the request goes back unchanged after a
        // warning.
        if (tmtc == null) {
            log.warn("No se ha encontrado un registro de caja multiple a reversar para el cpersona " + cpersona);
            return detail;
        }
        // Each stored amount drops by the request amount: saldoefectivo 500 reversed with 300
        // becomes 200. The origin subsystem, transaction and version keep the values set by the
        // last normal run.
        tmtc.setSaldoefectivo(tmtc.getSaldoefectivo().subtract(totalEfectivo));
        tmtc.setSaldocheques(tmtc.getSaldocheques().subtract(totalCheques));
        tmtc.setTotalefectivo(tmtc.getTotalefectivo().subtract(totalEfectivo));
        tmtc.setTotalcheques(tmtc.getTotalcheques().subtract(totalCheques));
        Helper.saveOrUpdate(tmtc);
        Helper.commitTransaction();
        Helper.beginTransaction();
        return detail;
    }

    /**
     * Same check as in delivery: the field must exist with a non-null, non-blank value, else
     * TEL-099 names it.
     */
    private static Field getDetailValue(Detail detail, String fieldName) {
        Field field = detail.findFieldByName(fieldName);
        if (field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue())) {
            return field;
        }
        throw new TorravioException("TEL-099", "CAMPO {0} NO ENCONTRADO EN DETAIL", null, new Object[]{fieldName});
    }

}

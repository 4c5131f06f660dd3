/*
 * Maintenance command that changes nothing: both the normal and the reverse run return the given
 * detail as they received it.
 */
package com.torravio.teller.multiteller.print;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PrintVoucher extends MaintenanceCommand {
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        return detail;
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}

package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * A command that changes data: the normal run, or the reverse run when the request says reverse="1".
 */
public abstract class MaintenanceCommand extends AbstractCommand {

    public Detail executeCommand(Detail detail) throws Exception {
        if ("1".equals(detail.getReverse())) {
            return executeReverse(detail);
        }
        return executeNormal(detail);
    }

    public abstract Detail executeNormal(Detail detail) throws Exception;

    public abstract Detail executeReverse(Detail detail) throws Exception;
}

/*
 * Hands each command call straight to the subclass's execute; unlike a maintenance command, it
 * never branches on the reverse flag.
 */
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * A command that answers a query.
 */
public abstract class QueryCommand extends AbstractCommand {

    public Detail executeCommand(Detail detail) throws Exception {
        return execute(detail);
    }

    public abstract Detail execute(Detail detail) throws Exception;
}

package com.torravio.processor;

import com.torravio.dto.management.Detail;

/**
 * A command the processor runs for a request, with the parameter the request names it with.
 */
public abstract class AbstractCommand {

    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public abstract Detail executeCommand(Detail detail) throws Exception;
}

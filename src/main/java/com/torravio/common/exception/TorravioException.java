package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * An error of the application: its code, and its message whose {0}..{n} take the parameters.
 */
public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Object[] params;

    public TorravioException(String code, String message) {
        this(code, message, null, null);
    }

    public TorravioException(String code, String message, Object[] params) {
        this(code, message, null, params);
    }

    public TorravioException(String code, String message, Throwable cause) {
        this(code, message, cause, null);
    }

    public TorravioException(String code, String message, Throwable cause, Object[] params) {
        super(message, cause);
        this.code = code;
        this.params = params == null ? new Object[0] : params;
    }

    public String getCode() {
        return code;
    }

    /** The message with its parameters in place of {0}..{n}. */
    public String getFormattedMessage() {
        String message = getMessage();
        if (message == null || params.length == 0) {
            return message;
        }
        return new MessageFormat(message.replace("'", "''")).format(params);
    }
}

package com.torravio.dto;

/**
 * The answer of a run: its response code ("0" on success) and its message.
 */
public class GeneralResponse {

    private final String code;
    private final String message;

    public GeneralResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

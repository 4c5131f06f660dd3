package com.torravio.dto;

/**
 * The answer of a run: its response code ("0" on success) and its message.
 */
public class GeneralResponse {

    private String code;
    private String message;

    public GeneralResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package com.torravio.cash;

/**
 * Status of a teller's cash balance (TCAJACUADRE.ESTATUSCUADRE) in the closing process.
 */
public enum StatusClose {

    CLOSED("CER");

    private final String status;

    StatusClose(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}

/*
 * Embeddable two-part key of terminal code and expiry, with null-safe equality and a matching hash
 * over both fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a terminal: terminal code and expiry.
 */
@Embeddable
public class TerminalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cterminal;
    private Timestamp fhasta;

    public TerminalKey() {
    }

    /**
     * Stores both values as given. A key built with a null expiry equals only another key whose
     * expiry is also null.
     */
    public TerminalKey(String cterminal, Timestamp fhasta) {
        this.cterminal = cterminal;
        this.fhasta = fhasta;
    }

    public String getCterminal() { return cterminal; }
    public void setCterminal(String cterminal) { this.cterminal = cterminal; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TerminalKey)) {
            return false;
        }
        TerminalKey k = (TerminalKey) o;
        // A TerminalKey compared with null or with any other type is unequal.
        return Objects.equals(cterminal, k.cterminal) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(cterminal, fhasta);
    }
}

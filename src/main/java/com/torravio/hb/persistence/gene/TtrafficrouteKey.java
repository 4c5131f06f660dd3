/*
 * Composite key of a transit route: route code and expiry, with equals and hashCode over both
 * fields, so one route can have several rows that differ only in fhasta.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a transit route: route (bank-office) and expiry.
 */
@Embeddable
public class TtrafficrouteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rutatransito;
    private Timestamp fhasta;

    /**
     * This no-argument constructor is the only one; build a key with the two setters before using
     * it in a lookup.
     */
    public TtrafficrouteKey() {
    }

    public String getRutatransito() { return rutatransito; }
    public void setRutatransito(String rutatransito) { this.rutatransito = rutatransito; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TtrafficrouteKey)) {
            return false;
        }
        TtrafficrouteKey k = (TtrafficrouteKey) o;
        return Objects.equals(rutatransito, k.rutatransito) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(rutatransito, fhasta);
    }
}

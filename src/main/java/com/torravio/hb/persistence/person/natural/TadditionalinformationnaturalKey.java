/*
 * Two-part composite key embedded as the id of the additional-information entity. Its value
 * semantics come from equals and hashCode over cpersona and fhasta, which a persistence context
 * uses to tell rows apart.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a natural person's additional information: person and expiry.
 */
@Embeddable
public class TadditionalinformationnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    /**
     * JPA needs this no-argument constructor to create the key when it loads rows.
     */
    public TadditionalinformationnaturalKey() {
    }

    public TadditionalinformationnaturalKey(Integer cpersona, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TadditionalinformationnaturalKey)) {
            return false;
        }
        TadditionalinformationnaturalKey k = (TadditionalinformationnaturalKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Both this and equals use the same two fields. A key changed through a setter after it went
     * into a hash-based set or map is no longer found there.
     */
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}

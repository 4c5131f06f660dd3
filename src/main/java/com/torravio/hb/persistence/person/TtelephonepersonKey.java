/*
 * Composite key of a person's telephone: person, telephone sequence and expiry, compared and
 * hashed over all three fields, so a person can have several numbered telephones and several rows
 * per telephone over time.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person's telephone: person, telephone sequence and expiry.
 */
@Embeddable
public class TtelephonepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer stelefono;
    private Timestamp fhasta;

    /**
     * This no-argument constructor is the only one; fill the three fields with the setters before
     * the key is used.
     */
    public TtelephonepersonKey() {
    }

    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getStelefono() { return stelefono; }
    public void setStelefono(Integer stelefono) { this.stelefono = stelefono; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Each field is compared with Objects.equals, so two nulls match; a null or other-typed
     * argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TtelephonepersonKey)) {
            return false;
        }
        TtelephonepersonKey k = (TtelephonepersonKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(stelefono, k.stelefono) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(cpersona, stelefono, fhasta);
    }
}

/*
 * Composite key of a person's comment: person, comment sequence and expiry. Equality and hashing
 * use all three fields, so a person can have many comments, and each comment several rows that
 * differ only in fhasta.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a comment on a person: person, comment sequence and expiry.
 */
@Embeddable
public class TcommentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer scomentario;
    private Timestamp fhasta;

    public TcommentpersonKey() {
    }

    /**
     * Order is person, sequence, expiry; the first two are both Integer, so swapping them still
     * compiles.
     */
    public TcommentpersonKey(Integer cpersona, Integer scomentario, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.scomentario = scomentario;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getScomentario() { return scomentario; }
    public void setScomentario(Integer scomentario) { this.scomentario = scomentario; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Each field is compared with Objects.equals, so two nulls match; a null or other-typed
     * argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TcommentpersonKey)) {
            return false;
        }
        TcommentpersonKey k = (TcommentpersonKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(scomentario, k.scomentario) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Example: person 7, sequence 1, fhasta null gives 31*(31*(31+7)+1) = 36549.
     */
    public int hashCode() {
        return Objects.hash(cpersona, scomentario, fhasta);
    }
}

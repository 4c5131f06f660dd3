/*
 * Composite key of a company parameter: company, parameter code and expiry timestamp. Because the
 * expiry is part of the key, the same company and parameter can have several rows that differ only
 * in fhasta. Equality and hashing cover all three fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a system parameter of a company: company, parameter code and expiry.
 */
@Embeddable
public class TsystemparametercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    /**
     * Timestamp.equals only matches another Timestamp with the same instant and nanoseconds, so a
     * key built from a java.util.Date or a truncated time will not equal the stored one.
     */
    private Timestamp fhasta;

    public TsystemparametercompanyKey() {
    }

    public TsystemparametercompanyKey(Integer cpersona_compania, String cparametrosistema, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cparametrosistema = cparametrosistema;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCparametrosistema() { return cparametrosistema; }
    public void setCparametrosistema(String cparametrosistema) { this.cparametrosistema = cparametrosistema; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TsystemparametercompanyKey)) {
            return false;
        }
        TsystemparametercompanyKey k = (TsystemparametercompanyKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cparametrosistema, k.cparametrosistema) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Example: with all three fields null, Objects.hash starts at 1 and multiplies by 31 once per
     * field, adding 0 for each null, giving 31, then 961, then 29791.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, cparametrosistema, fhasta);
    }
}

/*
 * Composite key of a city with five parts: language, country, province, city and expiry. Because
 * language is part of the key, the same city has one row per language, and fhasta allows several
 * rows over time. equals and hashCode use all five fields.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a city: language, country, province, city and expiry.
 */
@Embeddable
public class TcityKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A lookup also needs the language; country, province and city alone do not identify a single
     * row.
     */
    private String cidioma;
    private String cpais;
    private String cprovincia;
    private String cciudad;
    private Timestamp fhasta;

    public TcityKey() {
    }

    public TcityKey(String cidioma, String cpais, String cprovincia, String cciudad, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpais = cpais;
        this.cprovincia = cprovincia;
        this.cciudad = cciudad;
        this.fhasta = fhasta;
    }

    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public String getCpais() { return cpais; }
    public void setCpais(String cpais) { this.cpais = cpais; }
    public String getCprovincia() { return cprovincia; }
    public void setCprovincia(String cprovincia) { this.cprovincia = cprovincia; }
    public String getCciudad() { return cciudad; }
    public void setCciudad(String cciudad) { this.cciudad = cciudad; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Fields are compared in order with Objects.equals, which treats two nulls as equal;
     * evaluation stops at the first mismatch.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TcityKey)) {
            return false;
        }
        TcityKey k = (TcityKey) o;
        return Objects.equals(cidioma, k.cidioma) && Objects.equals(cpais, k.cpais) && Objects.equals(cprovincia, k.cprovincia)
                && Objects.equals(cciudad, k.cciudad) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Argument order matters to the result: the same strings in a different order give a different
     * hash.
     */
    public int hashCode() {
        return Objects.hash(cidioma, cpais, cprovincia, cciudad, fhasta);
    }
}

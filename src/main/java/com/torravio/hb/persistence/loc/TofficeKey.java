/*
 * Composite key of an office: office, company and expiry, with equals and hashCode over all three
 * fields, so one office can have several rows that differ only in fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an office: office, company and expiry.
 */
@Embeddable
public class TofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer coficina;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TofficeKey() {
    }

    /**
     * Office comes first and company second, the reverse of TbranchofficeKey; both are Integer, so
     * a swap still compiles.
     */
    public TofficeKey(Integer coficina, Integer cpersona_compania, Timestamp fhasta) {
        this.coficina = coficina;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Each field is compared with Objects.equals, so matching nulls are equal; a null or
     * other-typed argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TofficeKey)) {
            return false;
        }
        TofficeKey k = (TofficeKey) o;
        return Objects.equals(coficina, k.coficina) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Example: office 2, company 1, fhasta null gives 31*(31*(31+2)+1) = 31744.
     */
    public int hashCode() {
        return Objects.hash(coficina, cpersona_compania, fhasta);
    }
}

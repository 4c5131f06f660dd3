/*
 * Composite key of a branch: branch, company and expiry, compared and hashed over all three
 * fields, so a branch can have several rows that differ only in fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a branch: branch, company and expiry.
 */
@Embeddable
public class TbranchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csucursal;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TbranchKey() {
    }

    /**
     * Branch comes before company here, the reverse of TaccountingdatebranchKey and
     * TbranchofficeKey; both are Integer, so a swapped call still compiles.
     */
    public TbranchKey(Integer csucursal, Integer cpersona_compania, Timestamp fhasta) {
        this.csucursal = csucursal;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TbranchKey)) {
            return false;
        }
        TbranchKey k = (TbranchKey) o;
        return Objects.equals(csucursal, k.csucursal) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Example: branch 3, company 1, fhasta null gives 31*(31*(31+3)+1)+0 = 32705.
     */
    public int hashCode() {
        return Objects.hash(csucursal, cpersona_compania, fhasta);
    }
}

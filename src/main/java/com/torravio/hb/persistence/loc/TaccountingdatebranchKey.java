/*
 * Composite key of a branch's accounting date: company, branch and expiry. Equality and hashing
 * use all three fields, so one branch can have several rows that differ only in fhasta.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a branch's accounting date: company, branch and expiry.
 */
@Embeddable
public class TaccountingdatebranchKey implements Serializable {

    /**
     * Fixed value so that serialized keys stay readable after the class is recompiled; changing it
     * makes keys serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Timestamp fhasta;

    public TaccountingdatebranchKey() {
    }

    /**
     * Argument order is company, branch, expiry; TbranchKey takes branch first, and both are
     * Integer, so mixing the two up swaps the values without a compile error.
     */
    public TaccountingdatebranchKey(Integer cpersona_compania, Integer csucursal, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csucursal = csucursal;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Each field is compared with Objects.equals, so matching nulls count as equal; a null or
     * other-typed argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TaccountingdatebranchKey)) {
            return false;
        }
        TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Example: company 1, branch 3, fhasta null gives 31*(31*(31+1)+3)+0 = 30846.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, csucursal, fhasta);
    }
}

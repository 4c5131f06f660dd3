/*
 * Composite key of three values, ccuenta, fhasta and cpersona_compania, meant to be embedded as an
 * entity identifier. It is Serializable, has a public no-argument constructor for the persistence
 * provider, and defines value equality over the three fields.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of the passbook of an account: account number, expiry and company.
 */
@Embeddable
public class TnotebookaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TnotebookaccountKey() {
    }

    /**
     * Takes the values in field order; the three parameter types all differ, so a misordered call
     * fails to compile.
     */
    public TnotebookaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }

    /**
     * Compares each field with Objects.equals, so null fields match nulls; a null or differently
     * typed argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TnotebookaccountKey)) {
            return false;
        }
        TnotebookaccountKey k = (TnotebookaccountKey) o;
        return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta) && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania);
    }
}

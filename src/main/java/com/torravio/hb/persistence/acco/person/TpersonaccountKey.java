/*
 * Identifies a TCUENTASPERSONA row by account, person and expiry, compared by value in equals and
 * hashCode. With only a no-argument constructor, a lookup key is built through its three setters.
 */
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person of an account: account, person and expiry.
 */
@Embeddable
public class TpersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonaccountKey() {
    }

    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TpersonaccountKey)) {
            return false;
        }
        TpersonaccountKey k = (TpersonaccountKey) o;
        // All three parts must match through Objects.equals, so a person on one account has
        // several rows only if their fhasta values differ.
        return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(cpersona, k.cpersona) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        // Hashes the same parts equals compares, keeping equal keys equal in hash.
        return Objects.hash(ccuenta, cpersona, fhasta);
    }
}

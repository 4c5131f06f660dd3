/*
 * Four-part embeddable identifier for Tsolidaryaccount: ccuenta, ccuenta_solidaria,
 * cpersona_compania and fhasta. There is no all-fields constructor, so callers set each value
 * through a setter. Equality and hashing cover all four fields.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a joint (solidary) account of an account: account, joint account, company and expiry.
 */
@Embeddable
public class TsolidaryaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ccuenta and ccuenta_solidaria are both Strings, so swapping them in setter calls compiles
     * and silently yields a different key.
     */
    private String ccuenta;
    private String ccuenta_solidaria;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TsolidaryaccountKey() {
    }

    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public String getCcuenta_solidaria() { return ccuenta_solidaria; }
    public void setCcuenta_solidaria(String ccuenta_solidaria) { this.ccuenta_solidaria = ccuenta_solidaria; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * The two account fields are compared separately, so a key with their values swapped is a
     * distinct key. fhasta is compared with Timestamp equality, which includes nanoseconds.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TsolidaryaccountKey)) {
            return false;
        }
        TsolidaryaccountKey k = (TsolidaryaccountKey) o;
        return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(ccuenta_solidaria, k.ccuenta_solidaria) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(ccuenta, ccuenta_solidaria, cpersona_compania, fhasta);
    }
}

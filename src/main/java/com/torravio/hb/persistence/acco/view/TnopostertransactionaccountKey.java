/*
 * Identifies a TCUENTATRANSACCIONESNOPOSTEADA row by four parts: account, company, transaction
 * time and posteo. The four-argument constructor builds a full lookup key. equals and hashCode
 * compare all four, so one account of a company holds a row for each distinct pair of ftransaccion
 * and posteo.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a transaction of an account not yet posted to its passbook: account, company, transaction time and posting mark.
 */
@Embeddable
public class TnopostertransactionaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Timestamp ftransaccion;
    private String posteo;

    public TnopostertransactionaccountKey() {
    }

    /**
     * Sets all four parts at once; any part left null makes a key that matches only keys with null
     * there too.
     */
    public TnopostertransactionaccountKey(String ccuenta, Integer cpersona_compania, Timestamp ftransaccion, String posteo) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
        this.ftransaccion = ftransaccion;
        this.posteo = posteo;
    }

    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFtransaccion() { return ftransaccion; }
    public void setFtransaccion(Timestamp ftransaccion) { this.ftransaccion = ftransaccion; }
    public String getPosteo() { return posteo; }
    public void setPosteo(String posteo) { this.posteo = posteo; }

    public boolean equals(Object o) {
        if (!(o instanceof TnopostertransactionaccountKey)) {
            return false;
        }
        TnopostertransactionaccountKey k = (TnopostertransactionaccountKey) o;
        // Every part must match: two transactions of one account with ftransaccion a second apart
        // give unequal keys, and so do two rows at one time whose posteo differs.
        return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ftransaccion, k.ftransaccion)
                && Objects.equals(posteo, k.posteo);
    }

    /**
     * Hashes the same four parts equals compares, in the same order, so equal keys always hash
     * alike.
     */
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, ftransaccion, posteo);
    }
}

/*
 * Maps a person's telephone row: an embedded key of person, telephone sequence and expiry, plus
 * the number, through plain getters and setters.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A telephone of a person (TPERSONATELEFONOS).
 */
@Entity
@Table(name = "TPERSONATELEFONOS")
public class Ttelephoneperson {

    @EmbeddedId
    private TtelephonepersonKey pk;
    /**
     * Kept as a String, so leading zeros and symbols are preserved exactly as stored.
     */
    private String numerotelefono;

    public Ttelephoneperson() {
    }

    public TtelephonepersonKey getPk() { return pk; }
    public void setPk(TtelephonepersonKey pk) { this.pk = pk; }
    public String getNumerotelefono() { return numerotelefono; }
    public void setNumerotelefono(String numerotelefono) { this.numerotelefono = numerotelefono; }
}

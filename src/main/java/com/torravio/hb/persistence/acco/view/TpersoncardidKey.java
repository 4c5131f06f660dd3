/*
 * Embeddable identifier over cpersona_compania, numerotarjeta and cpersona, forming the whole
 * state of Tpersoncardid. It has only a no-argument constructor, so callers fill it through the
 * setters before use.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card of a person: company, card number and person.
 */
@Embeddable
public class TpersoncardidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private Integer cpersona;

    public TpersoncardidKey() {
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getNumerotarjeta() { return numerotarjeta; }
    public void setNumerotarjeta(String numerotarjeta) { this.numerotarjeta = numerotarjeta; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }

    /**
     * Compares field by field with Objects.equals; a key whose fields are all null equals any
     * other all-null key.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TpersoncardidKey)) {
            return false;
        }
        TpersoncardidKey k = (TpersoncardidKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerotarjeta, k.numerotarjeta) && Objects.equals(cpersona, k.cpersona);
    }

    /**
     * Hashes the same three fields that equals reads, which keeps the two consistent. Changing a
     * field after the key is put in a hashed collection leaves the key stored under its old hash.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerotarjeta, cpersona);
    }
}

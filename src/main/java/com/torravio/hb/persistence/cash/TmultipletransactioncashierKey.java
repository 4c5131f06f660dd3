/*
 * Five-value embeddable identifier of Tmultipletransactioncashier: cusuario, cpersona, cmoneda,
 * cpersona_compania and fhasta. It is Serializable and defines equality over all five fields, so
 * values that differ only in cmoneda form distinct keys.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a multi-teller cash record: user, person, currency, company and expiry.
 */
@Embeddable
public class TmultipletransactioncashierKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Integer cpersona;
    private String cmoneda;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TmultipletransactioncashierKey() {
    }

    /**
     * cpersona and cpersona_compania are both Integer parameters, second and fourth; passing them
     * reversed compiles and builds a key for different values.
     */
    public TmultipletransactioncashierKey(String cusuario, Integer cpersona, String cmoneda, Integer cpersona_compania, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.cpersona = cpersona;
        this.cmoneda = cmoneda;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }

    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Compares all five fields with Objects.equals in declaration order; nulls match nulls, and a
     * null argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TmultipletransactioncashierKey)) {
            return false;
        }
        TmultipletransactioncashierKey k = (TmultipletransactioncashierKey) o;
        return Objects.equals(cusuario, k.cusuario) && Objects.equals(cpersona, k.cpersona) && Objects.equals(cmoneda, k.cmoneda)
                && Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same five fields as equals, so a key changed through a setter after being stored
     * in a hashed set can no longer be found by lookup.
     */
    public int hashCode() {
        return Objects.hash(cusuario, cpersona, cmoneda, cpersona_compania, fhasta);
    }
}

/*
 * Embeddable four-part key of an exchange quote, compared null-safely on all four fields and
 * hashed on the same ones.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an exchange quote of a currency: currency, exchange type, company and expiry.
 */
@Embeddable
public class TexchangecurrencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmoneda;
    private String ctipocambio;
    private Integer cpersona_compania;
    /**
     * Expiry is part of identity, so one currency, exchange type and company can have several
     * quote rows that differ only in fhasta. A lookup must supply the exact Timestamp, nanoseconds
     * included.
     */
    private Timestamp fhasta;

    public TexchangecurrencyKey() {
    }

    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public String getCtipocambio() { return ctipocambio; }
    public void setCtipocambio(String ctipocambio) { this.ctipocambio = ctipocambio; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Any argument that is not a TexchangecurrencyKey, null included, returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TexchangecurrencyKey)) {
            return false;
        }
        TexchangecurrencyKey k = (TexchangecurrencyKey) o;
        return Objects.equals(cmoneda, k.cmoneda) && Objects.equals(ctipocambio, k.ctipocambio) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Objects.hash accepts null fields, so a partly filled key still hashes without error.
     */
    public int hashCode() {
        return Objects.hash(cmoneda, ctipocambio, cpersona_compania, fhasta);
    }
}

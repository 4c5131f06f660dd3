/*
 * Five-part composite key for the demand product entity. It has the product key's parts minus
 * cidioma, so rows are not split by language. The constructor fills all parts at once. equals and
 * hashCode use the same five fields, so equal keys hash alike.
 */
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a demand product: company, subsystem, product group, product and expiry.
 */
@Embeddable
public class TviewproductKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private Timestamp fhasta;

    public TviewproductKey() {
    }

    /**
     * Argument order follows the field order. The three middle string parts share a type, so
     * mixing them up is not caught at compile time.
     */
    public TviewproductKey(Integer cpersona_compania, String csubsistema, String cgrupoproducto, String cproducto, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.cgrupoproducto = cgrupoproducto;
        this.cproducto = cproducto;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCgrupoproducto() { return cgrupoproducto; }
    public void setCgrupoproducto(String cgrupoproducto) { this.cgrupoproducto = cgrupoproducto; }
    public String getCproducto() { return cproducto; }
    public void setCproducto(String cproducto) { this.cproducto = cproducto; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TviewproductKey)) {
            return false;
        }
        TviewproductKey k = (TviewproductKey) o;
        // Each part goes through Objects.equals, so null matches only null. fhasta uses Timestamp
        // equality, which also compares the nanosecond part.
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto)
                && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        // Uses the same fields as equals, so keys that are equal always give the same hash.
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, fhasta);
    }
}

/*
 * Composite key of a person's address: person, address number and expiry, compared and hashed over
 * all three fields, so one person can hold several numbered addresses and several rows per address
 * over time.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person's address: person, address number and expiry.
 */
@Embeddable
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    /**
     * There is no all-field constructor; set the three fields through the setters before using the
     * key in a lookup or a hash set.
     */
    public TaddresspersonKey() {
    }

    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getNumerodireccion() { return numerodireccion; }
    public void setNumerodireccion(Integer numerodireccion) { this.numerodireccion = numerodireccion; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TaddresspersonKey)) {
            return false;
        }
        TaddresspersonKey k = (TaddresspersonKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(numerodireccion, k.numerodireccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same three fields as equals, so equal keys always hash alike.
     */
    public int hashCode() {
        return Objects.hash(cpersona, numerodireccion, fhasta);
    }
}

/*
 * Identifies a negotiated exchange by authorization code and person. Two keys are equal when both
 * fields match, and hashCode uses the same two fields, so the key behaves consistently in
 * hash-based collections and as a JPA embedded id.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a negotiated exchange: authorization code and person.
 */
@Embeddable
public class TnegotiatedexchangeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigoautorizacion;
    private Integer cpersona;

    public TnegotiatedexchangeKey() {
    }

    public TnegotiatedexchangeKey(String codigoautorizacion, Integer cpersona) {
        this.codigoautorizacion = codigoautorizacion;
        this.cpersona = cpersona;
    }

    public String getCodigoautorizacion() { return codigoautorizacion; }
    public void setCodigoautorizacion(String codigoautorizacion) { this.codigoautorizacion = codigoautorizacion; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }

    /**
     * Each field is compared with Objects.equals, so two keys with both fields null are equal; a
     * null or other-typed argument gives false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TnegotiatedexchangeKey)) {
            return false;
        }
        TnegotiatedexchangeKey k = (TnegotiatedexchangeKey) o;
        return Objects.equals(codigoautorizacion, k.codigoautorizacion) && Objects.equals(cpersona, k.cpersona);
    }

    /**
     * Built from the same two fields as equals, in the same order; keep the two methods in step if
     * a field is added.
     */
    public int hashCode() {
        return Objects.hash(codigoautorizacion, cpersona);
    }
}

/*
 * Maps one negotiated exchange row: an embedded composite key of authorization code and person,
 * plus the negotiated amount, read and written through plain getters and setters.
 */
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The value of an exchange negotiated for a person under an authorization code (TCAMBIOSNEGOCIADOS).
 */
@Entity
@Table(name = "TCAMBIOSNEGOCIADOS")
public class Tnegotiatedexchange {

    @EmbeddedId
    private TnegotiatedexchangeKey pk;
    /**
     * Compare amounts with compareTo, not equals: BigDecimal.equals also checks scale, so 10.5 and
     * 10.50 are not equal.
     */
    private BigDecimal valortransaccion;

    public Tnegotiatedexchange() {
    }

    public TnegotiatedexchangeKey getPk() { return pk; }
    public void setPk(TnegotiatedexchangeKey pk) { this.pk = pk; }
    public BigDecimal getValortransaccion() { return valortransaccion; }
    public void setValortransaccion(BigDecimal valortransaccion) { this.valortransaccion = valortransaccion; }
}

/*
 * Embeddable three-part key of a currency denomination, compared null-safely on all three fields
 * and hashed on the same fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a denomination of a currency: currency, denomination type and value.
 */
@Embeddable
public class TdenominationcurrencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmoneda;
    private String ctipodenominacion;
    /**
     * Compared with BigDecimal.equals, which also checks scale: 0.50 and 0.5 make different keys
     * with different hashes. A lookup must therefore use the same scale as the stored key.
     */
    private BigDecimal valordenominacion;

    public TdenominationcurrencyKey() {
    }

    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public String getCtipodenominacion() { return ctipodenominacion; }
    public void setCtipodenominacion(String ctipodenominacion) { this.ctipodenominacion = ctipodenominacion; }
    public BigDecimal getValordenominacion() { return valordenominacion; }
    public void setValordenominacion(BigDecimal valordenominacion) { this.valordenominacion = valordenominacion; }

    /**
     * A null argument or any object that is not this key type returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TdenominationcurrencyKey)) {
            return false;
        }
        TdenominationcurrencyKey k = (TdenominationcurrencyKey) o;
        return Objects.equals(cmoneda, k.cmoneda) && Objects.equals(ctipodenominacion, k.ctipodenominacion) && Objects.equals(valordenominacion, k.valordenominacion);
    }

    public int hashCode() {
        return Objects.hash(cmoneda, ctipodenominacion, valordenominacion);
    }
}

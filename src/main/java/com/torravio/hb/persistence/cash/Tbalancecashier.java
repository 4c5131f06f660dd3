/*
 * Entity mapped to TCAJACUADRE that holds estatuscuadre and totalefectivo for each
 * TbalancecashierKey. Because @EmbeddedId sits on a field, the provider reads and writes fields
 * directly rather than through the accessors.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The cash balance (cuadre) of a teller for a date and currency (TCAJACUADRE).
 */
@Entity
@Table(name = "TCAJACUADRE")
public class Tbalancecashier {

    @EmbeddedId
    private TbalancecashierKey pk;
    private String estatuscuadre;
    /**
     * Held as BigDecimal so the amount keeps its exact decimal scale.
     */
    private BigDecimal totalefectivo;

    public Tbalancecashier() {
    }

    public TbalancecashierKey getPk() { return pk; }
    public void setPk(TbalancecashierKey pk) { this.pk = pk; }
    public String getEstatuscuadre() { return estatuscuadre; }
    public void setEstatuscuadre(String estatuscuadre) { this.estatuscuadre = estatuscuadre; }
    public BigDecimal getTotalefectivo() { return totalefectivo; }
    public void setTotalefectivo(BigDecimal totalefectivo) { this.totalefectivo = totalefectivo; }
}

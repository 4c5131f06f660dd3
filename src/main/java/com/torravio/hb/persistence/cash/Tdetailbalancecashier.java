/*
 * Entity mapped to TCAJACUADREDETALLE, one row per TdetailbalancecashierKey, carrying fdesde,
 * numerodenominacion and montodenominacion. Rows relate to a Tbalancecashier only by sharing its
 * key values, because no association is declared.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A denomination line of a teller's cash balance: count and amount (TCAJACUADREDETALLE).
 */
@Entity
@Table(name = "TCAJACUADREDETALLE")
public class Tdetailbalancecashier {

    @EmbeddedId
    private TdetailbalancecashierKey pk;
    private Timestamp fdesde;
    /**
     * The class does not derive montodenominacion from numerodenominacion; each is stored exactly
     * as set.
     */
    private Integer numerodenominacion;
    private BigDecimal montodenominacion;

    public Tdetailbalancecashier() {
    }

    /**
     * Assigns all four fields from the arguments. The key is held by reference, not copied, so
     * later setter calls on that key change this entity's identifier.
     */
    public Tdetailbalancecashier(TdetailbalancecashierKey pk, Timestamp fdesde, Integer numerodenominacion, BigDecimal montodenominacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.numerodenominacion = numerodenominacion;
        this.montodenominacion = montodenominacion;
    }

    public TdetailbalancecashierKey getPk() { return pk; }
    public void setPk(TdetailbalancecashierKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public Integer getNumerodenominacion() { return numerodenominacion; }
    public void setNumerodenominacion(Integer numerodenominacion) { this.numerodenominacion = numerodenominacion; }
    public BigDecimal getMontodenominacion() { return montodenominacion; }
    public void setMontodenominacion(BigDecimal montodenominacion) { this.montodenominacion = montodenominacion; }
}

/*
 * Entity mapped to TCAJATRANSFERENCIASDETALLE, shaped like Tdetailbalancecashier: an embedded
 * TdetailtransferencecashierKey plus fdesde, numerodenominacion and montodenominacion. It shares
 * no type with the balance classes; the two kinds of line differ only in their key.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A denomination line of a cash transfer between tellers: count and amount (TCAJATRANSFERENCIASDETALLE).
 */
@Entity
@Table(name = "TCAJATRANSFERENCIASDETALLE")
public class Tdetailtransferencecashier {

    @EmbeddedId
    private TdetailtransferencecashierKey pk;
    private Timestamp fdesde;
    private Integer numerodenominacion;
    /**
     * montodenominacion is stored as given; nothing here checks it against numerodenominacion.
     */
    private BigDecimal montodenominacion;

    public Tdetailtransferencecashier() {
    }

    /**
     * Assigns all four fields from the arguments. The key is held by reference, so mutating it
     * afterwards changes this entity's identifier.
     */
    public Tdetailtransferencecashier(TdetailtransferencecashierKey pk, Timestamp fdesde, Integer numerodenominacion, BigDecimal montodenominacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.numerodenominacion = numerodenominacion;
        this.montodenominacion = montodenominacion;
    }

    public TdetailtransferencecashierKey getPk() { return pk; }
    public void setPk(TdetailtransferencecashierKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public Integer getNumerodenominacion() { return numerodenominacion; }
    public void setNumerodenominacion(Integer numerodenominacion) { this.numerodenominacion = numerodenominacion; }
    public BigDecimal getMontodenominacion() { return montodenominacion; }
    public void setMontodenominacion(BigDecimal montodenominacion) { this.montodenominacion = montodenominacion; }
}

/*
 * Maps a per-person accumulated amount row keyed by person and expiry. fdesde sits outside the
 * key, so changing it updates the same row rather than creating a new one.
 */
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The amount a person has accumulated since a date, for money laundering control (TCONTROLLAVADODINERO).
 */
@Entity
@Table(name = "TCONTROLLAVADODINERO")
public class Tmoneylaunderingcontrol {

    @EmbeddedId
    private TmoneylaunderingcontrolKey pk;
    private Timestamp fdesde;
    /**
     * No accumulation happens in this class; the value is only stored and returned.
     */
    private BigDecimal montoacumulado;

    public Tmoneylaunderingcontrol() {
    }

    public TmoneylaunderingcontrolKey getPk() { return pk; }
    public void setPk(TmoneylaunderingcontrolKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public BigDecimal getMontoacumulado() { return montoacumulado; }
    public void setMontoacumulado(BigDecimal montoacumulado) { this.montoacumulado = montoacumulado; }
}

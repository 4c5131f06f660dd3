/*
 * Entity mapped to TCONTROLREPORTETRANSACCION, keyed by a single String, numeromensaje, so there
 * is at most one row per message value. The two-argument constructor sets only numeromensaje and
 * fimpresion; every other field stays null until its setter runs. No equals or hashCode is
 * defined, so instances compare by reference.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The printed report of a money order transaction, one per message (TCONTROLREPORTETRANSACCION).
 */
@Entity
@Table(name = "TCONTROLREPORTETRANSACCION")
public class Ttransactionreportcontrol {

    @Id
    private String numeromensaje;
    private Timestamp fimpresion;
    private Integer cpersona_compania;
    private String cusuario;
    private String csubsistema_origen;
    private String ctransaccion_origen;
    private String versiontransaccion_origen;
    /**
     * cpersona and cpersona_transaccion are separate Integer fields with independent setters;
     * nothing here relates one to the other.
     */
    private Integer cpersona;
    private Integer cpersona_transaccion;
    private String numerodocumento;
    /**
     * montoefectivo and montototal are independent BigDecimal values; the class does not check one
     * against the other.
     */
    private BigDecimal montoefectivo;
    private BigDecimal montototal;

    public Ttransactionreportcontrol() {
    }

    /**
     * Sets the identifier and fimpresion in one step; everything else must come through the
     * setters.
     */
    public Ttransactionreportcontrol(String numeromensaje, Timestamp fimpresion) {
        this.numeromensaje = numeromensaje;
        this.fimpresion = fimpresion;
    }

    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
    public Timestamp getFimpresion() { return fimpresion; }
    public void setFimpresion(Timestamp fimpresion) { this.fimpresion = fimpresion; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public String getCsubsistema_origen() { return csubsistema_origen; }
    public void setCsubsistema_origen(String csubsistema_origen) { this.csubsistema_origen = csubsistema_origen; }
    public String getCtransaccion_origen() { return ctransaccion_origen; }
    public void setCtransaccion_origen(String ctransaccion_origen) { this.ctransaccion_origen = ctransaccion_origen; }
    public String getVersiontransaccion_origen() { return versiontransaccion_origen; }
    public void setVersiontransaccion_origen(String versiontransaccion_origen) { this.versiontransaccion_origen = versiontransaccion_origen; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getCpersona_transaccion() { return cpersona_transaccion; }
    public void setCpersona_transaccion(Integer cpersona_transaccion) { this.cpersona_transaccion = cpersona_transaccion; }
    public String getNumerodocumento() { return numerodocumento; }
    public void setNumerodocumento(String numerodocumento) { this.numerodocumento = numerodocumento; }
    public BigDecimal getMontoefectivo() { return montoefectivo; }
    public void setMontoefectivo(BigDecimal montoefectivo) { this.montoefectivo = montoefectivo; }
    public BigDecimal getMontototal() { return montototal; }
    public void setMontototal(BigDecimal montototal) { this.montototal = montototal; }
}

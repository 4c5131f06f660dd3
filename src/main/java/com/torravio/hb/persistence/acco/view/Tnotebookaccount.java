/*
 * Maps a TCUENTALIBRETA row keyed by an embedded TnotebookaccountKey. It holds fdesde, the
 * passbook number and status, two balances, a line number, branch, office, user and other fields.
 * Its account column is read through ccuenta but written only through the key. The passbook number
 * is stored as an Integer and shown to callers as text.
 */
package com.torravio.hb.persistence.acco.view;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The passbook (libreta) of an account: number, last posted balance and line (TCUENTALIBRETA).
 * ccuenta repeats the key's account column and is not written by itself. The passbook number is a number
 * (its max() is read as an Integer) that callers set and read as text.
 */
@Entity
@Table(name = "TCUENTALIBRETA")
public class Tnotebookaccount {

    @EmbeddedId
    private TnotebookaccountKey pk;
    /**
     * Since the column is neither inserted nor updated through this field, a value the constructor
     * puts here is never stored, and there is no setter; after a load it mirrors the stored
     * column.
     */
    @Column(name = "CCUENTA", insertable = false, updatable = false)
    private String ccuenta;
    private Timestamp fdesde;
    /**
     * Stored as a number; getNumerolibreta and setNumerolibreta convert to and from text.
     */
    private Integer numerolibreta;
    private String cestatuslibreta;
    /**
     * BigDecimal keeps these amounts exact, with no binary rounding.
     */
    private BigDecimal saldolibreta;
    private Integer cpersona_entrega;
    private Integer csucursal;
    private Integer coficina;
    private String cusuario;
    private Timestamp ftransaccion;
    private Integer numerolinea;
    private String ccuenta_asociada;
    private BigDecimal saldolibretainicial;
    private String identificacion;
    private String nombrepersona;
    private String numeromensaje;

    public Tnotebookaccount() {
    }

    /**
     * Sets only the key, ccuenta and fdesde; every other field stays null until its setter runs.
     */
    public Tnotebookaccount(TnotebookaccountKey pk, String ccuenta, Timestamp fdesde) {
        this.pk = pk;
        this.ccuenta = ccuenta;
        this.fdesde = fdesde;
    }

    public TnotebookaccountKey getPk() { return pk; }
    public void setPk(TnotebookaccountKey pk) { this.pk = pk; }
    public String getCcuenta() { return ccuenta; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    /**
     * Converts on read: a stored 12 comes back as "12", and null stays null.
     */
    public String getNumerolibreta() { return numerolibreta == null ? null : numerolibreta.toString(); }
    /**
     * Parses with Integer.valueOf: "12" stores 12 and null stays null, but text that is not a
     * plain decimal integer, such as " 12" or "A1", throws NumberFormatException.
     */
    public void setNumerolibreta(String numerolibreta) { this.numerolibreta = numerolibreta == null ? null : Integer.valueOf(numerolibreta); }
    public String getCestatuslibreta() { return cestatuslibreta; }
    public void setCestatuslibreta(String cestatuslibreta) { this.cestatuslibreta = cestatuslibreta; }
    public BigDecimal getSaldolibreta() { return saldolibreta; }
    public void setSaldolibreta(BigDecimal saldolibreta) { this.saldolibreta = saldolibreta; }
    public Integer getCpersona_entrega() { return cpersona_entrega; }
    public void setCpersona_entrega(Integer cpersona_entrega) { this.cpersona_entrega = cpersona_entrega; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public Timestamp getFtransaccion() { return ftransaccion; }
    public void setFtransaccion(Timestamp ftransaccion) { this.ftransaccion = ftransaccion; }
    public Integer getNumerolinea() { return numerolinea; }
    public void setNumerolinea(Integer numerolinea) { this.numerolinea = numerolinea; }
    public String getCcuenta_asociada() { return ccuenta_asociada; }
    public void setCcuenta_asociada(String ccuenta_asociada) { this.ccuenta_asociada = ccuenta_asociada; }
    public BigDecimal getSaldolibretainicial() { return saldolibretainicial; }
    public void setSaldolibretainicial(BigDecimal saldolibretainicial) { this.saldolibretainicial = saldolibretainicial; }
    public String getIdentificacion() { return identificacion; }
    public void setIdentificacion(String identificacion) { this.identificacion = identificacion; }
    public String getNombrepersona() { return nombrepersona; }
    public void setNombrepersona(String nombrepersona) { this.nombrepersona = nombrepersona; }
    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
}

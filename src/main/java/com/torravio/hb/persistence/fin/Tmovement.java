/*
 * Maps one accounting movement row, keyed by an embedded message, sequence and partition key.
 * Every other column is a plain field with a getter and setter, and nothing is validated or
 * derived here. Unlike the teller cash movement entity, freal here has a setter and is mapped
 * writable, so whatever the caller sets is inserted.
 */
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An accounting movement of a message (TMOVIMIENTOS).
 */
@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement {

    /**
     * Until a key is set, the entity has no identity to persist under. The key object is held by
     * reference, so changing it after setPk changes this entity's key.
     */
    @EmbeddedId
    private TmovementKey pk;
    /**
     * fcontable keeps only a calendar day as java.sql.Date, while freal below is a full Timestamp.
     */
    private Date fcontable;
    private Timestamp freal;
    private String cusuario;
    private String cterminal;
    private Integer csucursal_origen;
    private Integer coficina_origen;
    private Integer cpersona_compania;
    private String csubsistema_origen;
    private String ctransaccion_origen;
    private String versiontransaccion_origen;
    /**
     * A BigDecimal with no scale fixed here, so the stored precision depends on what the caller
     * sets and what the column allows.
     */
    private BigDecimal valormonedaoficial;
    private String ccuenta;

    public Tmovement() {
    }

    public TmovementKey getPk() { return pk; }
    public void setPk(TmovementKey pk) { this.pk = pk; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public Timestamp getFreal() { return freal; }
    public void setFreal(Timestamp freal) { this.freal = freal; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public String getCterminal() { return cterminal; }
    public void setCterminal(String cterminal) { this.cterminal = cterminal; }
    public Integer getCsucursal_origen() { return csucursal_origen; }
    public void setCsucursal_origen(Integer csucursal_origen) { this.csucursal_origen = csucursal_origen; }
    public Integer getCoficina_origen() { return coficina_origen; }
    public void setCoficina_origen(Integer coficina_origen) { this.coficina_origen = coficina_origen; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCsubsistema_origen() { return csubsistema_origen; }
    public void setCsubsistema_origen(String csubsistema_origen) { this.csubsistema_origen = csubsistema_origen; }
    public String getCtransaccion_origen() { return ctransaccion_origen; }
    public void setCtransaccion_origen(String ctransaccion_origen) { this.ctransaccion_origen = ctransaccion_origen; }
    public String getVersiontransaccion_origen() { return versiontransaccion_origen; }
    public void setVersiontransaccion_origen(String versiontransaccion_origen) { this.versiontransaccion_origen = versiontransaccion_origen; }
    public BigDecimal getValormonedaoficial() { return valormonedaoficial; }
    public void setValormonedaoficial(BigDecimal valormonedaoficial) { this.valormonedaoficial = valormonedaoficial; }
    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
}

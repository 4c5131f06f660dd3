/*
 * Maps one teller cash movement row, identified by an embedded message, sequence and partition
 * key, with every other column held as a plain field. Two fields, stransaccion and freal, are
 * mapped read-only: the persistence provider fills them when it loads a row but never writes them,
 * and the class has no setter for them. Every other field is written from whatever the caller set,
 * with no validation or derived value computed here. cloneMe is the one method beyond accessors;
 * it combines a shallow Object.clone with a fresh key so a copy can take a new identity.
 */
package com.torravio.hb.persistence.fin;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A cash movement of a teller, one per cash item of a message (TMOVIMIENTOSCAJA).
 * stransaccion repeats the key's sequence column; freal is the time the row was written, set by the database.
 */
@Entity
@Table(name = "TMOVIMIENTOSCAJA")
public class Tcashiermovement implements Cloneable {

    /**
     * The key's stransaccion maps the same column as the read-only field below. Keeping that field
     * read-only leaves the key as the only writer of the column, so the provider does not get two
     * writable mappings for one column.
     */
    @EmbeddedId
    private TcashiermovementKey pk;
    /**
     * Getter only. A new instance returns null here until its row is loaded, and changing the
     * key's sequence does not update this field in memory.
     */
    @Column(name = "STRANSACCION", insertable = false, updatable = false)
    private Integer stransaccion;
    /**
     * Like stransaccion, never sent on insert or update. Its value is whatever was read from the
     * row, and it is null on an instance that has not been loaded.
     */
    @Column(name = "FREAL", insertable = false, updatable = false)
    private Timestamp freal;
    private String debitocredito;
    private Timestamp fappserver;
    private String detalle;
    /**
     * fcontable, fprocesocuadre and fvalor are java.sql.Date, which carries only a day, whereas
     * fappserver above is a Timestamp with time of day.
     */
    private Date fcontable;
    private Date fprocesocuadre;
    private Date fvalor;
    private String cterminal;
    private String ccanal;
    private String cusuario;
    private String ccodigousuario;
    private String cusuario_autorizador;
    private String numerodocumento;
    private String numerodocumentofinal;
    private String codigodeposito;
    private String modo;
    private String reverso;
    private String numeromensaje_reverso;
    private Integer cpersona_transaccion;
    private String ctipopersona;
    private String ctipoidentificacion;
    private String identificacion;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer csucursal_origen;
    private Integer coficina_origen;
    private String identificacionbeneficiario;
    private String nombrebeneficiario;
    private Integer cpersona_compania;
    private String ccuenta;
    private Integer subcuenta;
    private Integer rubro;
    private String cconcepto;
    private String cmoneda_movimiento;
    /**
     * The amount is stored as given, beside the movement currency code above. cotizacion and
     * ctipocambio are kept next to it, but this class does no conversion or rounding.
     */
    private BigDecimal valormonedamovimiento;
    private BigDecimal cotizacion;
    private String ctipocambio;

    /**
     * No-argument constructor that JPA uses to instantiate the entity when it reads a row; all
     * fields start null.
     */
    public Tcashiermovement() {
    }

    /**
     * A copy of this movement with a copy of its key, so the copy's key can change without touching this one.
     */
    public Object cloneMe() throws CloneNotSupportedException {
        // Object.clone works here because the class implements Cloneable; without that, the call
        // throws CloneNotSupportedException. The copy is shallow, so Timestamp and Date objects
        // are shared with this instance, and mutating one in place shows in both.
        Tcashiermovement copy = (Tcashiermovement) clone();
        // A null key is left null in the copy. Otherwise the copy gets a new key object, but the
        // copied stransaccion field keeps the old value. If the caller then sets the copy's key
        // sequence from 1 to 2, getStransaccion on the copy still returns 1 until the row is
        // loaded.
        if (pk != null) {
            copy.pk = new TcashiermovementKey(pk.getNumeromensaje(), pk.getStransaccion(), pk.getParticion());
        }
        return copy;
    }

    /**
     * Returns the live key object, not a copy, so setters called on it change this entity's
     * identity.
     */
    public TcashiermovementKey getPk() { return pk; }
    public void setPk(TcashiermovementKey pk) { this.pk = pk; }
    public Integer getStransaccion() { return stransaccion; }
    public Timestamp getFreal() { return freal; }
    public String getDebitocredito() { return debitocredito; }
    public void setDebitocredito(String debitocredito) { this.debitocredito = debitocredito; }
    public Timestamp getFappserver() { return fappserver; }
    public void setFappserver(Timestamp fappserver) { this.fappserver = fappserver; }
    public String getDetalle() { return detalle; }
    public void setDetalle(String detalle) { this.detalle = detalle; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public Date getFprocesocuadre() { return fprocesocuadre; }
    public void setFprocesocuadre(Date fprocesocuadre) { this.fprocesocuadre = fprocesocuadre; }
    public Date getFvalor() { return fvalor; }
    public void setFvalor(Date fvalor) { this.fvalor = fvalor; }
    public String getCterminal() { return cterminal; }
    public void setCterminal(String cterminal) { this.cterminal = cterminal; }
    public String getCcanal() { return ccanal; }
    public void setCcanal(String ccanal) { this.ccanal = ccanal; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public String getCcodigousuario() { return ccodigousuario; }
    public void setCcodigousuario(String ccodigousuario) { this.ccodigousuario = ccodigousuario; }
    public String getCusuario_autorizador() { return cusuario_autorizador; }
    public void setCusuario_autorizador(String cusuario_autorizador) { this.cusuario_autorizador = cusuario_autorizador; }
    public String getNumerodocumento() { return numerodocumento; }
    public void setNumerodocumento(String numerodocumento) { this.numerodocumento = numerodocumento; }
    public String getNumerodocumentofinal() { return numerodocumentofinal; }
    public void setNumerodocumentofinal(String numerodocumentofinal) { this.numerodocumentofinal = numerodocumentofinal; }
    public String getCodigodeposito() { return codigodeposito; }
    public void setCodigodeposito(String codigodeposito) { this.codigodeposito = codigodeposito; }
    public String getModo() { return modo; }
    public void setModo(String modo) { this.modo = modo; }
    public String getReverso() { return reverso; }
    public void setReverso(String reverso) { this.reverso = reverso; }
    public String getNumeromensaje_reverso() { return numeromensaje_reverso; }
    public void setNumeromensaje_reverso(String numeromensaje_reverso) { this.numeromensaje_reverso = numeromensaje_reverso; }
    public Integer getCpersona_transaccion() { return cpersona_transaccion; }
    public void setCpersona_transaccion(Integer cpersona_transaccion) { this.cpersona_transaccion = cpersona_transaccion; }
    public String getCtipopersona() { return ctipopersona; }
    public void setCtipopersona(String ctipopersona) { this.ctipopersona = ctipopersona; }
    public String getCtipoidentificacion() { return ctipoidentificacion; }
    public void setCtipoidentificacion(String ctipoidentificacion) { this.ctipoidentificacion = ctipoidentificacion; }
    public String getIdentificacion() { return identificacion; }
    public void setIdentificacion(String identificacion) { this.identificacion = identificacion; }
    public String getCsubsistema_transaccion() { return csubsistema_transaccion; }
    public void setCsubsistema_transaccion(String csubsistema_transaccion) { this.csubsistema_transaccion = csubsistema_transaccion; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Integer getCsucursal_origen() { return csucursal_origen; }
    public void setCsucursal_origen(Integer csucursal_origen) { this.csucursal_origen = csucursal_origen; }
    public Integer getCoficina_origen() { return coficina_origen; }
    public void setCoficina_origen(Integer coficina_origen) { this.coficina_origen = coficina_origen; }
    public String getIdentificacionbeneficiario() { return identificacionbeneficiario; }
    public void setIdentificacionbeneficiario(String identificacionbeneficiario) { this.identificacionbeneficiario = identificacionbeneficiario; }
    public String getNombrebeneficiario() { return nombrebeneficiario; }
    public void setNombrebeneficiario(String nombrebeneficiario) { this.nombrebeneficiario = nombrebeneficiario; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCcuenta() { return ccuenta; }
    public void setCcuenta(String ccuenta) { this.ccuenta = ccuenta; }
    public Integer getSubcuenta() { return subcuenta; }
    public void setSubcuenta(Integer subcuenta) { this.subcuenta = subcuenta; }
    public Integer getRubro() { return rubro; }
    public void setRubro(Integer rubro) { this.rubro = rubro; }
    public String getCconcepto() { return cconcepto; }
    public void setCconcepto(String cconcepto) { this.cconcepto = cconcepto; }
    public String getCmoneda_movimiento() { return cmoneda_movimiento; }
    public void setCmoneda_movimiento(String cmoneda_movimiento) { this.cmoneda_movimiento = cmoneda_movimiento; }
    public BigDecimal getValormonedamovimiento() { return valormonedamovimiento; }
    public void setValormonedamovimiento(BigDecimal valormonedamovimiento) { this.valormonedamovimiento = valormonedamovimiento; }
    public BigDecimal getCotizacion() { return cotizacion; }
    public void setCotizacion(BigDecimal cotizacion) { this.cotizacion = cotizacion; }
    public String getCtipocambio() { return ctipocambio; }
    public void setCtipocambio(String ctipocambio) { this.ctipocambio = ctipocambio; }
}

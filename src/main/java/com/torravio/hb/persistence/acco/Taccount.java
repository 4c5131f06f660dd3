/*
 * Maps a TCUENTA row: the account's name, the branch and office where it was opened, its
 * subsystem, product group, product and currency, keyed by an embedded TaccountKey.
 * AccountHelper.getAccount loads it by that key and refuses a missing row.
 */
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An account of the bank (TCUENTA).
 */
@Entity
@Table(name = "TCUENTA")
public class Taccount {

    /**
     * Account number, expiry and company together form the key, so one account can have several
     * rows told apart by fhasta; AccountHelper reads the one at the default expiry timestamp.
     */
    @EmbeddedId
    private TaccountKey pk;
    private String nombrecuenta;
    private Integer csucursal_apertura;
    private Integer coficina_apertura;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cmoneda;

    public Taccount() {
    }

    public TaccountKey getPk() { return pk; }
    public void setPk(TaccountKey pk) { this.pk = pk; }
    public String getNombrecuenta() { return nombrecuenta; }
    public void setNombrecuenta(String nombrecuenta) { this.nombrecuenta = nombrecuenta; }
    public Integer getCsucursal_apertura() { return csucursal_apertura; }
    public void setCsucursal_apertura(Integer csucursal_apertura) { this.csucursal_apertura = csucursal_apertura; }
    public Integer getCoficina_apertura() { return coficina_apertura; }
    public void setCoficina_apertura(Integer coficina_apertura) { this.coficina_apertura = coficina_apertura; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCgrupoproducto() { return cgrupoproducto; }
    public void setCgrupoproducto(String cgrupoproducto) { this.cgrupoproducto = cgrupoproducto; }
    public String getCproducto() { return cproducto; }
    public void setCproducto(String cproducto) { this.cproducto = cproducto; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
}

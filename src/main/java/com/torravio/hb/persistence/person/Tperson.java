/*
 * Maps a person row: an embedded key of person code and expiry, plus identification, legal name
 * and text codes for identification type, person type, status, banking type and segment. Every
 * field has a getter and a setter except fhasta, which has only a getter.
 */
package com.torravio.hb.persistence.person;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person (TPERSONA). The expiry is also mapped read-only as fhasta, the name an HQL query uses without pk.
 */
@Entity
@Table(name = "TPERSONA")
public class Tperson {

    @EmbeddedId
    private TpersonKey pk;
    private String identificacion;
    private String nombrelegal;
    private String ctipoidentificacion;
    private String ctipopersona;
    private String cestatuspersona;
    private String ctipobanca;
    private String ctiposegmento;
    /**
     * With insertable and updatable false, JPA leaves this column out of writes, so the key's
     * fhasta is the one value written to FHASTA; otherwise the column would be mapped twice for
     * writing.
     */
    @Column(name = "FHASTA", insertable = false, updatable = false)
    private Timestamp fhasta;

    public Tperson() {
    }

    public TpersonKey getPk() { return pk; }
    public void setPk(TpersonKey pk) { this.pk = pk; }
    public String getIdentificacion() { return identificacion; }
    public void setIdentificacion(String identificacion) { this.identificacion = identificacion; }
    public String getNombrelegal() { return nombrelegal; }
    public void setNombrelegal(String nombrelegal) { this.nombrelegal = nombrelegal; }
    public String getCtipoidentificacion() { return ctipoidentificacion; }
    public void setCtipoidentificacion(String ctipoidentificacion) { this.ctipoidentificacion = ctipoidentificacion; }
    public String getCtipopersona() { return ctipopersona; }
    public void setCtipopersona(String ctipopersona) { this.ctipopersona = ctipopersona; }
    public String getCestatuspersona() { return cestatuspersona; }
    public void setCestatuspersona(String cestatuspersona) { this.cestatuspersona = cestatuspersona; }
    public String getCtipobanca() { return ctipobanca; }
    public void setCtipobanca(String ctipobanca) { this.ctipobanca = ctipobanca; }
    public String getCtiposegmento() { return ctiposegmento; }
    public void setCtiposegmento(String ctiposegmento) { this.ctiposegmento = ctiposegmento; }
    /**
     * There is no setter: on an instance built in code this stays null until the row is read, even
     * after setPk is given an expiry.
     */
    public Timestamp getFhasta() { return fhasta; }
}

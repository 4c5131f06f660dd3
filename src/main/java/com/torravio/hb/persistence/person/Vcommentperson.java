/*
 * Maps rows of a database view of person comments: an embedded key, the comment text and its code
 * description, the comment code and two dates. The person, language and expiry fields have only
 * getters, so they hold whatever the loaded row carries.
 */
package com.torravio.hb.persistence.person;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The comments of a person with the description of their comment code, per language (view VPERSONACOMENTARIOS).
 * Person, language and expiry are also mapped read-only, the names the HQL uses without pk.
 */
@Entity
@Table(name = "VPERSONACOMENTARIOS")
public class Vcommentperson {

    @EmbeddedId
    private VcommentpersonKey pk;
    private String textocomentario;
    private String descripcioncomentario;
    /**
     * fcaducidad and fingreso are java.sql.Date, while fhasta below is a Timestamp.
     */
    private Date fcaducidad;
    private String ccodigocomentario;
    private Date fingreso;
    /**
     * With insertable and updatable false, JPA leaves this column out of every INSERT and UPDATE;
     * its value comes only from the row that is read.
     */
    @Column(name = "CPERSONA", insertable = false, updatable = false)
    private Integer cpersona;
    @Column(name = "CIDIOMA", insertable = false, updatable = false)
    private String cidioma;
    @Column(name = "FHASTA", insertable = false, updatable = false)
    private Timestamp fhasta;

    public Vcommentperson() {
    }

    public VcommentpersonKey getPk() { return pk; }
    public void setPk(VcommentpersonKey pk) { this.pk = pk; }
    public String getTextocomentario() { return textocomentario; }
    public void setTextocomentario(String textocomentario) { this.textocomentario = textocomentario; }
    public String getDescripcioncomentario() { return descripcioncomentario; }
    public void setDescripcioncomentario(String descripcioncomentario) { this.descripcioncomentario = descripcioncomentario; }
    public Date getFcaducidad() { return fcaducidad; }
    public void setFcaducidad(Date fcaducidad) { this.fcaducidad = fcaducidad; }
    public String getCcodigocomentario() { return ccodigocomentario; }
    public void setCcodigocomentario(String ccodigocomentario) { this.ccodigocomentario = ccodigocomentario; }
    public Date getFingreso() { return fingreso; }
    public void setFingreso(Date fingreso) { this.fingreso = fingreso; }
    /**
     * These three getters return null on an instance built in code; setPk only assigns pk and does
     * not fill them, so only loading the row does.
     */
    public Integer getCpersona() { return cpersona; }
    public String getCidioma() { return cidioma; }
    public Timestamp getFhasta() { return fhasta; }
}

/*
 * Entity for one issued document row, identified by the five-part embedded key. Three more columns
 * hold fdesde as a timestamp, fcontable as a date and numeromensaje as text. It can be built empty
 * for the provider or complete through the four-argument constructor.
 */
package com.torravio.hb.persistence.safe;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A document issued by a user, such as a money order number (TDOCUMENTOSEMITIDOS).
 */
@Entity
@Table(name = "TDOCUMENTOSEMITIDOS")
public class Tissueddocument {

    @EmbeddedId
    private TissueddocumentKey pk;
    private Timestamp fdesde;
    /**
     * java.sql.Date maps to a SQL DATE, which holds no time of day, unlike the Timestamp fields.
     */
    private Date fcontable;
    private String numeromensaje;

    public Tissueddocument() {
    }

    /**
     * The key object is stored as passed, so changing it later changes this entity's identity.
     */
    public Tissueddocument(TissueddocumentKey pk, Timestamp fdesde, Date fcontable, String numeromensaje) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.fcontable = fcontable;
        this.numeromensaje = numeromensaje;
    }

    public TissueddocumentKey getPk() { return pk; }
    public void setPk(TissueddocumentKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
}

/*
 * Maps a denomination type description per language, identified by an embedded key that also
 * carries an expiry. The description is a plain column and is not part of identity.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The description of a denomination type in a language (TTIPOSDENOMINACION).
 */
@Entity
@Table(name = "TTIPOSDENOMINACION")
public class Tdenominationtype {

    @EmbeddedId
    private TdenominationtypeKey pk;
    private String descripcion;

    public Tdenominationtype() {
    }

    public TdenominationtypeKey getPk() { return pk; }
    public void setPk(TdenominationtypeKey pk) { this.pk = pk; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
}

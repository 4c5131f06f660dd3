/*
 * Maps a person's address row: an embedded key of person, address number and expiry, plus the
 * address text, through plain getters and setters.
 */
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An address of a person (TPERSONADIRECCIONES).
 */
@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson {

    @EmbeddedId
    private TaddresspersonKey pk;
    /**
     * Free text as stored; this class neither parses nor validates it.
     */
    private String direccionprincipal;

    public Taddressperson() {
    }

    public TaddresspersonKey getPk() { return pk; }
    public void setPk(TaddresspersonKey pk) { this.pk = pk; }
    public String getDireccionprincipal() { return direccionprincipal; }
    public void setDireccionprincipal(String direccionprincipal) { this.direccionprincipal = direccionprincipal; }
}

/*
 * Maps an office row to an embedded key of office, company and expiry plus the office name,
 * exposed through getters and setters.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An office of the company and its name (TOFICINAS).
 */
@Entity
@Table(name = "TOFICINAS")
public class Toffice {

    @EmbeddedId
    private TofficeKey pk;
    private String nombre;

    public Toffice() {
    }

    public TofficeKey getPk() { return pk; }
    public void setPk(TofficeKey pk) { this.pk = pk; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
}

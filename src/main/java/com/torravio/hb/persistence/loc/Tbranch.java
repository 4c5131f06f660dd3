/*
 * Maps a branch row to an embedded key of branch, company and expiry plus the branch name, exposed
 * through getters and setters.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A branch of the company and its name (TSUCURSALES).
 */
@Entity
@Table(name = "TSUCURSALES")
public class Tbranch {

    @EmbeddedId
    private TbranchKey pk;
    private String nombre;

    /**
     * JPA creates instances through this no-argument constructor when it loads rows.
     */
    public Tbranch() {
    }

    public TbranchKey getPk() { return pk; }
    public void setPk(TbranchKey pk) { this.pk = pk; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
}

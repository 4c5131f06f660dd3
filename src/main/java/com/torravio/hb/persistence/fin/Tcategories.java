/*
 * Maps a category description row whose identity is four columns marked @Id directly on the
 * entity. equals and hashCode use exactly those four fields, so the description never affects
 * identity.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The description of a balance category of a balance group, by company and language (TCATEGORIAS).
 */
@Entity
@Table(name = "TCATEGORIAS")
public class Tcategories implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String categoria;
    @Id
    private String cgrupobalance;
    @Id
    private Integer cpersona_compania;
    @Id
    private String cidioma;
    /**
     * Not part of identity: two instances with the same four key values are equal even when their
     * descriptions differ.
     */
    private String descripcion;

    public Tcategories() {
    }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getCgrupobalance() { return cgrupobalance; }
    public void setCgrupobalance(String cgrupobalance) { this.cgrupobalance = cgrupobalance; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }

    /**
     * A null argument or another type returns false. Each key field is compared null-safely, so an
     * instance with all four fields null equals another all-null instance.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Tcategories)) {
            return false;
        }
        Tcategories k = (Tcategories) o;
        return Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cidioma, k.cidioma);
    }

    /**
     * Uses the same four fields as equals, so equal instances hash alike.
     */
    public int hashCode() {
        return Objects.hash(categoria, cgrupobalance, cpersona_compania, cidioma);
    }
}

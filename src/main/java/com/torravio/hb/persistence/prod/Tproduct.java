/*
 * Entity keyed by the six-part product key with a descripcion column; since the key includes
 * cidioma, each language gets its own row.
 */
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A product and its description in a language (TPRODUCTO).
 */
@Entity
@Table(name = "TPRODUCTO")
public class Tproduct {

    @EmbeddedId
    private TproductKey pk;
    private String descripcion;

    public Tproduct() {
    }

    public TproductKey getPk() { return pk; }
    public void setPk(TproductKey pk) { this.pk = pk; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
}

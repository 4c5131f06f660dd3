/*
 * Entity for one item definition row, identified by the four-part embedded key, with two string
 * columns, cconcepto and categoria. It shares its key parts with the cash item entity, which also
 * has a cconcepto column.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The definition of an item of a transaction: concept and category (TTRANSACCIONRUBROS).
 */
@Entity
@Table(name = "TTRANSACCIONRUBROS")
public class Titemdefinition {

    @EmbeddedId
    private TitemdefinitionKey pk;
    private String cconcepto;
    private String categoria;

    public Titemdefinition() {
    }

    public TitemdefinitionKey getPk() { return pk; }
    public void setPk(TitemdefinitionKey pk) { this.pk = pk; }
    public String getCconcepto() { return cconcepto; }
    public void setCconcepto(String cconcepto) { this.cconcepto = cconcepto; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
}

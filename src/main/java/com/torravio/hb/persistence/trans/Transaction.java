/*
 * Entity for one transaction row in a given language, identified by the five-part embedded key;
 * descripcion holds the text for that language.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A transaction of a subsystem and its description in a language (TSUBSISTEMATRANSACCIONES).
 */
@Entity
@Table(name = "TSUBSISTEMATRANSACCIONES")
public class Transaction {

    @EmbeddedId
    private TransactionKey pk;
    private String descripcion;

    public Transaction() {
    }

    public TransactionKey getPk() { return pk; }
    public void setPk(TransactionKey pk) { this.pk = pk; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
}

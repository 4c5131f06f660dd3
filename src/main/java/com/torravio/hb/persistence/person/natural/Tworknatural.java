/*
 * Entity mapping one row of its table, with the person-and-expiry key as primary key and
 * cpersona_empleadora holding a second person's code.
 */
package com.torravio.hb.persistence.person.natural;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The employer of a natural person (TNATURALTRABAJO).
 */
@Entity
@Table(name = "TNATURALTRABAJO")
public class Tworknatural {

    /**
     * Because the id annotation sits on a field, the provider reads fields directly, not these
     * accessors.
     */
    @EmbeddedId
    private TworknaturalKey pk;
    private Integer cpersona_empleadora;

    public Tworknatural() {
    }

    public TworknaturalKey getPk() { return pk; }
    public void setPk(TworknaturalKey pk) { this.pk = pk; }
    public Integer getCpersona_empleadora() { return cpersona_empleadora; }
    public void setCpersona_empleadora(Integer cpersona_empleadora) { this.cpersona_empleadora = cpersona_empleadora; }
}

/*
 * Entity mapped to TTARJETASPERSONA whose only state is its embedded TpersoncardidKey, so the
 * key's three values both identify and fully describe each row.
 */
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The person a card number belongs to (TTARJETASPERSONA).
 */
@Entity
@Table(name = "TTARJETASPERSONA")
public class Tpersoncardid {

    @EmbeddedId
    private TpersoncardidKey pk;

    public Tpersoncardid() {
    }

    public TpersoncardidKey getPk() { return pk; }
    public void setPk(TpersoncardidKey pk) { this.pk = pk; }
}

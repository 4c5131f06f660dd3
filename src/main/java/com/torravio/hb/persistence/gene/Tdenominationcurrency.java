package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A denomination (bill or coin value) of a currency (TDENOMINACIONESMONEDA).
 */
@Entity
@Table(name = "TDENOMINACIONESMONEDA")
public class Tdenominationcurrency {

    @EmbeddedId
    private TdenominationcurrencyKey pk;

    public Tdenominationcurrency() {
    }

    public TdenominationcurrencyKey getPk() { return pk; }
    public void setPk(TdenominationcurrencyKey pk) { this.pk = pk; }
}

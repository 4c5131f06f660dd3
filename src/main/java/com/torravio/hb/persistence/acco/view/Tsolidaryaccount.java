/*
 * Entity mapped to TCUENTASOLIDARIA with no columns besides its embedded TsolidaryaccountKey, so
 * every stored value is part of the identifier.
 */
package com.torravio.hb.persistence.acco.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The joint (solidary) account tied to an account (TCUENTASOLIDARIA).
 */
@Entity
@Table(name = "TCUENTASOLIDARIA")
public class Tsolidaryaccount {

    @EmbeddedId
    private TsolidaryaccountKey pk;

    public Tsolidaryaccount() {
    }

    public TsolidaryaccountKey getPk() { return pk; }
    public void setPk(TsolidaryaccountKey pk) { this.pk = pk; }
}

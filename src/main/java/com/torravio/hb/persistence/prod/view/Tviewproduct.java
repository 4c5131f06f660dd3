/*
 * Entity keyed by the five-part demand product key, storing libreta as a string; unlike the
 * product key, its key has no language part.
 */
package com.torravio.hb.persistence.prod.view;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A demand (vista) product and whether it uses a passbook (TPRODUCTOVISTA).
 */
@Entity
@Table(name = "TPRODUCTOVISTA")
public class Tviewproduct {

    @EmbeddedId
    private TviewproductKey pk;
    private String libreta;

    public Tviewproduct() {
    }

    public TviewproductKey getPk() { return pk; }
    public void setPk(TviewproductKey pk) { this.pk = pk; }
    public String getLibreta() { return libreta; }
    public void setLibreta(String libreta) { this.libreta = libreta; }
}

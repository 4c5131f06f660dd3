/*
 * Maps a city row: an embedded key of language, country, province, city and expiry, plus the
 * city's abbreviation, through plain getters and setters.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A city and its abbreviation (TCIUDADES).
 */
@Entity
@Table(name = "TCIUDADES")
public class Tcity {

    @EmbeddedId
    private TcityKey pk;
    private String siglas;

    public Tcity() {
    }

    public TcityKey getPk() { return pk; }
    public void setPk(TcityKey pk) { this.pk = pk; }
    public String getSiglas() { return siglas; }
    public void setSiglas(String siglas) { this.siglas = siglas; }
}

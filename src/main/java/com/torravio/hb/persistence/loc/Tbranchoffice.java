/*
 * Maps an office-in-branch row: an embedded key of company, office and branch, plus the country,
 * province and city codes that place the office, through plain getters and setters.
 */
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An office of a branch and the city it is in (TOFICINASSUCURSAL).
 */
@Entity
@Table(name = "TOFICINASSUCURSAL")
public class Tbranchoffice {

    @EmbeddedId
    private TbranchofficeKey pk;
    /**
     * These three codes together point to a city, but TcityKey also needs a language and an
     * expiry, so they alone do not form a full city key.
     */
    private String cpais;
    private String cprovincia;
    private String cciudad;

    public Tbranchoffice() {
    }

    public TbranchofficeKey getPk() { return pk; }
    public void setPk(TbranchofficeKey pk) { this.pk = pk; }
    public String getCpais() { return cpais; }
    public void setCpais(String cpais) { this.cpais = cpais; }
    public String getCprovincia() { return cprovincia; }
    public void setCprovincia(String cprovincia) { this.cprovincia = cprovincia; }
    public String getCciudad() { return cciudad; }
    public void setCciudad(String cciudad) { this.cciudad = cciudad; }
}

/*
 * Four-part composite key for the item definition entity, filled through setters after the
 * no-argument constructor. equals and hashCode use subsystem, transaction, version and item in the
 * same order, so equal keys hash alike.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an item definition of a transaction: subsystem, transaction, version and item.
 */
@Embeddable
public class TitemdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    /**
     * Since rubro is an Integer object, a key with rubro 1 and one with rubro null are unequal,
     * while two keys with null there are equal.
     */
    private Integer rubro;

    public TitemdefinitionKey() {
    }

    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Integer getRubro() { return rubro; }
    public void setRubro(Integer rubro) { this.rubro = rubro; }

    public boolean equals(Object o) {
        if (!(o instanceof TitemdefinitionKey)) {
            return false;
        }
        TitemdefinitionKey k = (TitemdefinitionKey) o;
        // A cash item key fails the instanceof test here even with identical parts, so the two key
        // types never compare equal.
        return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro);
    }

    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
    }
}

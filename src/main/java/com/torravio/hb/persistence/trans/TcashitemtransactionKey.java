/*
 * Four-part composite key of the cash item entity. It has the same parts as the item definition
 * key but is a separate type, so keys of the two kinds never compare equal, even when every part
 * matches. It has only a no-argument constructor and is filled through setters.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a cash item of a transaction: subsystem, transaction, version and item.
 */
@Embeddable
public class TcashitemtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    /**
     * rubro is the only Integer part and the others are strings. With no fhasta, this key does not
     * split rows by expiry.
     */
    private Integer rubro;

    public TcashitemtransactionKey() {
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
        if (!(o instanceof TcashitemtransactionKey)) {
            return false;
        }
        TcashitemtransactionKey k = (TcashitemtransactionKey) o;
        return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro);
    }

    public int hashCode() {
        // Hashes the four fields equals compares, so keys that are equal under equals give the
        // same hash.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
    }
}

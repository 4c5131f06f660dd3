/*
 * Three-part composite key for the transaction settings entity. It has the subsystem, transaction
 * and version parts that the transaction key also carries, without cidioma and fhasta, so its rows
 * are not split by language or expiry.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a transaction's settings: subsystem, transaction and version.
 */
@Embeddable
public class TransactionidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    /**
     * The persistence provider uses this no-argument constructor. Code that builds a key for a
     * lookup can use the three-argument one instead.
     */
    public TransactionidKey() {
    }

    public TransactionidKey(String csubsistema, String ctransaccion, String versiontransaccion) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }

    public boolean equals(Object o) {
        if (!(o instanceof TransactionidKey)) {
            return false;
        }
        TransactionidKey k = (TransactionidKey) o;
        // All three parts are strings compared with Objects.equals, so case and trailing spaces
        // count: a version of "1" and one of "1 " give unequal keys.
        return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion);
    }

    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
    }
}

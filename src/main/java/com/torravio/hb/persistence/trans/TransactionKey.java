/*
 * Five-part composite key of the transaction entity. It holds cidioma, then the subsystem,
 * transaction and version parts that the settings key also carries, then fhasta. It is built empty
 * for the provider or complete through the constructor. It compares and hashes over all five
 * fields.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a transaction: language, subsystem, transaction, version and expiry.
 */
@Embeddable
public class TransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TransactionKey() {
    }

    /**
     * Arguments follow the field order. Four of them are strings, so a swapped pair still compiles
     * and simply yields a different key.
     */
    public TransactionKey(String cidioma, String csubsistema, String ctransaccion, String versiontransaccion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }

    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public String getCsubsistema() { return csubsistema; }
    public void setCsubsistema(String csubsistema) { this.csubsistema = csubsistema; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public String getVersiontransaccion() { return versiontransaccion; }
    public void setVersiontransaccion(String versiontransaccion) { this.versiontransaccion = versiontransaccion; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TransactionKey)) {
            return false;
        }
        TransactionKey k = (TransactionKey) o;
        // For example, two keys alike in every part but cidioma, one per language, are unequal and
        // name two rows. A null part matches only null.
        return Objects.equals(cidioma, k.cidioma) && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion) && Objects.equals(versiontransaccion, k.versiontransaccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        // Uses the same fields as equals, so a key must not change while it sits in a hash-based
        // collection.
        return Objects.hash(cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta);
    }
}

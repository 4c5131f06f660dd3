/*
 * Embeddable key of language, denomination type and expiry. It is built either empty, for the
 * persistence provider, or all at once through the three-argument constructor.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a denomination type: language, denomination type and expiry.
 */
@Embeddable
public class TdenominationtypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String ctipodenominacion;
    /**
     * Part of identity, so rows for the same language and type with different expiry times have
     * distinct keys. Timestamp equality includes nanoseconds.
     */
    private Timestamp fhasta;

    public TdenominationtypeKey() {
    }

    /**
     * Keeps the given references. The Timestamp is not copied, so changing it later in place
     * changes this key.
     */
    public TdenominationtypeKey(String cidioma, String ctipodenominacion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.ctipodenominacion = ctipodenominacion;
        this.fhasta = fhasta;
    }

    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public String getCtipodenominacion() { return ctipodenominacion; }
    public void setCtipodenominacion(String ctipodenominacion) { this.ctipodenominacion = ctipodenominacion; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Each field is compared null-safely; an argument that is not this key type returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TdenominationtypeKey)) {
            return false;
        }
        TdenominationtypeKey k = (TdenominationtypeKey) o;
        return Objects.equals(cidioma, k.cidioma) && Objects.equals(ctipodenominacion, k.ctipodenominacion) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(cidioma, ctipodenominacion, fhasta);
    }
}

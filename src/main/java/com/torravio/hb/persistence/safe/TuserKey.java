/*
 * Two-part composite key of the user entity that matches on cusuario and fhasta together, so one
 * cusuario with several fhasta values gives several distinct keys.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a user: user and expiry.
 */
@Embeddable
public class TuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TuserKey() {
    }

    public TuserKey(String cusuario, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }

    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof TuserKey)) {
            return false;
        }
        TuserKey k = (TuserKey) o;
        // Through Objects.equals, a null cusuario or fhasta matches only a null on the other key.
        return Objects.equals(cusuario, k.cusuario) && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        // Hashes the same two fields as equals, so equal keys hash alike.
        return Objects.hash(cusuario, fhasta);
    }
}

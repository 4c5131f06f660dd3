/*
 * Five-part composite key for the issued document entity. Because cusuario is part of the key, the
 * same document number under two users gives two distinct keys. It can be built empty for the
 * provider or complete through the constructor. It compares and hashes over all five fields in one
 * order.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an issued document: company, document type, document number, expiry and user.
 */
@Embeddable
public class TissueddocumentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ctipodocumentousuario;
    private String numerodocumento;
    /**
     * fhasta is part of identity. Two keys for the same document whose fhasta values differ, even
     * by nanoseconds, are unequal.
     */
    private Timestamp fhasta;
    private String cusuario;

    public TissueddocumentKey() {
    }

    /**
     * Parameter order puts fhasta before cusuario, matching the field order. Three string parts in
     * a row can be swapped without a compile error.
     */
    public TissueddocumentKey(Integer cpersona_compania, String ctipodocumentousuario, String numerodocumento, Timestamp fhasta, String cusuario) {
        this.cpersona_compania = cpersona_compania;
        this.ctipodocumentousuario = ctipodocumentousuario;
        this.numerodocumento = numerodocumento;
        this.fhasta = fhasta;
        this.cusuario = cusuario;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCtipodocumentousuario() { return ctipodocumentousuario; }
    public void setCtipodocumentousuario(String ctipodocumentousuario) { this.ctipodocumentousuario = ctipodocumentousuario; }
    public String getNumerodocumento() { return numerodocumento; }
    public void setNumerodocumento(String numerodocumento) { this.numerodocumento = numerodocumento; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }

    public boolean equals(Object o) {
        if (!(o instanceof TissueddocumentKey)) {
            return false;
        }
        TissueddocumentKey k = (TissueddocumentKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ctipodocumentousuario, k.ctipodocumentousuario)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(cusuario, k.cusuario);
    }

    public int hashCode() {
        // Hashes the same fields equals compares, so the two agree. A null part counts as 0, so a
        // key made by the no-argument constructor still hashes without error.
        return Objects.hash(cpersona_compania, ctipodocumentousuario, numerodocumento, fhasta, cusuario);
    }
}

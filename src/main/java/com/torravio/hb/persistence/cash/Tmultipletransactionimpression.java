/*
 * Entity mapped to TIMPRESIONTRANSACCIONMULTIPLE in which every field is annotated @Id. The four
 * values cusuario, cpersona, cpersona_compania and numerolinea together identify a row, and there
 * is no non-key state. equals and hashCode cover exactly those four fields.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A print line pending for a person in the multi-teller process, by user, person, company and line number
 * (TIMPRESIONTRANSACCIONMULTIPLE).
 */
@Entity
@Table(name = "TIMPRESIONTRANSACCIONMULTIPLE")
public class Tmultipletransactionimpression implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String cusuario;
    @Id
    private Integer cpersona;
    @Id
    private Integer cpersona_compania;
    @Id
    private Integer numerolinea;

    public Tmultipletransactionimpression() {
    }

    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Integer getNumerolinea() { return numerolinea; }
    public void setNumerolinea(Integer numerolinea) { this.numerolinea = numerolinea; }

    /**
     * Two instances are equal when all four identifying fields match under Objects.equals, with
     * nulls matching nulls.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Tmultipletransactionimpression)) {
            return false;
        }
        Tmultipletransactionimpression k = (Tmultipletransactionimpression) o;
        return Objects.equals(cusuario, k.cusuario) && Objects.equals(cpersona, k.cpersona) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerolinea, k.numerolinea);
    }

    public int hashCode() {
        return Objects.hash(cusuario, cpersona, cpersona_compania, numerolinea);
    }
}

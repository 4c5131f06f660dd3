/*
 * Embeddable composite key for a cash transfer row between tellers. All seven columns together
 * identify one row. equals and hashCode cover all seven, so the persistence provider and
 * hash-based collections treat two keys with the same values as the same row.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a cash transfer between tellers: company, sending user, currency, branch, office, transfer time and expiry.
 */
@Embeddable
public class TtransferencecashierKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private String cmoneda;
    private Integer csucursal;
    private Integer coficina;
    /**
     * Compared through Timestamp.equals, so two transfer times that differ only in nanoseconds
     * give different keys.
     */
    private Timestamp ftransferencia;
    private Timestamp fhasta;

    public TtransferencecashierKey() {
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public Timestamp getFtransferencia() { return ftransferencia; }
    public void setFtransferencia(Timestamp ftransferencia) { this.ftransferencia = ftransferencia; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Compares every field with Objects.equals, so a null field matches only a null field. A null
     * argument or any other type fails the instanceof test and returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TtransferencecashierKey)) {
            return false;
        }
        TtransferencecashierKey k = (TtransferencecashierKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cusuario, k.cusuario) && Objects.equals(cmoneda, k.cmoneda)
                && Objects.equals(csucursal, k.csucursal) && Objects.equals(coficina, k.coficina) && Objects.equals(ftransferencia, k.ftransferencia)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal keys always land in the same
     * bucket.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, cmoneda, csucursal, coficina, ftransferencia, fhasta);
    }
}

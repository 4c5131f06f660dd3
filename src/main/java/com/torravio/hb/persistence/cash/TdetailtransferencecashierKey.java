/*
 * Nine-value embeddable identifier of a transfer denomination line: cpersona_compania, cusuario,
 * cmoneda, ftransferencia, csucursal, coficina, ctipodenominacion, valordenominacion and fhasta.
 * Unlike the balance detail key, it has no Date field; a Timestamp ftransferencia sits after
 * cmoneda instead, so the two key classes are not interchangeable. equals and hashCode cover all
 * nine fields.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a denomination line of a cash transfer: the transfer's company, user, currency, transfer time, branch and office,
 * the denomination type and value, and expiry.
 */
@Embeddable
public class TdetailtransferencecashierKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private String cmoneda;
    /**
     * ftransferencia is a Timestamp, so two values that differ only in nanoseconds give distinct
     * keys. Lines of one transfer match by value only when they carry the identical instant.
     */
    private Timestamp ftransferencia;
    private Integer csucursal;
    private Integer coficina;
    private String ctipodenominacion;
    /**
     * BigDecimal equality includes scale, so valordenominacion values of 5 and 5.0 give unequal
     * keys.
     */
    private BigDecimal valordenominacion;
    private Timestamp fhasta;

    public TdetailtransferencecashierKey() {
    }

    /**
     * ftransferencia and fhasta are both Timestamp parameters, fourth and ninth; exchanging them
     * compiles and yields a different key. The same holds for exchanging any of the three String
     * parameters or the two Integer parameters.
     */
    public TdetailtransferencecashierKey(Integer cpersona_compania, String cusuario, String cmoneda, Timestamp ftransferencia, Integer csucursal, Integer coficina, String ctipodenominacion, BigDecimal valordenominacion, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.cmoneda = cmoneda;
        this.ftransferencia = ftransferencia;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.ctipodenominacion = ctipodenominacion;
        this.valordenominacion = valordenominacion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public Timestamp getFtransferencia() { return ftransferencia; }
    public void setFtransferencia(Timestamp ftransferencia) { this.ftransferencia = ftransferencia; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public String getCtipodenominacion() { return ctipodenominacion; }
    public void setCtipodenominacion(String ctipodenominacion) { this.ctipodenominacion = ctipodenominacion; }
    public BigDecimal getValordenominacion() { return valordenominacion; }
    public void setValordenominacion(BigDecimal valordenominacion) { this.valordenominacion = valordenominacion; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    /**
     * Requires all nine fields to be equal under Objects.equals; a null argument fails the
     * instanceof test and returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TdetailtransferencecashierKey)) {
            return false;
        }
        TdetailtransferencecashierKey k = (TdetailtransferencecashierKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cusuario, k.cusuario) && Objects.equals(cmoneda, k.cmoneda)
                && Objects.equals(ftransferencia, k.ftransferencia) && Objects.equals(csucursal, k.csucursal) && Objects.equals(coficina, k.coficina)
                && Objects.equals(ctipodenominacion, k.ctipodenominacion) && Objects.equals(valordenominacion, k.valordenominacion) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal keys always share a hash.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, cmoneda, ftransferencia, csucursal, coficina, ctipodenominacion, valordenominacion, fhasta);
    }
}

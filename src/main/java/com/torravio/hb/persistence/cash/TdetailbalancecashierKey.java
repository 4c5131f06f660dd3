/*
 * Nine-value embeddable identifier of a denomination line. It holds the seven TbalancecashierKey
 * values in the same order, with ctipodenominacion and valordenominacion inserted before fhasta.
 * It is Serializable, has a no-argument constructor, and defines equals and hashCode over all nine
 * fields, so a balance with several denominations yields several keys that differ only in those
 * two fields.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a denomination line of a teller's cash balance: the balance's company, user, date, currency, branch and office,
 * the denomination type and value, and expiry.
 */
@Embeddable
public class TdetailbalancecashierKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Date fcuadre;
    private String cmoneda;
    private Integer csucursal;
    private Integer coficina;
    private String ctipodenominacion;
    /**
     * valordenominacion is a BigDecimal, and BigDecimal equality counts scale: a value of 20 and
     * one of 20.00 make different keys.
     */
    private BigDecimal valordenominacion;
    private Timestamp fhasta;

    public TdetailbalancecashierKey() {
    }

    /**
     * Takes nine positional parameters. cusuario, cmoneda and ctipodenominacion are all Strings,
     * and csucursal and coficina are both Integers, so a misordered call still compiles and builds
     * a different key.
     */
    public TdetailbalancecashierKey(Integer cpersona_compania, String cusuario, Date fcuadre, String cmoneda, Integer csucursal, Integer coficina, String ctipodenominacion, BigDecimal valordenominacion, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fcuadre = fcuadre;
        this.cmoneda = cmoneda;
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
    public Date getFcuadre() { return fcuadre; }
    public void setFcuadre(Date fcuadre) { this.fcuadre = fcuadre; }
    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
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
     * Checks the seven balance fields first, then the two denomination fields. Because the checks
     * are joined with &&, comparison stops at the first mismatch.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TdetailbalancecashierKey)) {
            return false;
        }
        TdetailbalancecashierKey k = (TdetailbalancecashierKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cusuario, k.cusuario) && Objects.equals(fcuadre, k.fcuadre)
                && Objects.equals(cmoneda, k.cmoneda) && Objects.equals(csucursal, k.csucursal) && Objects.equals(coficina, k.coficina)
                && Objects.equals(ctipodenominacion, k.ctipodenominacion) && Objects.equals(valordenominacion, k.valordenominacion) && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same nine fields as equals, so a scale difference in valordenominacion changes the
     * hash as well as the equality result.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, fcuadre, cmoneda, csucursal, coficina, ctipodenominacion, valordenominacion, fhasta);
    }
}

/*
 * Maps one row per currency code, its single @Id. The decimal count is an Integer, so a null
 * column reads as null rather than zero.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The fixed data of a currency: its number of decimals (TMONEDASID).
 */
@Entity
@Table(name = "TMONEDASID")
public class Tcurrencyid {

    @Id
    private String cmoneda;
    private Integer numerodecimales;

    public Tcurrencyid() {
    }

    public String getCmoneda() { return cmoneda; }
    public void setCmoneda(String cmoneda) { this.cmoneda = cmoneda; }
    public Integer getNumerodecimales() { return numerodecimales; }
    public void setNumerodecimales(Integer numerodecimales) { this.numerodecimales = numerodecimales; }
}

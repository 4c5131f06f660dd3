/*
 * Maps a company's system parameter row: an embedded key of company, parameter code and expiry,
 * plus a text value and a numeric value, each exposed through a getter and a setter.
 */
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A system parameter of a company, as text or number (TCOMPANIAPARAMETROSSISTEMA).
 */
@Entity
@Table(name = "TCOMPANIAPARAMETROSSISTEMA")
public class Tsystemparametercompany {

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    /**
     * Text and number are separate nullable columns; nothing here requires exactly one of them to
     * be set, so callers decide which one to read.
     */
    private String valortexto;
    private BigDecimal valornumerico;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() { return pk; }
    public void setPk(TsystemparametercompanyKey pk) { this.pk = pk; }
    public String getValortexto() { return valortexto; }
    public void setValortexto(String valortexto) { this.valortexto = valortexto; }
    public BigDecimal getValornumerico() { return valornumerico; }
    public void setValornumerico(BigDecimal valornumerico) { this.valornumerico = valornumerico; }
}

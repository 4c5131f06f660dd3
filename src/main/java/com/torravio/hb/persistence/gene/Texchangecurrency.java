/*
 * Maps a currency quote row keyed by currency, exchange type, company and expiry. It carries an
 * amount range, a quote to apply and two further quote columns, all as BigDecimal.
 */
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The quote applied to an amount of a currency for an exchange type, with the amount range (TCOTIZACIONESMONEDA).
 */
@Entity
@Table(name = "TCOTIZACIONESMONEDA")
public class Texchangecurrency {

    @EmbeddedId
    private TexchangecurrencyKey pk;
    /**
     * The range bounds are only stored. Nothing in this class checks that an amount falls within
     * them or that the minimum is below the maximum.
     */
    private BigDecimal montominimo;
    private BigDecimal montomaximo;
    private BigDecimal cotizacionaplicar;

    public Texchangecurrency() {
    }

    public TexchangecurrencyKey getPk() { return pk; }
    public void setPk(TexchangecurrencyKey pk) { this.pk = pk; }
    public BigDecimal getMontominimo() { return montominimo; }
    public void setMontominimo(BigDecimal montominimo) { this.montominimo = montominimo; }
    public BigDecimal getMontomaximo() { return montomaximo; }
    public void setMontomaximo(BigDecimal montomaximo) { this.montomaximo = montomaximo; }
    public BigDecimal getCotizacionaplicar() { return cotizacionaplicar; }
    public void setCotizacionaplicar(BigDecimal cotizacionaplicar) { this.cotizacionaplicar = cotizacionaplicar; }
    /**
     * Mapped like the fields above; a field's position in the class does not affect its column
     * mapping.
     */
    private BigDecimal cotizacioncompra;
    private BigDecimal cotizacionventa;
    public BigDecimal getCotizacioncompra() { return cotizacioncompra; }
    public void setCotizacioncompra(BigDecimal cotizacioncompra) { this.cotizacioncompra = cotizacioncompra; }
    public BigDecimal getCotizacionventa() { return cotizacionventa; }
    public void setCotizacionventa(BigDecimal cotizacionventa) { this.cotizacionventa = cotizacionventa; }
}

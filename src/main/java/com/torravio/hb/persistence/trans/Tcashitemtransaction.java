/*
 * Entity for one cash item row of a transaction. Its key has subsystem, transaction, version and
 * item but no expiry part. It holds three string columns: debitocredito, efectivo and cconcepto.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * How an item of a transaction moves the teller's cash (TTRANSACCIONRUBROCAJA).
 */
@Entity
@Table(name = "TTRANSACCIONRUBROCAJA")
public class Tcashitemtransaction {

    /**
     * The id sits on a field, which gives field access, so these getters and setters play no part
     * in the mapping.
     */
    @EmbeddedId
    private TcashitemtransactionKey pk;
    private String debitocredito;
    private String efectivo;
    private String cconcepto;

    public Tcashitemtransaction() {
    }

    public TcashitemtransactionKey getPk() { return pk; }
    public void setPk(TcashitemtransactionKey pk) { this.pk = pk; }
    public String getDebitocredito() { return debitocredito; }
    public void setDebitocredito(String debitocredito) { this.debitocredito = debitocredito; }
    public String getEfectivo() { return efectivo; }
    public void setEfectivo(String efectivo) { this.efectivo = efectivo; }
    public String getCconcepto() { return cconcepto; }
    public void setCconcepto(String cconcepto) { this.cconcepto = cconcepto; }
}

/*
 * Entity holding per-version settings of a transaction, identified by subsystem, transaction and
 * version with no language or expiry part. It carries two string columns, origendestino and
 * controlaefectivo.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The settings of a transaction version: exchange side and cash control (TSUBSISTEMATRANSACCIONESID).
 */
@Entity
@Table(name = "TSUBSISTEMATRANSACCIONESID")
public class Transactionid {

    /**
     * Placing the id on a field gives field access, so the mapping reads the fields, not the
     * getters.
     */
    @EmbeddedId
    private TransactionidKey pk;
    private String origendestino;
    private String controlaefectivo;

    public Transactionid() {
    }

    public TransactionidKey getPk() { return pk; }
    public void setPk(TransactionidKey pk) { this.pk = pk; }
    public String getOrigendestino() { return origendestino; }
    public void setOrigendestino(String origendestino) { this.origendestino = origendestino; }
    public String getControlaefectivo() { return controlaefectivo; }
    public void setControlaefectivo(String controlaefectivo) { this.controlaefectivo = controlaefectivo; }
}

/*
 * Entity mapped to TCAJATRANSFERENCIAS, with an embedded key and five non-key fields. Only the
 * no-argument constructor exists, so the key and every column are assigned through setters. Field
 * access applies because @EmbeddedId is on a field.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A cash transfer from one teller to another and its status ENV, REC or ANU (TCAJATRANSFERENCIAS).
 */
@Entity
@Table(name = "TCAJATRANSFERENCIAS")
public class Ttransferencecashier {

    @EmbeddedId
    private TtransferencecashierKey pk;
    /**
     * estatustransferencia is a free String; the class does not restrict it to particular values,
     * so any text can be stored.
     */
    private String estatustransferencia;
    private String ctransaccion;
    private Date fcontable;
    /**
     * cusuario_beneficiario is a non-key field, so changing it updates the row rather than
     * changing which row this is.
     */
    private String cusuario_beneficiario;
    private BigDecimal totalefectivo;

    public Ttransferencecashier() {
    }

    public TtransferencecashierKey getPk() { return pk; }
    public void setPk(TtransferencecashierKey pk) { this.pk = pk; }
    public String getEstatustransferencia() { return estatustransferencia; }
    public void setEstatustransferencia(String estatustransferencia) { this.estatustransferencia = estatustransferencia; }
    public String getCtransaccion() { return ctransaccion; }
    public void setCtransaccion(String ctransaccion) { this.ctransaccion = ctransaccion; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public String getCusuario_beneficiario() { return cusuario_beneficiario; }
    public void setCusuario_beneficiario(String cusuario_beneficiario) { this.cusuario_beneficiario = cusuario_beneficiario; }
    public BigDecimal getTotalefectivo() { return totalefectivo; }
    public void setTotalefectivo(BigDecimal totalefectivo) { this.totalefectivo = totalefectivo; }
}

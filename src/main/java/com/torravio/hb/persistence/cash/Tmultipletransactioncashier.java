/*
 * Entity mapped to TCAJATRANSACCIONMULTIPLE, one row per TmultipletransactioncashierKey, grouping
 * amount fields, print references and origin codes with location and date data. It is a plain
 * holder and computes nothing. The six-argument constructor fills only the key, fdesde,
 * numeromensaje, csucursal, coficina and fcontable, and leaves every amount, reference and origin
 * code null until a setter supplies it. Field access applies because @EmbeddedId is on a field.
 */
package com.torravio.hb.persistence.cash;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The cash and cheques a teller holds for a person in the multi-teller process (TCAJATRANSACCIONMULTIPLE).
 */
@Entity
@Table(name = "TCAJATRANSACCIONMULTIPLE")
public class Tmultipletransactioncashier {

    @EmbeddedId
    private TmultipletransactioncashierKey pk;
    private Timestamp fdesde;
    private String numeromensaje;
    /**
     * csucursal and coficina sit outside the key here, unlike in the detail keys. Changing them
     * updates the row rather than giving it a new identity.
     */
    private Integer csucursal;
    private Integer coficina;
    private Date fcontable;
    /**
     * totalefectivo, totalcheques, saldoefectivo and saldocheques are independent BigDecimal
     * fields; no code here keeps a saldo value in step with its total.
     */
    private BigDecimal totalefectivo;
    private BigDecimal totalcheques;
    private BigDecimal saldoefectivo;
    private BigDecimal saldocheques;
    /**
     * Both print references are plain Strings that neither constructor sets.
     */
    private String referenciaimpresionsocio;
    private String referenciaimpresioncuenta;
    /**
     * The three origin fields have independent setters and no combined constructor, so any subset
     * of them can be set.
     */
    private String csubsistema_origen;
    private String ctransaccion_origen;
    private String versiontransaccion_origen;

    public Tmultipletransactioncashier() {
    }

    /**
     * Argument order is pk, fdesde, numeromensaje, csucursal, coficina, fcontable. csucursal and
     * coficina are both Integer, so exchanging them compiles unnoticed. fcontable is a
     * java.sql.Date, while fdesde is a Timestamp.
     */
    public Tmultipletransactioncashier(TmultipletransactioncashierKey pk, Timestamp fdesde, String numeromensaje, Integer csucursal, Integer coficina, Date fcontable) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.numeromensaje = numeromensaje;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.fcontable = fcontable;
    }

    public TmultipletransactioncashierKey getPk() { return pk; }
    public void setPk(TmultipletransactioncashierKey pk) { this.pk = pk; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }
    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public BigDecimal getTotalefectivo() { return totalefectivo; }
    public void setTotalefectivo(BigDecimal totalefectivo) { this.totalefectivo = totalefectivo; }
    public BigDecimal getTotalcheques() { return totalcheques; }
    public void setTotalcheques(BigDecimal totalcheques) { this.totalcheques = totalcheques; }
    public BigDecimal getSaldoefectivo() { return saldoefectivo; }
    public void setSaldoefectivo(BigDecimal saldoefectivo) { this.saldoefectivo = saldoefectivo; }
    public BigDecimal getSaldocheques() { return saldocheques; }
    public void setSaldocheques(BigDecimal saldocheques) { this.saldocheques = saldocheques; }
    public String getReferenciaimpresionsocio() { return referenciaimpresionsocio; }
    public void setReferenciaimpresionsocio(String referenciaimpresionsocio) { this.referenciaimpresionsocio = referenciaimpresionsocio; }
    public String getReferenciaimpresioncuenta() { return referenciaimpresioncuenta; }
    public void setReferenciaimpresioncuenta(String referenciaimpresioncuenta) { this.referenciaimpresioncuenta = referenciaimpresioncuenta; }
    public String getCsubsistema_origen() { return csubsistema_origen; }
    public void setCsubsistema_origen(String csubsistema_origen) { this.csubsistema_origen = csubsistema_origen; }
    public String getCtransaccion_origen() { return ctransaccion_origen; }
    public void setCtransaccion_origen(String ctransaccion_origen) { this.ctransaccion_origen = ctransaccion_origen; }
    public String getVersiontransaccion_origen() { return versiontransaccion_origen; }
    public void setVersiontransaccion_origen(String versiontransaccion_origen) { this.versiontransaccion_origen = versiontransaccion_origen; }
}

/*
 * Maps a comment row on a person: an embedded key of person, comment sequence and expiry, plus the
 * comment text, its code and type, the user, alert accumulators, dates and status. All columns are
 * read and written through plain getters and setters, with no logic or checks.
 */
package com.torravio.hb.persistence.person;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A comment or alert recorded on a person (TPERSONACOMENTARIOS).
 */
@Entity
@Table(name = "TPERSONACOMENTARIOS")
public class Tcommentperson {

    @EmbeddedId
    private TcommentpersonKey pk;
    private String comentario;
    private String ccodigocomentario;
    private String ctipocomentario;
    private String cusuario;
    /**
     * Compare with compareTo: BigDecimal.equals also compares scale, so 100.0 and 100.00 are not
     * equal.
     */
    private BigDecimal acumuladoalerta;
    /**
     * Declared as Integer so that a null column stays null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer contadoralerta;
    /**
     * fingreso and fcaducidad are java.sql.Date, while fdesde and the key's fhasta are Timestamp,
     * so the two groups hold different precision.
     */
    private Date fingreso;
    private Timestamp fdesde;
    private Date fcaducidad;
    /**
     * Held as free text; this class checks no allowed values.
     */
    private String estadocomentario;

    public Tcommentperson() {
    }

    public TcommentpersonKey getPk() { return pk; }
    public void setPk(TcommentpersonKey pk) { this.pk = pk; }
    public String getComentario() { return comentario; }
    public void setComentario(String comentario) { this.comentario = comentario; }
    public String getCcodigocomentario() { return ccodigocomentario; }
    public void setCcodigocomentario(String ccodigocomentario) { this.ccodigocomentario = ccodigocomentario; }
    public String getCtipocomentario() { return ctipocomentario; }
    public void setCtipocomentario(String ctipocomentario) { this.ctipocomentario = ctipocomentario; }
    public String getCusuario() { return cusuario; }
    public void setCusuario(String cusuario) { this.cusuario = cusuario; }
    public BigDecimal getAcumuladoalerta() { return acumuladoalerta; }
    public void setAcumuladoalerta(BigDecimal acumuladoalerta) { this.acumuladoalerta = acumuladoalerta; }
    public Integer getContadoralerta() { return contadoralerta; }
    public void setContadoralerta(Integer contadoralerta) { this.contadoralerta = contadoralerta; }
    public Date getFingreso() { return fingreso; }
    public void setFingreso(Date fingreso) { this.fingreso = fingreso; }
    public Timestamp getFdesde() { return fdesde; }
    public void setFdesde(Timestamp fdesde) { this.fdesde = fdesde; }
    public Date getFcaducidad() { return fcaducidad; }
    public void setFcaducidad(Date fcaducidad) { this.fcaducidad = fcaducidad; }
    public String getEstadocomentario() { return estadocomentario; }
    public void setEstadocomentario(String estadocomentario) { this.estadocomentario = estadocomentario; }
}

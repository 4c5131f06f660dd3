/*
 * Maps a branch's accounting date row: an embedded key of company, branch and expiry, plus two
 * date columns, read and written through plain getters and setters.
 */
package com.torravio.hb.persistence.loc;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The current accounting date and balance process date of a branch (TSUCURSALFECHACONTABLE).
 */
@Entity
@Table(name = "TSUCURSALFECHACONTABLE")
public class Taccountingdatebranch {

    @EmbeddedId
    private TaccountingdatebranchKey pk;
    /**
     * fcontable and fprocesocuadre are java.sql.Date values, unlike the Timestamp expiry in the
     * key, so compare them by day, not by time of day.
     */
    private Date fcontable;
    private Date fprocesocuadre;

    public Taccountingdatebranch() {
    }

    public TaccountingdatebranchKey getPk() { return pk; }
    public void setPk(TaccountingdatebranchKey pk) { this.pk = pk; }
    public Date getFcontable() { return fcontable; }
    public void setFcontable(Date fcontable) { this.fcontable = fcontable; }
    public Date getFprocesocuadre() { return fprocesocuadre; }
    public void setFprocesocuadre(Date fprocesocuadre) { this.fprocesocuadre = fprocesocuadre; }
}

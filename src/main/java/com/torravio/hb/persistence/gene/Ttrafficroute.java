/*
 * Maps a transit route row: an embedded key of route code and expiry, plus two text columns,
 * ccodigoplaza and plazaexclusiva, all read and written through plain getters and setters.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A transit route (bank-office) and the clearing place it belongs to (TRUTATRANSITO).
 */
@Entity
@Table(name = "TRUTATRANSITO")
public class Ttrafficroute {

    @EmbeddedId
    private TtrafficrouteKey pk;
    private String ccodigoplaza;
    /**
     * Held as a String; any allowed values come from the data and are not checked here.
     */
    private String plazaexclusiva;

    public Ttrafficroute() {
    }

    public TtrafficrouteKey getPk() { return pk; }
    public void setPk(TtrafficrouteKey pk) { this.pk = pk; }
    public String getCcodigoplaza() { return ccodigoplaza; }
    public void setCcodigoplaza(String ccodigoplaza) { this.ccodigoplaza = ccodigoplaza; }
    public String getPlazaexclusiva() { return plazaexclusiva; }
    public void setPlazaexclusiva(String plazaexclusiva) { this.plazaexclusiva = plazaexclusiva; }
}

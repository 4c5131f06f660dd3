/*
 * Entity for one row of its table, identified by the embedded person-and-expiry key, with one more
 * column holding an image code.
 */
package com.torravio.hb.persistence.person.natural;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Additional information of a natural person: the code of the photo image (TNATURALINFORMACIONADICIONAL).
 */
@Entity
@Table(name = "TNATURALINFORMACIONADICIONAL")
public class Tadditionalinformationnatural {

    @EmbeddedId
    private TadditionalinformationnaturalKey pk;
    private Integer cimagen_foto;

    public Tadditionalinformationnatural() {
    }

    public TadditionalinformationnaturalKey getPk() { return pk; }
    public void setPk(TadditionalinformationnaturalKey pk) { this.pk = pk; }
    public Integer getCimagen_foto() { return cimagen_foto; }
    public void setCimagen_foto(Integer cimagen_foto) { this.cimagen_foto = cimagen_foto; }
}

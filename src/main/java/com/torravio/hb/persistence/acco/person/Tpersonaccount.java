/*
 * Maps a TCUENTASPERSONA row: it links a person to an account through an embedded
 * TpersonaccountKey and stores crelacionproducto.
 */
package com.torravio.hb.persistence.acco.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person of an account and the relation to it (TCUENTASPERSONA).
 */
@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount {

    @EmbeddedId
    private TpersonaccountKey pk;
    private String crelacionproducto;

    public Tpersonaccount() {
    }

    public TpersonaccountKey getPk() { return pk; }
    public void setPk(TpersonaccountKey pk) { this.pk = pk; }
    public String getCrelacionproducto() { return crelacionproducto; }
    public void setCrelacionproducto(String crelacionproducto) { this.crelacionproducto = crelacionproducto; }
}

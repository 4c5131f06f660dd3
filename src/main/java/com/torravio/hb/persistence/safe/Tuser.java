package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A user of the system and the person behind it (TUSUARIOS).
 */
@Entity
@Table(name = "TUSUARIOS")
public class Tuser {

    @EmbeddedId
    private TuserKey pk;
    private Integer cpersona;

    public Tuser() {
    }

    public TuserKey getPk() { return pk; }
    public void setPk(TuserKey pk) { this.pk = pk; }
    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
}

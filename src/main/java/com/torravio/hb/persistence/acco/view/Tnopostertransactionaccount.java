/*
 * Maps a TCUENTATRANSACCIONESNOPOSTEADA row, keyed by an embedded TnopostertransactionaccountKey.
 * It carries cterminal_posteo, cusuario_posteo and fposteo as plain columns outside the key.
 */
package com.torravio.hb.persistence.acco.view;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A transaction of an account not yet posted to its passbook (TCUENTATRANSACCIONESNOPOSTEADA).
 */
@Entity
@Table(name = "TCUENTATRANSACCIONESNOPOSTEADA")
public class Tnopostertransactionaccount {

    @EmbeddedId
    private TnopostertransactionaccountKey pk;
    private String cterminal_posteo;
    private String cusuario_posteo;
    private Timestamp fposteo;

    public Tnopostertransactionaccount() {
    }

    public TnopostertransactionaccountKey getPk() { return pk; }
    public void setPk(TnopostertransactionaccountKey pk) { this.pk = pk; }
    public String getCterminal_posteo() { return cterminal_posteo; }
    public void setCterminal_posteo(String cterminal_posteo) { this.cterminal_posteo = cterminal_posteo; }
    public String getCusuario_posteo() { return cusuario_posteo; }
    public void setCusuario_posteo(String cusuario_posteo) { this.cusuario_posteo = cusuario_posteo; }
    public Timestamp getFposteo() { return fposteo; }
    public void setFposteo(Timestamp fposteo) { this.fposteo = fposteo; }
}

/*
 * Maps a terminal row identified by an embedded key of terminal code and expiry. The IP address is
 * a plain string column with no format check here.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A terminal and its IP address (TTERMINALES).
 */
@Entity
@Table(name = "TTERMINALES")
public class Terminal {

    @EmbeddedId
    private TerminalKey pk;
    private String ipaddress;

    public Terminal() {
    }

    public TerminalKey getPk() { return pk; }
    public void setPk(TerminalKey pk) { this.pk = pk; }
    public String getIpaddress() { return ipaddress; }
    public void setIpaddress(String ipaddress) { this.ipaddress = ipaddress; }
}

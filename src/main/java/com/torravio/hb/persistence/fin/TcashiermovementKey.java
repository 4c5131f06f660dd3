/*
 * Embeddable three-part key for a teller cash movement, compared field by field with null-safe
 * equality. The full constructor lets Tcashiermovement.cloneMe build an independent key from
 * another key's values.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a teller cash movement: message, item sequence within the message and partition.
 */
@Embeddable
public class TcashiermovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer stransaccion;
    private String particion;

    public TcashiermovementKey() {
    }

    /**
     * Stores the given references as they are. A null for any part is accepted here and later
     * compares equal only to null.
     */
    public TcashiermovementKey(String numeromensaje, Integer stransaccion, String particion) {
        this.numeromensaje = numeromensaje;
        this.stransaccion = stransaccion;
        this.particion = particion;
    }

    public String getNumeromensaje() { return numeromensaje; }
    public void setNumeromensaje(String numeromensaje) { this.numeromensaje = numeromensaje; }
    public Integer getStransaccion() { return stransaccion; }
    public void setStransaccion(Integer stransaccion) { this.stransaccion = stransaccion; }
    public String getParticion() { return particion; }
    public void setParticion(String particion) { this.particion = particion; }

    public boolean equals(Object o) {
        if (!(o instanceof TcashiermovementKey)) {
            return false;
        }
        TcashiermovementKey k = (TcashiermovementKey) o;
        return Objects.equals(numeromensaje, k.numeromensaje) && Objects.equals(stransaccion, k.stransaccion) && Objects.equals(particion, k.particion);
    }

    /**
     * Hashes the same three fields that equals uses, so key objects behave correctly as map keys
     * and in identity lookups.
     */
    public int hashCode() {
        return Objects.hash(numeromensaje, stransaccion, particion);
    }
}

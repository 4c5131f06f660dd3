/*
 * Composite key of an office within a branch: company, office and branch. It has no expiry field,
 * unlike TofficeKey and TbranchKey, so each combination maps to a single row. Equality and hashing
 * cover all three Integers.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an office of a branch: company, office and branch.
 */
@Embeddable
public class TbranchofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer coficina;
    private Integer csucursal;

    public TbranchofficeKey() {
    }

    /**
     * Order is company, office, branch; all three are Integer, so swapped arguments compile and
     * silently form a different key.
     */
    public TbranchofficeKey(Integer cpersona_compania, Integer coficina, Integer csucursal) {
        this.cpersona_compania = cpersona_compania;
        this.coficina = coficina;
        this.csucursal = csucursal;
    }

    public Integer getCpersona_compania() { return cpersona_compania; }
    public void setCpersona_compania(Integer cpersona_compania) { this.cpersona_compania = cpersona_compania; }
    public Integer getCoficina() { return coficina; }
    public void setCoficina(Integer coficina) { this.coficina = coficina; }
    public Integer getCsucursal() { return csucursal; }
    public void setCsucursal(Integer csucursal) { this.csucursal = csucursal; }

    /**
     * Each field is compared with Objects.equals, so two nulls match; a null or
     * non-TbranchofficeKey argument returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof TbranchofficeKey)) {
            return false;
        }
        TbranchofficeKey k = (TbranchofficeKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(coficina, k.coficina)
                && Objects.equals(csucursal, k.csucursal);
    }

    /**
     * Example: company 1, office 2, branch 3 gives 31*(31*(31+1)+2)+3 = 30817.
     */
    public int hashCode() {
        return Objects.hash(cpersona_compania, coficina, csucursal);
    }
}

/*
 * Composite primary key with four parts, for an entity whose id is this type. The persistence
 * provider builds it through the no-argument constructor and fills its fields. Row identity rests
 * on equals and hashCode, which both use all four fields, so equal keys always hash alike.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a row of the person comment view: person, comment sequence, language and expiry.
 */
@Embeddable
public class VcommentpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer scomentario;
    private String cidioma;
    private Timestamp fhasta;

    public VcommentpersonKey() {
    }

    public Integer getCpersona() { return cpersona; }
    public void setCpersona(Integer cpersona) { this.cpersona = cpersona; }
    public Integer getScomentario() { return scomentario; }
    public void setScomentario(Integer scomentario) { this.scomentario = scomentario; }
    public String getCidioma() { return cidioma; }
    public void setCidioma(String cidioma) { this.cidioma = cidioma; }
    public Timestamp getFhasta() { return fhasta; }
    public void setFhasta(Timestamp fhasta) { this.fhasta = fhasta; }

    public boolean equals(Object o) {
        if (!(o instanceof VcommentpersonKey)) {
            return false;
        }
        VcommentpersonKey k = (VcommentpersonKey) o;
        // Objects.equals lets a null part match only a null part, so two freshly built keys are
        // equal. fhasta compares through Timestamp.equals, which also weighs nanoseconds, so
        // values a few nanoseconds apart name different rows.
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(scomentario, k.scomentario) && Objects.equals(cidioma, k.cidioma)
                && Objects.equals(fhasta, k.fhasta);
    }

    public int hashCode() {
        return Objects.hash(cpersona, scomentario, cidioma, fhasta);
    }
}

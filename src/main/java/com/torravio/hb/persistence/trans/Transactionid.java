/*
 * Composite key of TTRANSACCION: subsystem plus transaction code. Equality and hash code compare
 * every field by reflection, so two keys with the same values are equal.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class Transactionid implements Serializable {

    @Column(name = "CSUBSISTEMA")
    private String csubsistema;

    @Column(name = "CTRANSACCION")
    private String ctransaccion;

    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

/*
 * Composite key of TFORMATOREPORTE: report code plus company. Equality and hash code compare every
 * field by reflection, so two keys with the same values match. Hibernate relies on this to
 * recognise an embedded id.
 */
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class Treportformatid implements Serializable {

    @Column(name = "CFORMATOREPORTE")
    private String cformatoreporte;

    @Column(name = "CPERSONA_COMPANIA")
    private Integer cpersona_compania;

    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

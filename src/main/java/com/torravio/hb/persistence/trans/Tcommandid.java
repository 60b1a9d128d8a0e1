/*
 * Composite key of TFORMATOCOMANDOS: command name plus its FHASTA timestamp, so one command may
 * have one row for each FHASTA. Equality and hash code come from every field by reflection.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class Tcommandid implements Serializable {

    @Column(name = "COMANDO")
    private String comando;

    @Column(name = "FHASTA")
    private Timestamp fhasta;

    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

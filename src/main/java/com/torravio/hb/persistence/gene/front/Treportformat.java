/*
 * Hibernate entity for table TFORMATOREPORTE, keyed by the composite Treportformatid.
 */
package com.torravio.hb.persistence.gene.front;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFORMATOREPORTE")
public class Treportformat {

    @EmbeddedId
    private Treportformatid id;
}

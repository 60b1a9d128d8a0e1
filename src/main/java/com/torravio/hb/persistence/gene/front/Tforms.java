/*
 * Hibernate entity for table TFORMATOXML, whose only mapped column, CTRANSACCION, is its
 * identifier.
 */
package com.torravio.hb.persistence.gene.front;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFORMATOXML")
public class Tforms {

    @Id
    @Column(name = "CTRANSACCION")
    private String ctransaccion;
}

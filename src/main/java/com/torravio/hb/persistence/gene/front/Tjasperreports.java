/*
 * Hibernate entity for table TFORMATOREPORTEJASPER, with only the CFORMATOREPORTE column mapped,
 * as its identifier.
 */
package com.torravio.hb.persistence.gene.front;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFORMATOREPORTEJASPER")
public class Tjasperreports {

    @Id
    @Column(name = "CFORMATOREPORTE")
    private String cformatoreporte;
}

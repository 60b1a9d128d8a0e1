/*
 * Hibernate entity for table TTRANSACCIONCOMPANIA, identified by the CTRANSACCION column, held as
 * a String.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCIONCOMPANIA")
public class Ttransactioncompany {

    @Id
    @Column(name = "CTRANSACCION")
    private String ctransaccion;
}

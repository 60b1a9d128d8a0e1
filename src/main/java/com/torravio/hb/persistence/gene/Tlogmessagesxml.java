/*
 * Hibernate entity for table TLOGMENSAJESXML, identified by the NUMEROMENSAJE column, held as a
 * String.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGMENSAJESXML")
public class Tlogmessagesxml {

    @Id
    @Column(name = "NUMEROMENSAJE")
    private String numeromensaje;
}

/*
 * Hibernate entity for table TFORMATOCOMANDOS, keyed by the embedded command and FHASTA pair.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.hb.persistence.trans.Tcommandid;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFORMATOCOMANDOS")
public class Tcomandsformat {

    @EmbeddedId
    private Tcommandid id;
}

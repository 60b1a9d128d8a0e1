/*
 * Hibernate entity for table TTRANSACCION, keyed by the subsystem and transaction pair in
 * Transactionid.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTRANSACCION")
public class Transaction {

    @EmbeddedId
    private Transactionid id;
}

/*
 * Hibernate entity for table TREGLASBPMDEFINICION, identified by the CREGLABPM column, held as a
 * String.
 */
package com.torravio.hb.persistence.rule;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TREGLASBPMDEFINICION")
public class Trulesbpmdefinitions {

    @Id
    @Column(name = "CREGLABPM")
    private String creglabpm;
}

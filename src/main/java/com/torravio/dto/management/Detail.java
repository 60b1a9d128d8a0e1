package com.torravio.dto.management;

/**
 * The request an upload belongs to.
 */
public class Detail {

    /**
     * UploadFiles binds this as CPERSONA_COMPANIA of the report rows it writes.
     */
    private Integer company;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }
}

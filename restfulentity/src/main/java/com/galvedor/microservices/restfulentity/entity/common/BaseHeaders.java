package com.galvedor.microservices.restfulentity.entity.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Envelope headers; RestUtil stamps each one with a new reference number.
 */
public class BaseHeaders implements Serializable {
    private String refNo;

    public BaseHeaders() {
    }

    /**
     * Serialized as "refNo"; the setter shares that property name, so the same key is read back.
     */
    @JsonProperty("refNo")
    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }
}

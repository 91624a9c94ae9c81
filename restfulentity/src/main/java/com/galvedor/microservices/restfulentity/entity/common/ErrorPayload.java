/*
 * The code and description beneath an error envelope's "error" key, with both names fixed by
 * JsonProperty.
 */
package com.galvedor.microservices.restfulentity.entity.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Error part of a response envelope: an EErrorCodes name and a description.
 */
public class ErrorPayload implements Serializable {
    private String code;
    /**
     * Stays null when an error envelope is created from a code alone.
     */
    private String description;

    public ErrorPayload() {
    }

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

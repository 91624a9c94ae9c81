/*
 * Request envelope that pairs headers with a generic payload, each serialized under a fixed JSON
 * property name.
 */
package com.galvedor.microservices.restfulentity.entity.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;

import java.io.Serializable;

public class BaseRequest<T> implements Serializable {
    private BaseHeaders baseHeaders;
    private T payload;

    public BaseRequest() {
    }

    /**
     * Leaves baseHeaders null; RestUtil.createBaseRequest fills them instead.
     */
    public BaseRequest(T payload) {
        this.payload = payload;
    }

    @Valid
    @JsonProperty("baseHeaders")
    public BaseHeaders getBaseHeaders() {
        return baseHeaders;
    }

    public void setBaseHeaders(BaseHeaders baseHeaders) {
        this.baseHeaders = baseHeaders;
    }

    @Valid
    @JsonProperty("payload")
    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}

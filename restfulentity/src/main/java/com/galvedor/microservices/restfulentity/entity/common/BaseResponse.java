/*
 * Generic wrapper whose getters fix the JSON names baseHeaders, result, payload and error. The
 * no-argument constructor and setters let Jackson build it when reading a reply.
 */
package com.galvedor.microservices.restfulentity.entity.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Envelope for responses: headers, a result flag (an EReturnInd name), a payload of any type and,
 * on failure, an error payload.
 */
public class BaseResponse<T> implements Serializable {
    private BaseHeaders baseHeaders;
    /**
     * "Y" on success and "E" on error, as the RestUtil factories set it.
     */
    private String result;
    /**
     * Left empty on error envelopes.
     */
    private T payload;
    /**
     * Null on success envelopes.
     */
    private ErrorPayload error;

    public BaseResponse() {
    }

    @JsonProperty("baseHeaders")
    public BaseHeaders getBaseHeaders() {
        return baseHeaders;
    }

    public void setBaseHeaders(BaseHeaders baseHeaders) {
        this.baseHeaders = baseHeaders;
    }

    @JsonProperty("result")
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @JsonProperty("payload")
    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    @JsonProperty("error")
    public ErrorPayload getError() {
        return error;
    }

    public void setError(ErrorPayload error) {
        this.error = error;
    }
}

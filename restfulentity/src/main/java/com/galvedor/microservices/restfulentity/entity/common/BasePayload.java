/*
 * Abstract payload base. Jackson wraps each subtype's JSON in an object keyed by its type name.
 */
package com.galvedor.microservices.restfulentity.entity.common;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
public abstract class BasePayload implements Serializable {
}

package com.galvedor.microservices.restfulexception.exception;

/**
 * Unchecked; the advice returns its message under ERAE.
 */
public class ResourceAlreadyExistsException extends RuntimeException {

    public ResourceAlreadyExistsException(String message) {
        // Message only; the text reaches the caller, so it should name the conflicting resource.
        super(message);
    }

}

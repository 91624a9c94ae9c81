package com.galvedor.microservices.restfulexception.exception;

/**
 * Unchecked; the advice returns its message under ERNF.
 */
public class ResourceNotFoundException extends RuntimeException {

    public ResourceNotFoundException(String message) {
        // Message only; a null message produces an ERNF response with a null description.
        super(message);
    }

}

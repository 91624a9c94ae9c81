package com.galvedor.microservices.restfulexception.exception;

/**
 * Unchecked; the advice returns its message under INTE.
 */
public class InterfaceException extends RuntimeException {

    public InterfaceException(String message) {
        // Message only; the advice sends this text unchanged as the INTE description.
        super(message);
    }

}

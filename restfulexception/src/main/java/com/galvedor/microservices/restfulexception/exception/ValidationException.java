package com.galvedor.microservices.restfulexception.exception;

/**
 * Checked, so callers declare it; the advice returns its message under VE.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        // Message only; its text becomes the VE response description unchanged.
        super(message);
    }

}

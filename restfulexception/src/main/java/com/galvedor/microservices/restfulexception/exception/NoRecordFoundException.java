/*
 * Unchecked exception built from a message, a cause, or both; the handler advice returns it as
 * NRFE with its message.
 */
package com.galvedor.microservices.restfulexception.exception;

public class NoRecordFoundException extends RuntimeException {

    public NoRecordFoundException(String message) {
        super(message);
    }

    public NoRecordFoundException(Exception exp) {
        super(exp);
    }

    public NoRecordFoundException(String message, Exception exp) {
        super(message, exp);
    }

}

package com.galvedor.microservices.restfulexception.exception;

/**
 * Unchecked; the advice returns its message under FUE.
 */
public class FileUploadException extends RuntimeException {

    public FileUploadException(String message) {
        // Message only, with no cause constructor, so an underlying exception cannot be attached.
        super(message);
    }

}

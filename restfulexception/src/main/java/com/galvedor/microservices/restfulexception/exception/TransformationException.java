/*
 * Unchecked exception taking a cause, a message, or both; the handler advice reports it as EGEN
 * with its message.
 */
package com.galvedor.microservices.restfulexception.exception;

public class TransformationException extends RuntimeException {
	public TransformationException(Exception e) {
		super(e);
	}
	
	public TransformationException(String message, Exception e) {
		super(message, e);
	}
	
	public TransformationException(String message) {
		super(message);
	}
}

/*
 * Unchecked exception with cause-only, message-only and message-plus-cause constructors; the
 * handler advice maps it to EBPE.
 */
package com.galvedor.microservices.restfulexception.exception;

public class BatchException extends RuntimeException {

	private static final long serialVersionUID = -6978187889475628925L;
	
	public BatchException(Exception e) {
		super(e);
	}
	
	public BatchException(String message) {
		super(message);
	}
	
	public BatchException(String message, Exception e) {
		super(message, e);
	}

}

/*
 * Unchecked wrapper built only from a cause, so its message is the cause's toString().
 */
package com.galvedor.microservices.restfulexception.exception;

public class InterfaceConfigurationException extends RuntimeException {
	public InterfaceConfigurationException(Exception e) {
		super(e);
	}
}

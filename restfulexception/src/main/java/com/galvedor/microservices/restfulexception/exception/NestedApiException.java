/*
 * Final unchecked exception that ErrorExchangeFilter raises for 4xx and 5xx downstream replies;
 * the handler advice maps it to ENAE.
 */
package com.galvedor.microservices.restfulexception.exception;

public final class NestedApiException extends RuntimeException 
{
	public NestedApiException() 
	{
	}

	public NestedApiException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public NestedApiException(String message) 
	{
		super(message);
	}

	public NestedApiException(Throwable cause) 
	{
		super(cause);
	}

}

/*
 * Final unchecked exception with the four standard Throwable constructors; the handler advice
 * answers it with ECPG and its message.
 */
package com.galvedor.microservices.restfulexception.exception;

public final class CpgException extends RuntimeException 
{
	public CpgException() 
	{
	}

	public CpgException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public CpgException(String message) 
	{
		super(message);
	}

	public CpgException(Throwable cause) 
	{
		super(cause);
	}

}

/* Stand-in for the platform services client library (com.ralnoro.services): the server refused the credentials. Not the real library. */
package com.ralnoro.services.connection;

public class InvalidCredentialsException extends ConnectionFactoryException
{
	private static final long serialVersionUID = 1L;

	public InvalidCredentialsException()
	{
	}

	public InvalidCredentialsException(String message)
	{
		super(message);
	}
}

/* Stand-in for the platform services client library (com.ralnoro.services): the server could not be reached or launched. Not the real library. */
package com.ralnoro.services.connection;

public class FatalConnectionFactoryException extends ConnectionFactoryException
{
	private static final long serialVersionUID = 1L;

	public FatalConnectionFactoryException()
	{
	}

	public FatalConnectionFactoryException(String message)
	{
		super(message);
	}
}

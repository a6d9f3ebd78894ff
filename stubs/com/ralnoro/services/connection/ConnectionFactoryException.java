/* Stand-in for the platform services client library (com.ralnoro.services): a connection factory could not connect. Not the real library. */
package com.ralnoro.services.connection;

import com.ralnoro.services.ServiceException;

public class ConnectionFactoryException extends ServiceException
{
	private static final long serialVersionUID = 1L;

	public ConnectionFactoryException()
	{
	}

	public ConnectionFactoryException(String message)
	{
		super(message);
	}
}

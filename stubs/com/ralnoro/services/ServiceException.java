/* Stand-in for the platform services client library (com.ralnoro.services): the base exception of its
 * services. Not the real library. */
package com.ralnoro.services;

public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServiceException()
	{
	}

	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(Throwable cause)
	{
		super(cause);
	}
}

/* Stand-in for the Platform Process Manager client API: the error the server reports. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JFException(String message)
	{
		super(message);
	}
}

/* Stand-in for the platform services client library (com.ralnoro.services): the user cancelled a credentials prompt. Not the real library. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

public class CallbackCancelledException extends ServiceException
{
	private static final long serialVersionUID = 1L;

	public CallbackCancelledException()
	{
	}

	public CallbackCancelledException(String message)
	{
		super(message);
	}
}

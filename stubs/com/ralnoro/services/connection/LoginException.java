/* Stand-in for the platform services client library (com.ralnoro.services): a login failed; its cause says why (e.g. a cancelled prompt). Not the real library. */
package com.ralnoro.services.connection;

public class LoginException extends ConnectionFactoryException
{
	private static final long serialVersionUID = 1L;

	public LoginException()
	{
	}

	public LoginException(String message)
	{
		super(message);
	}
}

/* Stand-in for the Platform Process Manager sign-in library: thrown when there is no server to sign in to. Not the real library. */
package com.platform.SASLogin;

import javax.security.auth.login.LoginException;

public class ServerLoginException extends LoginException
{
	private static final long serialVersionUID = 1L;

	public ServerLoginException(String message)
	{
		super(message);
	}
}

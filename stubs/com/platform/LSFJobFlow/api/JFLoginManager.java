/*
 * Stand-in for the Platform Process Manager client API: signing in to the server. The user check: a host must be
 * set (JS_HOST), "guest" always signs in, any other user needs an account of JFServer with that password.
 * Not the real library.
 */
package com.platform.LSFJobFlow.api;

import com.platform.SASLogin.ServerLoginException;

import javax.security.auth.login.LoginException;

public class JFLoginManager
{
	private JFLoginManager()
	{
	}

	public static void login(String user, String password) throws ServerLoginException, LoginException
	{
		synchronized (JFServer.class)
		{
			checkHost();
			if (!"guest".equals(user))
			{
				String[] account = JFServer.accounts.get(user);
				if (account == null || !account[0].equals(password != null ? password : ""))
				{
					throw new LoginException("Login failed for user " + user + ".");
				}
			}
			JFServer.user = user;
		}
	}

	/** Sign in as the user running this program, without a password (no login required). */
	public static void login(boolean trusted) throws ServerLoginException, LoginException
	{
		synchronized (JFServer.class)
		{
			checkHost();
			JFServer.user = System.getProperty("user.name");
		}
	}

	public static String getUserName()
	{
		synchronized (JFServer.class)
		{
			return JFServer.user;
		}
	}

	public static void logout()
	{
		synchronized (JFServer.class)
		{
			JFServer.user = null;
		}
	}

	private static void checkHost() throws ServerLoginException
	{
		String host = JFServer.config.getProperty("JS_HOST");
		if (host == null || host.length() == 0)
		{
			throw new ServerLoginException("No Process Manager server: JS_HOST is not set.");
		}
	}
}

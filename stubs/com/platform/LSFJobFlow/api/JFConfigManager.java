/* Stand-in for the Platform Process Manager client API: the connection settings, kept in the stand-in server's store. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.util.Properties;

public class JFConfigManager
{
	private JFConfigManager()
	{
	}

	public static void init(Properties configs)
	{
		synchronized (JFServer.class)
		{
			JFServer.config.putAll(configs);
		}
	}

	public static void addConfig(String name, String value)
	{
		synchronized (JFServer.class)
		{
			JFServer.config.setProperty(name, value);
		}
	}

	public static String getConfig(String name)
	{
		synchronized (JFServer.class)
		{
			return JFServer.config.getProperty(name);
		}
	}

	/** The version of the server signed in to (setting JS_VERSION of the stand-in). */
	public static JFVersion getServerVersion(boolean refresh) throws JFException, IOException
	{
		JFServer.currentUser();
		return new JFVersion(getConfig("JS_VERSION"));
	}
}

/* Stand-in for the Platform Process Manager client API: a user name in the server's form. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFUser
{
	private final String m_name;

	public JFUser(String name)
	{
		m_name = name;
	}

	/** The server's form of the name: "user@DOMAIN" becomes "DOMAIN\\user", other names are kept. */
	public String toJSUserName()
	{
		int at = m_name != null ? m_name.indexOf('@') : -1;
		if (at > 0)
		{
			return m_name.substring(at + 1) + "\\" + m_name.substring(0, at);
		}
		return m_name;
	}
}

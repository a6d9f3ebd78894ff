/* Stand-in for the Platform Process Manager client API: which flow instances to list. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFFilter
{
	private String m_user;

	public void setUser(String user)
	{
		m_user = user;
	}

	public String getUser()
	{
		return m_user;
	}
}

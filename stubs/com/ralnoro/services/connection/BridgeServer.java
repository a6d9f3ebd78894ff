/* Stand-in for the platform services client library (com.ralnoro.services): a server reached by
 * host and port (the IOM bridge protocol). Not the real library. */
package com.ralnoro.services.connection;

public class BridgeServer implements Server
{
	private final String m_classID;
	private final String m_host;
	private final int m_port;
	private String m_serverName;

	public BridgeServer(String classID, String host, int port)
	{
		m_classID = classID;
		m_host = host;
		m_port = port;
	}

	public void setServerName(String name)
	{
		m_serverName = name;
	}

	@Override
	public String getHost()
	{
		return m_host;
	}

	@Override
	public int getPort()
	{
		return m_port;
	}

	@Override
	public String toString()
	{
		return ((m_serverName != null) ? m_serverName : m_classID) + " at " + m_host + ":" + m_port;
	}
}

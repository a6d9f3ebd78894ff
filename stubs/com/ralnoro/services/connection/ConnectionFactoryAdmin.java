/* Stand-in for the platform services client library (com.ralnoro.services): the administration of a
 * connection factory; once shut down (or destroyed) it makes no more connections. Not the real library. */
package com.ralnoro.services.connection;

public class ConnectionFactoryAdmin
{
	private volatile boolean m_shutdown;

	public void shutdown()
	{
		m_shutdown = true;
	}

	public void destroy()
	{
		m_shutdown = true;
	}

	public void checkOpen(String server) throws ConnectionFactoryException
	{
		if (m_shutdown)
			throw new ConnectionFactoryException("the connection factory for " + server + " is shut down");
	}
}

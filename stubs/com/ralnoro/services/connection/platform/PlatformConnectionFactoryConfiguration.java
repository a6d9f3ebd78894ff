/* Stand-in for the platform services client library (com.ralnoro.services): a configuration naming a
 * logical server as defined in the metadata (its workspace server runs on this machine here). Not the real library. */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

public class PlatformConnectionFactoryConfiguration
{
	private final LogicalServerInterface m_server;

	public PlatformConnectionFactoryConfiguration(LogicalServerInterface server)
	{
		m_server = server;
	}

	public LogicalServerInterface getServer()
	{
		return m_server;
	}
}

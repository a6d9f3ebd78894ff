/* Stand-in for the platform services client library (com.ralnoro.services): a configuration naming
 * its one server directly. Not the real library. */
package com.ralnoro.services.connection;

public class ManualConnectionFactoryConfiguration extends ConnectionFactoryConfiguration
{
	private final Server m_server;

	public ManualConnectionFactoryConfiguration(Server server)
	{
		m_server = server;
	}

	@Override
	public Server getServer()
	{
		return m_server;
	}
}

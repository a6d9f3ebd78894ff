/* Stand-in for the platform services client library (com.ralnoro.services): makes connection
 * factories from configurations. Not the real library. */
package com.ralnoro.services.connection;

import java.util.logging.Logger;

public class ConnectionFactoryManager
{
	private static final Logger LOGGER = Logger.getLogger("com.ralnoro.services.connection");

	public Logger getConnectionServiceLogger()
	{
		return LOGGER;
	}

	/** A factory for the configuration's server; fails if that server is not on this machine. */
	public ConnectionFactoryInterface getFactory(ConnectionFactoryConfiguration configuration)
		throws ConnectionFactoryException
	{
		Server server = configuration.getServer();
		LocalWorkspaceServer.checkLocal(server.getHost(), server.getPort());
		return new ConnectionFactoryInterface(server.toString());
	}
}

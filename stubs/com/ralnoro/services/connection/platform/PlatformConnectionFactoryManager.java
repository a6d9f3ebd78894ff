/* Stand-in for the platform services client library (com.ralnoro.services): makes connection
 * factories for logical servers defined in the metadata. Not the real library. */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionFactoryManager;

import java.util.logging.Logger;

public class PlatformConnectionFactoryManager
{
	public Logger getConnectionServiceLogger()
	{
		return new ConnectionFactoryManager().getConnectionServiceLogger();
	}

	public PlatformConnectionFactoryInterface getPlatformFactory(PlatformConnectionFactoryConfiguration configuration)
		throws ConnectionFactoryException
	{
		if (configuration.getServer() == null)
			throw new ConnectionFactoryException("no logical server to connect to");
		return new PlatformConnectionFactoryInterface(configuration.getServer());
	}
}

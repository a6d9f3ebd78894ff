/* Stand-in for the platform services client library (com.ralnoro.services): what a connection
 * factory connects to. Not the real library. */
package com.ralnoro.services.connection;

public abstract class ConnectionFactoryConfiguration
{
	/** The server connections are made to. */
	public abstract Server getServer();
}

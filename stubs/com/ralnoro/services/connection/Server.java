/* Stand-in for the platform services client library (com.ralnoro.services): a server a connection
 * factory is configured to connect to. Not the real library. */
package com.ralnoro.services.connection;

public interface Server
{
	/** Host name the server listens on. */
	String getHost();

	int getPort();
}

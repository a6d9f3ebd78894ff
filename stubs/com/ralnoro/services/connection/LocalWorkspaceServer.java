/* Stand-in for the platform services client library (com.ralnoro.services): the one rule set for
 * connecting. Connections go to the workspace server stand-in on this machine (com.ralnoro.iom): a
 * server named by host must be this machine, and a login needs a user id (the stand-in has no
 * password store to check a password against). Not the real library. */
package com.ralnoro.services.connection;

import com.ralnoro.iom.SAS.IWorkspace;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class LocalWorkspaceServer
{
	private LocalWorkspaceServer()
	{
	}

	/** Fails unless the host names this machine. */
	public static void checkLocal(String host, int port) throws ConnectionFactoryException
	{
		try
		{
			InetAddress address = InetAddress.getByName(host);
			if (address.isLoopbackAddress() || address.isAnyLocalAddress()
				|| NetworkInterface.getByInetAddress(address) != null)
			{
				return;
			}
		}
		catch (UnknownHostException | SocketException e)
		{
			// reported below
		}
		throw new FatalConnectionFactoryException("no workspace server at " + host + ":" + port
			+ " (only this machine serves one)");
	}

	/** A new workspace session for the user. */
	public static ConnectionInterface connect(String user) throws ConnectionFactoryException
	{
		if (user == null || user.trim().length() == 0)
			throw new InvalidCredentialsException("no user id given");
		return new ConnectionInterface(new IWorkspace());
	}
}

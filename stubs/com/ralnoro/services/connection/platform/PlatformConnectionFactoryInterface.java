/* Stand-in for the platform services client library (com.ralnoro.services): a factory of connections,
 * as a user context's user, to a logical server's workspace server (on this machine). Not the real library. */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryAdmin;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.LocalWorkspaceServer;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.user.UserContextInterface;

public class PlatformConnectionFactoryInterface
{
	private final LogicalServerInterface m_server;
	private final ConnectionFactoryAdmin m_admin = new ConnectionFactoryAdmin();

	PlatformConnectionFactoryInterface(LogicalServerInterface server)
	{
		m_server = server;
	}

	public ConnectionInterface getConnection(UserContextInterface user) throws ConnectionFactoryException
	{
		m_admin.checkOpen(m_server.toString());
		return LocalWorkspaceServer.connect(user.getResolvedUserId());
	}

	public ConnectionFactoryAdmin getAdminInterface()
	{
		return m_admin;
	}
}

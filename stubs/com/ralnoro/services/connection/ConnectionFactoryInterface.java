/* Stand-in for the platform services client library (com.ralnoro.services): a factory of connections
 * to one workspace server on this machine. Not the real library. */
package com.ralnoro.services.connection;

public class ConnectionFactoryInterface
{
	private final String m_server;
	private final ConnectionFactoryAdmin m_admin = new ConnectionFactoryAdmin();

	ConnectionFactoryInterface(String server)
	{
		m_server = server;
	}

	public ConnectionInterface getConnection(String user, String password) throws ConnectionFactoryException
	{
		m_admin.checkOpen(m_server);
		return LocalWorkspaceServer.connect(user);
	}

	/** Connects as the credential's user. */
	public ConnectionInterface getConnection(Credential credential) throws ConnectionFactoryException
	{
		m_admin.checkOpen(m_server);
		return LocalWorkspaceServer.connect(credential.getUserName());
	}

	public ConnectionFactoryAdmin getAdminInterface()
	{
		return m_admin;
	}
}

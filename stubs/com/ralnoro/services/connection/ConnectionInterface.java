/* Stand-in for the platform services client library (com.ralnoro.services): a connection to a
 * workspace server; its object is the workspace session. Not the real library. */
package com.ralnoro.services.connection;

import com.ralnoro.iom.SAS.IWorkspace;

public class ConnectionInterface
{
	private IWorkspace m_workspace;

	ConnectionInterface(IWorkspace workspace)
	{
		m_workspace = workspace;
	}

	/** The workspace session, or null once the connection is closed. */
	public org.omg.CORBA.Object getObject()
	{
		return m_workspace;
	}

	public void close() throws ConnectionFactoryException
	{
		m_workspace = null;
	}
}

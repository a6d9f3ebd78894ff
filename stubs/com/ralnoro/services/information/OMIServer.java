/* Stand-in for the platform services client library (com.ralnoro.services): the metadata server as an
 * information service: the metadata factory connected to it and the login it was connected with.
 * It serves no folder tree. Not the real library. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.user.UserIdentityInterface;

public class OMIServer extends ServerInterface
{
	private final MdFactory m_factory;
	private final UserIdentityInterface m_login;

	public OMIServer(MdFactory factory, UserIdentityInterface login)
	{
		super(login.getDomain());
		m_factory = factory;
		m_login = login;
	}

	public MdFactory getMdFactory() throws ServiceException
	{
		return m_factory;
	}

	/** The password of the user the server was connected as. */
	public String getCredentials(String user) throws ServiceException
	{
		if (user != null && (user.equals(m_login.getPrincipal()) || user.equals(m_login.getResolvedUserName())))
			return (String) m_login.getCredential();
		throw new ServiceException("no credentials for " + user);
	}

	public FolderInterface getRootFolder() throws ServiceException
	{
		throw new ServiceException("this metadata server stand-in serves no folder tree");
	}
}

/* Stand-in for the platform services client library (com.ralnoro.services): an information service
 * (here the metadata server a user is authenticated by). Not the real library. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.security.SecureRandom;
import java.util.Base64;

public class ServerInterface
{
	private static final String LOGICAL_SERVER = "/LogicalServer";

	private final String m_domain;

	public ServerInterface(String domain)
	{
		m_domain = domain;
	}

	/** Fetches an entry by key (metadata id + "/" + type); only logical servers are served. */
	public Object fetch(String key) throws ServiceException
	{
		if (key == null || !key.endsWith(LOGICAL_SERVER))
			throw new ServiceException("no entry " + key + " in this information service");
		return new LogicalServerInterface(key);
	}

	/** A one-time password for the user, in this server's authentication domain. */
	public UserIdentityInterface generatePassword(String user) throws ServiceException
	{
		if (user == null || user.length() == 0)
			throw new ServiceException("no user to generate a password for");
		byte[] token = new byte[18];
		new SecureRandom().nextBytes(token);
		return new UserIdentityInterface(m_domain, user, Base64.getEncoder().encodeToString(token));
	}
}

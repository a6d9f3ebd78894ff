/* Stand-in for the platform services client library (com.ralnoro.services): a signed-in user: the
 * server that authenticated the user, the person in the metadata, and the user's logins by domain.
 * Not the real library. */
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class UserContextInterface
{
	private final String m_userID;
	private final ServerInterface m_authServer;
	private final IdentityInterface m_person;
	private final List<UserIdentityInterface> m_identities;

	public UserContextInterface(String userID, ServerInterface authServer, IdentityInterface person,
			List<UserIdentityInterface> identities)
	{
		m_userID = userID;
		m_authServer = authServer;
		m_person = person;
		m_identities = new ArrayList<UserIdentityInterface>(identities);
	}

	public String getResolvedUserId()
	{
		return m_userID;
	}

	public ServerInterface getAuthServer()
	{
		return m_authServer;
	}

	public IdentityInterface getPerson()
	{
		return m_person;
	}

	public List<UserIdentityInterface> getIdentities()
	{
		return m_identities;
	}

	/** The user's login in the domain, or null. */
	public UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException
	{
		for (UserIdentityInterface identity : m_identities)
		{
			if (identity.getDomain().equals(domain))
				return identity;
		}
		return null;
	}
}

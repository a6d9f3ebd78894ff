/* Stand-in for the platform services client library (com.ralnoro.services): a session of the hosting
 * application, holding the signed-in user. Not the real library. */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public class SessionContextInterface
{
	private final UserContextInterface m_user;

	public SessionContextInterface(UserContextInterface user)
	{
		m_user = user;
	}

	public UserContextInterface getUserContext() throws RemoteException
	{
		return m_user;
	}
}

/* Stand-in for the metadata server client library: An authentication domain. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class AuthenticationDomain extends Root {

	public AssociationList getLogins() throws RemoteException, MdException {
		return assoc("Logins");
	}
}

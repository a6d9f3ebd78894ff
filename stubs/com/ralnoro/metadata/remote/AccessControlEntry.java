/* Stand-in for the metadata server client library: An access control entry. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class AccessControlEntry extends Root {

	public AssociationList getIdentities() throws RemoteException, MdException {
		return assoc("Identities");
	}

	public AssociationList getPermissions() throws RemoteException, MdException {
		return assoc("Permissions");
	}
}

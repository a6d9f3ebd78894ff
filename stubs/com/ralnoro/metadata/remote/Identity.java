/* Stand-in for the metadata server client library: An identity (person or group). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Identity extends Root {

	public AssociationList getLogins() throws RemoteException, MdException {
		return assoc("Logins");
	}

	public AssociationList getResponsibilities() throws RemoteException, MdException {
		return assoc("Responsibilities");
	}
}

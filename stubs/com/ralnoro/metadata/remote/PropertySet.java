/* Stand-in for the metadata server client library: A set of properties. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class PropertySet extends Root {

	public AssociationList getSetProperties() throws RemoteException, MdException {
		return assoc("SetProperties");
	}
}

/* Stand-in for the metadata server client library: A deployed software component. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class DeployedComponent extends SoftwareComponent {

	public AssociationList getSourceConnections() throws RemoteException, MdException {
		return assoc("SourceConnections");
	}
}

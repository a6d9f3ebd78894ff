/* Stand-in for the metadata server client library: A server (scheduling server, batch server, logical server, application server). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ServerComponent extends DeployedComponent {

	public Machine getAssociatedMachine() throws RemoteException, MdException {
		return (Machine) single("AssociatedMachine");
	}

	public AssociationList getDataPackages() throws RemoteException, MdException {
		return assoc("DataPackages");
	}

	public AssociationList getDataPackages(boolean fromServer) throws RemoteException, MdException {
		return assoc("DataPackages", fromServer);
	}

	public AssociationList getUsedByComponents() throws RemoteException, MdException {
		return assoc("UsedByComponents");
	}

	public AssociationList getUsingComponents() throws RemoteException, MdException {
		return assoc("UsingComponents");
	}
}

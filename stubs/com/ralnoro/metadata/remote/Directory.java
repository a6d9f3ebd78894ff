/* Stand-in for the metadata server client library: A directory (a deployment directory of an application server). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Directory extends Root {

	public String getDirectoryName() throws RemoteException {
		return attr("DirectoryName");
	}

	public void setDirectoryName(String value) throws RemoteException {
		attr("DirectoryName", value);
	}

	public AssociationList getDeployedComponents() throws RemoteException, MdException {
		return assoc("DeployedComponents");
	}

	public AssociationList getFiles() throws RemoteException, MdException {
		return assoc("Files");
	}

	public AssociationList getFiles(boolean fromServer) throws RemoteException, MdException {
		return assoc("Files", fromServer);
	}

	public AssociationList getUsedByPackages() throws RemoteException, MdException {
		return assoc("UsedByPackages");
	}

	public AssociationList getUsedByPackages(boolean fromServer) throws RemoteException, MdException {
		return assoc("UsedByPackages", fromServer);
	}
}

/* Stand-in for the metadata server client library: A software component. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SoftwareComponent extends Root {

	public String getClassIdentifier() throws RemoteException {
		return attr("ClassIdentifier");
	}

	public String getProductName() throws RemoteException {
		return attr("ProductName");
	}

	public void setProductName(String value) throws RemoteException {
		attr("ProductName", value);
	}

	public String getSoftwareVersion() throws RemoteException {
		return attr("SoftwareVersion");
	}

	public void setSoftwareVersion(String value) throws RemoteException {
		attr("SoftwareVersion", value);
	}

	public int getMajor() throws RemoteException {
		return intAttr("Major");
	}

	public void setMajor(int value) throws RemoteException {
		attr("Major", value);
	}

	public int getMinor() throws RemoteException {
		return intAttr("Minor");
	}

	public void setMinor(int value) throws RemoteException {
		attr("Minor", value);
	}

	public AssociationList getDeployedComponents() throws RemoteException, MdException {
		return assoc("DeployedComponents");
	}

	public AssociationList getPropertySets() throws RemoteException, MdException {
		return assoc("PropertySets");
	}

	public AssociationList getSoftwareTrees() throws RemoteException, MdException {
		return assoc("SoftwareTrees");
	}
}

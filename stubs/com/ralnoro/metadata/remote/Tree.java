/* Stand-in for the metadata server client library: A folder. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Tree extends Root {

	public Tree getParentTree() throws RemoteException, MdException {
		return (Tree) single("ParentTree");
	}

	public AssociationList getSubTrees() throws RemoteException, MdException {
		return assoc("SubTrees");
	}

	public AssociationList getSoftwareComponents() throws RemoteException, MdException {
		return assoc("SoftwareComponents");
	}

	public AssociationList getSourceTransformations() throws RemoteException, MdException {
		return assoc("SourceTransformations");
	}

	public void setTreeType(String value) throws RemoteException {
		attr("TreeType", value);
	}
}

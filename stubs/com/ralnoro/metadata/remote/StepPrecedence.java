/* Stand-in for the metadata server client library: A dependency between steps. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class StepPrecedence extends Root {

	public AssociationList getPredecessors() throws RemoteException, MdException {
		return assoc("Predecessors");
	}

	public AssociationList getSuccessors() throws RemoteException, MdException {
		return assoc("Successors");
	}

	public AssociationList getSuccessors(boolean fromServer) throws RemoteException, MdException {
		return assoc("Successors", fromServer);
	}
}

/* Stand-in for the metadata server client library: The activity of a flow, holding its steps. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TransformationActivity extends AbstractTransformation {

	public AssociationList getJobs() throws RemoteException, MdException {
		return assoc("Jobs");
	}

	public AssociationList getSteps() throws RemoteException, MdException {
		return assoc("Steps");
	}

	public AssociationList getSteps(boolean fromServer) throws RemoteException, MdException {
		return assoc("Steps", fromServer);
	}
}

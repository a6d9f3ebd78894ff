/* Stand-in for the metadata server client library: A job (the logical job a deployed job runs). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Job extends Transformation {

	public AssociationList getJFJobs() throws RemoteException, MdException {
		return assoc("JFJobs");
	}

	public AssociationList getJobActivities() throws RemoteException, MdException {
		return assoc("JobActivities");
	}
}

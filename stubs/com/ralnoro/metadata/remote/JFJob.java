/* Stand-in for the metadata server client library: A deployed job or flow of the job flow scheduler. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class JFJob extends Transformation {

	public Job getAssociatedJob() throws RemoteException, MdException {
		return (Job) single("AssociatedJob");
	}

	public void setAssociatedJob(Job value) throws RemoteException {
		single("AssociatedJob", value);
	}

	public AssociationList getAssociatedJobs() throws RemoteException, MdException {
		return assoc("AssociatedJob");
	}

	public AssociationList getAssociatedJobs(boolean fromServer) throws RemoteException, MdException {
		return assoc("AssociatedJob", fromServer);
	}

	public AssociationList getComputeLocations() throws RemoteException, MdException {
		return assoc("ComputeLocations");
	}

	public AssociationList getComputeLocations(boolean fromServer) throws RemoteException, MdException {
		return assoc("ComputeLocations", fromServer);
	}

	public AssociationList getJobActivities() throws RemoteException, MdException {
		return assoc("JobActivities");
	}

	public AssociationList getJobActivities(boolean fromServer) throws RemoteException, MdException {
		return assoc("JobActivities", fromServer);
	}

	public AssociationList getSourceSpecifications() throws RemoteException, MdException {
		return assoc("SourceSpecifications");
	}

	public AssociationList getTargetSpecifications() throws RemoteException, MdException {
		return assoc("TargetSpecifications");
	}

	public AssociationList getTargetSpecifications(boolean fromServer) throws RemoteException, MdException {
		return assoc("TargetSpecifications", fromServer);
	}

	public AssociationList getSteps() throws RemoteException, MdException {
		return assoc("Steps");
	}

	public AssociationList getSteps(boolean fromServer) throws RemoteException, MdException {
		return assoc("Steps", fromServer);
	}
}

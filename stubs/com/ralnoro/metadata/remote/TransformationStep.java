/* Stand-in for the metadata server client library: A step of a transformation activity, running its transformations. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TransformationStep extends Transformation {

	public AssociationList getActivities() throws RemoteException, MdException {
		return assoc("Activities");
	}

	public AssociationList getActivities(boolean fromServer) throws RemoteException, MdException {
		return assoc("Activities", fromServer);
	}

	public AssociationList getTransformations() throws RemoteException, MdException {
		return assoc("Transformations");
	}

	public AssociationList getTransformations(boolean fromServer) throws RemoteException, MdException {
		return assoc("Transformations", fromServer);
	}

	public AssociationList getPredecessorDependencies() throws RemoteException, MdException {
		return assoc("PredecessorDependencies");
	}

	public AssociationList getPredecessorDependencies(boolean fromServer) throws RemoteException, MdException {
		return assoc("PredecessorDependencies", fromServer);
	}

	public AssociationList getSuccessorDependencies() throws RemoteException, MdException {
		return assoc("SuccessorDependencies");
	}

	public AssociationList getTriggeringEvents() throws RemoteException, MdException {
		return assoc("TriggeringEvents");
	}

	public AssociationList getTriggeringEvents(boolean fromServer) throws RemoteException, MdException {
		return assoc("TriggeringEvents", fromServer);
	}

	public void setTriggeringEvents(AssociationList values) throws RemoteException {
		assoc("TriggeringEvents", values);
	}

	public AssociationList getTriggeredEvents() throws RemoteException, MdException {
		return assoc("TriggeredEvents");
	}
}

/* Stand-in for the metadata server client library: An event (time, file, job event or trigger). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Event extends Root {

	public String getCondition() throws RemoteException {
		return attr("Condition");
	}

	public void setCondition(String value) throws RemoteException {
		attr("Condition", value);
	}

	public String getEventRole() throws RemoteException {
		return attr("EventRole");
	}

	public void setEventRole(String value) throws RemoteException {
		attr("EventRole", value);
	}

	public AssociationList getTriggeredTransforms() throws RemoteException, MdException {
		return assoc("TriggeredTransforms");
	}

	public AssociationList getTriggeringTransforms() throws RemoteException, MdException {
		return assoc("TriggeringTransforms");
	}
}

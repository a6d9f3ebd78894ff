/* Stand-in for the metadata server client library: The role a person has for an object. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class ResponsibleParty extends Root {

	public String getRole() throws RemoteException {
		return attr("Role");
	}

	public void setRole(String value) throws RemoteException {
		attr("Role", value);
	}

	public AssociationList getPersons() throws RemoteException, MdException {
		return assoc("Persons");
	}

	public void setPersons(AssociationList values) throws RemoteException {
		assoc("Persons", values);
	}
}

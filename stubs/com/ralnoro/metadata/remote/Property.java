/* Stand-in for the metadata server client library: A named property of an object. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Property extends Root {

	public String getDefaultValue() throws RemoteException {
		return attr("DefaultValue");
	}

	public void setDefaultValue(String value) throws RemoteException {
		attr("DefaultValue", value);
	}

	public String getPropertyName() throws RemoteException {
		return attr("PropertyName");
	}

	public void setPropertyName(String value) throws RemoteException {
		attr("PropertyName", value);
	}

	public void setSQLType(int value) throws RemoteException {
		attr("SQLType", value);
	}
}

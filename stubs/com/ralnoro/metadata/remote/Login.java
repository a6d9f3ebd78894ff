/* Stand-in for the metadata server client library: A login of an identity in an authentication domain. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class Login extends Root {

	public String getUserID() throws RemoteException {
		return attr("UserID");
	}

	public String getPassword() throws RemoteException {
		return attr("Password");
	}

	public AuthenticationDomain getDomain() throws RemoteException, MdException {
		return (AuthenticationDomain) single("Domain");
	}
}

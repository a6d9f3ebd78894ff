/* Stand-in for the metadata server client library: A TCP/IP connection of a server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class TCPIPConnection extends Root {

	public String getHostName() throws RemoteException {
		return attr("HostName");
	}

	public void setHostName(String value) throws RemoteException {
		attr("HostName", value);
	}

	public int getPort() throws RemoteException {
		return intAttr("Port");
	}

	public void setPort(int value) throws RemoteException {
		attr("Port", value);
	}

	public String getApplicationProtocol() throws RemoteException {
		return attr("ApplicationProtocol");
	}

	public String getCommunicationProtocol() throws RemoteException {
		return attr("CommunicationProtocol");
	}

	public AuthenticationDomain getDomain() throws RemoteException, MdException {
		return (AuthenticationDomain) single("Domain");
	}
}

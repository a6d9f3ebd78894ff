/* Stand-in for the metadata server client library: A file (source code, job file). Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class File extends Root {

	public String getFileName() throws RemoteException {
		return attr("FileName");
	}

	public void setFileName(String value) throws RemoteException {
		attr("FileName", value);
	}

	public String getFileExtension() throws RemoteException {
		return attr("FileExtension");
	}

	public void setFileExtension(String value) throws RemoteException {
		attr("FileExtension", value);
	}

	public String getTextRole() throws RemoteException {
		return attr("TextRole");
	}

	public void setTextRole(String value) throws RemoteException {
		attr("TextRole", value);
	}

	public void setIsARelativeName(int value) throws RemoteException {
		attr("IsARelativeName", value);
	}

	public AssociationList getDirectories() throws RemoteException, MdException {
		return assoc("Directories");
	}

	public AssociationList getDirectories(boolean fromServer) throws RemoteException, MdException {
		return assoc("Directories", fromServer);
	}
}

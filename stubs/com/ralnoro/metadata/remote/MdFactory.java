/* Stand-in for the metadata server client library: the factory that connects to the server, makes object
   stores and creates and deletes metadata objects. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface MdFactory {
	/** This factory while it is usable. */
	MdFactory getInstance() throws RemoteException;

	MdOMRConnection getConnection() throws RemoteException;

	void makeOMRConnection(String host, String port, String user, String password) throws RemoteException, MdException;

	MdObjectStore createObjectStore() throws RemoteException, MdException;

	MdObjectStore createObjectStore(Object parent, String name) throws RemoteException, MdException;

	/** A new object of the type in the repository, or the object itself when <code>repos</code> is an existing object's id. */
	Root createComplexMetadataObject(MdStore store, Object parent, String name, String type, String repos)
			throws RemoteException;

	Root createComplexMetadataObject(MdStore store, Object parent, String name, String type, String repos, String role)
			throws RemoteException;

	/** Deletes the object from the server now. */
	void deleteMetadataObject(CMetadata object) throws RemoteException, MdException;

	void deleteMetadataObjects(List objects) throws RemoteException, MdException;

	MdOMIUtil getOMIUtil() throws RemoteException;

	MdSecurityUtil getSecurityUtil() throws RemoteException;

	MdUtil getUtil() throws RemoteException;

	void setDebug(boolean debug) throws RemoteException;

	boolean getDebug() throws RemoteException;

	void setLoggingEnabled(boolean enabled) throws RemoteException;
}

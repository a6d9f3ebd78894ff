/* Stand-in for the metadata server client library: a store of metadata objects read from the server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdStore {
	MdFactory getFactory() throws RemoteException;

	void dispose() throws RemoteException;

	/** The object of this id, read from the server if not in the store yet; null if there is none. */
	Root getObject(String id) throws RemoteException, MdException;
}

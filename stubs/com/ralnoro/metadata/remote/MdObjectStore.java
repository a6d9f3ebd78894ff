/* Stand-in for the metadata server client library: an object store that keeps the changes made to its objects
   until they are written to the server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Map;

public interface MdObjectStore extends MdStore {
	/** Writes every changed, new and deleted object of this store to the server. */
	void updatedMetadataAll() throws RemoteException, MdException;

	void clearChangeList() throws RemoteException;

	/** The objects deleted in this store and not yet written, by id. */
	Map getDeletedObjects() throws RemoteException;

	void restoreObject(String id) throws RemoteException;

	/** Reads the object again from the server, dropping its changes in this store. */
	void refreshObjectFromServer(Root object, boolean attributes, boolean associations) throws RemoteException, MdException;
}

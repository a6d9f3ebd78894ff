/* Stand-in for the metadata server client library: the common view of every metadata object. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata {
	String getId() throws RemoteException;
	String getName() throws RemoteException;
	String getMetadataCreated() throws RemoteException;
	String getMetadataUpdated() throws RemoteException;
	void delete() throws RemoteException;
}

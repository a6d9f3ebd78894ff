/* Stand-in for the metadata server client library: repository look-ups. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdRepositoryUtil {
	/** The id ("A0000001." and the repository id) of the repository of this name (any case), or null. */
	String getRepositoryIDFromName(String name) throws RemoteException, MdException;
}

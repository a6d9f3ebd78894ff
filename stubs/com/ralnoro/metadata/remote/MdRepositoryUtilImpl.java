/* Stand-in for the metadata server client library: repository look-ups over the in-memory server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class MdRepositoryUtilImpl implements MdRepositoryUtil {

	public MdRepositoryUtilImpl(MdFactory factory) {
	}

	public String getRepositoryIDFromName(String name) throws RemoteException, MdException {
		for (MdServer.Rec r : MdSearch.select(MdServer.get(), "", "RepositoryBase", null)) {
			if (r.attrs.containsKey("Name") && r.attrs.get("Name").equalsIgnoreCase(name)) {
				return r.id;
			}
		}
		return null;
	}
}

/* Stand-in for the metadata server client library: security helpers; counts an object's associations on the server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class MdSecurityUtil {

	MdSecurityUtil() {
	}

	/** The number of objects the association holds on the server. */
	public int getAssociationCountForObject(Root object, String association) throws RemoteException, MdException {
		MdServer.Rec rec = MdServer.get().rec(object.m_id);
		return rec == null ? 0 : rec.list(association).size();
	}
}

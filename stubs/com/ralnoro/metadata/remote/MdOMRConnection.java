/* Stand-in for the metadata server client library: the connection of a factory to the metadata server; here
   the in-memory server, with the person of the data file as the connected user. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurityHelper;

public class MdOMRConnection {

	private IOMI m_handle = new IOMI();
	private final Map<String, String> m_credentials = new HashMap<String, String>();

	MdOMRConnection(MdFactory factory) {
	}

	void connect(String user, String password) {
		m_credentials.put("Username", user);
		m_credentials.put("Password", password);
	}

	public IOMI getCMRHandle() {
		return m_handle;
	}

	public void setCMRHandle(IOMI handle) {
		m_handle = handle;
	}

	/** The security interface over a metadata server handle. */
	public ISecurity MakeISecurityConnection(IOMI handle) {
		return ISecurityHelper.narrow(handle);
	}

	/** The user and password the connection was made with ("Username", "Password"), or null. */
	public Map getCredentialMap() {
		return m_credentials.isEmpty() ? null : m_credentials;
	}

	/** The person of the connected user in the store, or null. */
	public Identity getIdentityOfUserConnected(MdObjectStore store, String repos) throws RemoteException, MdException {
		String id = MdServer.get().connectedPerson();
		if (m_credentials.get("Username") != null) {
			id = null;
			for (MdServer.Rec r : MdSearch.select(MdServer.get(), "", "Login", null)) {
				if (m_credentials.get("Username").equals(r.attrs.get("UserID")) && !r.list("AssociatedIdentity").isEmpty()) {
					id = r.list("AssociatedIdentity").get(0);
				}
			}
		}
		if (id == null || id.length() == 0) {
			return null;
		}
		List l = store.getFactory().getOMIUtil().getMetadataObjectsSubset(store, MdServer.reposOf(id), "Identity", 0,
				"<XMLSELECT search=\"*[@Id='" + id + "']\"/>");
		return l.isEmpty() ? null : (Identity) l.get(0);
	}
}

/* Stand-in for the metadata server client library: model helpers (repository of an id, the connected user's
   login in an authentication domain). Not the real library. */
package com.ralnoro.metadata.remote;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;

public class MdModelUtil {

	private MdModelUtil() {
	}

	/** The repository object id ("A0000001." and the first 8 characters) of an object id. */
	public static String getReposID(String id) {
		return MdServer.REPOSITORY_PREFIX + MdServer.reposOf(id);
	}

	public static PasswordAuthentication getCredential(MdFactory factory, AuthenticationDomain domain, String repos)
			throws RemoteException, MdException {
		return domain == null ? null : getCredential(factory, domain.getName(), repos);
	}

	/** The connected user's login in the domain of this name, or null. */
	public static PasswordAuthentication getCredential(MdFactory factory, String domain, String repos)
			throws RemoteException, MdException {
		MdObjectStore store = factory.createObjectStore();
		Identity person = factory.getConnection().getIdentityOfUserConnected(store, repos);
		if (person == null) {
			return null;
		}
		for (Object o : person.getLogins()) {
			Login login = (Login) o;
			AuthenticationDomain d = login.getDomain();
			if (d != null && d.getName().equals(domain)) {
				return new PasswordAuthentication(login.getUserID(), login.getPassword().toCharArray());
			}
		}
		return null;
	}
}

/* Stand-in for the metadata server client library: the OMI queries (object subsets by type and XMLSELECT
   search, reading objects, repositories) answered from the in-memory server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MdOMIUtil {

	private final MdFactoryImpl m_factory;

	MdOMIUtil(MdFactoryImpl factory) {
		m_factory = factory;
	}

	private static MdObjectStoreImpl storeOf(MdStore store) throws MdException {
		if (!(store instanceof MdObjectStoreImpl)) {
			throw new MdException("No object store given.");
		}
		return (MdObjectStoreImpl) store;
	}

	/** The objects of the type (and its subtypes) in the repository selected by the XMLSELECT search of the options. */
	public List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String options)
			throws RemoteException, MdException {
		MdObjectStoreImpl s = storeOf(store);
		List<Root> out = new ArrayList<Root>();
		for (MdServer.Rec rec : MdSearch.select(MdServer.get(), repos, type, MdSearch.searchOf(options))) {
			out.add(s.loaded(rec));
		}
		return out;
	}

	public List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String options,
			boolean cache) throws RemoteException, MdException {
		return getMetadataObjectsSubset(store, repos, type, flags, options);
	}

	/** Reads the object again from the server. */
	public Root getMetadataAllDepths(Root object, List attributes, List associations, String template, int flags)
			throws RemoteException, MdException {
		object.m_store.refreshObjectFromServer(object, true, true);
		return object;
	}

	/** The object of this id read into the store, or null. */
	public Root getMetadataAllDepths(MdStore store, String type, String id, Object parent, List associations,
			String template, int flags, boolean cache) throws RemoteException, MdException {
		MdServer.Rec rec = MdServer.get().rec(id);
		return rec == null ? null : storeOf(store).loaded(rec);
	}

	/** The repositories of the server (their ids are "A0000001." and the 8-character repository id). */
	public List getRepositories() throws RemoteException, MdException {
		return getMetadataObjectsSubset(m_factory.defaultStore(), "", "RepositoryBase", 0, null);
	}

	/** The id of the repository named Foundation. */
	public String getFoundationReposID() throws RemoteException, MdException {
		return new MdRepositoryUtilImpl(m_factory).getRepositoryIDFromName("Foundation");
	}

	public String getAttribute(String name, NamedNodeMap attributes) {
		Node n = attributes == null ? null : attributes.getNamedItem(name);
		return n == null ? null : n.getNodeValue();
	}

	/** The folder of this name below the user's home folder (a tree named after the user). */
	public Tree getUserHomeFolder(MdStore store, String user, String folder, String template, int flags)
			throws RemoteException, MdException {
		for (Object o : getMetadataObjectsSubset(store, "", "Tree", flags, null)) {
			Tree t = (Tree) o;
			Tree parent = t.getParentTree();
			if (t.getName().equals(folder) && parent != null && parent.getName().equals(user)) {
				return t;
			}
		}
		return null;
	}
}

/* Stand-in for the metadata server client library: the object store, a cache of objects by id over the
   in-memory server with its change list. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MdObjectStoreImpl implements MdObjectStore {

	private final MdFactory m_factory;
	private final Map<String, Root> m_objects = new HashMap<String, Root>();
	private final Set<Root> m_changes = new LinkedHashSet<Root>();
	private final Map<String, Root> m_deleted = new LinkedHashMap<String, Root>();

	MdObjectStoreImpl(MdFactory factory) {
		m_factory = factory;
	}

	public MdFactory getFactory() {
		return m_factory;
	}

	/** The object of this id in this store, read from the server if not here yet; null if there is none. */
	synchronized Root object(String id) {
		Root o = m_objects.get(id);
		MdServer.Rec rec = MdServer.get().rec(id);
		if (o != null && rec == null && !o.m_new) {
			forget(o);
			return null;
		}
		if (o == null) {
			if (rec == null) {
				return null;
			}
			o = instance(id, rec.type);
			o.reload(rec);
		}
		return o;
	}

	/** The object of a record found on the server; an unchanged cached copy is read again. */
	synchronized Root loaded(MdServer.Rec rec) {
		Root o = m_objects.get(rec.id);
		if (o == null) {
			o = instance(rec.id, rec.type);
			o.reload(rec);
		} else if (!m_changes.contains(o)) {
			o.reload(rec);
		}
		return o;
	}

	private Root instance(String id, String type) {
		try {
			Root o = (Root) MdServer.typeClass(type).getDeclaredConstructor().newInstance();
			o.init(id, type, this);
			m_objects.put(id, o);
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized Root create(String type, String repos, String name) {
		Root o = instance(MdServer.get().newId(MdServer.reposOf(repos)), type);
		o.m_new = true;
		o.m_attrs.put("Name", name == null ? "" : name);
		m_changes.add(o);
		return o;
	}

	synchronized void changed(Root o) {
		m_changes.add(o);
	}

	synchronized void markDeleted(Root o) {
		if (o.m_new) {
			m_changes.remove(o);
			forget(o);
		} else {
			m_deleted.put(o.m_id, o);
		}
	}

	/** Removes a deleted object from this store and from the association lists read here. */
	synchronized void forget(Root o) {
		m_objects.remove(o.m_id);
		m_changes.remove(o);
		m_deleted.remove(o.m_id);
		for (Root r : m_objects.values()) {
			for (AssociationList l : r.m_assocs.values()) {
				l.removeMirror(o);
			}
		}
	}

	public synchronized void updatedMetadataAll() throws RemoteException, MdException {
		MdServer server = MdServer.get();
		List<Root> deleted = new ArrayList<Root>(m_deleted.values());
		for (Root o : deleted) {
			server.delete(o.m_id);
			forget(o);
		}
		List<Root> changes = new ArrayList<Root>(m_changes);
		m_changes.clear();
		for (Root o : changes) {
			if (deleted.contains(o) || (o.m_store == this && !m_objects.containsKey(o.m_id))) {
				continue;
			}
			Map<String, List<String>> assocs = new LinkedHashMap<String, List<String>>();
			for (Map.Entry<String, AssociationList> e : o.m_assocs.entrySet()) {
				List<String> ids = new ArrayList<String>();
				for (Object x : e.getValue()) {
					ids.add(((Root) x).m_id);
				}
				assocs.put(e.getKey(), ids);
			}
			server.put(o.m_id, o.m_type, o.m_attrs, assocs);
		}
		for (Root o : changes) {
			MdServer.Rec rec = server.rec(o.m_id);
			if (rec != null) {
				o.m_new = false;
				o.m_attrs.clear();
				o.m_attrs.putAll(rec.attrs);
				if (o.m_store != this) {
					o.m_store.m_changes.remove(o);
				}
			}
		}
		server.keep();
	}

	public synchronized void clearChangeList() {
		m_changes.clear();
	}

	public synchronized Map getDeletedObjects() {
		return new LinkedHashMap<String, Root>(m_deleted);
	}

	public synchronized void restoreObject(String id) {
		m_deleted.remove(id);
	}

	public synchronized void refreshObjectFromServer(Root object, boolean attributes, boolean associations)
			throws MdException {
		MdServer.Rec rec = MdServer.get().rec(object.m_id);
		if (rec == null) {
			throw new MdException("The object " + object.m_id + " is not on the server.");
		}
		m_changes.remove(object);
		object.reload(rec);
	}

	public Root getObject(String id) {
		return object(id);
	}

	public synchronized void dispose() {
		m_objects.clear();
		m_changes.clear();
		m_deleted.clear();
	}
}

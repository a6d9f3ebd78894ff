/* Stand-in for the metadata server client library: the base of every metadata object, holding the id, the
   attributes and the association lists of an object read into an object store; the typed objects only name
   which attributes and associations they carry. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Root implements CMetadata {

	String m_id;
	String m_type;
	MdObjectStoreImpl m_store;
	boolean m_new;
	final Map<String, String> m_attrs = new LinkedHashMap<String, String>();
	final Map<String, AssociationList> m_assocs = new HashMap<String, AssociationList>();

	void init(String id, String type, MdObjectStoreImpl store) {
		m_id = id;
		m_type = type;
		m_store = store;
	}

	/** Re-reads attributes from the server record; association lists are read again on next use. */
	void reload(MdServer.Rec rec) {
		m_attrs.clear();
		m_attrs.putAll(rec.attrs);
		m_assocs.clear();
	}

	protected String attr(String name) {
		String v = m_attrs.get(name);
		return v == null ? "" : v;
	}

	protected int intAttr(String name) {
		String v = m_attrs.get(name);
		return v == null || v.length() == 0 ? 0 : Integer.parseInt(v.trim());
	}

	protected void attr(String name, Object value) {
		m_attrs.put(name, value == null ? "" : String.valueOf(value));
		changed();
	}

	void changed() {
		if (m_store != null) {
			m_store.changed(this);
		}
	}

	/** The association list of this name, read from the server on first use. */
	protected AssociationList assoc(String name) {
		AssociationList l = m_assocs.get(name);
		if (l == null) {
			l = new AssociationList(this, name);
			m_assocs.put(name, l);
			MdServer.Rec rec = m_new ? null : MdServer.get().rec(m_id);
			if (rec != null && m_store != null) {
				for (String id : rec.list(name)) {
					Root o = m_store.object(id);
					if (o != null) {
						l.addMirror(o);
					}
				}
			}
		}
		return l;
	}

	/** The association list, first read again from the server when asked. */
	protected AssociationList assoc(String name, boolean fromServer) {
		if (fromServer && !m_new) {
			m_assocs.remove(name);
		}
		return assoc(name);
	}

	protected Root single(String name) {
		AssociationList l = assoc(name);
		return l.isEmpty() ? null : (Root) l.get(0);
	}

	protected void single(String name, Root value) {
		AssociationList l = assoc(name);
		l.clear();
		if (value != null) {
			l.add(value);
		}
	}

	protected void assoc(String name, AssociationList values) {
		AssociationList l = assoc(name);
		if (l == values) {
			return;
		}
		l.clear();
		if (values != null) {
			l.addAll(values);
		}
	}

	public String getId() throws RemoteException {
		return m_id;
	}

	public String getFQID() throws RemoteException {
		return m_id;
	}

	public String getCMetadataType() throws RemoteException {
		return m_type;
	}

	public String getRepositoryID() throws RemoteException {
		return MdServer.reposOf(m_id);
	}

	public Map getAttrs() throws RemoteException {
		return m_attrs;
	}

	public MdObjectStore getObjectStore() throws RemoteException {
		return m_store;
	}

	public boolean isNewObject() throws RemoteException {
		return m_new;
	}

	public String getName() throws RemoteException {
		return attr("Name");
	}

	public void setName(String name) throws RemoteException {
		attr("Name", name);
	}

	public String getDesc() throws RemoteException {
		return attr("Desc");
	}

	public void setDesc(String desc) throws RemoteException {
		attr("Desc", desc);
	}

	public String getMetadataCreated() throws RemoteException {
		return attr("MetadataCreated");
	}

	public String getMetadataUpdated() throws RemoteException {
		return attr("MetadataUpdated");
	}

	public AssociationList getProperties() throws RemoteException, MdException {
		return assoc("Properties");
	}

	public AssociationList getProperties(boolean fromServer) throws RemoteException, MdException {
		return assoc("Properties", fromServer);
	}

	public AssociationList getTrees() throws RemoteException, MdException {
		return assoc("Trees");
	}

	public AssociationList getResponsibleParties() throws RemoteException, MdException {
		return assoc("ResponsibleParties");
	}

	public AssociationList getResponsibleParties(boolean fromServer) throws RemoteException, MdException {
		return assoc("ResponsibleParties", fromServer);
	}

	public void setResponsibleParties(AssociationList parties) throws RemoteException {
		assoc("ResponsibleParties", parties);
	}

	public AssociationList getAccessControls() throws RemoteException, MdException {
		return assoc("AccessControls");
	}

	/** Adds another object to the changes written by the next update of this object's store. */
	public void addElementToChangeList(Root element) throws RemoteException {
		if (m_store != null) {
			m_store.changed(element);
		}
	}

	/** Marks this object deleted; the next update removes it from the server. */
	public void delete() throws RemoteException {
		if (m_store != null) {
			m_store.markDeleted(this);
		}
	}

	/** Writes the changes of this object's store to the server. */
	public void updateMetadataAll() throws RemoteException, MdException {
		if (m_store != null) {
			m_store.updatedMetadataAll();
		}
	}

	/** The object's name, as the console's trees show it. */
	public String toString() {
		return m_attrs.get("Name");
	}
}

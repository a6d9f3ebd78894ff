/* Stand-in for the metadata server client library: the factory over the in-memory metadata server. Not the real library. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MdFactoryImpl implements MdFactory {

	private final MdOMRConnection m_connection = new MdOMRConnection(this);
	private final MdOMIUtil m_omiUtil = new MdOMIUtil(this);
	private final MdSecurityUtil m_securityUtil = new MdSecurityUtil();
	private final MdUtil m_util = new MdUtil();
	private MdObjectStoreImpl m_defaultStore;
	private boolean m_debug = false;

	public MdFactoryImpl() {
	}

	public MdFactory getInstance() {
		return this;
	}

	public MdOMRConnection getConnection() {
		return m_connection;
	}

	public void makeOMRConnection(String host, String port, String user, String password) throws MdException {
		m_connection.connect(user, password);
	}

	synchronized MdObjectStoreImpl defaultStore() {
		if (m_defaultStore == null) {
			m_defaultStore = new MdObjectStoreImpl(this);
		}
		return m_defaultStore;
	}

	public MdObjectStore createObjectStore() {
		return new MdObjectStoreImpl(this);
	}

	public MdObjectStore createObjectStore(Object parent, String name) {
		return new MdObjectStoreImpl(this);
	}

	public Root createComplexMetadataObject(MdStore store, Object parent, String name, String type, String repos) {
		return createComplexMetadataObject(store, parent, name, type, repos, null);
	}

	public Root createComplexMetadataObject(MdStore store, Object parent, String name, String type, String repos,
			String role) {
		if (!(store instanceof MdObjectStoreImpl) || type == null || repos == null) {
			throw new IllegalArgumentException("Cannot create a " + type + " in " + repos);
		}
		MdObjectStoreImpl s = (MdObjectStoreImpl) store;
		MdServer.Rec existing = MdServer.get().rec(repos);
		if (existing != null && !repos.startsWith(MdServer.REPOSITORY_PREFIX)) {
			return s.object(repos);
		}
		return s.create(type, repos, name);
	}

	public void deleteMetadataObject(CMetadata object) throws MdException {
		List<Object> one = new ArrayList<Object>();
		one.add(object);
		deleteMetadataObjects(one);
	}

	public void deleteMetadataObjects(List objects) throws MdException {
		for (Object o : new ArrayList<Object>(objects)) {
			Root r = (Root) o;
			MdServer.get().delete(r.m_id);
			if (r.m_store != null) {
				r.m_store.forget(r);
			}
		}
		MdServer.get().keep();
	}

	public MdOMIUtil getOMIUtil() {
		return m_omiUtil;
	}

	public MdSecurityUtil getSecurityUtil() {
		return m_securityUtil;
	}

	public MdUtil getUtil() {
		return m_util;
	}

	public void setDebug(boolean debug) {
		m_debug = debug;
	}

	public boolean getDebug() {
		return m_debug;
	}

	public void setLoggingEnabled(boolean enabled) {
		m_util.setLogging(enabled);
	}
}

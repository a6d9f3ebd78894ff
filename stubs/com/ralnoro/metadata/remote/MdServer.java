/* Stand-in for the metadata server: an in-memory store of metadata records by id (the first 8 characters of an id
   name the repository), with two-sided associations, read at start from metadata-content.xml, or from the file named
   by the metadata.store property where it keeps its records between runs. Not the real server. */
package com.ralnoro.metadata.remote;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class MdServer {

	/** One stored object: its type, attributes and association lists (ids). */
	static final class Rec implements Serializable {
		private static final long serialVersionUID = 1L;
		final String id;
		final String type;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final Map<String, List<String>> assocs = new LinkedHashMap<String, List<String>>();

		Rec(String id, String type) {
			this.id = id;
			this.type = type;
		}

		List<String> list(String name) {
			List<String> l = assocs.get(name);
			if (l == null) {
				l = new ArrayList<String>();
				assocs.put(name, l);
			}
			return l;
		}
	}

	/** Association pairs: a change to one side is mirrored on the other. */
	private static final String[] INVERSES = {
		"Root.Properties=Property.AssociatedObject", "Root.Trees=Tree.Members",
		"Root.ResponsibleParties=ResponsibleParty.Objects", "Root.AccessControls=AccessControlEntry.Objects",
		"AbstractTransformation.SourceTransformations=AbstractTransformation.TargetTransformations",
		"JFJob.AssociatedJob=Job.JFJobs", "JFJob.JobActivities=TransformationActivity.Jobs",
		"Job.JobActivities=TransformationActivity.Jobs", "JFJob.Steps=TransformationStep.Transformations",
		"TransformationActivity.Steps=TransformationStep.Activities",
		"TransformationStep.SuccessorDependencies=StepPrecedence.Successors",
		"TransformationStep.PredecessorDependencies=StepPrecedence.Predecessors",
		"TransformationStep.TriggeringEvents=Event.TriggeredTransforms",
		"TransformationStep.TriggeredEvents=Event.TriggeringTransforms",
		"Identity.Responsibilities=ResponsibleParty.Persons", "Identity.Logins=Login.AssociatedIdentity",
		"AuthenticationDomain.Logins=Login.Domain", "AuthenticationDomain.Connections=TCPIPConnection.Domain",
		"Directory.Files=File.Directories", "ServerComponent.DataPackages=Directory.DeployedComponents",
		"ServerComponent.UsingComponents=ServerComponent.UsedByComponents",
		"DeployedComponent.SourceConnections=TCPIPConnection.Source",
		"ServerComponent.AssociatedMachine=Machine.DeployedComponents", "Tree.SubTrees=Tree.ParentTree",
		"Tree.SoftwareComponents=SoftwareComponent.SoftwareTrees",
		"SoftwareComponent.PropertySets=PropertySet.OwningObject" };

	/** Associations holding at most one object. */
	private static final String SINGLES = ",AssociatedJob,SourceCode,ParentTree,AssociatedMachine,Domain,AssociatedObject,AssociatedIdentity,Source,OwningObject,";

	static final String REPOSITORY_PREFIX = "A0000001.";

	private static MdServer s_server;

	private final Map<String, Rec> m_recs = new LinkedHashMap<String, Rec>();
	private final Map<String, String> m_inverse = new HashMap<String, String>();
	private String m_connectedPerson = null;
	private int m_next = 1;

	static synchronized MdServer get() {
		if (s_server == null) {
			s_server = new MdServer();
			s_server.load();
			s_server.readKept();
		}
		return s_server;
	}

	private MdServer() {
		for (String pair : INVERSES) {
			String[] sides = pair.split("=");
			m_inverse.put(sides[0], sides[1]);
			m_inverse.put(sides[1], sides[0]);
		}
	}

	static Class<?> typeClass(String type) {
		try {
			Class<?> c = Class.forName(MdServer.class.getPackage().getName() + "." + type);
			return Root.class.isAssignableFrom(c) ? c : Root.class;
		} catch (ClassNotFoundException e) {
			return Root.class;
		}
	}

	static boolean isSingle(String assoc) {
		return SINGLES.contains("," + assoc + ",");
	}

	/** The association mirroring <code>assoc</code> of an object of <code>type</code>, or null. */
	String inverseOf(String type, String assoc) {
		for (Class<?> c = typeClass(type); c != null && c != Object.class; c = c.getSuperclass()) {
			String inv = m_inverse.get(c.getSimpleName() + "." + assoc);
			if (inv != null) {
				return inv.substring(inv.indexOf('.') + 1);
			}
		}
		return null;
	}

	synchronized Rec rec(String id) {
		return id == null ? null : m_recs.get(id);
	}

	synchronized List<Rec> all() {
		return new ArrayList<Rec>(m_recs.values());
	}

	String connectedPerson() {
		return m_connectedPerson;
	}

	/** A new object id in the repository named by <code>repos</code>. */
	synchronized String newId(String repos) {
		String id;
		do {
			id = repos + "." + String.format("B%07d", m_next++);
		} while (m_recs.containsKey(id));
		return id;
	}

	/** The 8-character repository id of an id, a repository id or a repository object id. */
	static String reposOf(String id) {
		if (id == null) {
			return null;
		}
		if (id.startsWith(REPOSITORY_PREFIX)) {
			id = id.substring(REPOSITORY_PREFIX.length());
		}
		return id.length() >= 8 ? id.substring(0, 8) : id;
	}

	static String now() {
		return new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US).format(new Date());
	}

	/** Writes an object; association changes are mirrored on the other objects. */
	synchronized void put(String id, String type, Map<String, String> attrs, Map<String, List<String>> assocs) {
		Rec old = m_recs.get(id);
		Rec rec = new Rec(id, type);
		rec.attrs.putAll(attrs);
		if (old != null) {
			rec.assocs.putAll(old.assocs);
			if (!rec.attrs.containsKey("MetadataCreated")) {
				rec.attrs.put("MetadataCreated", old.attrs.get("MetadataCreated"));
			}
		} else if (!rec.attrs.containsKey("MetadataCreated")) {
			rec.attrs.put("MetadataCreated", now());
		}
		rec.attrs.put("MetadataUpdated", now());
		m_recs.put(id, rec);
		for (Map.Entry<String, List<String>> e : assocs.entrySet()) {
			List<String> before = new ArrayList<String>(rec.list(e.getKey()));
			List<String> after = new ArrayList<String>(e.getValue());
			rec.assocs.put(e.getKey(), after);
			String inv = inverseOf(type, e.getKey());
			if (inv == null) {
				continue;
			}
			for (String other : before) {
				if (!after.contains(other) && m_recs.containsKey(other)) {
					m_recs.get(other).list(inv).remove(id);
				}
			}
			for (String other : after) {
				Rec o = m_recs.get(other);
				if (o != null && !o.list(inv).contains(id)) {
					if (isSingle(inv)) {
						for (String prev : new ArrayList<String>(o.list(inv))) {
							Rec p = m_recs.get(prev);
							if (p != null) {
								p.list(e.getKey()).remove(other);
							}
						}
						o.list(inv).clear();
					}
					o.list(inv).add(id);
				}
			}
		}
	}

	/** Deletes an object and every reference to it. */
	synchronized void delete(String id) {
		if (m_recs.remove(id) != null) {
			for (Rec r : m_recs.values()) {
				for (List<String> l : r.assocs.values()) {
					l.remove(id);
				}
			}
		}
	}

	/** Reads the starting content: a system property path or the file beside this class. */
	private void load() {
		try {
			String path = System.getProperty("metadata.content");
			InputStream in = path != null ? Files.newInputStream(Paths.get(path))
					: MdServer.class.getResourceAsStream("metadata-content.xml");
			if (in == null) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				m_connectedPerson = root.getAttribute("ConnectedPerson");
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						define((Element) n);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the metadata content", e);
		}
	}

	/** Reads the records kept by an earlier run in the file named by metadata.store, when there is one. */
	@SuppressWarnings("unchecked")
	private void readKept() {
		String path = System.getProperty("metadata.store");
		if (path != null && Files.exists(Paths.get(path))) {
			try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(Paths.get(path)))) {
				m_recs.clear();
				m_recs.putAll((Map<String, Rec>) in.readObject());
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read the kept metadata " + path, e);
			}
		}
	}

	/** Keeps the records in the file named by metadata.store, when there is one. */
	synchronized void keep() {
		String path = System.getProperty("metadata.store");
		if (path != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Paths.get(path)))) {
				out.writeObject(m_recs);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot keep the metadata in " + path, e);
			}
		}
	}

	/** Defines the object an element describes (with its nested associations) and returns its id. */
	private String define(Element e) {
		String id = e.getAttribute("Id");
		NamedNodeMap map = e.getAttributes();
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		for (int i = 0; i < map.getLength(); i++) {
			if (!"Id".equals(map.item(i).getNodeName())) {
				attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
			}
		}
		Rec old = m_recs.get(id);
		if (old != null && attrs.isEmpty() && !e.hasChildNodes()) {
			return id;
		}
		if (old != null) {
			old.attrs.putAll(attrs);
			attrs = old.attrs;
		}
		put(id, e.getTagName(), attrs, new LinkedHashMap<String, List<String>>());
		Map<String, List<String>> assocs = new LinkedHashMap<String, List<String>>();
		for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
			if (a instanceof Element) {
				List<String> ids = new ArrayList<String>(m_recs.get(id).list(a.getNodeName()));
				for (Node o = a.getFirstChild(); o != null; o = o.getNextSibling()) {
					if (o instanceof Element) {
						String oid = define((Element) o);
						if (!ids.contains(oid)) {
							ids.add(oid);
						}
					}
				}
				assocs.put(a.getNodeName(), ids);
			}
		}
		put(id, e.getTagName(), m_recs.get(id).attrs, assocs);
		return id;
	}
}

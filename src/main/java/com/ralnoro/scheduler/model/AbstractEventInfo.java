package com.ralnoro.scheduler.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data of an event (time, file, job or grouping) that a flow, a job or a trigger depends on. Each kind
 * writes itself as XML with {@link #generateXML()}; {@link #createFromNode(Node)} reads any kind back.
 * <p>
 * XML: <code>&lt;Event Type="Time|File|Job|subFlow" Description=".."&gt;...&lt;/Event&gt;</code>, or
 * <code>&lt;Events CombinationType="AND|OR"&gt;...&lt;/Events&gt;</code> for a grouping event.
 */
public abstract class AbstractEventInfo extends DisplayInfo implements AbstractEventInterface, Cloneable {

	/** The tag of a single event */
	public static final String XML_Event_Tag = "Event";
	/** The tag of a grouping event */
	public static final String XML_Events_Tag = "Events";
	/** The attribute holding the kind of a single event */
	public static final String XML_Type_Attr = "Type";
	/** The attribute holding the description of a single event */
	public static final String XML_Description_Attr = "Description";

	private SchedulerServerInfo m_scheduler;
	private boolean m_depCheckAlwaysFalse = false;

	/**
	 * Creates an event without a scheduling server.
	 */
	protected AbstractEventInfo() {
		super();
	}

	/**
	 * @return the scheduling server the event belongs to, or null
	 */
	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	/**
	 * @param scheduler the scheduling server the event belongs to
	 */
	public void setScheduler(SchedulerServerInfo scheduler) {
		m_scheduler = scheduler;
	}

	/**
	 * @return true once a flow run has found that this event can never become true
	 */
	public boolean getDepCheckAlwaysFalse() {
		return m_depCheckAlwaysFalse;
	}

	/**
	 * @param alwaysFalse true to mark that this event can never become true in the current flow run
	 */
	public void setDepCheckAlwaysFalse(boolean alwaysFalse) {
		m_depCheckAlwaysFalse = alwaysFalse;
	}

	/**
	 * The export form is the same as the plain one.
	 */
	public String generateXML(boolean exportFormat) {
		return generateXML();
	}

	/**
	 * Two events are equal when they are of the same kind and write the same XML.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Comparing exact classes keeps a subclass from equalling its parent, which keeps equals
		// symmetric.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// Equality follows the written XML, so the description counts as well. Two distinct events
		// that both write null XML are never equal.
		String xml = generateXML();
		return xml != null && xml.equals(((AbstractEventInfo) obj).generateXML());
	}

	@Override
	public int hashCode() {
		// The XML is generated again on every call. Changing an event therefore changes its hash,
		// so it must not be changed while it is a key of a hash set or map.
		String xml = generateXML();
		return (xml == null) ? 0 : xml.hashCode();
	}

	/**
	 * Reads an event from its XML.
	 *
	 * @param xml an <code>&lt;Event&gt;</code> or <code>&lt;Events&gt;</code> element
	 * @return the event
	 * @throws SchedulerException if the XML is malformed or not an event
	 */
	public static AbstractEventInfo createFromXML(String xml) throws SchedulerException {
		Document doc = GeneralUtilities.parseXML(xml);
		return createFromNode(doc.getDocumentElement());
	}

	/**
	 * Reads an event from its element. A job event read this way has the id of the job it depends on
	 * and no job yet: set it with {@link JobEventInfo#setJobDataBinding(JobInfo)}.
	 *
	 * @param node an <code>&lt;Event&gt;</code> or <code>&lt;Events&gt;</code> element
	 * @return the event
	 * @throws SchedulerException if the element is not a valid event
	 */
	public static AbstractEventInfo createFromNode(Node node) throws SchedulerException {
		if (!(node instanceof Element)) {
			throw new SchedulerException("Not an event element: " + node);
		}
		Element element = (Element) node;
		// A grouping element is checked first because it has no Type attribute; the group reads
		// its own child events.
		if (XML_Events_Tag.equals(element.getNodeName())) {
			GroupingEventInfo group = new GroupingEventInfo();
			group.initFromNode(element);
			return group;
		}
		if (!XML_Event_Tag.equals(element.getNodeName())) {
			throw new SchedulerException("Not an event element: " + element.getNodeName());
		}
		// A missing Type attribute reads as empty and ends in the unknown-type exception.
		String type = element.getAttribute(XML_Type_Attr);
		AbstractEventInfo event;
		if (TimeEventInfo.TYPE.equals(type)) {
			TimeEventInfo time = new TimeEventInfo();
			time.initFromNode(element);
			event = time;
		} else if (FileEventInfo.TYPE.equals(type)) {
			FileEventInfo file = new FileEventInfo();
			file.initFromNode(element);
			event = file;
		} else if (JobEventInfo.TYPE_JOB.equals(type) || JobEventInfo.TYPE_SUBFLOW.equals(type)) {
			JobEventInfo job = new JobEventInfo();
			job.initFromNode(element);
			event = job;
		} else {
			throw new SchedulerException("Unknown event type: \"" + type + "\"");
		}
		return event;
	}

	// Helpers for the subclasses.

	/**
	 * @return the start tag <code>&lt;Event Type=".." Description=".."&gt;</code>
	 */
	protected String eventStartTag(String type) {
		// A null description is written as an empty attribute, and readDescription turns the empty
		// value back into null.
		String description = getDescription();
		return "<" + XML_Event_Tag + " " + XML_Type_Attr + "=\"" + type + "\" " + XML_Description_Attr + "=\""
				+ escape(description == null ? "" : description) + "\">\n";
	}

	/**
	 * Escapes the characters that may not stand in XML text or attribute values.
	 */
	protected static String escape(String text) {
		// The & must be replaced first, or the & of the entities added after it would be escaped
		// again: "<" would become "&amp;lt;" instead of "&lt;". The apostrophe is not escaped, so
		// values must stay within double-quoted attributes.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * @return the first child element with the tag, or null
	 */
	protected static Element firstChild(Element parent, String tag) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text and comment nodes are skipped. A null tag matches the first child element of
			// any name.
			if (child.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(child.getNodeName()))) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Reads a number attribute.
	 * @throws SchedulerException if it is missing or not a number
	 */
	protected static long getLongAttribute(Element element, String name) throws SchedulerException {
		String text = element.getAttribute(name);
		try {
			// A missing attribute reads as empty and fails here as not a number. Surrounding
			// blanks are allowed, so " 42 " reads as 42.
			return Long.parseLong(text.trim());
		} catch (NumberFormatException nfe) {
			SchedulerException se = new SchedulerException("Attribute " + name + " of <" + element.getNodeName()
					+ "> is not a number: \"" + text + "\"");
			// The NumberFormatException is kept as the cause.
			se.initCause(nfe);
			throw se;
		}
	}

	/**
	 * Reads the Description attribute of an event element into this event (empty means none).
	 */
	protected void readDescription(Element element) {
		String description = element.getAttribute(XML_Description_Attr);
		setDescription(description.length() == 0 ? null : description);
	}
}

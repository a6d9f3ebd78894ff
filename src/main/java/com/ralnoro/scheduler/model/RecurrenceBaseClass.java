package com.ralnoro.scheduler.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of every recurrence. Writes the common <code>&lt;schedule Type="..."&gt;</code> frame of the XML
 * form, reads any recurrence back from it, and compares recurrences by that form.
 * <p>
 * XML: <code>&lt;schedule Type="Daily|Weekly|Monthly|Yearly|DateList|Opaque" attributes...&gt;content&lt;/schedule&gt;</code>
 */
public abstract class RecurrenceBaseClass implements IRecurrenceInfo, Cloneable {

	/** The tag of the recurrence element */
	public static final String XML_Schedule_Tag = "schedule";
	/** The attribute naming the kind of recurrence */
	public static final String XML_Type_Attr = "Type";

	/**
	 * @return the value of the Type attribute for this kind of recurrence
	 */
	protected abstract String getTypeName();

	/**
	 * Appends the attributes of this recurrence, each as <code> Name="value"</code>.
	 * @param xml the buffer to append to
	 */
	protected abstract void appendAttributes(StringBuffer xml);

	/**
	 * Appends the content (child elements or text) of this recurrence; nothing by default.
	 * @param xml the buffer to append to
	 */
	protected void appendContent(StringBuffer xml) {
	}

	/**
	 * Fills this recurrence from its <code>&lt;schedule&gt;</code> element.
	 * @param element the element
	 * @throws InvalidRecurrenceException if the element holds missing or invalid values
	 */
	protected abstract void initFromElement(Element element) throws InvalidRecurrenceException;

	/**
	 * @see IRecurrenceInfo#toXML()
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<').append(XML_Schedule_Tag);
		appendAttribute(xml, XML_Type_Attr, getTypeName());
		appendAttributes(xml);
		// Content goes to its own buffer first so an empty one can end the element with "/>".
		StringBuffer content = new StringBuffer();
		appendContent(content);
		if (content.length() == 0) {
			xml.append("/>");
		} else {
			xml.append('>').append(content).append("</").append(XML_Schedule_Tag).append('>');
		}
		return xml.toString();
	}

	/**
	 * @see IRecurrenceInfo#copy()
	 */
	public IRecurrenceInfo copy() {
		try {
			// Unless a subclass overrides clone, the copy is shallow: objects a subclass holds are
			// shared with it.
			return (IRecurrenceInfo) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @see IRecurrenceInfo#toShortUniqueString()
	 */
	public String toShortUniqueString() {
		// For example, "Daily_" followed by up to 8 hex digits; a negative hash gives its
		// two's-complement digits, with no sign. Distinct XML can hash alike, so the string is
		// short but not certain to be unique.
		return getTypeName() + "_" + Integer.toHexString(toXML().hashCode()).toUpperCase();
	}

	/**
	 * Two recurrences are equal when they are of the same kind and write the same XML.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The exact class must match, not a subclass. This agrees with hashCode, which is also
		// taken from the XML.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return toXML().equals(((RecurrenceBaseClass) obj).toXML());
	}

	@Override
	public int hashCode() {
		// The XML is rebuilt on every call from the current fields. Changing a recurrence while it
		// is a key in a hash collection loses it there.
		return toXML().hashCode();
	}

	@Override
	public String toString() {
		return toXML();
	}

	/**
	 * Reads a recurrence from its XML string.
	 *
	 * @param xml the <code>&lt;schedule&gt;</code> XML
	 * @return the recurrence
	 * @throws SchedulerException (an InvalidRecurrenceException) if the XML is malformed or not a valid recurrence
	 */
	public static IRecurrenceInfo createFromXML(String xml) throws SchedulerException {
		Document doc;
		try {
			doc = GeneralUtilities.parseXML(xml);
		} catch (SchedulerException se) {
			// Parse failures are rewrapped, so callers see InvalidRecurrenceException for bad
			// syntax as well as bad values.
			throw new InvalidRecurrenceException("Malformed recurrence XML: " + se.getMessage(), se);
		}
		return processScheduleTag(doc.getDocumentElement());
	}

	/**
	 * Reads a recurrence from its <code>&lt;schedule&gt;</code> node.
	 *
	 * @param node the node
	 * @return the recurrence
	 * @throws SchedulerException (an InvalidRecurrenceException) if the node is not a valid recurrence
	 */
	public static IRecurrenceInfo createFromNode(Node node) throws SchedulerException {
		return processScheduleTag(node);
	}

	/**
	 * Reads a recurrence from its <code>&lt;schedule&gt;</code> node.
	 *
	 * @param node the node
	 * @return the recurrence
	 * @throws SchedulerException (an InvalidRecurrenceException) if the node is not a valid recurrence
	 */
	public static IRecurrenceInfo processScheduleTag(Node node) throws SchedulerException {
		// A null node fails instanceof and lands here too; the message then prints null.
		if (!(node instanceof Element) || !XML_Schedule_Tag.equals(node.getNodeName())) {
			throw new InvalidRecurrenceException("Not a <" + XML_Schedule_Tag + "> element: "
					+ (node == null ? null : node.getNodeName()));
		}
		Element element = (Element) node;
		// A missing Type reads as "" and ends in the unknown-type error.
		String type = element.getAttribute(XML_Type_Attr);
		RecurrenceBaseClass recurrence;
		if (DailyRecurrence.TYPE.equals(type)) {
			recurrence = new DailyRecurrence();
		} else if (WeeklyRecurrence.TYPE.equals(type)) {
			recurrence = new WeeklyRecurrence();
		} else if (MonthlyRecurrence.TYPE.equals(type)) {
			recurrence = new MonthlyRecurrence();
		} else if (YearlyRecurrence.TYPE.equals(type)) {
			recurrence = new YearlyRecurrence();
		} else if (DateList.TYPE.equals(type)) {
			recurrence = new DateList();
		} else if (OpaqueRecurrence.TYPE.equals(type)) {
			recurrence = new OpaqueRecurrence();
		} else {
			throw new InvalidRecurrenceException("Unknown recurrence type: \"" + type + "\"");
		}
		recurrence.initFromElement(element);
		return recurrence;
	}

	// Helpers for the subclasses.

	/**
	 * Appends <code> name="value"</code> with the value escaped; nothing when the value is null.
	 */
	protected static void appendAttribute(StringBuffer xml, String name, Object value) {
		if (value == null) {
			return;
		}
		// Values are always written in double quotes, so escape covers '"' and leaves "'" as is.
		xml.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
	}

	/**
	 * Escapes the characters that may not stand in XML text or attribute values.
	 */
	protected static String escape(String text) {
		// "&" goes first so the entities added by the later steps are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads an integer attribute.
	 *
	 * @param element the element
	 * @param name the attribute
	 * @param defaultValue the value when the attribute is absent
	 * @param min the smallest allowed value
	 * @param max the largest allowed value
	 * @return the value
	 * @throws InvalidRecurrenceException if the attribute is not an integer in range
	 */
	protected static int getIntAttribute(Element element, String name, int defaultValue, int min, int max)
			throws InvalidRecurrenceException {
		if (!element.hasAttribute(name)) {
			// The default is returned unchecked, so it may lie outside min to max
			// (MonthlyRecurrence passes 0 with min 1).
			return defaultValue;
		}
		String text = element.getAttribute(name);
		int value;
		try {
			// Surrounding spaces are allowed. A number beyond the int range also fails parseInt
			// and is reported as not a number.
			value = Integer.parseInt(text.trim());
		} catch (NumberFormatException nfe) {
			throw new InvalidRecurrenceException("Attribute " + name + " is not a number: \"" + text + "\"", nfe);
		}
		if (value < min || value > max) {
			throw new InvalidRecurrenceException("Attribute " + name + " is out of range: " + value);
		}
		return value;
	}
}

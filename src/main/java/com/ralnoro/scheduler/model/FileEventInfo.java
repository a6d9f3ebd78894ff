package com.ralnoro.scheduler.model;

import java.security.InvalidParameterException;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A file event: a condition on a file. Its type says which:
 * <ul>
 * <li>0: the file exists (value 0) or does not exist (any other value),</li>
 * <li>1: the size of the file in bytes compares with the value,</li>
 * <li>2: the file has arrived (appeared since it was last looked at),</li>
 * <li>3: the age of the file in minutes compares with the value.</li>
 * </ul>
 * The operator (types 1 and 3) is 21 =, 22 !=, 23 &gt;, 24 &gt;=, 25 &lt;, 26 &lt;=.
 * <p>
 * XML: <code>&lt;Event Type="File" Description=".."&gt;&lt;file Name=".." Type="t" Operator="o" Value="v"/&gt;&lt;/Event&gt;</code>.
 * Its definition (the condition stored on the metadata server) is that XML after the tag
 * <code>PlatformIndependentFileEventV1:</code>.
 */
public class FileEventInfo extends AbstractEventInfo {

	/** The icon shown for file events */
	public static final String IconName = "FileEvent.gif";

	static final String TYPE = "File";
	private static final String XML_File_Tag = "file";
	private static final String FileEventTag = "PlatformIndependentFileEventV1:";

	private String m_fileName;
	/**
	 * -1 marks a type or operator not yet set, outside the valid ranges 0 to 3 and 21 to 26.
	 */
	private int m_type = -1;
	private int m_operator = -1;
	private long m_value = 0L;

	/**
	 * Creates an empty file event, to be filled from a definition or XML.
	 */
	public FileEventInfo() {
	}

	/**
	 * Creates a file event.
	 *
	 * @param fileName the file
	 * @param type the kind of condition, 0 to 3
	 * @param operator the comparison for types 1 and 3, 21 to 26
	 * @param value the value compared with
	 * @throws InvalidParameterException if the type or the operator is out of range
	 */
	public FileEventInfo(String fileName, int type, int operator, long value) {
		this(null, fileName, type, operator, value);
	}

	/**
	 * Creates a file event of a scheduling server.
	 *
	 * @param scheduler the scheduling server, may be null
	 * @param fileName the file
	 * @param type the kind of condition, 0 to 3
	 * @param operator the comparison for types 1 and 3, 21 to 26
	 * @param value the value compared with
	 * @throws InvalidParameterException if the type or the operator is out of range
	 */
	public FileEventInfo(SchedulerServerInfo scheduler, String fileName, int type, int operator, long value) {
		// The check runs before anything is stored, so an invalid call throws without setting the
		// scheduler or any field.
		checkTypeAndOperator(type, operator);
		setScheduler(scheduler);
		m_fileName = fileName;
		m_type = type;
		m_operator = operator;
		m_value = value;
	}

	private static void checkTypeAndOperator(int type, int operator) {
		if (type < 0 || type > 3) {
			throw new InvalidParameterException("Invalid file event type: " + type);
		}
		// Only size and age (types 1 and 3) check the operator. Types 0 and 2 accept any operator,
		// -1 included.
		if ((type == 1 || type == 3) && (operator < 21 || operator > 26)) {
			throw new InvalidParameterException("Invalid file event operator: " + operator);
		}
	}

	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String fileName) {
		m_fileName = fileName;
	}

	/**
	 * @return the kind of condition, 0 to 3 (-1 when not set)
	 */
	public int getEventType() {
		return m_type;
	}

	/**
	 * Unlike the constructor and initFromNode, these setters check no range.
	 */
	public void setEventType(int type) {
		m_type = type;
	}

	public int getOperator() {
		return m_operator;
	}

	public void setOperator(int operator) {
		m_operator = operator;
	}

	public long getValue() {
		return m_value;
	}

	public void setValue(long value) {
		m_value = value;
	}

	/**
	 * @return the <code>&lt;Event Type="File"&gt;</code> XML
	 */
	public String generateXML() {
		StringBuffer xml = new StringBuffer(eventStartTag(TYPE));
		// A null file name is written as an empty Name. Only the name is escaped; the three
		// numbers are written as digits.
		xml.append('<').append(XML_File_Tag).append(" Name=\"").append(escape(m_fileName == null ? "" : m_fileName))
				.append("\" Type=\"").append(m_type).append("\" Operator=\"").append(m_operator)
				.append("\" Value=\"").append(m_value).append("\"/>\n");
		xml.append("</").append(XML_Event_Tag).append(">\n");
		return xml.toString();
	}

	/**
	 * Fills this event from its <code>&lt;Event Type="File"&gt;</code> element.
	 *
	 * @param node the element
	 * @throws SchedulerException if the element is not a valid file event
	 */
	public void initFromNode(Node node) throws SchedulerException {
		// getAttribute gives "" for a missing attribute, so an element without Type is rejected
		// too.
		if (!(node instanceof Element) || !TYPE.equals(((Element) node).getAttribute(XML_Type_Attr))) {
			throw new SchedulerException("Not a file event element");
		}
		Element element = (Element) node;
		Element file = firstChild(element, XML_File_Tag);
		// Name must be present but may be empty.
		if (file == null || !file.hasAttribute("Name")) {
			throw new SchedulerException("A file event needs <file Name=..>");
		}
		int type = (int) getLongAttribute(file, "Type");
		int operator = (int) getLongAttribute(file, "Operator");
		long value = getLongAttribute(file, "Value");
		// InvalidParameterException is unchecked. It is rethrown as the checked SchedulerException
		// with itself as the cause, so callers handle one exception type.
		try {
			checkTypeAndOperator(type, operator);
		} catch (InvalidParameterException ipe) {
			SchedulerException se = new SchedulerException(ipe.getMessage());
			se.initCause(ipe);
			throw se;
		}
		// Fields change only after every check passes, so a rejected element leaves this event as
		// it was.
		m_fileName = file.getAttribute("Name");
		m_type = type;
		m_operator = operator;
		m_value = value;
		readDescription(element);
	}

	/**
	 * @return the definition stored as the event's condition
	 */
	public String generateDefinition() {
		return FileEventTag + generateXML();
	}

	/**
	 * Fills this event from a definition made by {@link #generateDefinition()}.
	 *
	 * @param definition the definition
	 * @return false if it is not a valid file event definition
	 */
	public boolean initFromDefinition(String definition) {
		// The tag must start the definition exactly, case included. A null definition is simply
		// not a file event.
		if (definition == null || !definition.startsWith(FileEventTag)) {
			return false;
		}
		try {
			Document doc = GeneralUtilities.parseXML(definition.substring(FileEventTag.length()));
			initFromNode(doc.getDocumentElement());
			return true;
		} catch (SchedulerException se) {
			return false;
		}
	}

	/**
	 * @return the event type in a definition, -1 if it is not one
	 */
	public static int getFileTypeFromConditionString(String conditionString) {
		// A fresh event is used for each call, so reading the definition changes nothing shared.
		FileEventInfo info = new FileEventInfo();
		return info.initFromDefinition(conditionString) ? info.getEventType() : -1;
	}

	/**
	 * @return the operator in a definition, -1 if it is not one
	 */
	public static int getFileOperatorFromConditionString(String conditionString) {
		FileEventInfo info = new FileEventInfo();
		return info.initFromDefinition(conditionString) ? info.getOperator() : -1;
	}

	/**
	 * @return the value in a definition, 0 if it is not one
	 */
	public static long getFileValueFromConditionString(String conditionString) {
		FileEventInfo info = new FileEventInfo();
		// 0 is also a real value, so it cannot tell an invalid definition from a value of 0.
		// getFileTypeFromConditionString returns -1 in that case.
		return info.initFromDefinition(conditionString) ? info.getValue() : 0L;
	}

	/**
	 * @param type the kind of condition
	 * @param value the value (for type 0: 0 exists, else does not exist)
	 * @return the condition in words: "exists", "does not exist", "size", "has arrived", "age"
	 */
	public static String getTypeString(int type, long value) {
		switch (type) {
		case 0:
			// Only 0 means exists; any other value, negative included, means does not exist.
			return (value == 0) ? "exists" : "does not exist";
		case 1:
			return "size";
		case 2:
			return "has arrived";
		case 3:
			return "age";
		default:
			// An unknown type shows as its number.
			return String.valueOf(type);
		}
	}

	/**
	 * Describes a file event, e.g. "File /data/in.csv size > 100".
	 *
	 * @param fileName the file
	 * @param type the kind of condition
	 * @param operator the comparison
	 * @param value the value
	 * @param locale the locale (the text is English)
	 * @return the description
	 */
	public static String toString(String fileName, int type, int operator, long value, Locale locale) {
		String text = "File " + fileName + " " + getTypeString(type, value);
		if (type == 1 || type == 3) {
			// Only size and age get the operator, the value and a unit: bytes for size, minutes
			// for age.
			text += " " + GeneralUtilities.getOperatorString(operator) + " " + value + ((type == 3) ? " minutes" : " bytes");
		}
		return text;
	}

	/**
	 * @return the name of this event, or its description when it has no name
	 */
	@Override
	public String toString() {
		String name = getName();
		// An empty name counts as no name.
		return (name != null && name.length() > 0) ? name
				: toString(m_fileName, m_type, m_operator, m_value, Locale.getDefault());
	}
}

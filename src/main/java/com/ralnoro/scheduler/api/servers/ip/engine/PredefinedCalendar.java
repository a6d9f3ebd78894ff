/*
 * Holds a named, owned calendar definition (ID, name, description, owner, access flags and a
 * recurrence) and converts it to and from XML. createFromXML parses the text with DOM, finds the
 * ScheduleFile node, then its first PredefinedSchedule child, and processScheduleTag builds the
 * object from that element's attributes and child elements. The static serialize wraps the
 * instance serialize output in the same ScheduleFile element, so its output can be read back by
 * createFromXML. toSerializedForm collects that output into a string, and copy duplicates every
 * field, including a copy of the recurrence.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.RecurrenceBaseClass;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances of PredefinedSchedule contain a schedule or calendar definition
 * in an unmodifiable form.  Calendars are defined by RecurrenceInfo objects
 * and hold additional info such as description, name, and ownership.
 * 
 */
public class PredefinedCalendar {
	private String mName=""; //NOI18N
	private String mDescription=""; //NOI18N
	private String mOwnerID="" ; //NOI18N
	private String mID="" ; //NOI18N
	private IRecurrenceInfo mRecurrence=null;
	/**
	 * Bit value 1 marks public use; setPubliclyUsable changes only that bit, and the whole short
	 * is written to and read from the AccessSpecifiers attribute as a decimal number.
	 */
	private short mAccessFlags = ACCESS_PUBLIC_USE ;

	static final String XML_ScheduleFile_Tag="ScheduleFile";
	static final String XML_PredefinedSchedule_Tag="PredefinedSchedule";
	protected static final String XML_Owner_Tag="Owner";
	protected static final String XML_Access_Tag="AccessSpecifiers";
	protected static final String XML_ID_Tag="ID";
	protected static final String XML_Name_Tag="Name";
	protected static final String XML_Description_Tag="Description";
	
	/* Access flag values: private use, or publicly usable. */
	private static final short 
		ACCESS_PRIVATE = 0,
		ACCESS_PUBLIC_USE = 1 ;
	
	protected ClientLogger mLogger;

	/**
	 * The logger receives warnings from parsing and from toSerializedForm, and copy passes the
	 * same logger to the new instance.
	 */
	public PredefinedCalendar(ClientLogger logger) {
		mLogger=logger;
	}

	public String getOwnerID() {
		return mOwnerID;
	}

	/**
	 * Sets the userID of the owner of this schedule.
	 */
	public void setOwnerID(String ownerID) {
		if (ownerID!=null) {
			mOwnerID=ownerID;
		}
	}

	/**
	 * Returns null when no top-level node is named ScheduleFile, when it has no PredefinedSchedule
	 * child, or when the text is not well-formed XML; I/O and parser setup errors are instead
	 * wrapped in a SchedulerException whose cause is the original error.
	 */
	static public PredefinedCalendar createFromXML(BufferedReader xmlReader, ClientLogger logger) throws SchedulerException {
		InputSource source=new InputSource(xmlReader);
		
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Reject document type declarations so no external entities are resolved
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			Document doc = b.parse(source);
			NodeList nl = doc.getChildNodes();
			// Only the first top-level node named ScheduleFile is used.
			for (int i=0; i< nl.getLength(); i++) {
				Node node=nl.item(i);
				if (node.getNodeName().equals(XML_ScheduleFile_Tag)) {
					PredefinedCalendar schedule=processScheduleFileTag(node, logger);
					return schedule;
				}
			}
			return null;
		} catch (SAXException e3) {
			return null;
		} catch (IOException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		} catch (ParserConfigurationException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		} catch (FactoryConfigurationError e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;
		}
	}

	private static PredefinedCalendar processScheduleFileTag(Node topNode, ClientLogger logger) throws SchedulerException {
		NodeList children = topNode.getChildNodes();
		// Only the first PredefinedSchedule child is read; any later ones are ignored.
		for (int i=0; i< children.getLength(); i++) {
			Node child=children.item(i);
			if (child.getNodeName().equals(XML_PredefinedSchedule_Tag)) {
				PredefinedCalendar schedule=processScheduleTag(child, logger);
				return schedule;
			}
		}
		return null;
	}

	private static PredefinedCalendar processScheduleTag(Node node, ClientLogger logger) throws SchedulerException {
		PredefinedCalendar schedule=new PredefinedCalendar(logger);
		
		NamedNodeMap attributes=node.getAttributes();
		Node idNode=attributes.getNamedItem(XML_ID_Tag);
		
		// A missing or empty ID attribute leaves the ID as the empty string, because setID ignores
		// empty values.
		if (idNode!=null) {
			schedule.setID(idNode.getNodeValue());
		}
		Node accessNode=attributes.getNamedItem(XML_Access_Tag);
		if (accessNode!=null) {
			try {
				// The attribute must be a decimal short: "1" makes the calendar public and "0"
				// private, while "x" or an out-of-range "40000" logs a warning and falls back to
				// private rather than to the public default.
				schedule.mAccessFlags=Short.valueOf(accessNode.getNodeValue()).shortValue();
			} catch (NumberFormatException nfe) {
				logger.logMessage(Level.WARNING, nfe);
				schedule.mAccessFlags = ACCESS_PRIVATE;
			}
		}
		
		NodeList children=node.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node child = children.item(i);
			String tagName=child.getNodeName();
			// Children are matched by exact, case-sensitive name, and other nodes such as
			// whitespace text are skipped; a repeated element overwrites the value read earlier.
			if (tagName.equals(XML_Name_Tag)) {
				String tagValue=ExecutionItem.getCData(child);
				schedule.setName(tagValue);
			} else if (tagName.equals(XML_Description_Tag)) {
				String tagValue=ExecutionItem.getCData(child);
				schedule.setDescription(tagValue);
			} else if (tagName.equals(XML_Owner_Tag)) {
				String tagValue=ExecutionItem.getCData(child);
				schedule.setOwnerID(tagValue);
			} else if (tagName.equals("schedule")) {
				IRecurrenceInfo recurrence=RecurrenceBaseClass.processScheduleTag(child);
				schedule.setRecurrence(recurrence);
			}
		}
		
		return schedule;
	}

	/**
	 * The ScheduleFile wrapper written here is the root that createFromXML looks for, so output
	 * from this method can be parsed back.
	 */
	public static void serialize(PredefinedCalendar schedule, BufferedWriter writer) throws IOException {
		writer.write("<" + XML_ScheduleFile_Tag + ">"); //NOI18N
		writer.newLine();
		schedule.serialize(writer);
		writer.write("</" + XML_ScheduleFile_Tag + ">"); //NOI18N
		writer.newLine();
	}
	
	public String getID() {
		return mID;
	}

	/**
	 * Only a non-null, non-empty ID replaces the current one.
	 */
	void setID(String id) {
		if (id!=null && id.length()>0) {
			this.mID = id;
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		if (name!=null) {
			mName=name;
		}
	}
	/** @return True if the publicly usable access flag is set. */
	public boolean isPubliclyUsable () {
		// Tests only the low bit, so flags of 1 or 3 give true, and 0 or 2 give false.
		return (mAccessFlags & ACCESS_PUBLIC_USE) > 0 ;
	}
	/** Sets or clears the publicly usable access flag.
	  @param isPublic True means the object is publicly usable and false
	    means the object is private. */
	public void setPubliclyUsable (boolean isPublic) {
		if(isPublic)
			/* Set the publicly usable bit but keep other bits. */
			mAccessFlags |= ACCESS_PUBLIC_USE ;
		else
			/* Clear the publicly usable bit but keep other bits. */
			mAccessFlags &= ~ACCESS_PUBLIC_USE ;
	}

	public IRecurrenceInfo getRecurrence() {
		return mRecurrence;
	}

	public void setRecurrence(IRecurrenceInfo recurrence) {
		mRecurrence=recurrence;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		if (description!=null) {
			mDescription=description;
		}
	}

	/**
	 * Writes the ID and access flags as attributes, then Name, Description, the recurrence XML and
	 * Owner as child elements; processScheduleTag does not depend on this element order.
	 */
	public void serialize(BufferedWriter writer) throws IOException {
		writer.write("<" + XML_PredefinedSchedule_Tag + " ");//NOI18N
		writer.write(XML_ID_Tag + "=\"");//NOI18N
		writer.write(mID);
		writer.write("\" ");//NOI18N
		writer.write(XML_Access_Tag + "=\"" + Short.toString(mAccessFlags) + "\" ");//NOI18N
		writer.write(">");//NOI18N
		writer.newLine();
		
		writer.write("<" + XML_Name_Tag + ">"); //NOI18N
		writer.write("<![CDATA[");
		writer.write(mName);
		writer.write("]]>");
		writer.write("</" + XML_Name_Tag + ">"); //NOI18N
		writer.newLine();

		writer.write("<" + XML_Description_Tag + ">"); //NOI18N
		writer.write("<![CDATA[");
		writer.write(mDescription);
		writer.write("]]>");
		writer.write("</" + XML_Description_Tag + ">"); //NOI18N
		writer.newLine();
		
		// A recurrence must be set before serializing, because its toXML output is written here
		// directly.
		writer.write(mRecurrence.toXML());
		writer.newLine();
		
		writer.write("<" + XML_Owner_Tag + ">"); //NOI18N
		writer.write("<![CDATA[");
		writer.write(mOwnerID);
		writer.write("]]>");
		writer.write("</" + XML_Owner_Tag + ">"); //NOI18N
		writer.newLine();
				
		writer.write("</" + XML_PredefinedSchedule_Tag + ">");//NOI18N
		writer.newLine();
	}
	
	/**
	 * Creates a deep copy of the schedule.
	 */
	public PredefinedCalendar copy() {
		// Sharing the strings is enough because strings are immutable; the recurrence goes through
		// its own copy so that changing the copy's recurrence leaves this one untouched, and a
		// null recurrence stays null.
		PredefinedCalendar sched=new PredefinedCalendar(mLogger);
		sched.mDescription=mDescription;
		sched.mID=mID;
		sched.mName=mName;
		sched.mOwnerID=mOwnerID;
		sched.mAccessFlags=mAccessFlags;
		if (mRecurrence!=null) {
			sched.mRecurrence=mRecurrence.copy();
		}
		return sched;
	}

	/**
	 * An IOException is logged as a warning, and whatever was already written is still returned.
	 */
	public String toSerializedForm() {
		StringWriter sw=new StringWriter();
		BufferedWriter writer = new BufferedWriter(sw);
		try {	
			serialize(this, writer);
		} catch (IOException e) {
			mLogger.logMessage(Level.WARNING, e);
		} finally {
			try {
				// Closing flushes the BufferedWriter into the StringWriter, so the buffer must be
				// read only after this step.
				writer.close();
			} catch (IOException e) {
				mLogger.logMessage(Level.WARNING, e);
			}
		}
		return sw.getBuffer().toString();
	}
}

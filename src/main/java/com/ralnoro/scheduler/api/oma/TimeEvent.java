package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.AbstractRecurrence;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.OpaqueRecurrence;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides means of creating and managing a time event. Allows it to be easily changed between various supported
 * externalized formats.
 */
public class TimeEvent implements AbstractEventInterface {

	/**
	 * The labels below mark the fields of the encoded definition, each ended by the separator.
	 */
	private static final String TimeEventTag = "PlatformIndependentTimeEventV1:";
	private static final String TimeEventDefinitionSeparator = "||";
	private static final String TimeEventRecurrence = "Recurrence:";
	private static final String TimeEventRunTime = "RunTime:";
	private static final String TimeEventCalendarID = "CalendarName:";
	private static final String TimeEventUserName = "User:";

	private Calendar m_associatedDays;

	private String m_calname;
	private String m_calowner;

	private IRecurrenceInfo m_recurrence;
	private String m_user;
	private String m_hours;
	private String m_minutes;
	private int m_duration;
	private int m_occur; // occurrences: -1 = unlimited
	private String m_timezone;
	private Scheduler m_scheduler;
    private String m_description;

	/**
	 * Creates a TimeEvent with a duration of 1 and no recurrence or scheduler. You will have to set the calendar
	 * if you really want something recurring.
	 */
	public TimeEvent() {
		// Occur -1 means unlimited occurrences.
		this("", null, null, "0", "00", 1, -1, null);
	}

	/**
	 * Creates a TimeEvent with a duration of 1 and no recurrence. You will have to set the calendar
	 * if you really want something recurring.
	 * 
	 * @param sched the scheduler to use.
	 */
	public TimeEvent(Scheduler sched) {
		this("", sched, null, "0", "00", 1, -1, null);
	}

	/**
	 * Creates a TimeEvent given all the details of the event. The recurrence and scheduler objects are not set up.
	 * 
	 * @param newName the name of the user to run as
	 * @param hours the hour(s) it is run on, a comma delimited string of integers
	 * @param minutes the minutes it is run on, a comma delimited string of integers
	 * @param duration the duration of the run
	 */
	public TimeEvent(String newName, String hours, String minutes, int duration) {
		this(newName, null, null, hours, minutes, duration, -1, null);
	}

	/**
	 * Creates a TimeEvent given all the details of the event.
	 * 
	 * @param sched the Scheduler to associate with this Calendar. It is used for updating storage for all changes.
	 * @param scheddays a IRecurrenceInfo structure defining what days/dates it can recur on.
	 * @param newName the name of the user to run as
	 * @param hours a string of the hour(s) it is run on, a comma delimited string of integers
	 * @param minutes a string of the minutes it is run on, a comma delimited string of integers
	 * @param duration the duration of the run
	 */
	public TimeEvent(Scheduler sched, IRecurrenceInfo scheddays, String newName, String hours, String minutes,
			int duration) {
		this(newName, sched, scheddays, hours, minutes, duration, -1, null);
	}

	/**
	 * Creates a TimeEvent given all the details of the event.
	 * 
	 * @param sched the Scheduler to associate with this Calendar. It is used for updating storage for all changes.
	 * @param scheddays a IRecurrenceInfo structure defining what days/dates it can recur on.
	 * @param newName the name of the user to run as
	 * @param hours a string of the hour(s) it is run on, a comma delimited string of integers
	 * @param minutes a string of the minutes it is run on, a comma delimited string of integers
	 * @param duration the duration of the run
	 * @param occur the number of scheduled recurrences for the time event.
	 */
	public TimeEvent(Scheduler sched, IRecurrenceInfo scheddays, String newName, String hours, String minutes,
			int duration, int occur) {
		this(newName, sched, scheddays, hours, minutes, duration, occur, null);
	}

	/**
	 * Creates a TimeEvent given all the details of the event.
	 * 
	 * @param sched the Scheduler to associate with this Calendar. It is used for updating storage for all changes.
	 * @param scheddays a IRecurrenceInfo structure defining what days/dates it can recur on.
	 * @param newName the name of the user to run as
	 * @param hours a string of the hour(s) it is run on, a comma delimited string of integers
	 * @param minutes a string of the minutes it is run on, a comma delimited string of integers
	 * @param duration the duration of the run
	 * @param timezoneId the TimeZone ID. default to null
	 */
	public TimeEvent(Scheduler sched, IRecurrenceInfo scheddays, String newName, String hours, String minutes,
			int duration, String timezoneId) {
		this(newName, sched, scheddays, hours, minutes, duration, -1, timezoneId);
	}

	/**
	 * Creates a TimeEvent given a TimeEventInfo object containing the data about this TimeEvent.
	 * 
	 * @param ti the TimeEventInfo object
	 */
	public TimeEvent(TimeEventInfo ti) {
		this(ti, getSchedulerFromInfo(ti.getScheduler(), MetaUtilities.getDefaultStore()));
	}

	/**
	 * Creates a TimeEvent from a TimeEventInfo object containing the data about this TimeEvent.
	 * 
	 * @param ti the TimeEventInfo object
	 * @param myDefaultStore the MdObjectStore to use for finding metadata servers.
	 */
	public TimeEvent(TimeEventInfo ti, MdObjectStore myDefaultStore) {
		this(ti, getSchedulerFromInfo(ti.getScheduler(), myDefaultStore));
	}

	/**
	 * A failed server lookup yields a null scheduler, so the event is built without a calendar
	 * instead of failing.
	 */
	private static Scheduler getSchedulerFromInfo(SchedulerServerInfo ssi, MdObjectStore myDefaultStore) {
		try {
			Scheduler sched = MetaUtilities.getSchedulingServer(ssi, myDefaultStore);
			return sched;
		} catch (SchedulerException se) {
			return null;
		}
	}

	/**
	 * Creates a TimeEvent given a TimeEventInfo object containing the data about this TimeEvent. This routine takes in a
	 * Scheduler object, allowing the ability to add the Calendar to the metadata server.
	 * 
	 * @param ti the TimeEventInfo object
	 * @param scheduler a scheduler object for the event.
	 */
	public TimeEvent(TimeEventInfo ti, Scheduler scheduler) {
		this(ti.getUser(), scheduler, ti.getRecurrence(), ti.getHours(), ti.getMinutes(), ti
				.getDuration(), ti.getOccur(), ti.getTimezoneId());
		// The description is the only field not passed through the main constructor.
		setDescription(ti.getDescription());
	}
	
	/**
	 * Creates a TimeEvent given all the details of the event.
	 * 
	 * @param newName the name of the user to run as
	 * @param sched the Scheduler to associate with this Calendar. It is used for updating storage for all changes.
	 * @param scheddays a IRecurrenceInfo structure defining what days/dates it can recur on.
	 * @param hours a string of the hour(s) it is run on, a comma delimited string of integers
	 * @param minutes a string of the minutes it is run on, a comma delimited string of integers
	 * @param duration the duration of the run
	 * @param occur the number of times or occur
	 * @param timezoneId the TimeZone ID. default to null
	 */
	public TimeEvent(String newName, Scheduler sched, IRecurrenceInfo scheddays, String hours, String minutes,
			int duration, int occur, String timezoneId) {
		m_user = newName;
		m_scheduler = sched;
		m_recurrence = scheddays;
		m_hours = hours;
		m_minutes = minutes;
		m_duration = duration;
		m_occur = occur;
		m_timezone = timezoneId;

		// The calendar is looked up only when both a scheduler and a recurrence are given;
		// otherwise the event starts with no calendar.
		if (m_scheduler != null && m_recurrence != null) {
			try {
				m_associatedDays = m_scheduler.getCalendar(m_recurrence);
			} catch (SchedulerException se) {
				m_associatedDays = null;
				// The lookup failed, so the name and owner are kept from the "name@owner" form
				// instead, split at the first '@'. "Daily@jdoe" gives name "Daily" and owner
				// "jdoe".
				String calname = m_scheduler.getCalendarName(m_recurrence);
				if (calname != null) {
					int index = calname.indexOf("@");
					m_calname = calname.substring(0, index);
					m_calowner = calname.substring(index + 1);
				}
				se.printStackTrace();
			}
		} else {
			m_associatedDays = null;
		}
	}

	/**
	 * Returns a copy of the contained TimeEvent data in a TimeEventInfo object. If this object has a Calendar assigned,
	 * then the TimeEventInfo object returned will have an IRecurrenceInfo associated with it.
	 * 
	 * @return a populated TimeEventInfo
	 */
	public TimeEventInfo getInfo() {
		TimeEventInfo ti = null;

		// Days from an attached calendar take priority. m_recurrence is used only when there is no
		// calendar or it has no days.
		if ((m_associatedDays != null) && (m_associatedDays.getDays() != null)) {
			ti = new TimeEventInfo(m_associatedDays.getDays(), m_user, m_hours, m_minutes, m_duration, m_occur, m_timezone);
		} else {
			ti = new TimeEventInfo(m_recurrence, m_user, m_hours, m_minutes, m_duration, m_occur, m_timezone);
		}
        ti.setDescription (m_description);

		return ti;
	}

	/**
	 * Does this TimeEvent have a recurrence schedule associated with it.
	 * 
	 * @return true if it has an associated schedule, false otherwise.
	 */
	public boolean isCalendarOkay() {
		// Once a calendar is attached, its days decide the answer and m_recurrence is ignored.
		if (m_associatedDays != null) {
			return (m_associatedDays.getDays() != null);
		}

		return (m_recurrence != null);
	}

	/**
	 * 
	 * @return the associated scheduling server
	 */
	public Scheduler getScheduler() {
		return m_scheduler;
	}

	/**
	 * sets the associated scheduling server
	 * 
	 * @return true on success.
	 */
	public boolean setSchedulerInstance( Scheduler schedulerInstance ) {
		try {
			if ( m_scheduler != null ) {
				// A different scheduler is accepted only if its class id matches the current one.
				// A null argument while a scheduler is set hits the NullPointerException below and
				// returns false. With no current scheduler, any value, null included, is accepted.
				if ( !( m_scheduler.getClassId().equals(schedulerInstance.getClassId()) )) {
					return false;
				}
			}
			this.m_scheduler = schedulerInstance;
			return true;
		} catch ( NullPointerException npe ) {
			return false;
		}
	}

	/**
	 * Returns the IRecurrenceInfo associated with this TimeEvent.
	 * 
	 * @return the IRecurrenceInfo associated with this TimeEvent.
	 */
	public IRecurrenceInfo getRecurrence() {
		return m_recurrence;
	}

	/**
	 * Modifies the recurrence of the Calendar associated with this TimeEvent. If no Calendar is associated yet, one is
	 * looked up from the scheduler first.
	 * 
	 * @param newdays the new recurrence definition
	 * @return boolean indication of success
	 * @throws SchedulerException if the Calendar cannot be obtained or updated.
	 */
	public boolean setRecurrence( IRecurrenceInfo newdays ) throws SchedulerException {
		if ( m_scheduler == null ) {
			return false;
	    }
		// The calendar is looked up with the new recurrence only when none is attached yet. Only
		// the calendar's days change; m_recurrence and getRecurrence() keep the previous value.
		if ( m_associatedDays == null ) {
			m_associatedDays = m_scheduler.getCalendar(newdays);
			if (m_associatedDays == null) {
				return false;
			}
		}
		
		m_associatedDays.setDays(newdays);
		
		return true;
	}

	/**
	 * Returns the duration of the scheduled time.
	 * 
	 * @return the number of minutes to run
	 */
	public int getDuration() {
		return m_duration;
	}

	/**
	 * Sets the duration of this TimeEvent
	 * 
	 * @param newDuration the duration to run
	 * @return true if successful.
	 */
	public boolean setDuration( int newDuration ) {
		m_duration = newDuration;
		return true;
	}

	/**
	 * returns the hours of scheduled time(s)
	 * 
	 * @return a comma delimited string of integers describing the hours
	 */
	public String getHours() {
		return m_hours;
	}

	/**
	 * Sets the hours for this TimeEvent.
	 * 
	 * @param hourString the hours to run.
	 * @return true if successful.
	 */
	public boolean setHours( String hourString ) {
		m_hours = hourString;
		return true;
	}

	/**
	 * returns the minutes of scheduled time(s)
	 * 
	 * @return a comma delimited string of integers describing the minutes
	 */
	public String getMinutes() {
		return m_minutes;
	}

	/**
	 * set the minutes for this TimeEvent
	 * 
	 * @param minuteString the minutes to run
	 * @return true if successful.
	 */
	public boolean setMinutes( String minuteString ) {
		m_minutes = minuteString;
		return true;
	}

	/**
	 * Gets the number of occurrences
	 * 
	 * @return the number of occurrences. Returns -1 if unlimited.
	 */
	public int getOccur() {
		return m_occur;
	}

	/**
	 * Sets the number of occurrences for this time event.
	 * 
	 * @param occur the occurrences
	 * @return true if successful.
	 */
	public boolean setOccur( int occur ) {
		m_occur = occur;
		return true;
	}

	/**
	 * Gets the timezone Id
	 * 
	 * @return the TimeZone Id.
	 */
	public String getTimezoneId() {
		return m_timezone;
	}

	/**
	 * Sets the TimeZone Id. Returns false if id is invalid.
	 * 
	 * @param timezoneId the TimeZone Id.
	 * @return true if successful.
	 */
	public boolean setTimezoneId( String timezoneId ) {
		// An invalid id leaves the current zone unchanged. Null is accepted and clears the zone.
		if (validateTimezone(timezoneId)) {
			m_timezone = timezoneId;
			return true;
		}
		return false;
	}

	/**
	 * returns the username to run as
	 * 
	 * @return a string containing the user name.
	 */
	public String getUser() {
		return m_user;
	}

	/**
	 * Sets the user name to run as.
	 * 
	 * @param userName the user name to use
	 * @return true if successful.
	 */
	public boolean setUser( String userName ) {
		m_user = userName;
		return true;
	}

	/**
	 * Get the associated Calendar instance for this TimeEvent. It is remembered for future reference.
	 * 
	 * @return the associated Calendar or null if not found.
	 */
	public Calendar getCalendar() {
		// The lookup is lazy and is retried on each call until it succeeds. The found calendar is
		// given this event's recurrence before being cached.
		if (m_associatedDays == null && m_scheduler != null && m_recurrence != null) {
			try {
				m_associatedDays = m_scheduler.getCalendar(m_recurrence);
				if (m_associatedDays != null) {
					// This makes the calendar's days match m_recurrence, overwriting whatever the
					// calendar held.
					m_associatedDays.setDays(m_recurrence);
				}
			} catch (SchedulerException ex) {
				m_associatedDays = null;
			}
		}
		return m_associatedDays;
	}
	
	/**
	 * Get the name of the associated Calendar.
	 * 
	 * @return the name of the Calendar.
	 */
	public String getCalendarName() {
		return (m_associatedDays != null ? m_associatedDays.getName() : m_calname);
	}
	
	/**
	 * Set the name of the associated Calendar.
	 * 
	 * @return true if successful, otherwise false.
	 */
	public boolean setCalendarName(String name) {
		// The name may only be set while no calendar is attached, because getCalendarName reads
		// from the calendar otherwise.
		if ( m_associatedDays == null ) {
			m_calname = name;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the owner of the associated Calendar.
	 * 
	 * @return the owner of the Calendar.
	 */
	public String getCalendarOwner() {
		return (m_associatedDays != null ? m_associatedDays.getOwner() : m_calowner);
	}
	
	/**
	 * Set the owner of the asscoiated Calendar.
	 * 
	 * @return true if successful, otherwise false.
	 */
	public boolean setCalendarOwner(String owner) {
		// The owner may only be set while no calendar is attached, because getCalendarOwner reads
		// from the calendar otherwise.
		if ( m_associatedDays == null ) {
			m_calowner = owner;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the associated Calendar to a specified calendar object
	 * 
	 * @param calendar A Calendar object.
	 * @return true if successful, otherwise false.
	 */
	public boolean setCalendar(Calendar calendar) {
		m_associatedDays = calendar;
		return true;
	}

	/**
	 * Creates a TimeEvent from an XML string.
	 * 
	 * @param xmlString the XML string.
	 * @param scheduler the Scheduler to associate with this TimeEvent.
	 * @throws SchedulerException if it fails to create the object.
	 */
	public void initFromXML( String xmlString, Scheduler scheduler ) throws SchedulerException {
		Document doc = GeneralUtilities.parseXML(xmlString);
		// Only the first Event element is used. If there is none, the null node makes initFromNode
		// throw SchedulerException.
		Node node = doc.getElementsByTagName("Event").item(0);
		initFromNode(node, scheduler);
	}

	/**
	 * Creates a TimeEvent from an Event Node.
	 * 
	 * @param eventNode the Node element describing the event.
	 * @param scheduler the Scheduler to associate with this TimeEvent.
	 * @throws SchedulerException if it fails to create the TimeEvent.
	 */
	public void initFromNode( Node eventNode, Scheduler scheduler ) throws SchedulerException {
		m_scheduler = scheduler;

		try {
			NamedNodeMap map = eventNode.getAttributes();
			String type = map.getNamedItem("Type").getNodeValue();
			if ( type.compareTo("Time") != 0 ) {
				SchedulerException se = new SchedulerException("Invalid Type");
				throw se;
			}

			NodeList cnodes = eventNode.getChildNodes();
	
			int numCNodes = cnodes.getLength();
			for ( int x = 0; x < numCNodes; x++ ) {
				Node cnode = cnodes.item(x);
				String tagname = cnode.getNodeName();
	
				if ( tagname.compareTo("time") == 0 ) {
					String timeString = cnode.getFirstChild().getNodeValue();
		
					// The time text is hours:minutes:duration, then either ":tz" or an optional
					// "#occur" and "+tz". For example "8,20:0,30:60#5+UTC" gives hours "8,20",
					// minutes "0,30", duration 60, occur 5 and zone "UTC". Here '#' and '+' are
					// searched from the start of the whole string, not from after the second
					// colon.
					int firstColon = timeString.indexOf(':');
					if ( firstColon > 0 ) {
						m_hours = timeString.substring(0, firstColon);
					}
					int secondColon = timeString.indexOf(':', firstColon + 1);
					if ( secondColon > 0 ) { 
						m_minutes = timeString.substring(firstColon + 1, secondColon);
					}
					int thirdColon = timeString.indexOf(':', secondColon + 1);
					// With a third colon, everything after it is the zone and m_occur keeps its
					// previous value. Only the '#'/'+' branches below reset occur and zone.
					if ( thirdColon > 0 ) {
						m_duration = Integer.parseInt(timeString.substring(secondColon + 1, thirdColon));
						m_timezone = timeString.substring(thirdColon + 1);
					} else {
						int hash = timeString.indexOf('#');
						int tick = timeString.indexOf('+');
						if ( hash > 0 ) {
							m_duration = Integer.parseInt(timeString.substring(secondColon + 1, hash));
							if ( tick > 0 ) {
								m_occur = Integer.parseInt(timeString.substring(hash + 1, tick));
								m_timezone = timeString.substring(tick + 1);
							} else {
								m_occur = Integer.parseInt(timeString.substring(hash + 1));
								m_timezone = null;
							}
						} else if ( tick > 0 ) {
							m_duration = Integer.parseInt(timeString.substring(secondColon + 1, tick));
							m_occur = -1;
							m_timezone = timeString.substring(tick + 1);
						} else {
							m_duration = Integer.parseInt(timeString.substring(secondColon + 1));
							m_occur = -1;
							m_timezone = null;
						}
					}
				} else if ( tagname.compareTo("schedule") == 0 ) {
					// The helper returns null on a parse failure, and the calendar is still
					// created from that value. The run-as user is then replaced by the calendar's
					// owner.
					IRecurrenceInfo days = createFromNode(cnode);

					m_associatedDays = m_scheduler.createCalendar(days);
					m_user = m_associatedDays.getOwner();
				}
			}
		} catch ( NullPointerException npe ) {
			SchedulerException se = new SchedulerException();
			se.initCause(npe);
			throw se;
		} catch ( RuntimeException rte ) {
			SchedulerException se = new SchedulerException();
			se.initCause(rte);
			throw se;
		}
	}

	/**
	 * Generates the XML <code>&lt;Event&gt;</code> string for this TimeEvent.
	 * 
	 * @return the XML string.
	 */
	@Override
	public String generateXML() {
		String xmlString = null;

		if ( m_associatedDays == null ) {
			return null;
		}
		
		IRecurrenceInfo days = m_associatedDays.getDays();

		// With no recurrence on the calendar, the calendar's stored definition, or else this
		// object's description text, is emitted as the schedule XML. It is emitted only if it
		// parses as a recurrence.
		if ( days == null ) {
			String xml = m_associatedDays.getDefinition();
			if (xml == null) {
				xml = this.toString();
			}
			days = createFromXML(xml);
			if (days == null) {
				return null;
			}
			xmlString = xml;
		} else {
			xmlString = days.toXML();
		}
		
		if ( xmlString == null ) {
			return null;
		}

		StringBuffer timeXML = new StringBuffer();

        String desc = getDescription();
        // A description containing '>' past its first character is dropped entirely; other
        // descriptions are escaped.
        if ( desc != null && desc.indexOf(">") > 0 ) {
            desc = "";
        }
        if ( desc != null ) {
            // escape characters that would break the attribute value
            desc = desc.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        }
		timeXML.append("<Event Type=\"Time\" Description=\"" + desc + "\">\n");
		timeXML.append(xmlString);
		String temp = "<time>" + m_hours + ":" + m_minutes + ":" + m_duration;
		// Occur is omitted only for -1, so other values, including 0, are written after '#'.
		if ( m_occur != -1 ) {
			temp += "#" + m_occur;
		}
		if ( m_timezone != null ) {
			temp += "+" + m_timezone;
		}
		timeXML.append(temp + "</time>\n");
		timeXML.append("</Event>\n");

		return timeXML.toString();
	}

	/**
	 * Generates the encoded time event definition used on the metadata server.
	 * 
	 * @return the time event definition
	 */
	public String generateDefinition() {

		if ( m_associatedDays == null ) {
			return "";
		}
		
		// Calendar days take priority; this event's own recurrence is used only as a fallback.
		IRecurrenceInfo days = m_associatedDays.getDays();
		
		if ( days == null ) {
			days = m_recurrence;
		}
		
		if ( days == null ) {
			return "";
		}

		String xmlString = days.toXML();
		if ( xmlString == null ) {
			return "";
		}

		// The layout is read back by getDefinitionString, e.g.
		// "PlatformIndependentTimeEventV1:User:u||CalendarName:c||Recurrence:<xml>||RunTime:8:30:60#5+UTC||".
		// The trailing "||" is required or RunTime cannot be found.
		StringBuffer timeDefinition = new StringBuffer(TimeEventTag);
		timeDefinition.append(TimeEventUserName);
		timeDefinition.append(m_user);
		timeDefinition.append(TimeEventDefinitionSeparator);
		timeDefinition.append(TimeEventCalendarID);
		timeDefinition.append(m_associatedDays.getName());
		timeDefinition.append(TimeEventDefinitionSeparator);
		timeDefinition.append(TimeEventRecurrence);
		timeDefinition.append(xmlString);
		timeDefinition.append(TimeEventDefinitionSeparator);
		timeDefinition.append(TimeEventRunTime);
		timeDefinition.append(m_hours);
		timeDefinition.append(':');
		timeDefinition.append(m_minutes);
		timeDefinition.append(':');
		timeDefinition.append(m_duration);
		// Occur is written only when positive, so -1 (unlimited) is omitted and reads back as -1.
		if ( m_occur > 0 ) {
			timeDefinition.append('#');
			timeDefinition.append(m_occur);
		}
		if ( m_timezone != null ) {
			timeDefinition.append('+');
			timeDefinition.append(m_timezone);
		}
		timeDefinition.append(TimeEventDefinitionSeparator);

		return timeDefinition.toString();
	}

	/**
	 * Generates the OR definition for this calendar, without the extra fields for the time representation.
	 * 
	 * @return the calendar definition.
	 */
	public String generateCalendarDefinition() {

		if ( m_associatedDays == null ) {
			return "";
		}
		
		IRecurrenceInfo days = m_associatedDays.getDays();
		
		if ( days == null ) {
			return "";
		}

		String xmlString = null;
		
		// Opaque recurrences return their stored data unchanged instead of regenerated XML.
		if ( days instanceof OpaqueRecurrence ) {
			xmlString = ((OpaqueRecurrence)days).getData();
		} else {
			xmlString = days.toXML();
		}
		
		if ( xmlString == null ) {
			return "";
		}
		
		return xmlString;
	}

	/**
	 * This function validates the given time event definition. It makes sure that the time event has all the pieces and
	 * that they are valid.
	 * 
	 * @param content the time event definition.
	 * @return true if the definition is good.
	 * @throws SchedulerException if the recurrence cannot be parsed.
	 */
	public boolean validateFromDefinition( String content ) throws SchedulerException {
		if ( content == null ) {
			return false;
		}

		boolean isTimeEvent = content.startsWith(TimeEventTag);
		if ( !isTimeEvent ) {
			return false;
		}

		String timeString = getDefinitionString(content, TimeEventRunTime);
		if ( timeString == null ) {
			return false;
		}

		String recurrenceXML = getDefinitionString(content, TimeEventRecurrence);
		if ( recurrenceXML == null ) {
			return false;
		}

		String calendarName = getDefinitionString(content, TimeEventCalendarID);
		if ( calendarName == null ) {
			return false;
		}

		IRecurrenceInfo days = AbstractRecurrence.createFromXML(recurrenceXML);
		if ( days == null ) {
			return false;
		}

		String hours = "";
		String minutes = "";

		String durationString = null;
		int duration = -1;

		String occurString = null;
		int occur = -1;

		String timezone = null;

		int firstColon = timeString.indexOf(':');
		if ( firstColon < 0 ) {
			return false;
		}
		hours = timeString.substring(0, firstColon);
		int secondColon = timeString.indexOf(':', firstColon + 1);
		if ( secondColon < 0 ) {
			return false;
		}
		minutes = timeString.substring(firstColon + 1, secondColon);

		// This uses the same parsing as initFromDefinition, but without quote stripping, "&&"
		// escaping or ';' conversion. A definition can therefore pass one method and fail the
		// other.
		int hash = timeString.indexOf('#', secondColon + 1);
		int plus = timeString.indexOf('+', secondColon + 1);
		if ( hash > 0 ) {
			durationString = timeString.substring(secondColon + 1, hash);
			if ( plus > 0 ) {
				occurString = timeString.substring(hash + 1, plus);
				timezone = timeString.substring(plus + 1);
			} else {
				occurString = timeString.substring(hash + 1);
			}
		} else if ( plus > 0 ) {
			durationString = timeString.substring(secondColon + 1, plus);
			timezone = timeString.substring(plus + 1);
		} else {
			durationString = timeString.substring(secondColon + 1);
		}

		try {
			duration = Integer.parseInt(durationString);
		} catch ( RuntimeException e ) {
			return false;
		}
		if ( occurString != null ) {
			try {
				occur = Integer.parseInt(occurString);
			} catch ( RuntimeException e ) {
				return false;
			}
		}

		if ( !( validateHours(hours) && validateMinutes(minutes) && validateDuration(duration) && validateOccur(occur) && validateTimezone(timezone) ) ) {
			return false;
		}

		return true;
	}

	/**
	 * This function initializes and validates the given time event definition. It makes sure that the time event has
	 * all the pieces and that they are valid. After a successful call, the object will be fully reinitialized.
	 * 
	 * @param scheduler the Scheduler to associate with this TimeEvent.
	 * @param content the time event definition.
	 * @return true the definition is valid, false if the definition is invalid.
	 * @throws SchedulerException if the TimeEvent fails to be created.
	 */
	public boolean initFromDefinition( Scheduler scheduler, String content ) throws SchedulerException {
		if ( scheduler == null || content == null ) {
			return false;
		}
		
		// This drops the first and last character whenever the text starts with a quote, without
		// checking that the last character is a matching quote.
		if ( content.startsWith("\"") || content.startsWith("'") ) {
			content = content.substring(1, content.length() - 1);
		}

		boolean isTimeEvent = content.startsWith(TimeEventTag);
		if ( !isTimeEvent ) {
			return false;
		}
		
		String nameString = getDefinitionString(content, TimeEventUserName);

		String timeString = getDefinitionString(content, TimeEventRunTime);
		if ( timeString == null ) {
			return false;
		}

		String recurrenceXML = getDefinitionString(content, TimeEventRecurrence);
		if ( recurrenceXML == null ) {
			return false;
		}

		String calendarName = getDefinitionString(content, TimeEventCalendarID);
		if ( calendarName == null ) {
			return false;
		}

		// Replace && with &amp;&amp; for the XML parser.
		String temp = recurrenceXML.replaceAll("&&", "&amp;&amp;");
		IRecurrenceInfo days = AbstractRecurrence.createFromXML(temp);
		if ( days == null ) {
			return false;
		}

		String hours = "";
		String minutes = "";

		String durationString = null;
		int duration = -1;

		String occurString = null;
		int occur = -1;

		String timezone = null;

		int firstColon = timeString.indexOf(':');
		if ( firstColon < 0 ) {
			return false;
		}
		// Stored hours and minutes may use ';' between values; they are normalised to commas, e.g.
		// "8;20" becomes "8,20". validateFromDefinition does not convert them.
		hours = MetaUtilities.replaceString(timeString.substring(0, firstColon), ";", ",");
		int secondColon = timeString.indexOf(':', firstColon + 1);
		if ( secondColon < 0 ) {
			return false;
		}
		minutes = MetaUtilities.replaceString(timeString.substring(firstColon + 1, secondColon), ";", ",");

		// The search starts after the second colon, so a match is always at index > 0. "60#3+UTC"
		// gives duration 60, occur 3 and zone "UTC"; "60+UTC" leaves occur at -1.
		int hash = timeString.indexOf('#', secondColon + 1);
		int plus = timeString.indexOf('+', secondColon + 1);
		if ( hash > 0 ) {
			durationString = timeString.substring(secondColon + 1, hash);
			if ( plus > 0 ) {
				occurString = timeString.substring(hash + 1, plus);
				timezone = timeString.substring(plus + 1);
			} else {
				occurString = timeString.substring(hash + 1);
			}
		} else if ( plus > 0 ) {
			durationString = timeString.substring(secondColon + 1, plus);
			timezone = timeString.substring(plus + 1);
		} else {
			durationString = timeString.substring(secondColon + 1);
		}

		try {
			duration = Integer.parseInt(durationString);
		} catch ( RuntimeException e ) {
			return false;
		}

		if ( occurString != null ) {
			try {
				occur = Integer.parseInt(occurString);
			} catch ( RuntimeException e ) {
				return false;
			}
		}

		if ( !( validateHours(hours) && validateMinutes(minutes) && validateDuration(duration) && validateOccur(occur) && validateTimezone(timezone) ) ) {
			return false;
		}

		// A failed calendar lookup does not fail the call. The event is still initialised with
		// m_associatedDays null, and generateXML and generateDefinition will then produce nothing.
		try {
			Calendar calendar = scheduler.getCalendar(days);
			m_associatedDays = calendar;
		} catch (SchedulerException se) {
			if (MetaUtilities.isDebug()) {
				se.printStackTrace();
			}
			m_associatedDays = null;
		}
		// No field is assigned before this point, so every earlier false return leaves the object
		// unchanged. The user is replaced only when the definition has a User: field.
		m_recurrence = days;
		m_hours = hours;
		m_minutes = minutes;
		m_duration = duration;
		m_occur = occur;
		m_timezone = timezone;
		m_scheduler = scheduler;
		
		if ( nameString != null ) {
			m_user = nameString;
		}

		return true;
	}

	/**
	 * This function initializes and validates the given time event string. It makes sure that the time event has all
	 * the pieces and that they are valid. After a successful call, the object will be fully reinitialized.
	 * <p>
	 * Example: "TimeEventName@userid HH:MM" or "TimeEventName@userid HH:MM, duration" or
	 * "TimeEventName@userid HH:MM, duration#occur" or "TimeEventName@userid HH:MM, duration+tzId" or
	 * "TimeEventName@userid HH:MM, duration#occur+tzId"
	 * 
	 * @param scheduler the Scheduler to associate with this TimeEvent.
	 * @param conditionString the initialization string
	 * @return true if the initialization succeeded, false if the initialization failed.
	 * @throws SchedulerException if the TimeEvent fails to be created.
	 */
	public boolean initFromCondition(Scheduler scheduler, String conditionString) throws SchedulerException {
		if (scheduler == null) {
			return false;
		}

		String calendarName = scheduler.getCalNameFromConditionString(conditionString);
		String durationString = scheduler.getDurationFromConditionString(conditionString);
		String hours = scheduler.getHourFromConditionString(conditionString);
		String minutes = scheduler.getMinuteFromConditionString(conditionString);
		String userName = scheduler.getUserNameFromConditionString(conditionString);
		String occur = scheduler.getOccurrenceFromConditionString(conditionString);
		String timezone = scheduler.getTimezoneFromConditionString(conditionString);

		// All five parts are required; occur and timezone may be missing. Nothing is assigned
		// unless the calendar "name@user" is found, so a false return leaves the object unchanged.
		if (calendarName != null && durationString != null && hours != null && minutes != null && userName != null) {
			Calendar calendar = scheduler.getCalendar(calendarName + '@' + userName);
			if ( calendar == null ) {
				return false;
			}

			// got valid values, initialize and return true
			m_associatedDays = calendar;
			m_scheduler = scheduler;
		    // The whole condition string becomes the description.
		    m_description = conditionString;
			m_hours = hours;
			m_minutes = minutes;
			m_user = userName;
			m_timezone = timezone;
			try {
				// An unparsable duration falls back to 1. A missing or unparsable occurrence count
				// falls back to -1 (unlimited), since Integer.parseInt rejects null with
				// NumberFormatException.
				m_duration = Integer.parseInt(durationString);
			} catch (NumberFormatException ex) {
				m_duration = 1;
			}
			try {
				m_occur = Integer.parseInt(occur);
			} catch (NumberFormatException ex) {
				m_occur = -1;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Returns a description of this object. Same as {@link #toString(Locale)}, with Locale.getDefault().
	 * 
	 * @return a String containing the description of this object.
	 */
	@Override
	public String toString() {
		return toString(Locale.getDefault());
	}

	/**
	 * Returns a short description of this object with the specified locale.
	 * 
	 * @param locale A {@link Locale} object.
	 * @return a String containing the description.
	 */
	public String toString(Locale locale) {
		IRecurrenceInfo rinfo = null;
		// Only the calendar's days are described; m_recurrence is not consulted.
		if (m_associatedDays != null) {
			rinfo = m_associatedDays.getDays();
		}
		return TimeEventInfo.toStringShortDesc(rinfo, this.m_hours, m_minutes, String.valueOf(this.m_duration),
				m_timezone, locale);
	}

	// Private methods.

	private String getDefinitionString( String definition, String type ) {
		// The first occurrence of the label anywhere in the definition is used. The value runs to
		// the next "||", so every field must end with the separator, including the last one. It
		// returns null when the label or its closing "||" is missing, and the value is trimmed.
		int start = definition.indexOf(type, 0);
		if ( start < 0 ) {
			return null;
		}
		int end = definition.indexOf(TimeEventDefinitionSeparator, start);
		if ( end < 0 ) {
			return null;
		}
		String result = definition.substring(start + type.length(), end).trim();

		return result;
	}

	private boolean validateDuration( int duration ) {
		if ( duration < 1 ) {
			return false;
		}

		return true;
	}

	private boolean validateOccur( int occur ) {
		// Only -1 (unlimited) or a count of at least 1 passes; 0 and other negatives fail.
		if ( ( occur != -1 ) && ( occur < 1 ) ) {
			return false;
		}

		return true;
	}

	private boolean validateTimezone( String id ) {
		// Null means no zone and is valid. An empty string is rejected. Any other id must exactly
		// match one of TimeZone.getAvailableIDs(), case included.
		if ( id == null ) {
			return true;
		}
		if ( id.length() > 0 ) {
			String[] timezones = TimeZone.getAvailableIDs();
			int length = timezones.length;

			for ( int i = 0; i < length; i++ ) {
				if ( id.compareTo(timezones[i]) == 0 ) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean validateMinutes( String minutes ) {
		// Only emptiness is checked; the comma-separated values themselves are not validated.
		if ( minutes.length() > 0 ) {
			return true;
		}

		return false;
	}

	private boolean validateHours( String hours ) {
		// Only emptiness is checked; the comma-separated values themselves are not validated.
		if ( hours.length() > 0 ) {
			return true;
		}

		return false;
	}

	/**
	 * Any parse failure is turned into null, so callers must test the result.
	 */
	private IRecurrenceInfo createFromNode( Node node ) {
		try {
			IRecurrenceInfo days = AbstractRecurrence.createFromNode(node);
			return days;
		} catch ( SchedulerException e1 ) {
		} catch ( RuntimeException e2 ) {
		}
		return null;
	}

	/**
	 * Any parse failure is turned into null, so callers must test the result.
	 */
	private IRecurrenceInfo createFromXML( String xmlString ) {
		try {
			IRecurrenceInfo days = AbstractRecurrence.createFromXML(xmlString);
			return days;
		} catch ( SchedulerException e1 ) {
		} catch ( RuntimeException e2 ) {
		}
		return null;
	}

	@Override
	public String generateXML(boolean setBatchAll) {
		// The flag has no effect on the output.
		return generateXML();
	}
    
    public boolean setDescription(String newDescription) {
        this.m_description = newDescription;
        return true;
    }
    
    @Override
    public String getDescription() {
        return this.m_description;
    }

}

package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

/**
 * 
 * SASJFSCalendar object can be used to
 * create and get information about a Calendar
 * using SASJFS.
 * 
 *
 */

public class SASJFSCalendar implements Calendar {

	/**
	 * bundle to get the localized content from.
	 */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(SASJFSCalendar.class);
	
	/**
	 * Characters that isValidCalendarName rejects and makeValidCalendarName replaces with
	 * SubstituteCharacter; a space is among them.
	 */
	private static final String InvalidCharacters = "\"<>][ #:;/=";
	private static final char SubstituteCharacter = '_';
	private String m_name = null;
	/**
	 * Defaults to SYS, which isUserDefined treats as a system calendar; only the four-argument
	 * constructor or setOwner change it.
	 */
	private String m_owner = "SYS";
	private String m_definition = null;
	private String m_description = null;
	private String m_expression = null;
	private IRecurrenceInfo m_recurrenceInfo = null;
	
	/**
	 * Constructor. Used to create SASJFScalendar object when creating schedule from the IRecurrenceInfo object.
	 * 
	 * @param info The IrecurrenceInfo object
	 * @param scheduler The SASJFSScheduler object
	 * 
	 * @throws SchedulerException
	 */
	public SASJFSCalendar(IRecurrenceInfo info, Scheduler scheduler)throws SchedulerException {
		// Accepts only a SASJFScheduler that is not a SASJFSServiceProxy, together with a non-null
		// info; anything else raises the localized InvalidScheduler error.
		if (!(scheduler instanceof SASJFScheduler) || (scheduler instanceof SASJFSServiceProxy) || info==null){
			SchedulerException ex = new SchedulerException(m_bundle.getString("SASJFSCalendar.InvalidScheduler.txt"),
					SASJFSCalendar.class,
					"SASJFSCalendar.InvalidScheduler.txt", null);
			throw ex;
		}
		// The name comes from the recurrence, the description holds its XML form, and the
		// expression stays null because the schedule is carried by m_recurrenceInfo.
		m_name = info.toShortUniqueString();
		m_recurrenceInfo = info;
		m_expression = null;
		String desc = info.toXML();
		m_description = desc;
	}
	
	/**
	 * Constructor. Normally used when JFS Calendar is created by passing the
	 * calendar definition passed as a string.
	 * 
	 * @param calendarName name of calendar
	 * @param calendarExpression calendar definition string
	 * @param calendarDescription calendar description
	 */
	public SASJFSCalendar(String calendarName, 
			              String calendarExpression, 
			              String calendarDescription) {
		m_name = calendarName;
		m_recurrenceInfo = null;
		m_expression = calendarExpression;
		m_description = calendarDescription;
	}

	/**
	 * Constructor. Normally used when JFS Calendar is created by passing the
	 * calendar definition passed as a string.
	 * 
	 * @param calendarName name of calendar
	 * @param calendarExpression calendar definition string
	 * @param owner owner of calendar
	 * @param calendarDescription calendar description
	 */
	public SASJFSCalendar(String calendarName, 
			              String calendarExpression,
			              String owner, 
			              String calendarDescription) {
		m_name = calendarName;
		m_owner = owner;
		m_recurrenceInfo = null;
		m_expression = calendarExpression;
		m_description = calendarDescription;
	}

	public Object getCalendar() {
		return this;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean setName(String name) {
		m_name = name;
		return true;
	}

	public String getExpression() {
		return m_expression;
	}

	public boolean setExpression(String exp) {
		m_expression = exp;
		return true;
	}

	@Override
	public IRecurrenceInfo getDays() {
		return m_recurrenceInfo;
	}

	@Override
	public boolean setDays(IRecurrenceInfo info) {
		m_recurrenceInfo = info;
		return true;
	}

	/**
	 * Owner SYS in any letter case, for example "sys", counts as a system calendar; every other
	 * owner counts as user-defined.
	 */
	@Override
	public boolean isUserDefined() {
		if (m_owner.equalsIgnoreCase("SYS"))
			return false;
		return true;
	}

	/**
	 * The ID is the name, so setName also changes the ID.
	 */
	@Override
	public String getID() {
		return getName();
	}

	/**
	 * XML and definition share the one field m_definition.
	 */
	@Override
	public String getXML() {
		return getDefinition();
	}

	@Override
	public boolean setXML(String xml) {
		return setDefinition(xml);
	}

	@Override
	public String getDescription() {
		return this.m_description;
	}

	@Override
	public boolean setDescription(String description) {
		this.m_description=description;
		return true;
	}

	@Override
	public String getOwner() {
		return m_owner;
	}

	@Override
	public boolean setOwner(String owner) {
		m_owner =owner;
		return true;
	}

	@Override
	public String makeValidCalendarName(String nameStr) {
		return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters,
				SubstituteCharacter);
	}

	@Override
	public boolean isValidCalendarName(String nameStr) {
		boolean isValid = true;
		// A valid name starts with a letter and contains none of the invalid characters.
		int slen = InvalidCharacters.length();
		// An empty name is invalid, and the first character must pass Character.isLetter. For
		// example, "Daily_1" is valid, while "1Daily" and "Month End" are not.
		if(nameStr.length() > 0 && Character.isLetter(nameStr.charAt(0))){
			for (int i = 0; i < slen; i++) {
				char c =InvalidCharacters.charAt(i);
				if (nameStr.indexOf(c) >= 0) {
					isValid = false;
					break;
				}
			}
		}else
			isValid=false;
    	return isValid;
	}

	/**
	 * Return calendar definition of SAS JFS Calendar.
	 * 
	 * @return calendar definition of SAS JFS Caelndar.
	 */
	@Override
	public String getDefinition() {
		return m_definition;
	}

	/**
	 * Set calendar definition of SAS JFS Calendar.
	 * 
	 * @param string calendar definition of SAS JFS Calendar.
	 */
	@Override
	public boolean setDefinition(String string) {
		// Store the calendar as a string.
		m_definition = string;
		return true;
	}
}

/*
 * Holds one calendar's name, owner, expression, description, definition and recurrence days, built
 * either from recurrence info for an Oozie scheduler or from plain strings. Setters store values
 * as given and always return true, while getID, getXML and setXML reuse the name and definition
 * fields. Names are checked or repaired against one shared set of disallowed characters.
 */
package com.ralnoro.scheduler.api.servers.oozie;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

/**
 * Data Object representing a Calendar for the Oozie Scheduler provider.
 */
public class OosieCalendar implements Calendar {

  private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(OosieCalendar.class);

  /**
   * Shared by isValidCalendarName and makeValidCalendarName, so editing it changes both which
   * names pass and which characters get replaced with the underscore.
   */
  private static final String InvalidCharacters = "\"<>][ #:;/=";
  private static final char SubstituteCharacter = '_';

  private String m_name = null;
  /**
   * The "SYS" default makes isUserDefined report false; only the four-argument constructor and
   * setOwner change it.
   */
  private String m_owner = "SYS";
  private String m_definition = null;
  private String m_description = null;
  private String m_expression = null;
  private IRecurrenceInfo m_recurrenceInfo =  null;

  public OosieCalendar(IRecurrenceInfo info, Scheduler scheduler) throws SchedulerException {

    // A null scheduler also fails instanceof, so a missing or non-Oozie scheduler, or null info,
    // throws before any field is set.
    if(!(scheduler instanceof OozieScheduler) || (info == null)) {
      SchedulerException ex  = new SchedulerException(m_bundle.getString("OSCalendar.InvalidScheduler.txt"), OosieCalendar.class, "OSCalendar.InvalidScheduler.txt", null);
      throw ex;
    }

    // Name comes from the recurrence info, description holds its XML, expression stays null and
    // owner keeps "SYS".
    m_name = info.toShortUniqueString();
    m_recurrenceInfo = info;
    m_expression =  null;
    m_description = info.toXML();
  }

  public OosieCalendar(String name, String expression, String description) {
    m_name = name;
    m_recurrenceInfo = null;
    m_expression = expression;
    m_description = description;
  }

  public OosieCalendar(String name, String expression, String owner, String description) {
    m_name = name;
    m_owner = owner;
    m_recurrenceInfo = null;
    m_expression = expression;
    m_description = description;
  }
  
  public Object getCalendar() {
	  return this;
  }
  
  public String getName() {
    return m_name;
  }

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

  public IRecurrenceInfo getDays() {
    return m_recurrenceInfo;
  }

  public boolean setDays(IRecurrenceInfo info) {
    m_recurrenceInfo = info;
    return true;
  }

	public boolean isUserDefined() {
		// Case is ignored, so "sys" also counts as system; a null owner from the four-argument
		// constructor or setOwner throws here.
		if (m_owner.equalsIgnoreCase("SYS")) {
			return false;
		}
		return true;
	}
	
	public String getID() {
		return getName();
	}

	public String getXML() {
		return getDefinition();
	}

	public boolean setXML(String xml) {
		return setDefinition(xml);
	}

	public String getDescription() {
		return m_description;
	}

	public boolean setDescription(String description) {
		m_description = description;
		return true;
	}

	public String getOwner() {
		return m_owner;
	}

	public boolean setOwner(String owner) {
		m_owner = owner;
		return true;
	}
	
	public String makeValidCalendarName(String nameStr) {
		return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter);
	}

	public boolean isValidCalendarName(String nameStr) {
			
		boolean isValid = true;
		int slen = InvalidCharacters.length();
		
		// The name must be non-null and start with a letter (Character.isLetter, so non-ASCII
		// letters pass): "" and "1Q" fail here, "Q1 plan" fails in the loop on its space.
		if (nameStr.length() > 0 && Character.isLetter(nameStr.charAt(0))) {
			for(int i=0;i<slen;i++) {
				char c = InvalidCharacters.charAt(i);
				if( nameStr.indexOf(c) >= 0) {
					isValid = false;
					break;
				}
			}
		} else {
			isValid = false;
		}
		return isValid;
	}

	public String getDefinition() {
		return m_definition;
	}

	public boolean setDefinition(String definition) {
		m_definition = definition;
		return true;
	}
}

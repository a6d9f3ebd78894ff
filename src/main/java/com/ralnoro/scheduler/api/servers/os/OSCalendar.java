package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

/**
 * The Class OSCalendar.
 */
public class OSCalendar implements Calendar
{
	/** The m_bundle. */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(OSCalendar.class);

	/** The Constant InvalidCharacters. */
	private static final String InvalidCharacters = "\"<>][ #:;/=";

	/** The Constant SubstituteCharacter. */
	private static final char SubstituteCharacter = '_';

	/** The m_name. */
	private String m_name = null;

	/** The m_owner. */
	private String m_owner = "SYS";

	/** The m_definition. */
	private String m_definition = null;

	/** The m_description. */
	private String m_description = null;

	/** The m_expression. */
	private String m_expression = null;

	/** The m_recurrence info. */
	private IRecurrenceInfo m_recurrenceInfo = null;

	/**
	 * Instantiates a new oS calendar.
	 * 
	 * @param ri the ri
	 * @param iSched the i sched
	 */
	public OSCalendar(IRecurrenceInfo ri, Scheduler iSched) throws SchedulerException
	{
		// require an OS scheduler and non-null recurrence info
		if (!(iSched instanceof OSScheduler) || (ri == null))
		{
			// Both a non-OSScheduler scheduler and a null recurrence info raise this one exception
			// with the same message key, so callers cannot tell the two causes apart.
			SchedulerException ex = new SchedulerException(m_bundle.getString("OSCalendar.InvalidScheduler.txt"), OSCalendar.class, "OSCalendar.InvalidScheduler.txt", null);
			throw ex;
		}

		// The name comes from the recurrence info, and the expression stays null because the days
		// are carried by m_recurrenceInfo. The description holds the recurrence XML, while
		// m_definition, which getXML returns, is left null.
		m_name = ri.toShortUniqueString();
		m_recurrenceInfo = ri;
		m_expression = null;
		m_description = ri.toXML();
	}

	/**
	 * Constructor.
	 * 
	 * @param iName the i name
	 * @param iExpression the i expression
	 * @param description the description
	 */
	public OSCalendar(String iName, String iExpression, String description)
	{
		// The owner keeps its "SYS" default here, so calendars built this way report
		// isUserDefined() as false.
		m_name = iName;
		m_recurrenceInfo = null;
		m_expression = iExpression;
		m_description = description;
	}

	/**
	 * Constructor.
	 * 
	 * @param iName the i name
	 * @param iExpression the i expression
	 * @param owner the owner
	 * @param description the description
	 */
	public OSCalendar(String iName, String iExpression, String owner, String description)
	{
		m_name = iName;
		// A null owner makes isUserDefined() throw NullPointerException, since it calls
		// equalsIgnoreCase on m_owner.
		m_owner = owner;
		m_recurrenceInfo = null;
		m_expression = iExpression;
		m_description = description;
	}

	/**
	 * Method getCalendar.
	 * 
	 * @return Object
	 */
	public Object getCalendar()
	{
		return this;
	}

	/**
	 * Method getName.
	 * 
	 * @return String
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Method setName.
	 * 
	 * @param iName String
	 * @return boolean
	 */
	public boolean setName(String iName)
	{
		m_name = iName;
		return true;
	}

	/**
	 * Method getExpression.
	 * 
	 * @return String
	 */
	public String getExpression()
	{
		return m_expression;
	}

	/**
	 * Method setExpression.
	 * 
	 * @param exp String
	 * @return boolean
	 */
	public boolean setExpression(String exp)
	{
		m_expression = exp;
		return true;
	}

	/**
	 * Method getDays.
	 * 
	 * @return IRecurrenceInfo
	 */
	public IRecurrenceInfo getDays()
	{
		return m_recurrenceInfo;
	}

	/**
	 * Method setDays.
	 * 
	 * @param days IRecurrenceInfo
	 * @return boolean
	 */
	public boolean setDays(IRecurrenceInfo days)
	{
		m_recurrenceInfo = days;
		return true;
	}

	/**
	 * Method isUserDefined.
	 * 
	 * @return boolean
	 */
	public boolean isUserDefined()
	{
		// The comparison ignores case, so an owner of "sys" or "Sys" also counts as
		// system-defined.
		if (m_owner.equalsIgnoreCase("SYS"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Method getID.
	 * 
	 * @return String
	 */
	public String getID()
	{
		// The ID is the name itself, so setName also changes the ID.
		return getName();
	}

	/**
	 * Method getXML.
	 * 
	 * @return String
	 */
	public String getXML()
	{
		// The XML and the definition share one field and are separate from the description.
		return getDefinition();
	}

	/**
	 * Method setXML.
	 * 
	 * @param xml String
	 * @return boolean
	 */
	public boolean setXML(String xml)
	{
		return setDefinition(xml);
	}

	/**
	 * Method getDescription.
	 * 
	 * @return String
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * Method setDescription.
	 * 
	 * @param description String
	 * @return boolean
	 */
	public boolean setDescription(String description)
	{
		m_description = description;
		return true;
	}

	/**
	 * Method getOwner.
	 * 
	 * @return String
	 */
	public String getOwner()
	{
		return m_owner;
	}

	/**
	 * Method setOwner.
	 * 
	 * @param owner String
	 * @return boolean
	 */
	public boolean setOwner(String owner)
	{
		m_owner = owner;
		return true;
	}

	/**
	 * Method makeValidCalendarName.
	 * 
	 * @param nameStr String
	 * @return String
	 */
	public String makeValidCalendarName(String nameStr)
	{
		// This uses the same InvalidCharacters set that isValidCalendarName rejects, with '_' as
		// the substitute.
		return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter);
	}

	public boolean isValidCalendarName(String nameStr) 
	{	
		boolean isValid=true;
		int slen=InvalidCharacters.length();
		char c;
		// The name must be non-empty and start with a letter, and a null name throws
		// NullPointerException. Character.isLetter also accepts non-ASCII letters. For example,
		// "1cal" fails on its first character and "my cal" fails on the space.
		if(nameStr.length()>0 && Character.isLetter(nameStr.charAt(0)))
		{
			for(int i=0;i<slen;i++)
			{
				c=InvalidCharacters.charAt(i);
				// The loop stops at the first invalid character found, because one is enough to
				// reject the name.
				if(nameStr.indexOf(c)>=0)
				{
					isValid=false;
					break;
				}
			}
		}
		else 
			isValid=false;
		
		return isValid;
	}

	public String getDefinition()
	{
		return m_definition;
	}

	public boolean setDefinition(String definition)
	{
		this.m_definition = definition;
		return true;
	}
}

// END OF FILE

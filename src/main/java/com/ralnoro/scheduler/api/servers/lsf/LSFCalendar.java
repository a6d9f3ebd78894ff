package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFCalendar;
import com.platform.LSFJobFlow.api.JFCalendarManager;
import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFLoginManager;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * LSFCalendar object can be used to create and get information about a
 * calendar of Platform Process Manager. A calendar belongs to an owner; its
 * fully qualified name is "name@owner". Calendars of the owner "Sys" are the
 * system calendars.
 */
public class LSFCalendar implements Calendar
{
	/** The m_bundle. */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(LSFCalendar.class);

	/** The Constant InvalidCharacters. */
	private static final String InvalidCharacters = "\"<>][ #:;/=";

	/** The Constant SubstituteCharacter. */
	private static final char SubstituteCharacter = '_';

	/** The owner of the system calendars. */
	private static final String SystemOwner = "Sys";

	/**
	 * Held apart from the description: only getXML and setXML read or write it, and neither init
	 * nor getJFCalendar touches it, so it never reaches the scheduler.
	 */
	private String m_name = null;
	private String m_owner = null;
	private String m_definition = null;
	private String m_description = null;
	private String m_expression = null;
	private IRecurrenceInfo m_recurrenceInfo = null;

	/**
	 * Constructor of an empty calendar, owned by the signed-in user.
	 */
	public LSFCalendar()
	{
		// currentUser gives "" when no user is signed in, so the owner is never null here.
		m_owner = currentUser();
	}

	/**
	 * Constructor. Reads the calendar of the given name from the scheduler's
	 * calendar manager.
	 * 
	 * @param calName the calendar name, "name" or "name@owner"
	 * @param iSched the LSF scheduler
	 * @throws SchedulerException if the calendar cannot be read
	 */
	public LSFCalendar(String calName, LSFScheduler iSched) throws SchedulerException
	{
		// A missing calendar manager is reported with the same not-found message as an unknown
		// calendar.
		JFCalendarManager calMgr = (JFCalendarManager) iSched.getCalendarManager();
		if (calMgr == null)
		{
			throw new SchedulerException(MessageFormat.format(m_bundle.getString("LSFCalendar.NotFound.fmt"), calName));
		}
		try
		{
			init(calMgr.getCalendar(calName));
		}
		catch (JFException e)
		{
			// Both failure kinds get the same message with the calendar name, and the cause is
			// kept.
			throw newException(calName, e);
		}
		catch (IOException e)
		{
			throw newException(calName, e);
		}
	}

	/**
	 * Constructor of the calendar from a calendar of the scheduler.
	 * 
	 * @param cal the calendar of the scheduler
	 */
	public LSFCalendar(JFCalendar cal)
	{
		init(cal);
	}

	/**
	 * Constructor. Used when creating a schedule from the IRecurrenceInfo
	 * object: the calendar is named after the recurrence and described by its
	 * XML, and is created on the scheduler unless it exists there.
	 * 
	 * @param ri the recurrence
	 * @param iSched the LSF scheduler
	 * @throws SchedulerException if the scheduler is not an LSF scheduler or the
	 *             calendar cannot be created
	 */
	public LSFCalendar(IRecurrenceInfo ri, Scheduler iSched) throws SchedulerException
	{
		// require an LSF scheduler and non-null recurrence info
		if (!(iSched instanceof LSFScheduler) || (ri == null))
		{
			// One message covers both a scheduler of another kind and a null recurrence.
			SchedulerException ex = new SchedulerException(m_bundle.getString("LSFCalendar.InvalidScheduler.txt"), LSFCalendar.class,
					"LSFCalendar.InvalidScheduler.txt", null);
			throw ex;
		}

		// The recurrence's short string is turned into a calendar name, with InvalidCharacters and
		// SubstituteCharacter passed on for the replacement.
		m_name = makeValidName(ri.toShortUniqueString());
		m_owner = currentUser();
		m_recurrenceInfo = ri;
		// A recurrence calendar has no expression; the recurrence XML goes in the description
		// instead.
		m_expression = null;
		m_description = ri.toXML();

		JFCalendarManager calMgr = (JFCalendarManager) ((LSFScheduler) iSched).getCalendarManager();
		// With no calendar manager the calendar is only built here and nothing is created on the
		// scheduler.
		if (calMgr != null)
		{
			try
			{
				if (calMgr.calendarExists(m_name))
				{
					// An existing calendar of this name is reused, and its owner, who may not be
					// the signed-in user, replaces the one set above.
					m_owner = calMgr.getCalendar(m_name).getUser();
				}
				else
				{
					// getJFCalendar reads the name, owner, description and expression, so all of
					// them must be set before this call.
					calMgr.addCalendar(getJFCalendar());
				}
			}
			catch (JFException e)
			{
				throw newException(m_name, e);
			}
			catch (IOException e)
			{
				throw newException(m_name, e);
			}
		}
	}

	/**
	 * Constructor. Used when the calendar is created from its name and
	 * expression.
	 * 
	 * @param iName the calendar name
	 * @param iExpression the calendar expression
	 * @param description the description
	 * @throws SchedulerException if the name is not a valid calendar name
	 */
	public LSFCalendar(String iName, String iExpression, String description) throws SchedulerException
	{
		// The null check must come first: isValidCalendarName calls length() on the name.
		if (iName == null || iName.length() == 0 || !isValidCalendarName(iName))
		{
			throw new SchedulerException(MessageFormat.format(m_bundle.getString("LSFCalendar.InvalidName.fmt"), iName));
		}
		m_name = iName;
		m_owner = currentUser();
		m_recurrenceInfo = null;
		m_expression = iExpression;
		m_description = description;
	}

	/**
	 * Get the fully qualified name ("name@owner") of the calendar of the
	 * recurrence, creating the calendar on the scheduler if it does not exist.
	 * 
	 * @param info the recurrence
	 * @param iSched the LSF scheduler
	 * @return the fully qualified calendar name
	 * @throws SchedulerException if the calendar cannot be created
	 */
	public static String getCalendarName(IRecurrenceInfo info, LSFScheduler iSched) throws SchedulerException
	{
		LSFCalendar cal = new LSFCalendar(info, iSched);
		// A calendar "R1" owned by "user1" gives "R1@user1".
		return cal.getName() + "@" + cal.getOwner();
	}

	/**
	 * Make a valid LSF calendar name of the string.
	 * 
	 * @param nameStr the string
	 * @return the valid name
	 */
	public static String makeValidName(String nameStr)
	{
		return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter);
	}

	/**
	 * Get the calendar in the form the scheduler keeps it.
	 * 
	 * @return the JFCalendar
	 */
	public JFCalendar getJFCalendar()
	{
		return new JFCalendar(m_name, m_owner, m_description, m_expression);
	}

	/**
	 * Only name, owner, description and expression are copied; the recurrence and definition stay
	 * null.
	 */
	private void init(JFCalendar cal)
	{
		m_name = cal.getName();
		m_owner = cal.getUser();
		m_description = cal.getDescription();
		m_expression = cal.getExpression();
	}

	private static String currentUser()
	{
		String user = JFLoginManager.getUserName();
		return user != null ? user : "";
	}

	private static SchedulerException newException(String calName, Exception e)
	{
		SchedulerException ex = new SchedulerException(MessageFormat.format(m_bundle.getString("LSFCalendar.Error.fmt"), calName,
				e.getMessage()));
		ex.initCause(e);
		return ex;
	}

	public Object getCalendar()
	{
		return this;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean setName(String iName)
	{
		m_name = iName;
		return true;
	}

	public String getExpression()
	{
		return m_expression;
	}

	public boolean setExpression(String exp)
	{
		m_expression = exp;
		return true;
	}

	public IRecurrenceInfo getDays()
	{
		return m_recurrenceInfo;
	}

	public boolean setDays(IRecurrenceInfo days)
	{
		m_recurrenceInfo = days;
		return true;
	}

	/**
	 * Only the owner "Sys", in any case, makes a system calendar; a null owner counts as
	 * user-defined.
	 */
	public boolean isUserDefined()
	{
		return !SystemOwner.equalsIgnoreCase(m_owner);
	}

	public String getID()
	{
		return getName();
	}

	/**
	 * XML goes through the definition, not the description where the recurrence XML is kept.
	 */
	public String getXML()
	{
		return getDefinition();
	}

	public boolean setXML(String xml)
	{
		return setDefinition(xml);
	}

	public String getDescription()
	{
		return m_description;
	}

	public boolean setDescription(String description)
	{
		m_description = description;
		return true;
	}

	public String getOwner()
	{
		return m_owner;
	}

	public boolean setOwner(String owner)
	{
		m_owner = owner;
		return true;
	}

	public String makeValidCalendarName(String nameStr)
	{
		return makeValidName(nameStr);
	}

	/**
	 * A name must start with a letter and hold none of InvalidCharacters: "Week1" is valid,
	 * "1Week" and "Week 1" are not. A null name throws NullPointerException.
	 */
	public boolean isValidCalendarName(String nameStr)
	{
		boolean isValid = true;
		if (nameStr.length() > 0 && Character.isLetter(nameStr.charAt(0)))
		{
			for (int i = 0; i < InvalidCharacters.length(); i++)
			{
				if (nameStr.indexOf(InvalidCharacters.charAt(i)) >= 0)
				{
					isValid = false;
					break;
				}
			}
		}
		else
			isValid = false;

		return isValid;
	}

	public String getDefinition()
	{
		return m_definition;
	}

	public boolean setDefinition(String definition)
	{
		m_definition = definition;
		return true;
	}
}

// END OF FILE

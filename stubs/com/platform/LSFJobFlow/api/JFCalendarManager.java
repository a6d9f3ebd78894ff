/*
 * Stand-in for the Platform Process Manager client API: the calendars of the stand-in server. A name is
 * "name@owner", or a bare name for the signed-in user's calendar (else the "Sys" one). Not the real library.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;

public class JFCalendarManager extends JFManager
{
	public JFCalendarManager() throws JFException
	{
		super();
	}

	public boolean calendarExists(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			return JFServer.calendars.containsKey(JFServer.calendarKey(name, null));
		}
	}

	public JFCalendar getCalendar(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFCalendar cal = JFServer.calendars.get(JFServer.calendarKey(name, null));
			if (cal == null)
			{
				throw new JFException("No calendar " + name + ".");
			}
			return cal;
		}
	}

	public JFCalendar[] getAllCalendars() throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFServer.currentUser();
			return JFServer.calendars.values().toArray(new JFCalendar[0]);
		}
	}

	/** Add a calendar; one without an owner belongs to the signed-in user. */
	public void addCalendar(JFCalendar cal) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			if (cal.getUser() == null || cal.getUser().length() == 0)
			{
				cal.setUser(JFServer.currentUser());
			}
			String key = JFServer.calendarKey(cal.getName(), cal.getUser());
			if (JFServer.calendars.containsKey(key))
			{
				throw new JFException("Calendar " + key + " already exists.");
			}
			JFServer.calendars.put(key, cal);
		}
	}

	public void deleteCalendar(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			if (JFServer.calendars.remove(JFServer.calendarKey(name, null)) == null)
			{
				throw new JFException("No calendar " + name + ".");
			}
		}
	}

	/** True if a time event of a submitted flow uses the calendar. */
	public boolean calendarInUse(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			String key = JFServer.calendarKey(name, null);
			for (JFFlow flow : JFServer.flows.values())
			{
				for (JFEvent event : flow.allEvents())
				{
					if (event instanceof JFTimeEvent
							&& key.equals(JFServer.calendarKey(((JFTimeEvent) event).m_calName, ((JFTimeEvent) event).m_user)))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
}

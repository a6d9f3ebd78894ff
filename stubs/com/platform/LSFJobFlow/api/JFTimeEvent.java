/* Stand-in for the Platform Process Manager client API: a time event on a calendar, "cal@user:hours:minutes%duration[#occur][+timezone]". Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFTimeEvent extends JFEvent
{
	final String m_calName;
	final String m_user;
	private final String m_hours;
	private final String m_minutes;
	private final String m_duration;
	private final String m_occur;
	private final String m_timezone;

	public JFTimeEvent(String calName, String user, String hours, String minutes, String duration) throws JFException
	{
		this(calName, user, hours, minutes, duration, null, null);
	}

	public JFTimeEvent(String calName, String user, String hours, String minutes, String duration, String occur, String timezone)
			throws JFException
	{
		m_kind = "time";
		m_calName = calName;
		m_user = user;
		m_hours = hours;
		m_minutes = minutes;
		m_duration = duration;
		m_occur = occur;
		m_timezone = timezone;
	}

	public String generateDefinition()
	{
		return m_calName + "@" + m_user + ":" + m_hours + ":" + m_minutes + "%" + m_duration + (m_occur != null ? "#" + m_occur : "")
				+ (m_timezone != null ? "+" + m_timezone : "");
	}
}

/* Stand-in for the Platform Process Manager client API: a calendar, kept as given (name, owner, description, expression). Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFCalendar
{
	private final String m_name;
	private String m_user;
	private final String m_description;
	private final String m_expression;

	public JFCalendar(String name, String user, String description, String expression)
	{
		m_name = name;
		m_user = user;
		m_description = description;
		m_expression = expression;
	}

	public String getName()
	{
		return m_name;
	}

	public String getUser()
	{
		return m_user;
	}

	void setUser(String user)
	{
		m_user = user;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getExpression()
	{
		return m_expression;
	}
}

/*
 * Stand-in for the Platform Process Manager client API: an event a job, flow or trigger waits for. Its definition
 * is "kind(target) type[ operator][ value]", e.g. "job(extract) 1" or "flow(sub) 2 == 0". Not the real library.
 */
package com.platform.LSFJobFlow.api;

import java.util.List;

public class JFEvent
{
	String m_kind;
	String m_target;
	int m_type;
	String m_operator;
	Long m_value;

	protected JFEvent()
	{
	}

	JFEvent(String kind, String target, int type, String operator, Long value)
	{
		m_kind = kind;
		m_target = target;
		m_type = type;
		m_operator = operator;
		m_value = value;
	}

	public String generateDefinition()
	{
		return m_kind + "(" + m_target + ") " + m_type + (m_operator != null ? " " + m_operator : "")
				+ (m_value != null ? " " + m_value : "");
	}

	public void initFromDefinition(String definition) throws JFException
	{
		int open = definition.indexOf('(');
		int close = definition.lastIndexOf(')');
		if (open <= 0 || close < open)
		{
			throw new JFException("Invalid event definition: " + definition);
		}
		m_kind = definition.substring(0, open).trim();
		m_target = definition.substring(open + 1, close);
		m_operator = null;
		m_value = null;
		try
		{
			String[] tokens = definition.substring(close + 1).trim().split("\\s+");
			m_type = Integer.parseInt(tokens[0]);
			for (int i = 1; i < tokens.length; i++)
			{
				if (tokens[i].matches("-?\\d+"))
				{
					m_value = Long.valueOf(tokens[i]);
				}
				else
				{
					m_operator = tokens[i];
				}
			}
		}
		catch (NumberFormatException ex)
		{
			throw new JFException("Invalid event definition: " + definition);
		}
	}

	/** Add this event and the events it is made of to the list. */
	void collect(List<JFEvent> out)
	{
		out.add(this);
	}
}

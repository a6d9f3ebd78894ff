/* Stand-in for the Platform Process Manager client API: events joined by AND (condition 0) or OR (condition 1). Not the real library. */
package com.platform.LSFJobFlow.api;

import java.util.List;

public class JFLinkEvent extends JFEvent
{
	private final JFEvent[] m_events;
	private final int m_condition;

	public JFLinkEvent(JFEvent[] events, int condition)
	{
		m_kind = "link";
		m_events = events;
		m_condition = condition;
	}

	public String generateDefinition()
	{
		StringBuilder b = new StringBuilder();
		for (JFEvent e : m_events)
		{
			if (e != null)
			{
				b.append(b.length() > 0 ? (m_condition == 0 ? " && " : " || ") : "").append('(').append(e.generateDefinition()).append(')');
			}
		}
		return b.toString();
	}

	void collect(List<JFEvent> out)
	{
		out.add(this);
		for (JFEvent e : m_events)
		{
			if (e != null)
			{
				e.collect(out);
			}
		}
	}
}

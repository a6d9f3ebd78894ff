/*
 * Stand-in for the Platform Process Manager client API: a flow of jobs and sub-flows, each with the event it waits
 * for, the flow's trigger events and exit condition; save() writes it as XML. Not the real library.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class JFFlow extends JFObject
{
	private final List<JFObject> m_items = new ArrayList<JFObject>();
	private final List<JFEvent> m_itemEvents = new ArrayList<JFEvent>();
	private JFEvent[] m_triggers = null;
	private int m_triggerCondition = 0;
	private String[] m_exitActivities = null;
	private JFLinkEvent m_exitEvent = null;

	public JFFlow(String name)
	{
		m_name = name;
	}

	public void addJob(JFJob job)
	{
		addJob(job, null);
	}

	public void addJob(JFJob job, JFEvent event)
	{
		m_items.add(job);
		m_itemEvents.add(event);
	}

	public void addFlow(JFFlow flow)
	{
		addFlow(flow, null);
	}

	public void addFlow(JFFlow flow, JFEvent event)
	{
		m_items.add(flow);
		m_itemEvents.add(event);
	}

	public JFJob[] getJobs()
	{
		List<JFJob> jobs = new ArrayList<JFJob>();
		for (JFObject o : m_items)
		{
			if (o instanceof JFJob)
			{
				jobs.add((JFJob) o);
			}
		}
		return jobs.toArray(new JFJob[0]);
	}

	public JFFlow[] getFlows()
	{
		List<JFFlow> flows = new ArrayList<JFFlow>();
		for (JFObject o : m_items)
		{
			if (o instanceof JFFlow)
			{
				flows.add((JFFlow) o);
			}
		}
		return flows.toArray(new JFFlow[0]);
	}

	/** The events that start the flow, joined by AND (0) or OR (1). */
	public void setTriggerEvents(JFEvent[] events, int condition)
	{
		m_triggers = events;
		m_triggerCondition = condition;
	}

	public void setExitCondition(String[] activities, JFLinkEvent event)
	{
		m_exitActivities = activities;
		m_exitEvent = event;
	}

	public void removeExitCondition()
	{
		m_exitActivities = null;
		m_exitEvent = null;
	}

	public void save(String filename) throws IOException
	{
		Files.write(Paths.get(filename), toXML().getBytes(StandardCharsets.UTF_8));
	}

	/** Every event of the flow and its sub-flows. */
	List<JFEvent> allEvents()
	{
		List<JFEvent> out = new ArrayList<JFEvent>();
		for (int i = 0; i < m_items.size(); i++)
		{
			if (m_itemEvents.get(i) != null)
			{
				m_itemEvents.get(i).collect(out);
			}
			if (m_items.get(i) instanceof JFFlow)
			{
				out.addAll(((JFFlow) m_items.get(i)).allEvents());
			}
		}
		for (int i = 0; m_triggers != null && i < m_triggers.length; i++)
		{
			if (m_triggers[i] != null)
			{
				m_triggers[i].collect(out);
			}
		}
		return out;
	}

	String toXML()
	{
		StringBuilder b = new StringBuilder("<JFFlow Name=\"").append(esc(m_name)).append("\">").append(attributesXML());
		for (int i = 0; i < m_items.size(); i++)
		{
			JFEvent event = m_itemEvents.get(i);
			b.append("<Item").append(event != null ? " Event=\"" + esc(event.generateDefinition()) + "\"" : "").append('>');
			b.append(m_items.get(i).toXML()).append("</Item>");
		}
		if (m_triggers != null)
		{
			b.append("<TriggerEvents Condition=\"").append(m_triggerCondition).append("\">");
			for (JFEvent e : m_triggers)
			{
				if (e != null)
				{
					b.append("<Event Definition=\"").append(esc(e.generateDefinition())).append("\"/>");
				}
			}
			b.append("</TriggerEvents>");
		}
		if (m_exitEvent != null)
		{
			StringBuilder a = new StringBuilder();
			for (String s : m_exitActivities)
			{
				if (s != null)
				{
					a.append(a.length() > 0 ? "," : "").append(s);
				}
			}
			b.append("<ExitCondition Activities=\"").append(esc(a.toString())).append("\" Event=\"")
					.append(esc(m_exitEvent.generateDefinition())).append("\"/>");
		}
		return b.append("</JFFlow>").toString();
	}
}

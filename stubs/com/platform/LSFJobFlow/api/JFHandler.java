/* Stand-in for the Platform Process Manager client API: an exception handler (action, delay, reruns, event) of a job. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JFHandler
{
	private int m_action;
	private int m_delay;
	private int m_numberRerun;
	private JFEvent m_event;

	public void setAction(int action)
	{
		m_action = action;
	}

	public void setDelay(int delay)
	{
		m_delay = delay;
	}

	public void setNumberRerun(int numberRerun)
	{
		m_numberRerun = numberRerun;
	}

	public void setEvent(JFEvent event)
	{
		m_event = event;
	}

	static String toXML(JFHandler[] handlers)
	{
		StringBuilder b = new StringBuilder("<JFHandlers>");
		for (JFHandler h : handlers)
		{
			b.append("<JFHandler Action=\"").append(h.m_action).append("\" Delay=\"").append(h.m_delay).append("\" NumberRerun=\"")
					.append(h.m_numberRerun).append("\" Event=\"").append(JFObject.esc(h.m_event != null ? h.m_event.generateDefinition() : ""))
					.append("\"/>");
		}
		return b.append("</JFHandlers>").toString();
	}

	static JFHandler[] fromXML(Element handlers) throws JFException
	{
		List<JFHandler> list = new ArrayList<JFHandler>();
		for (Node n = handlers.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if ("JFHandler".equals(n.getNodeName()))
			{
				Element e = (Element) n;
				JFHandler h = new JFHandler();
				try
				{
					h.m_action = Integer.parseInt(e.getAttribute("Action"));
					h.m_delay = Integer.parseInt(e.getAttribute("Delay"));
					h.m_numberRerun = Integer.parseInt(e.getAttribute("NumberRerun"));
				}
				catch (NumberFormatException ex)
				{
					throw new JFException("Invalid handler: " + ex.getMessage());
				}
				h.m_event = new JFEvent();
				h.m_event.initFromDefinition(e.getAttribute("Event"));
				list.add(h);
			}
		}
		return list.toArray(new JFHandler[0]);
	}
}

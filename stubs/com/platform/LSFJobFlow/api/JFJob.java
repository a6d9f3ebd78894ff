/* Stand-in for the Platform Process Manager client API: a job of a flow; its definition is XML of its attributes and handlers. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JFJob extends JFObject
{
	private JFHandler[] m_handlers = null;

	public JFJob()
	{
	}

	public JFJob(String name)
	{
		m_name = name;
	}

	public void initFromDefinition(String definition) throws JFException, IOException
	{
		Element e = parse(definition, "JFJob");
		if (e.getAttribute("Name").length() > 0)
		{
			m_name = e.getAttribute("Name");
		}
		readAttributes(e);
		NodeList handlers = e.getElementsByTagName("JFHandlers");
		if (handlers.getLength() > 0)
		{
			m_handlers = JFHandler.fromXML((Element) handlers.item(0));
		}
	}

	public String generateDefinition()
	{
		return toXML();
	}

	String toXML()
	{
		String handlers = convertHandlersToXML();
		return "<JFJob Name=\"" + esc(m_name != null ? m_name : "") + "\">" + attributesXML() + (handlers != null ? handlers : "")
				+ "</JFJob>";
	}

	public JFHandler[] getHandlers()
	{
		return m_handlers;
	}

	public void setHandlers(JFHandler[] handlers)
	{
		m_handlers = handlers;
	}

	public void initHandlersFromDefinition(String xml) throws JFException
	{
		m_handlers = JFHandler.fromXML(parse(xml, "JFHandlers"));
	}

	/** The handlers as a JFHandlers element, null if there are none. */
	public String convertHandlersToXML()
	{
		return m_handlers != null ? JFHandler.toXML(m_handlers) : null;
	}
}

/* Stand-in for the Platform Process Manager client API: what jobs and flows share (name, attributes, XML form). Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class JFObject
{
	protected String m_name;
	protected final Map<String, String> m_attributes = new LinkedHashMap<String, String>();

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setAttribute(String name, String value)
	{
		m_attributes.put(name, value);
	}

	public Object getAttribute(String name)
	{
		return m_attributes.get(name);
	}

	abstract String toXML();

	String attributesXML()
	{
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : m_attributes.entrySet())
		{
			if (e.getValue() != null)
			{
				b.append("<Attribute Name=\"").append(esc(e.getKey())).append("\" Value=\"").append(esc(e.getValue())).append("\"/>");
			}
		}
		return b.toString();
	}

	void readAttributes(Element e)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if ("Attribute".equals(n.getNodeName()))
			{
				m_attributes.put(((Element) n).getAttribute("Name"), ((Element) n).getAttribute("Value"));
			}
		}
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
	}

	/** Parse XML text whose root element must be the given one (any if null). */
	static Element parse(String xml, String root) throws JFException
	{
		try
		{
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
			if (root != null && !root.equals(e.getNodeName()))
			{
				throw new JFException("Not a " + root + " definition: " + xml);
			}
			return e;
		}
		catch (JFException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new JFException("Invalid " + root + " definition: " + ex.getMessage());
		}
	}
}

/*
 * Stand-in for the Platform Process Manager client API: a file event. Its (command-line) definition is
 * "[! ]type (file)[ operator value]", type one of exist, size, arrival, age. Not the real library.
 */
package com.platform.LSFJobFlow.api;

public class JFFileEvent extends JFEvent
{
	private String m_fileType;

	public JFFileEvent()
	{
		m_kind = "file";
	}

	/** A file event; operator "!" negates an exist event, a value of -1 means none. */
	public JFFileEvent(String file, String type, String operator, long value)
	{
		this();
		m_target = file;
		m_fileType = type;
		m_operator = operator;
		m_value = value != -1L ? Long.valueOf(value) : null;
	}

	public String generateDefinition()
	{
		boolean not = "!".equals(m_operator);
		return (not ? "! " : "") + m_fileType + " (" + m_target + ")"
				+ (m_operator != null && !not ? " " + m_operator + " " + (m_value != null ? m_value : 0) : "");
	}

	public void initFromDefinition(String definition) throws JFException
	{
		initFromCLIDefinition(definition);
	}

	public void initFromCLIDefinition(String definition) throws JFException
	{
		String def = definition != null ? definition.trim() : "";
		boolean not = def.startsWith("!");
		if (not)
		{
			def = def.substring(1).trim();
		}
		int open = def.indexOf('(');
		int close = def.lastIndexOf(')');
		if (open <= 0 || close < open)
		{
			throw new JFException("Invalid file event: " + definition);
		}
		String type = def.substring(0, open).trim();
		if (!type.matches("exist|size|arrival|age"))
		{
			throw new JFException("Invalid file event type: " + type);
		}
		String rest = def.substring(close + 1).trim();
		m_fileType = type;
		m_target = def.substring(open + 1, close);
		m_operator = not ? "!" : null;
		m_value = null;
		if (rest.length() > 0)
		{
			String[] tokens = rest.split("\\s+");
			try
			{
				m_operator = tokens[0];
				m_value = Long.valueOf(tokens[1]);
			}
			catch (RuntimeException ex)
			{
				throw new JFException("Invalid file event condition: " + rest);
			}
		}
	}
}

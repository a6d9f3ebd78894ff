/* Stand-in for the Platform Process Manager client API: a named template parameter, possibly marked to be sent encrypted. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFTemplateParameter
{
	private final String m_name;
	private final String m_caption;
	private final String m_value;
	private boolean m_encrypt = false;

	public JFTemplateParameter(String name, String caption, String value)
	{
		m_name = name;
		m_caption = caption;
		m_value = value;
	}

	public void encryptInput()
	{
		m_encrypt = true;
	}
}

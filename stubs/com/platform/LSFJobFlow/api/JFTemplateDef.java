/* Stand-in for the Platform Process Manager client API: a job template read from an XML file. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JFTemplateDef
{
	private final String m_xml;

	/** Read the template; IllegalArgumentException if there is no such file. */
	public JFTemplateDef(String path) throws JFInvalidTemplateException
	{
		File file = new File(path);
		if (!file.isFile())
		{
			throw new IllegalArgumentException("No job template " + path);
		}
		try
		{
			m_xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			JFObject.parse(m_xml, null);
		}
		catch (IOException | JFException ex)
		{
			JFTemplateManager.getInstance().addErrorMsg(path + ": " + ex.getMessage());
			throw new JFInvalidTemplateException(path + ": " + ex.getMessage());
		}
	}
}

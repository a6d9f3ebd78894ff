/* Stand-in for the management console's pick list (com.ralnoro.app): the names of the plug-ins to load, read one
   a line from a stream (blank lines and lines starting with '#' skipped). Not the real console. */
package com.ralnoro.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PickList
{
	private final List<String> m_names = new ArrayList<String>();

	public PickList(InputStream input) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#"))
				m_names.add(line);
		}
	}

	/** The plug-in names, in the order listed. */
	public List<String> getNames()
	{
		return m_names;
	}
}

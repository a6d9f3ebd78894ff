/* Stand-in for the management console's plug-in (com.ralnoro.app): a plug-in is a directory of the repository;
   its bundle class path is that directory and the jar files in it. Not the real console. */
package com.ralnoro.app;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Plugin
{
	private final File m_dir;

	public Plugin(File dir)
	{
		m_dir = dir;
	}

	/** The plug-in's directory and its jar files (sorted by name). */
	public URL[] getBundleClasspath()
	{
		List<File> files = new ArrayList<File>();
		files.add(m_dir);
		File[] jars = m_dir.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null)
		{
			Arrays.sort(jars);
			files.addAll(Arrays.asList(jars));
		}
		URL[] urls = new URL[files.size()];
		try
		{
			for (int i = 0; i < urls.length; i++)
				urls[i] = files.get(i).toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
		return urls;
	}
}

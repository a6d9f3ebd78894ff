/* Stand-in for the management console's plug-in repository (com.ralnoro.app): the default repository is the
   "plugins" directory of the working directory, one sub-directory per plug-in. Not the real console. */
package com.ralnoro.app;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Repository
{
	private final File m_root;

	private Repository(File root)
	{
		m_root = root;
	}

	public static Repository getDefaultRepository()
	{
		return new Repository(new File("plugins"));
	}

	/** The plug-ins of the pick list that the repository holds, in the pick list's order. */
	public Plugin[] find(PickList pickList)
	{
		List<Plugin> found = new ArrayList<Plugin>();
		for (String name : pickList.getNames())
		{
			File dir = new File(m_root, name);
			if (dir.isDirectory())
				found.add(new Plugin(dir));
		}
		return found.toArray(new Plugin[0]);
	}
}

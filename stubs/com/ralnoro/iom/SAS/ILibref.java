/* Stand-in for the SAS workspace server (IOM) client library: a libref naming a directory on this machine. Not the real library. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.IOMObject;

import java.io.File;

public class ILibref extends IOMObject
{
	private static final long serialVersionUID = 1L;

	private final String m_name;
	private final File m_directory;

	ILibref(String name, File directory)
	{
		m_name = name;
		m_directory = directory;
	}

	public String Name()
	{
		return m_name;
	}

	@Override
	public String toString()
	{
		return m_name + " (" + m_directory.getPath() + ")";
	}
}

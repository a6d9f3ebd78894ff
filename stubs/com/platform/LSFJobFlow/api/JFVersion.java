/* Stand-in for the Platform Process Manager client API: a dotted version number. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFVersion
{
	private final String m_version;

	public JFVersion(String version)
	{
		m_version = version;
	}

	/** Compare part by part as numbers: negative, 0 or positive as this version is lower, equal or higher. */
	public int compareTo(String other)
	{
		String[] a = m_version.split("\\.");
		String[] b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
			{
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}

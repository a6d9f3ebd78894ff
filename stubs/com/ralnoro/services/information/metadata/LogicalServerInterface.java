/* Stand-in for the platform services client library (com.ralnoro.services): a logical server as the
 * information service hands it out, known by its key (metadata id and type). Not the real library. */
package com.ralnoro.services.information.metadata;

public class LogicalServerInterface
{
	private final String m_key;

	public LogicalServerInterface(String key)
	{
		m_key = key;
	}

	@Override
	public String toString()
	{
		return m_key;
	}
}

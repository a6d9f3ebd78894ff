/* Stand-in for the SAS workspace server (IOM) client library: the type of a log line. The stand-in only
 * echoes submitted source lines; callers treat value 6 as an error line and 7 as a warning line, which
 * the stand-in never produces. Not the real library. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public enum LineType
{
	LineTypeSource(2);

	private final int m_value;

	LineType(int value)
	{
		m_value = value;
	}

	public int value()
	{
		return m_value;
	}
}

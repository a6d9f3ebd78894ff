/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying the line types of log or list lines. Not the real library. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class LineTypeSeqHolder
{
	public LineType[] value;

	public LineTypeSeqHolder()
	{
	}

	public LineTypeSeqHolder(LineType[] initial)
	{
		value = initial;
	}
}

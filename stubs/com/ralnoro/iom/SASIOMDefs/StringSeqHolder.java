/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying a sequence of strings. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class StringSeqHolder
{
	public String[] value;

	public StringSeqHolder()
	{
	}

	public StringSeqHolder(String[] initial)
	{
		value = initial;
	}
}

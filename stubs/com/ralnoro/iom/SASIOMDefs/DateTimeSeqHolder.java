/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying date-times (milliseconds since 1970 in this stand-in). Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class DateTimeSeqHolder
{
	public long[] value;

	public DateTimeSeqHolder()
	{
	}

	public DateTimeSeqHolder(long[] initial)
	{
		value = initial;
	}
}

/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying a sequence of (32-bit) longs. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class LongSeqHolder
{
	public int[] value;

	public LongSeqHolder()
	{
	}

	public LongSeqHolder(int[] initial)
	{
		value = initial;
	}
}

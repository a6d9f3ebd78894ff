/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying a sequence of bytes. Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class OctetSeqHolder
{
	public byte[] value;

	public OctetSeqHolder()
	{
	}

	public OctetSeqHolder(byte[] initial)
	{
		value = initial;
	}
}

/* Stand-in for the SAS workspace server (IOM) client library: the GUID naming a connection point
 * (an event interface). Not the real library. */
package com.ralnoro.iom.SASIOMDefs;

public final class CP_ID
{
	public int Data1;
	public short Data2;
	public short Data3;
	public byte[] Data4;

	public CP_ID(int data1, short data2, short data3, byte[] data4)
	{
		Data1 = data1;
		Data2 = data2;
		Data3 = data3;
		Data4 = data4;
	}

	/** The GUID in its usual text form, upper case. */
	@Override
	public String toString()
	{
		// Real IDL structs keep Object's toString.
		StringBuilder s = new StringBuilder(String.format("%08X-%04X-%04X-", Data1, Data2 & 0xffff, Data3 & 0xffff));
		for (int i = 0; i < Data4.length; i++)
		{
			if (i == 2)
				s.append('-');
			s.append(String.format("%02X", Data4[i] & 0xff));
		}
		return s.toString();
	}
}

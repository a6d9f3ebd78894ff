/* Stand-in for the SAS workspace server (IOM) client library: out parameter carrying the carriage control of log or list lines. Not the real library. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class CarriageControlSeqHolder
{
	public CarriageControl[] value;

	public CarriageControlSeqHolder()
	{
	}

	public CarriageControlSeqHolder(CarriageControl[] initial)
	{
		value = initial;
	}
}

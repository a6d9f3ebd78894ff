/* Stand-in for the SAS workspace server (IOM) client library: the repository id of the language
 * service's event interface, "IDL:" + its GUID + ":1.0" (a GUID made for this stand-in). Not the real library. */
package com.ralnoro.iom.SASEvents;

public final class ILanguageEventsHelper
{
	private static final String ID = "IDL:5C0F3A27-9B41-4E8D-A6D2-31B7E4C09F58:1.0";

	private ILanguageEventsHelper()
	{
	}

	public static String id()
	{
		return ID;
	}
}

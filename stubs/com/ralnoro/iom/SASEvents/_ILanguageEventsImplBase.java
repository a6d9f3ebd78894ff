/* Stand-in for the SAS workspace server (IOM) client library: the base of a listener to the language
 * service's events; the stand-in calls SubmitComplete when submitted code has been taken. Not the real library. */
package com.ralnoro.iom.SASEvents;

import com.ralnoro.iom.IOMObject;

public abstract class _ILanguageEventsImplBase extends IOMObject
{
	private static final long serialVersionUID = 1L;

	public abstract void SubmitComplete(int sasrc);
}

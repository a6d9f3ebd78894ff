/* Stand-in for the Platform Process Manager client API: an event on an exception of a job. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFJobExceptionEvent extends JFEvent
{
	public JFJobExceptionEvent(JFJob job, int type)
	{
		super("jobexception", job.getName(), type, null, null);
	}

	public JFJobExceptionEvent(JFJob job, int type, int value)
	{
		super("jobexception", job.getName(), type, null, Long.valueOf(value));
	}
}

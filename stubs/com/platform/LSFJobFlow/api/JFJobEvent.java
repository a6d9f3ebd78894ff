/* Stand-in for the Platform Process Manager client API: an event on a job's state or exit code. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFJobEvent extends JFEvent
{
	public JFJobEvent(JFJob job, int type)
	{
		super("job", job.getName(), type, null, null);
	}

	/** An arithmetic condition on the exit code. */
	public JFJobEvent(JFJob job, String operator, int value)
	{
		super("job", job.getName(), 3, operator, Long.valueOf(value));
	}
}

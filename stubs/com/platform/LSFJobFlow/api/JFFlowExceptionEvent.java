/* Stand-in for the Platform Process Manager client API: an event on an exception of a sub-flow. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFFlowExceptionEvent extends JFEvent
{
	public JFFlowExceptionEvent(JFFlow flow, int type)
	{
		super("flowexception", flow.getName(), type, null, null);
	}

	public JFFlowExceptionEvent(JFFlow flow, int type, int value)
	{
		super("flowexception", flow.getName(), type, null, Long.valueOf(value));
	}
}

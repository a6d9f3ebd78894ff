/* Stand-in for the Platform Process Manager client API: an event on a sub-flow's state or exit code. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFFlowEvent extends JFEvent
{
	public JFFlowEvent()
	{
		m_kind = "flow";
	}

	public JFFlowEvent(JFFlow flow, int type)
	{
		super("flow", flow.getName(), type, null, null);
	}

	public JFFlowEvent(JFFlow flow, int type, String operator, int value)
	{
		super("flow", flow.getName(), type, operator, Long.valueOf(value));
	}
}

/*
 * Stand-in for the Platform Process Manager client API: a flow instance as the server keeps it.
 * States: 0 waiting, 1 running, 2 done, 3 exit, 4 killed, 5 suspended. Not the real library.
 */
package com.platform.LSFJobFlow.api;

import java.util.Date;

public class JFPseudoFlowInstance
{
	static final int WAITING = 0, RUNNING = 1, DONE = 2, EXIT = 3, KILLED = 4, SUSPENDED = 5;

	private final long m_id;
	private final String m_flowName;
	private final String m_instanceName;
	int m_state;
	int m_status = 0;
	private final Date m_startTime;
	Date m_finishTime = null;

	JFPseudoFlowInstance(long id, String flowName, String instanceName, int state, Date startTime)
	{
		m_id = id;
		m_flowName = flowName;
		m_instanceName = instanceName;
		m_state = state;
		m_startTime = startTime;
	}

	public long getInstanceId()
	{
		return m_id;
	}

	public String getFlowName()
	{
		return m_flowName;
	}

	public String getInstanceName()
	{
		return m_instanceName;
	}

	public int getState()
	{
		return m_state;
	}

	public int getStatus()
	{
		return m_status;
	}

	public Date getStartTime()
	{
		return m_startTime;
	}

	public Date getFinishTime()
	{
		return m_finishTime;
	}
}

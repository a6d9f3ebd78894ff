package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Calendar;
import java.util.Date;

/**
 * The history of one run of a flow on the in-process scheduler, as the scheduler API shows it; it wraps the
 * engine's history of the run.
 */
public class IPFlowHistory implements FlowHistory
{
	/** The name of the flow. */
	private String m_flowName;

	/** The engine's history of the run. */
	private com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory m_history;

	/**
	 * Instantiates a new IP flow history.
	 *
	 * @param flowName the name of the flow
	 * @param history the engine's history of the run
	 */
	public IPFlowHistory(String flowName, com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory history)
	{
		m_flowName = flowName;
		m_history = history;
	}

	/**
	 * @return the engine's history of the run (with the histories of its jobs)
	 */
	public com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory getRunHistory()
	{
		return m_history;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getID()
	 */
	public long getID()
	{
		// Only the digits of the instance ID count: "run-0042" gives 42. Up to 18 digits always
		// fit a long. An ID with no digits, or with more than 18, falls back to the string's hash.
		String digits = m_history.getID().replaceAll("[^0-9]", "");
		if (digits.length() > 0 && digits.length() < 19)
		{
			return Long.parseLong(digits);
		}
		return m_history.getID().hashCode();
	}

	public Date getStartTime()
	{
		return toDate(m_history.getStartTime());
	}

	public Date getFinishTime()
	{
		return toDate(m_history.getFinishTime());
	}

	private static Date toDate(Calendar time)
	{
		return (time != null) ? time.getTime() : null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getState()
	 */
	public int getState()
	{
		// Only these exact codes are known. Any other value, including a combination of them, is
		// State_Unknown.
		switch (m_history.getCompletionCode())
		{
		case 4:
			return State_Done;
		case 2:
		case 32:
		case 128:
			return State_Exit;
		case 1:
			return State_Killed;
		case 8:
			return State_Running;
		case 16:
			return State_Waiting;
		case 64:
			return State_Suspended;
		default:
			return State_Unknown;
		}
	}

	public int getStatus()
	{
		// Every known state reports Success, Exit and Killed included.
		return (getState() == State_Unknown) ? Status_Unknown : Success;
	}

	/**
	 * @return the ID of the flow instance
	 */
	public String getInstanceName()
	{
		return m_history.getID();
	}

	public String getFlowName()
	{
		return m_flowName;
	}

	/**
	 * @return the ID the scheduling server knows the flow by
	 */
	public String getSchedulerFlowName()
	{
		return m_history.getFlowID();
	}

	public int getErrorCode()
	{
		// The cast keeps only the low 32 bits of the exit code.
		return (int)m_history.getExitCode();
	}
}

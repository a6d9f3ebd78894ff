package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Date;

/**
 * The Class OSFlowHistory.
 */
public class OSFlowHistory implements FlowHistory
{

	/** The m_instance identifier. */
	private long m_instanceID = -1;

	/** The m_instance name. */
	private String m_instanceName = null;

	/** The m_flow name. */
	private String m_flowName = null;

	/** The m_scheduler flow name. */
	private String m_schedulerFlowName = null;

	/** The m_state. */
	private int m_state = -1;

	/** The m_status. */
	private int m_status = -1;

	/** The m_start time. */
	private Date m_startTime = null;

	/** The m_finish time. */
	private Date m_finishTime = null;

	/** The m_error code. */
	private int m_errorCode = 0;

	/**
	 * Instantiates a new oS flow history.
	 */
	public OSFlowHistory()
	{
	}

	/**
	 * Instantiates a new oS flow history.
	 * 
	 * @param id the id
	 * @param flowName the flow name
	 * @param instanceName the instance name
	 * @param state the state
	 * @param status the status
	 * @param startTime the start time
	 * @param finishTime the finish time
	 * @param errorCode the error code
	 */
	public OSFlowHistory(long id, String flowName, String instanceName, int state, int status, Date startTime, Date finishTime, int errorCode)
	{
		// The flow name and the scheduler flow name always get the same value in this constructor.
		m_instanceID = id;
		m_state = state;
		m_schedulerFlowName = flowName;
		m_flowName = flowName;
		m_instanceName = instanceName;
		m_status = status;
		m_startTime = startTime;
		m_finishTime = finishTime;
		m_errorCode = errorCode;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getID()
	 */
	public long getID()
	{
		return m_instanceID;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getStartTime()
	 */
	public Date getStartTime()
	{
		// An ID of -1 marks a history with no instance, as left by the no-argument constructor. In
		// that case the times are null whatever the fields hold.
		if (m_instanceID == -1)
		{
			return null;
		}
		return m_startTime;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getFinishTime()
	 */
	public Date getFinishTime()
	{
		if (m_instanceID == -1)
		{
			return null;
		}
		return m_finishTime;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getState()
	 */
	public int getState()
	{
		if (m_instanceID == -1)
		{
			return -1;
		}
		return m_state;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getStatus()
	 */
	public int getStatus()
	{
		// Status goes through getState(), so it is -1 both when there is no instance and when the
		// stored state is -1.
		if (getState() == -1)
		{
			return -1;
		}
		return m_status;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getInstanceName()
	 */
	public String getInstanceName()
	{
		// The names and the error code are not gated on the ID. An empty history returns null here
		// and 0 from getErrorCode.
		return m_instanceName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getFlowName()
	 */
	public String getFlowName()
	{
		return m_flowName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getSchedulerFlowName()
	 */
	public String getSchedulerFlowName()
	{
		return m_schedulerFlowName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.FlowHistory#getErrorCode()
	 */
	public int getErrorCode()
	{
		return m_errorCode;
	}

}

// END OF FILE

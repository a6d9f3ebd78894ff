/*
 * Holds one Oozie flow run's ID, names, state, status, times and error code exactly as passed to
 * the constructor. An instance from the no-argument constructor keeps ID -1, so the time, state
 * and status getters then report null or -1.
 */
package com.ralnoro.scheduler.api.servers.oozie;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Date;

/**
 * Encapsulates an Oozie flow execution history.
 */
public class OozieFlowHistory implements FlowHistory {

	private long m_instanceID       = -1;
	private String m_instanceName   = null;
	private String m_flowName       = null;
	private String m_schedulerFlowName = null;
	private int    m_state             = -1;
	private int    m_status            = -1;
	private Date   m_startTime        = null;
	private Date   m_finishTime       = null;
	private int m_errorCode		     = 0;

	public OozieFlowHistory() {
	}

	public OozieFlowHistory(long id,	String flowName, String instanceName,
							  	 int state, int status,
							  	 Date startTime, Date finishTime, 
							  	 int errorCode) {
		this();

		m_instanceID = id;
		m_state = state;
		m_schedulerFlowName = flowName;
		// Both flow-name fields receive the same string unchanged.
		m_flowName = flowName;
		m_instanceName = instanceName;
		m_status = status;
		m_startTime = startTime;
		m_finishTime = finishTime;
		m_errorCode = errorCode;
	}

  @Override
	public long getID() {
		// Returned without the -1 check, so a default instance reports -1 here directly.
		return m_instanceID;
	}

  @Override
	public Date getStartTime() {

		if ( m_instanceID == -1 ) {
			return null;
		}
		return m_startTime;
	}

  @Override
	public Date getFinishTime() {

		if ( m_instanceID == -1 ) {
			return null;
		}
		return m_finishTime;
	}

  @Override
	public int getState() {

		if ( m_instanceID == -1 ) {
			return -1;
		}
		// the Oozie instance state is returned unmapped
		return m_state;
	}

  @Override
	public int getStatus() {

		// Goes through getState, so a stored state of -1 also hides the status even with a valid
		// ID: id 7, state -1, status 3 gives -1.
		if ( getState() == -1 ) {
			return -1;
		}
		return m_status;
	}

  @Override
	public String getInstanceName() {
		return m_instanceName;
	}

  @Override
	public String getFlowName() {
		return m_flowName;
	}

  @Override
	public String getSchedulerFlowName() {
		return m_schedulerFlowName;
	}
  
  @Override
  public int getErrorCode() {
	  return m_errorCode;
  }
}

package com.ralnoro.scheduler.api.servers.lsf;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Date;

/**
 * Encapsulates an LSF flow execution history.
 */
public class LSFFlowHistory implements FlowHistory {

	/**
	 * An id of -1 marks a history made by the no-arg constructor, and the time and state getters
	 * report such a history as unset.
	 */
	private long m_instanceID       = -1;
	private String m_instanceName   = null;
	private String m_flowName       = null;
	private String m_schedulerFlowName = null;
	private int m_state             = -1;
	private int m_status            = -1;
	private Date m_startTime        = null;
	private Date m_finishTime       = null;
	private int m_errorCode	= 0;

	public LSFFlowHistory() {
	}

	public LSFFlowHistory(long id,	String flowName, String instanceName,
							  	 int state, int status,
							  	 Date startTime, Date finishTime) {
		this();

		m_instanceID = id;
		m_state = state;
		m_schedulerFlowName = flowName;
		// strip out the prefix folder name(s)
		if ( flowName != null ) {

			// Only the text after the first colon is kept as the flow name, so "a:b:c" gives
			// "b:c". A colon at index 0 keeps the whole name. m_schedulerFlowName always keeps the
			// full name.
			int firstPos = flowName.indexOf(':');
			if ( firstPos > 0 ) {
				m_flowName = flowName.substring(firstPos+1);
			}
			else {
				m_flowName = flowName;
			}
		} else {
			m_flowName = null;
		}
		m_instanceName = instanceName;
		m_status = status;
		m_startTime = startTime;
		m_finishTime = finishTime;
	}

	public long getID() {
		return m_instanceID;
	}

	public Date getStartTime() {

		if ( m_instanceID == -1 ) {
			return null;
		}
		return m_startTime;
	}

	public Date getFinishTime() {

		if ( m_instanceID == -1 ) {
			return null;
		}
		return m_finishTime;
	}

	public int getState() {

		if ( m_instanceID == -1 ) {
			return -1;
		}
		// map the LSF Scheduler instance states to Scheduler API states
		return mapState(m_state);
	}

	/**
	 * @return -1 if the instance state is invalid, otherwise the instance status
	 */
	public int getStatus() {

		// Status depends on getState, so an LSF state outside 0..5 hides the status as well.
		if ( getState() == -1 ) {
			return -1;
		}

		return m_status;
	}

	public String getInstanceName() {
		return m_instanceName;
	}

	public String getFlowName() {
		return m_flowName;
	}

	public String getSchedulerFlowName() {
		return m_schedulerFlowName;
	}

	/**
	 * Maps an LSF scheduler instance state to a Scheduler API state.
	 *
	 * @param schedulerState
	 * @return the mapped state, or -1 if the state is unknown
	 */
	private int mapState(int schedulerState) {

		// LSF state 2 maps to 0 and state 0 maps to 5. Any value outside 0..5 gives -1.
		int state = -1;

		switch (schedulerState) {

			case 0:
				state = 5;
				break;
			case 1:
				state = 3;
				break;
			case 2:
				state = 0;
				break;
			case 3:
				state = 1;
				break;
			case 4:
				state = 2;
				break;
			case 5:
				state = 4;
				break;
			default:
				state = -1;
		}

		return state;
	}

	@Override
	public int getErrorCode() {
		return m_errorCode;
	}
}

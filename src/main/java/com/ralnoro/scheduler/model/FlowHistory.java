package com.ralnoro.scheduler.model;

import java.util.Calendar;

/**
 * The history of one run (instance) of a flow as a scheduling server returns it: the flow, the
 * instance name, its state and status, its start and finish time and its error code.
 */
public class FlowHistory {

	/**
	 * -2 means the id is not known.
	 */
	private long m_id = -2;
	private String m_flowName;
	private String m_instanceName;
	/**
	 * State, status and error code are 0 until set.
	 */
	private int m_state;
	private int m_status;
	private Calendar m_startTime;
	private Calendar m_finishTime;
	private int m_errorCode;

	public FlowHistory() {
	}

	/** @return the id of the run (the flow instance id), -2 if not known */
	public long getIdDataBinding() {
		return m_id;
	}

	public void setIdDataBinding(long id) {
		m_id = id;
	}

	/** @return the flow name (the id of the flow definition the server ran) */
	public String getFlowName() {
		return m_flowName;
	}

	public String getFlowNameDataBinding() {
		return m_flowName;
	}

	public void setFlowNameDataBinding(String flowName) {
		m_flowName = flowName;
	}

	public String getInstanceNameDataBinding() {
		return m_instanceName;
	}

	public void setInstanceNameDataBinding(String instanceName) {
		m_instanceName = instanceName;
	}

	public int getState() {
		return m_state;
	}

	public void setState(int state) {
		m_state = state;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public Calendar getStartTimeDataBinding() {
		// The start and finish Calendars are kept and returned as given, not copied, so changing
		// one changes this history.
		return m_startTime;
	}

	public void setStartTimeDataBinding(Calendar startTime) {
		m_startTime = startTime;
	}

	public Calendar getFinishTimeDataBinding() {
		return m_finishTime;
	}

	public void setFinishTimeDataBinding(Calendar finishTime) {
		m_finishTime = finishTime;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public void setErrorCode(int errorCode) {
		m_errorCode = errorCode;
	}
}

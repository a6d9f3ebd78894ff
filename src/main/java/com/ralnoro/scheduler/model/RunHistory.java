package com.ralnoro.scheduler.model;

import java.util.Calendar;

/**
 * One run of a job (or flow) as a scheduling server reports it: who ran it, which item and instance,
 * within which flow, on which renderer, when it started and finished, its completion code and retries.
 */
public class RunHistory extends DisplayInfo {

	private String m_userName;
	/**
	 * Start and finish times stay null until set, and nothing here checks that the finish comes
	 * after the start.
	 */
	private Calendar m_startTime;
	private Calendar m_finishTime;
	private String m_uniqueId;
	private int m_completionCode;
	private int m_retryAttempts;
	private String m_parentName;
	private String m_renderer;

	public RunHistory() {
		super();
	}

	public void setUserNameDataBinding(String userName) {
		m_userName = userName;
	}

	public Calendar getStartTimeDataBinding() {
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

	/** The item name is the name of the job or flow that ran. */
	public String getItemNameDataBinding() {
		// The item name lives in the inherited DisplayInfo name, not in a field of its own, so
		// setName and setItemNameDataBinding change the same value.
		return getName();
	}

	public void setItemNameDataBinding(String itemName) {
		setName(itemName);
	}

	public void setUniqueIdDataBinding(String uniqueId) {
		m_uniqueId = uniqueId;
	}

	public void setCompletionCodeDataBinding(int code) {
		m_completionCode = code;
	}

	public void setRetryAttemptsDataBinding(int attempts) {
		m_retryAttempts = attempts;
	}

	public String getParentNameDataBinding() {
		return m_parentName;
	}

	public void setParentNameDataBinding(String parentName) {
		m_parentName = parentName;
	}

	public void setRendererDataBinding(String renderer) {
		m_renderer = renderer;
	}
}

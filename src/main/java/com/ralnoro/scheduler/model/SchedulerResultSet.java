package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a scheduling action (deploy, schedule, connect ...): a return value (0 failed,
 * non-zero succeeded), the message to show, and what the action was about (a flow, a scheduling server,
 * or the jobs deployed and how many of them succeeded).
 */
public class SchedulerResultSet {

	private int m_returnValue;
	private String m_message;
	private FlowInfo m_flow;
	private SchedulerServerInfo m_scheduler;
	private int m_successCount;
	private List<DisplayInfo> m_objects = new ArrayList<DisplayInfo>();

	/**
	 * A return value of 0 means failure and any other value success; nothing here checks or
	 * normalizes it.
	 */
	public SchedulerResultSet(int returnValue, String message) {
		m_returnValue = returnValue;
		m_message = message;
	}

	public SchedulerResultSet(int returnValue, String message, FlowInfo flow) {
		this(returnValue, message);
		m_flow = flow;
	}

	public SchedulerResultSet(int returnValue, String message, SchedulerServerInfo scheduler) {
		this(returnValue, message);
		m_scheduler = scheduler;
	}

	/**
	 * @param returnValue the return value
	 * @param message the message
	 * @param successCount how many of the objects the action succeeded for
	 * @param objects the objects the action was about
	 */
	public SchedulerResultSet(int returnValue, String message, int successCount, List<DisplayInfo> objects) {
		this(returnValue, message);
		// successCount is not checked against the size of objects.
		m_successCount = successCount;
		// The list is copied; null leaves it empty.
		if (objects != null) {
			m_objects.addAll(objects);
		}
	}

	public int getReturnValue() {
		return m_returnValue;
	}

	public String getMessage() {
		return m_message;
	}

	public FlowInfo getFlow() {
		return m_flow;
	}

	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	public int getSuccessCount() {
		return m_successCount;
	}
}

/*
 * Base for the OS task schedulers: stores the scheduler binary and flow id, leaves triggers and
 * command for subclasses to set, and supplies defaults that return null or false until overridden.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.scheduler.model.TimeEventInfo;

import java.util.List;

public abstract class AbstractTaskScheduler {

	private String _schedulerBinary;
	protected List<TimeEventInfo> _triggers;
	protected String _command;
	protected String _flowId;

	public AbstractTaskScheduler(String schedulerBinary, String flowId) {
		_schedulerBinary = schedulerBinary;
		_flowId = flowId;
	}

	public String updateTask() {
		return null;
	}

	public boolean deleteTask() {
		return false;
	}

	public String scheduleTask() {
		return null;
	}

}

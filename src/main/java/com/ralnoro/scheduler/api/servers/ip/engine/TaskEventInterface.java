package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * TaskEventInterface for Task Event information.
 */
public interface TaskEventInterface {
	public void completed(RunningItem task);
	public void started(RunningItem task);
}

/*
 * Three operations for scheduling, updating and deleting a task, declared without implementation.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

public interface ITaskScheduler {

	public String scheduleTask();

	public String updateTask();

	public boolean deleteTask();
}

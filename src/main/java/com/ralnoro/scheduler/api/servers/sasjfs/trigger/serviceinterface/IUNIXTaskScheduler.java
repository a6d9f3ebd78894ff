/*
 * Adds one method: CronTriggers passes it a cron field map and gets back schedule text.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import java.util.Map;

public interface IUNIXTaskScheduler extends ITaskScheduler {

	public String createCrontabString(Map<String, String> crontabMap);
}

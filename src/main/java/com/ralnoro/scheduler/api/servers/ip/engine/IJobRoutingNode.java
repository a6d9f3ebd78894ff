package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A node of a routing tree, asked about one job at a time.
 */
public interface IJobRoutingNode {
	/**
	 * Indicates if this tree item evaluates to true for this job.
	 * 
	 * @return boolean
	 */
	public boolean evaluate(Job aJob);
}

package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

/**
 * What a load balancer learns from the job runner it paces.
 */
public interface ILoadBalancerRunningJobsInfo
{
	/**
	 * @return the number of jobs the job runner is running now
	 */
	public int getCurrentJobCount();
}

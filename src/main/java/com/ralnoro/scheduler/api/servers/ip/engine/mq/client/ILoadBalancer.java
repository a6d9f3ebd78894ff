package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

/**
 * Paces the jobs a job runner takes from the job queue.
 */
public interface ILoadBalancer
{
	/**
	 * Tells the balancer where to learn the running job count from.
	 */
	public void setClientSupport(ILoadBalancerRunningJobsInfo info);

	/**
	 * @return true if the job runner may take another job now
	 */
	public boolean canTakeOnWork();

	/**
	 * @return how long (ms) to wait before taking the job; negative if the job runner can't take it
	 */
	public long getWaitTime(Job job);
}

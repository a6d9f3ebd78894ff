package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.IPUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.util.Properties;

/**
 * The load balancer of a job runner's dynamic pool (the scheduling server's MaxJobs, JobCountBeforeWait,
 * BaseWaitTimeMS and MaxWaitTimeMS settings): at most MaxJobs jobs at once; once JobCountBeforeWait jobs run, the
 * runner waits BaseWaitTimeMS more for each further running job (at most MaxWaitTimeMS) before taking another one,
 * so that less busy runners get it first.
 */
public class DynamicPoolLoadBalancer implements ILoadBalancer
{
	public static final String Config_MaxJobs = "MaxJobs";
	public static final String Config_JobCountBeforeWait = "JobCountBeforeWait";
	public static final String Config_BaseWait = "BaseWaitTimeMS";
	public static final String Config_MaxWait = "MaxWaitTimeMS";

	private ILoadBalancerRunningJobsInfo mInfo;
	private int mMaxJobs;
	private int mJobCountBeforeWait;
	private long mBaseWait;
	private long mMaxWait;

	public DynamicPoolLoadBalancer(Properties config, ClientLogger logger)
	{
		// Defaults: 10 jobs at most, waits begin at 2 running jobs, 1000 ms per step, capped at
		// 10000 ms.
		mMaxJobs = IPUtilities.getIntegerValue(config, Config_MaxJobs, 10, logger);
		mJobCountBeforeWait = IPUtilities.getIntegerValue(config, Config_JobCountBeforeWait, 2, logger);
		mBaseWait = IPUtilities.getLongValue(config, Config_BaseWait, 1000, logger);
		mMaxWait = IPUtilities.getLongValue(config, Config_MaxWait, 10000, logger);
	}

	public void setClientSupport(ILoadBalancerRunningJobsInfo info)
	{
		mInfo = info;
	}

	public boolean canTakeOnWork()
	{
		// setClientSupport must have been called before this or getWaitTime is used.
		return mInfo.getCurrentJobCount() < mMaxJobs;
	}

	public long getWaitTime(Job job)
	{
		int running = mInfo.getCurrentJobCount();
		if (running >= mMaxJobs)
		{
			// -1 means the runner is full and should take no job.
			return -1;
		}
		if (running < mJobCountBeforeWait)
		{
			return 0;
		}
		// Defaults, running 2 gives 1000 ms, running 5 gives 4000 ms. The 10000 ms cap would first
		// apply at 11, which MaxJobs 10 never reaches.
		return Math.min(mMaxWait, mBaseWait * (running - mJobCountBeforeWait + 1));
	}

	@Override
	public String toString()
	{
		return "(DynamicPoolLoadBalancer) MaxJobs=" + mMaxJobs + " JobCountBeforeWait=" + mJobCountBeforeWait
				+ " BaseWaitTimeMS=" + mBaseWait + " MaxWaitTimeMS=" + mMaxWait;
	}
}

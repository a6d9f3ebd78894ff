package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionCallback;
import com.ralnoro.scheduler.api.servers.ip.engine.InProcessExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;

/**
 * Job Execution provider for a non-master cluster member; it executes no jobs itself
 * and hands out no flow IDs.
 */
public class PIPNonMasterExecutionProvider extends InProcessExecutionProviderBase
{

	public PIPNonMasterExecutionProvider(ClientLogger logger, ClusterSupport clusterSupport)
	{
		super(logger, clusterSupport);
	}

	@Override
	public boolean executeJob(Job j, ExecutionCallback callback, UserInfo userInfo)
	{
		// Always refuses, so no job runs on this member.
		return false;
	}

	@Override
	public void killJob(String rendevousID)
	{
	}
	
	@Override
	public String getNewFlowID(TopLevelFlow flow)
	{
		// Callers get null, never a flow ID, from this member.
		return null;
	}

	@Override
	public void shutdown(long waitPeriod)
	{
	    // The base shutdown runs before the clustering server is cleaned up.
	    super.shutdown(waitPeriod);
	    // Clean up the clustering server.
	    getClusteringServer().cleanup();
	}
	
}

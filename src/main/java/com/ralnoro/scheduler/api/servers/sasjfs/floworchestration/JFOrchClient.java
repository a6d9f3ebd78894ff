/*
 * Flow-orchestration client whose overrides each call the same method on JMSClientSupport and
 * return its result unchanged. It adds no state of its own, beyond handing the FlowOrchestrator
 * logger to the superclass.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.net.PasswordAuthentication;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JFOrchClient extends JMSClientSupport {
	
	/**
	 * Named after FlowOrchestrator, so this client's messages appear in that logger's category.
	 */
	private static final Logger logger = LogManager.getLogger(FlowOrchestrator.class);

	/**
	 * The id, configuration and logger all go to JMSClientSupport, whose constructor can throw
	 * InterruptedException.
	 */
	public JFOrchClient (String id, Properties configProperties) throws InterruptedException {
		super(id, configProperties, logger);
	}
	
	/**
	 * Pure delegation, like every override below; any behaviour change belongs in the superclass.
	 */
	@Override
	public FlowInfo getFlowInfo(String flowDefId, String instanceId, boolean runNow) throws SchedulerException	{
		FlowInfo flowInfo = super.getFlowInfo(flowDefId, instanceId, runNow);
		return flowInfo;
	}

	@Override
	public SASJFSProperties getFlowProperties() throws SchedulerException {
		SASJFSProperties props = super.getFlowProperties();
		return props;
	}

	@Override
	public boolean setFlowHistory(String flowDefId, String historyString, String instanceId)	{
		boolean isFlowHistoryCommitted = super.setFlowHistory(flowDefId, historyString, instanceId);
		return isFlowHistoryCommitted;
	}

	@Override
	public PasswordAuthentication retrieveAuthorization(String user) {
		PasswordAuthentication auth = super.retrieveAuthorization(user);
		return auth;
	}

	@Override
	public boolean addRunningJobInstance(String flowName, int jobId)
	{
		boolean isRunningJobInstCommited = super.addRunningJobInstance(flowName, jobId);
		return isRunningJobInstCommited;
	}
	
	@Override
	public boolean removeRunningJobInstance(String flowName, int jobId)
	{
		boolean isRunningJobInstCommited = super.removeRunningJobInstance(flowName, jobId);
		return isRunningJobInstCommited;
	}

	@Override
	public boolean setJobHistory(String flowId, SASJFSJobInfo sasJFSJobInfo) {
		return super.setJobHistory(flowId, sasJFSJobInfo);
	}

	@Override
	public String getFlowState(String flowId) {
		return super.getFlowState(flowId);
	}
	
	@Override
	public boolean isHA() {
		return super.isHA();
	}
	
	@Override
	public boolean isScheduled(String flowId) {
		return super.isScheduled(flowId);
	}

}

/*
 * Exposes the scheduling operations of the JMS client support superclass: each method marked as an
 * override passes its arguments unchanged to the superclass method of the same name and returns
 * that result. Two public methods here override nothing. The credential-taking killFlowInstance
 * forwards to killJobInstance, and getFlowHistory with search options forwards to
 * getAllFlowHistory. The constructor gives the superclass the id, the configuration and this
 * class's static logger, so connection setup and any shared state live in the superclass.
 */
package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SASJFSClient is the Java client interface that connects and communicates with a SAS Schedule Server. Its a part of the SAS Scheduler package.
 * 
 *
 * 
 */

public class SASJFSClient extends JMSClientSupport {

	/**
	 * Local logger object.
	 */
	private static final Logger logger = 
		LogManager.getLogger(SASJFSClient.class);
	
	/**
	 * Only the id and the configuration are forwarded. The log messages the superclass writes
	 * through the supplied logger appear under this class's logger.
	 */
	public SASJFSClient(String id, SchedulerServerInfo sch, Properties config) throws NumberFormatException, Exception {
		super(id, config, logger);
	}
	
	@Override
	public String setFlowInfo(String flowname, String user, String flowString, boolean runNow) {
		return super.setFlowInfo(flowname, user, flowString, runNow);
	}

	@Override
	public String rescheduleFlowInfo(String flowDefId, String flowString) {
		return super.rescheduleFlowInfo(flowDefId, flowString);
	}
	
	@Override
	public boolean deleteFlow(String flowDefId) {
		return super.deleteFlow(flowDefId);
		
	}

	@Override
	public boolean holdFlow(String flowDef) {
		return super.holdFlow(flowDef);
	}

	@Override
	public boolean releaseFlow(String flowDef) {
		return super.releaseFlow(flowDef);
	}
	
	/**
	 * This overload takes explicit credentials and calls killJobInstance, not killFlowInstance.
	 * Its first argument is therefore a flow definition id, while the single-argument form below
	 * takes a flow instance.
	 */
	public boolean killFlowInstance(String flowDefId, String user, SealedString pass ){
		return super.killJobInstance(flowDefId, user, pass);
	}
	
	@Override
	public boolean killFlowInstance(String flowInst) {
		return super.killFlowInstance(flowInst);
	}

	@Override
	public boolean resumeFlowInstance(String flowInst) {
		return super.resumeFlowInstance(flowInst);
	}

	@Override
	public boolean suspendFlowInstance(String flowInst) {
		return super.suspendFlowInstance(flowInst);
	}

	
	/**
	 * This is the search-options variant and delegates to getAllFlowHistory. The three-argument
	 * form below instead filters by user id, flow names and a count.
	 */
	public List<FlowHistory> getFlowHistory(HistorySearchOptions searchOptions) {
		return super.getAllFlowHistory(searchOptions);
	}

	@Override
	public List<FlowHistory> getFlowHistory(String userId, String[] flows, int count) {
		return super.getFlowHistory(userId, flows, count);
	}

	@Override
	public SASJFSFlowHistory retrieveFlowHistoryforInstance(String instanceId) {
		return super.retrieveFlowHistoryforInstance(instanceId);
	}

	@Override
	public boolean verifyFlowScheduled(String flowDefId) {
		return super.verifyFlowScheduled(flowDefId);
	}

	@Override
	public Long getFlowInstance(String user, String flowDefId) {
		return super.getFlowInstance(user, flowDefId);
	}

	@Override
	public List<ScheduledFlowInfo> getScheduledFlows(String userId) {
		return super.getScheduledFlows(userId);
	}

	@Override
	public List<RunHistory> getRunningJobs(String userId) {
		return super.getRunningJobs(userId);
	}

	@Override
	public String getSGMGResources() {
		return super.getSGMGResources();
	}

	/**
	 * The password is passed on still as a SealedString, together with the user and the REST path.
	 */
	@Override
	public boolean cacheSGMGConfiguration(String user, SealedString pass, String restAPIPath) {
		return super.cacheSGMGConfiguration(user, pass, restAPIPath);
	}

	@Override
	public boolean deleteSGMGConfiguration() {
		return super.deleteSGMGConfiguration();
	}

	@Override
	public String getStdOut(String flowName, String jobId) {
		return super.getStdOut(flowName, jobId);
	}

	@Override
	public List<String> getMessageQueues() {
		return super.getMessageQueues();
	}

	@Override
	public List<Object> getMessages(String qname, String selector) {
		return super.getMessages(qname, selector);
	}
}

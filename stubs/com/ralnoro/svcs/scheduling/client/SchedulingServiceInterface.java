/* Stand-in for the scheduling service client library. The mid-tier scheduling service is not here: this
   stand-in hands each call on to the running job flow scheduler (JFS) service through the product's own JMS
   client, SASJFSClient, for the one scheduling server it is connected to. It saves, reads and deletes flows
   and controls their instances; it launches nothing (no trigger tool, no flow orchestrator), so triggering a
   flow is refused. Not the real library. */
package com.ralnoro.svcs.scheduling.client;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSClient;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManager;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.XMLFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;

public class SchedulingServiceInterface {
	private SchedulerServerInfo m_server;
	private SASJFSClient m_client;
	private String m_user;
	private String m_password;

	public SchedulingServiceInterface() {
	}

	/**
	 * Opens the JMS client to the server's JFS service (ActiveMQ on the server's host when the server names no
	 * JNDI settings), signing on to the broker as the user. The last four text and two number arguments are
	 * not used here.
	 * @return the connected server
	 */
	public synchronized SchedulerServerInfo connectToSchedulingServer(SchedulerServerInfo server, String user,
			String password, String s1, String s2, String s3, String s4, int i1, int i2)
			throws SchedulingExceptionHolder {
		Properties config = new Properties();
		String factory = server.getJavaNamingFactoryDataBinding();
		if (factory == null || factory.length() == 0)
			factory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
		config.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
		String url = server.getJavaNamingProviderUrlDataBinding();
		if (url == null || url.length() == 0)
			url = "tcp://" + server.getHost() + ":61616";
		config.setProperty(Context.PROVIDER_URL, url);
		config.setProperty("JMSSecurityUserid", user);
		config.setProperty("JMSSecurityPasswd", password);
		String id = server.getConnectionId() != null ? server.getConnectionId() : server.getId();
		try {
			m_client = new SASJFSClient(id, server, config);
		} catch (Exception e) {
			throw new SchedulingExceptionHolder("Unable to connect to the job flow scheduler service at " + url, e);
		}
		m_server = server;
		m_user = user;
		m_password = password;
		return server;
	}

	public synchronized void disconnectFromSchedulingServer(SchedulerServerInfo server)
			throws SchedulingExceptionHolder {
		client(server.getId());
		m_client = null;
		m_server = null;
	}

	/** @return the scheduled flow of that name, or null */
	public FlowInfo getFlowByName(String name) throws SchedulingExceptionHolder {
		for (FlowInfo flow : client().getAllScheduledFlows()) {
			if (name.equals(flow.getName()))
				return flow;
		}
		return null;
	}

	/**
	 * Saves the flow with its triggers to the service (as a run-now flow when its trigger type is RunNow).
	 * @return return value 1 and the flow definition id when the service saved it, else 0
	 */
	public SchedulerResultSet scheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder {
		SASJFSClient client = client();
		if (flow.getScheduledUserIdDataBinding() == null)
			flow.setScheduledUserIdDataBinding(m_user);
		String user = flow.getScheduledUserIdDataBinding();
		flow.setFlowDefinitionIdDataBinding(JFSScheduleManager.genFlowDefinitionId(flow.getName(), user));
		boolean runNow = "RunNow".equalsIgnoreCase(flow.getTriggerType());
		String flowDefId = client.setFlowInfo(flow.getName(), user, XMLFactory.generateXML(flow, true, true, true),
				runNow);
		if (flowDefId.isEmpty())
			return new SchedulerResultSet(0, flowDefId, flow);
		flow.setFlowDefinitionIdDataBinding(flowDefId);
		return new SchedulerResultSet(1, flowDefId, flow);
	}

	/** @return return value 1 when the service took the changed flow, else 0 */
	public SchedulerResultSet rescheduleFlow(FlowInfo flow, boolean deleteExisting) throws SchedulingExceptionHolder {
		String result = client().rescheduleFlowInfo(flowDefinitionId(flow), XMLFactory.generateXML(flow, true, true, true));
		return new SchedulerResultSet(result.isEmpty() ? 0 : 1, result, flow);
	}

	/** @return the flow, no longer submitted, when the service deleted it; else null */
	public FlowInfo unscheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder {
		if (!client().deleteFlow(flowDefinitionId(flow)))
			return null;
		flow.setFlowSubmitted(false);
		return flow;
	}

	/** @return the histories of the flow's instances */
	public List<FlowHistory> getFlowHistory(FlowInfo flow) throws SchedulingExceptionHolder {
		String user = flow.getScheduledUserIdDataBinding() != null ? flow.getScheduledUserIdDataBinding() : m_user;
		return toHistories(client().getFlowHistory(user, new String[] { flowDefinitionId(flow) }, 0));
	}

	/** @return the XML of the scheduled flow with that definition id, or null */
	public String getFlowDefinitionByScheduler(String schedulerId, String flowDefId) throws SchedulingExceptionHolder {
		for (FlowInfo flow : client(schedulerId).getAllScheduledFlows()) {
			if (flowDefId.equals(flow.getFlowDefinitionIdDataBinding()))
				return XMLFactory.generateXML(flow, true, true, true);
		}
		return null;
	}

	/** @return the histories of the user's flows, at most count per flow (0: all) */
	public List<FlowHistory> getFlowHistoryByScheduler(String schedulerId, String user, int count)
			throws SchedulingExceptionHolder {
		HistorySearchOptions options = new HistorySearchOptions();
		options.setOwner(user);
		options.setCountPerFlow(count);
		return toHistories(client(schedulerId).getFlowHistory(options));
	}

	public boolean holdFlow(String schedulerId, String flowDefId) throws SchedulingExceptionHolder {
		return client(schedulerId).holdFlow(flowDefId);
	}

	public boolean releaseFlow(String schedulerId, String flowDefId) throws SchedulingExceptionHolder {
		return client(schedulerId).releaseFlow(flowDefId);
	}

	public boolean pauseFlowInstance(String schedulerId, String instanceId) throws SchedulingExceptionHolder {
		return client(schedulerId).suspendFlowInstance(instanceId);
	}

	public boolean resumeFlowInstance(String schedulerId, String instanceId) throws SchedulingExceptionHolder {
		return client(schedulerId).resumeFlowInstance(instanceId);
	}

	public boolean killFlowInstance(String schedulerId, String instanceId) throws SchedulingExceptionHolder {
		return client(schedulerId).killFlowInstance(instanceId);
	}

	/** Kills the running job instance, as the connected user. */
	public boolean killItemInstance(String schedulerId, String flowInstanceId, String itemInstanceId)
			throws SchedulingExceptionHolder {
		return client(schedulerId).killJobInstance(itemInstanceId, m_user, new SealedString(m_password));
	}

	public List<ScheduledFlowInfo> getScheduledFlowsByScheduler(String schedulerId, String user)
			throws SchedulingExceptionHolder {
		return client(schedulerId).getScheduledFlows(user);
	}

	public List<RunHistory> getRunningJobsByScheduler(String schedulerId, String user) throws SchedulingExceptionHolder {
		return client(schedulerId).getRunningJobs(user);
	}

	/** Running a flow means launching the flow orchestrator, which this stand-in does not do. */
	public boolean triggerFlow(String schedulerId, String flowDefId) throws SchedulingExceptionHolder {
		client(schedulerId);
		throw new SchedulingExceptionHolder("The scheduling service is not here to launch flow " + flowDefId);
	}

	public StringBuffer getStandardOutput(String schedulerId, String flowInstanceId, String jobInstanceId)
			throws SchedulingExceptionHolder {
		return new StringBuffer(client(schedulerId).getStdOut(flowInstanceId, jobInstanceId));
	}

	public StringBuffer getStandardError(String schedulerId, String flowInstanceId, String jobInstanceId)
			throws SchedulingExceptionHolder {
		return new StringBuffer(client(schedulerId).getStdErr(flowInstanceId, jobInstanceId));
	}

	/** @return no renderers: the job flow scheduler has none */
	public List<JobRendererInfo> getJobRenderers(String schedulerId) throws SchedulingExceptionHolder {
		client(schedulerId);
		return new ArrayList<JobRendererInfo>();
	}

	public List<String> getMessageQueues(String schedulerId) throws SchedulingExceptionHolder {
		return client(schedulerId).getMessageQueues();
	}

	/** @return the messages waiting on the queue */
	public List<Object> getMessages(String schedulerId, String queueName) throws SchedulingExceptionHolder {
		return client(schedulerId).getMessages(queueName, null);
	}

	private synchronized SASJFSClient client() throws SchedulingExceptionHolder {
		if (m_client == null)
			throw new SchedulingExceptionHolder("Not connected to a scheduling server");
		return m_client;
	}

	private synchronized SASJFSClient client(String schedulerId) throws SchedulingExceptionHolder {
		if (m_server == null || !m_server.getId().equals(schedulerId))
			throw new SchedulingExceptionHolder("Not connected to scheduling server " + schedulerId);
		return client();
	}

	private String flowDefinitionId(FlowInfo flow) {
		String flowDefId = flow.getFlowDefinitionIdDataBinding();
		if (flowDefId == null || flowDefId.isEmpty()) {
			String user = flow.getScheduledUserIdDataBinding() != null ? flow.getScheduledUserIdDataBinding() : m_user;
			flowDefId = JFSScheduleManager.genFlowDefinitionId(flow.getName(), user);
		}
		return flowDefId;
	}

	/** The client's histories in the service's form: the instance id stands as id and instance name. */
	private static List<FlowHistory> toHistories(List<com.ralnoro.scheduler.api.servers.FlowHistory> histories) {
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		for (com.ralnoro.scheduler.api.servers.FlowHistory history : histories) {
			if (history == null)
				continue;
			FlowHistory result = new FlowHistory();
			result.setIdDataBinding(history.getID());
			result.setFlowNameDataBinding(history.getFlowName());
			result.setInstanceNameDataBinding(String.valueOf(history.getID()));
			result.setState(history.getState());
			result.setStatus(history.getStatus());
			result.setStartTimeDataBinding(toCalendar(history.getStartTime()));
			result.setFinishTimeDataBinding(toCalendar(history.getFinishTime()));
			result.setErrorCode(history.getErrorCode());
			results.add(result);
		}
		return results;
	}

	private static Calendar toCalendar(java.util.Date date) {
		if (date == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}

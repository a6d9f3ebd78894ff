/*
 * Connects the generic scheduler API to a job flow server in two ways. A mid-tier client reached
 * through JNDI/JMS holds flow definitions and history and controls running instances. A launcher
 * client on the flow orchestrator host installs and removes OS triggers. Schedule, reschedule,
 * unschedule and execute operations first send the flow XML to the mid-tier where needed, then
 * build a command with OSTriggerUtilities. When HA data binding is on, that command goes out as a
 * separator-joined message through the JMS service; otherwise it goes to the launcher after
 * re-authenticating through maketheConnection. Both clients live in static fields shared by every
 * instance, while the SGMG resource lists are fetched lazily and cached per instance.
 */
package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.launcher.client.LauncherClientException;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.IConfiguration;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManager;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSServiceSupport;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.OSTriggerUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSLauncherClient;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SGMGConfigurationUtilities;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.XMLFactory;
import com.ralnoro.util.BASE64;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.naming.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SASJFScheduler extends SchedulerIMPL implements Scheduler, IConsole, IConfiguration {
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(SASJFScheduler.class);

	private static final Logger LOGGER = LogManager.getLogger(SASJFScheduler.class);

	/**
	 * Joins the fields of every HA request message in a fixed order: verb prefix, command, host,
	 * port, username, password, SSL flag; e.g. SCHEDULE + "cmd" yields
	 * "scheduleflow_;_cmd_;_host_;_1981_;_user_;_pw_;_true" before it is queued.
	 */
	public static final String ARGSEPARATOR = "_;_";

	public static final String SCHEDULE = "scheduleflow" + ARGSEPARATOR;

	public static final String EXECUTE = "executeflow" + ARGSEPARATOR;

	public static final String RESCHEDULE = "rescheduleflow" + ARGSEPARATOR;

	public static final String UNSCHEDULE = "unscheduleflow" + ARGSEPARATOR;

	public static final String RESULTS = "rc" + ARGSEPARATOR;

	public static final String STATUS = "status";

	public static final String EXIT = "exit";
	
	/**
	 * Each tag goes with the matching request message and is passed again to getSchedulerResults
	 * so the reply can be matched to the request kind.
	 */
	public static final String TAG_SCHEDULE = "ScheduleFlow";

	public static final String TAG_EXECUTE = "ExecuteFlow";

	public static final String TAG_RESCHEDULE = "RescheduleFlow";

	public static final String TAG_UNSCHEDULE = "UnscheduleFlow";
	
	/**
	 * Created lazily by getLogger; the HA constructor hands the field's current value to
	 * JMSServiceSupport, so it sees whatever getLogger has set up by then.
	 */
	private static ClientLogger mLogger;

	/**
	 * Threshold for the ClientLogger; the HA branches log their RuntimeExceptions at FINE (500),
	 * which is below WARNING (900), so at this default those exceptions are not written.
	 */
	private static Level mDefaultLogLevel = Level.WARNING;

	private SASJFSCalendar m_cal;

	/**
	 * Shared by all instances; getSASJFSClient replaces it whenever the server id or connected
	 * user no longer matches sasjfsClientKey.
	 */
	private static SASJFSClient sasjfsClient = null;

	// the server id, and the user once connected, that the client was made for
	private static String sasjfsClientKey = null;

	/**
	 * Built once, by whichever instance asks first, from that instance's server settings; only
	 * closeConnection clears it, after the launcher authentication has been closed.
	 */
	private static SASJFSLauncherClient sasjfsLauncherClient = null;

	/**
	 * Set only by the HA constructor and static, so every HA branch in any instance uses the most
	 * recently constructed support object.
	 */
	private static JMSServiceSupport m_jmsSupport;

	/**
	 * Static and shared; each HA constructor overwrites its naming URL and factory before building
	 * a new JMSServiceSupport from it.
	 */
	private static Properties m_config = new Properties();

	/**
	 * Service id from the JMS support; refreshed before each HA request, and
	 * getSASJFSLauncherClient decodes it as BASE64 to get the launcher host.
	 */
	private String m_id;
	
	/**
	 * These five lists start empty and are replaced together by setSGMGResources once a
	 * configuration string parses.
	 */
	private List<String> sgmgQueues = new ArrayList<String>();
	
	private List<String> sgmgLimits = new ArrayList<String>();
	
	private List<String> sgmgTags = new ArrayList<String>();
	
	private List<String> sgmgConResources = new ArrayList<String>();
	
	private List<String> sgmgReqResources = new ArrayList<String>();
	
	/**
	 * Becomes true only after a successful parse; until then each resource getter except getQueues
	 * fetches and parses the configuration again.
	 */
	private boolean isLocalPropsConfig = false;

	/**
	 * Markers used by createSchedulerResource to build a job definition and by getDefinitionString
	 * to pick sections back out of it.
	 */
	public static final String JobTag = "SASJFSJobV1:";

	public static final String JobDefinitionSeparator = "||";

	public static final String Queue = "Queue:";

	public static final String Restartable = "Restartable:";

	public static final String EnvVars = "Variables:";

	public static final String Tags = "Tags:";

	public static final String RequiredResources = "RequiredResources:";

	public static final String ConsumedResources = "ConsumedResources:";

	/**
	 * Leaves m_id unset and does not touch the shared HA configuration.
	 */
	public SASJFScheduler() {
	}

	public SASJFScheduler(SchedulerServerInfo info) {
		super(info);
		// Only HA data binding needs the JMS service; without it the shared m_jmsSupport keeps any
		// earlier value.
		if (info.isUseHADataBinding()) {
			m_config.setProperty(Context.PROVIDER_URL, info.getJavaNamingProviderUrlDataBinding());
			m_config.setProperty(Context.INITIAL_CONTEXT_FACTORY, info.getJavaNamingFactoryDataBinding());
			m_jmsSupport = new JMSServiceSupport(mLogger, m_config);
			m_id = m_jmsSupport.getServiceId(info.getId());
		}
	}

	/* Overrides parent method */
	public boolean isValidFlowName(String name) {
		// A null name throws NullPointerException here; an empty name is rejected.
		int namelen = name.length();
		if (namelen == 0) {
			return false;
		}
		char c = name.charAt(0);
		// Only the first character may be SUBCHAR; every later character must be a Unicode
		// identifier part, so "a-b" and "1abc" are both rejected.
		if (!Character.isUnicodeIdentifierStart(c) && (c != SUBCHAR)) {
			return false;
		}
		for (int i = 1; i < namelen; i++) {
			c = name.charAt(i);
			if (!Character.isUnicodeIdentifierPart(c)) {
				return false;
			}
		}
		return true;
	}

	public String getClassId() {
		return "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae";
	}

	/* Overrides parent method */
	public boolean isFlowScheduled(String id) {
		// The id is only stringified; any history record from the mid-tier counts as scheduled.
		FlowHistory history = getSASJFSClient().retrieveFlowHistoryforInstance(String.valueOf(id));
		return history != null;
	}

	public boolean isFlowScheduled(FlowInfo flow) {
		// Relies on the flow's own submitted flag and asks no server.
		return verifyFlowScheduled(flow);
	}

	/* Overrides parent method */
	public boolean verifyFlowScheduled(FlowInfo flow) {
		return flow.isFlowSubmitted();
	}

	/* Overrides parent method */
	public boolean isValidJobName(String name) {
		return SASJFSJob.isValidName(name);
	}

	/* Overrides parent method */
	public String getInvalidChars(boolean flow) {
		// Flow names are checked against this fixed set; job names use the job class's own list.
		if (flow) {
			return "][:;)(#$/";
		}
		return SASJFSJob.getInValidChars();
	}

	/* Overrides parent method */
	public long getFlowInstance(FlowInfo flow) throws SchedulerException {
		// The instance is looked up by the scheduled user and definition id stored on the flow.
		return getSASJFSClient().getFlowInstance(flow.getScheduledUserIdDataBinding(),
				flow.getFlowDefinitionIdDataBinding());
	}

	/* Overrides parent method */
	public int getMaxFlowHistoryCount() throws SchedulerException {
		// Fixed at 3, independent of getMaxHistoriesPerFlow, which returns 5.
		return 3;
	}

	/* Overrides parent method */
	public FlowHistory getFlowHistory(FlowInfo flow) {
		// Asks for a single entry; no history gives null rather than an empty result.
		List flowHistories = getFlowHistoryList(flow, 1);
		if (flowHistories.size() == 0) {
			return null;
		}
		return (FlowHistory) flowHistories.get(0);
	}

	/* Overrides parent method */
	public List getFlowHistoryList(String userid, int count) {
		List<FlowHistory> flowHistories = new ArrayList<>();
		// A negative count returns an empty list without contacting the mid-tier; zero is passed
		// through.
		if (count < 0) {
			return flowHistories;
		}
		HistorySearchOptions searchOptions = new HistorySearchOptions();
		searchOptions.setCountPerFlow(count);
		searchOptions.setOwner(userid);
		// Filters by owner and limits the number of entries per flow.
		return getSASJFSClient().getFlowHistory(searchOptions);
	}

	/* Overrides parent method */
	public List getFlowHistoryList(FlowInfo flow, int count) {
		List<FlowHistory> flowHistories = new ArrayList<>();
		if (count < 0) {
			return flowHistories;
		}
		// The stored definition id must not be null; an empty one falls back to the generated name
		// with colons replaced by underscores.
		String flowID = flow.getFlowDefinitionIdDataBinding();
		if (flowID.length() == 0) {
			flowID = getFlowDefinitionId(flow);
		}
		if (flowID != null) {
			flowHistories = getSASJFSClient().getFlowHistory(null, new String[] { flowID }, count);
		}
		return flowHistories;
	}

	/* Overrides parent method */
	public List getAllFlowHistory() {
		// Default search options with no owner or count filter set.
		HistorySearchOptions searchOptions = new HistorySearchOptions();
		return getSASJFSClient().getFlowHistory(searchOptions);
	}

	/* Overrides parent method */
	public List getFlowHistoryList(String userid, List flowList, int count) {
		List<FlowHistory> flowHistories = new ArrayList<>();
		if (count < 0) {
			return flowHistories;
		}
		List<String> flowIDs = new ArrayList<>();

		Iterator flowListI = flowList.iterator();
		while (flowListI.hasNext()) {
			FlowInfo flow = (FlowInfo) flowListI.next();
			// An empty schedule definition id falls back to genFlowName as it is, without the
			// colon replacement that getFlowDefinitionId applies.
			String flowID = flow.getScheduleDefinitionId();
			if (flowID.length() == 0) {
				flowID = genFlowName(flow);
			}
			flowIDs.add(flowID);
		}
		return getSASJFSClient().getFlowHistory(userid, flowIDs.toArray(new String[0]), count);
	}

	/* Overrides parent method */
	public Date getFinishTime(long id) throws SchedulerException {
		// The history record is dereferenced directly, so the id must name an instance the
		// mid-tier knows; the next three getters share this precondition.
		return getSASJFSClient().retrieveFlowHistoryforInstance(String.valueOf(id)).getFinishTime();
	}

	/* Overrides parent method */
	public Date getStartTime(long id) throws SchedulerException {
		return getSASJFSClient().retrieveFlowHistoryforInstance(String.valueOf(id)).getStartTime();
	}

	/* Overrides parent method */
	public int getState(long id) throws SchedulerException {
		return getSASJFSClient().retrieveFlowHistoryforInstance(String.valueOf(id)).getState();
	}

	/* Overrides parent method */
	public int getStatus(long id) throws SchedulerException {
		// Reports the same state value as getState.
		return getSASJFSClient().retrieveFlowHistoryforInstance(String.valueOf(id)).getState();
	}

	@Deprecated
	@Override
	protected boolean maketheConnection(String user, String pass) throws SchedulerException {
		// Wraps the plain password so the sealed overload does the work; a null password stays
		// null.
		return maketheConnection(user, pass != null ? new SealedString(pass) : null);
	}

	@Override
	protected boolean maketheConnection(String user, SealedString pass) throws SchedulerException {
		boolean isConnected = false;
		try {
			// The launcher's authentication result decides success; the username is recorded only
			// after it passes.
			if (connectToLauncher(user, pass)) {
				m_schedulingServer.setUsername(user);
				// The password is kept on the server info only when the password cache is allowed.
				if (MetaUtilities.isAllowPasswordCache()) {
					m_schedulingServer.setPassword(pass != null ? String.valueOf(pass.getCharacters()) : null);
				}

				// Pushes the trigger command and credentials to the launcher; a failure here is
				// only logged and the connection still counts as made.
				if (!getSASJFSLauncherClient().updateKey(m_schedulingServer.getTriggerCommandDataBinding(),
						m_schedulingServer.getUsernameDataBinding(), getSchServerInfoPasswordSealedString())) {
					LOGGER.error("Unable to send command in Launcher to update windows task.");
				}

				m_schedulingServer.getRestAPIPath();
				isConnected = true;
			}
			return isConnected;
		} catch (LauncherClientException e) {
			SchedulerException ex = new SchedulerException(m_bundle.getString("SASJFSScheduler.InvalidLauncher.txt"),
					SASJFScheduler.class, "SASJFSScheduler.InvalidLauncher.txt", null);
			throw ex;
		} catch (RuntimeException e) {
			LOGGER.debug(e.getMessage());
			return false;
		}
	}

	/* Overrides parent method */
	public boolean scheduleFlow(FlowInfo flow)
			throws SchedulerException, UnsupportedOperationException, InvalidParameterException {
		boolean rc = false;
		String flowname = flow.getName();
		String userid = m_schedulingServer.getUsernameDataBinding();

		// Fills in the scheduling user only when the flow has none yet.
		if (flow.getScheduledUserIdDataBinding() == null) {
			LOGGER.debug("Setting scheduled user field.");
			flow.setScheduledUserIdDataBinding(userid);
		}

		LOGGER.debug("Generating XML for flow (" + flowname + ") scheduled by: " + userid);

		// The definition id is set before the XML is generated so the XML carries it.
		flow.setFlowDefinitionIdDataBinding(JFSScheduleManager.genFlowDefinitionId(flowname, userid));
		String xml = XMLFactory.generateXML(flow, true, true, true);

		// The mid-tier may return a different id than the generated one, and the flow adopts
		// whatever comes back.
		String flowDefId = getSASJFSClient().setFlowInfo(flowname, userid, xml, false);

		if (!flow.getFlowDefinitionIdDataBinding().equals(flowDefId)) {
			LOGGER.debug("Flow definition id changed on setFlowInfo call to mid-tier.");
			flow.setFlowDefinitionIdDataBinding(flowDefId);
		}

		// Manual flows stop once the definition is stored and no OS trigger is installed; an empty
		// returned id falls through to trigger installation.
		if (flow.getTriggerType().equalsIgnoreCase("Manual") && !flowDefId.isEmpty())
			return true;

		String flowOrchCmd = m_schedulingServer.getFlowOrchestrationCommand();
		String osTriggerCmd = m_schedulingServer.getTriggerCommand();
		String oscommand = m_schedulingServer.getOSCommandPath();
		String jmsUrl = m_schedulingServer.getJavaNamingProviderUrlDataBinding();
		String jmsClass = m_schedulingServer.getJavaNamingFactoryDataBinding();

		// The first argument is 1 here; reschedule passes 2, unschedule 3 and execute 4.
		String flowOrchCommand = OSTriggerUtilities.buildFlowOrchestratorCommand(1, flowOrchCmd, flowDefId,
				jmsUrl, jmsClass);
		String command = OSTriggerUtilities.buildOSTriggerCommand(1, flowDefId, osTriggerCmd,
				jmsUrl, jmsClass, flowOrchCommand, oscommand);

		// HA path: the command is queued through JMS and the reply's exit code decides success; a
		// RuntimeException, including a non-numeric port, leaves rc false.
		if (m_schedulingServer.isUseHADataBinding()) {
			try {
				m_id = m_jmsSupport.getServiceId(flow.getId());
				String host = m_schedulingServer.getFlowOrchestratorHost();
				// Default orchestrator port unless one is configured; the same default appears in
				// every HA branch and in getSASJFSLauncherClient.
				int port = 1981;
				if (m_schedulingServer.getFlowOrchPortDataBinding() != null) {
					port = new Integer(m_schedulingServer.getFlowOrchPortDataBinding());
				}

				String cmd = SCHEDULE + command + ARGSEPARATOR + host + ARGSEPARATOR + port + ARGSEPARATOR
						+ m_schedulingServer.getUsername() + ARGSEPARATOR + m_schedulingServer.getPassword()
						+ ARGSEPARATOR + m_schedulingServer.isSSLEnabled();
				m_jmsSupport.sendResponseToClient(m_jmsSupport.getSchedulerRequestQueue(), cmd, m_id, TAG_SCHEDULE);

				// Exit code 0 means success; any other code leaves the flow unmarked.
				int exitcode = m_jmsSupport.getSchedulerResults(SCHEDULE, m_id, TAG_SCHEDULE);
				rc = (exitcode == 0) ? true : false;
			} catch (RuntimeException rte) {
				getLogger().logMessage(Level.FINE, rte);
			}
		} else if (maketheConnection(m_schedulingServer.getUsernameDataBinding(),
				getSchServerInfoPasswordSealedString())) {
			rc = getSASJFSLauncherClient().scheduleFlow(command, m_schedulingServer.getUsernameDataBinding(),
					getSchServerInfoPasswordSealedString());
		}

		// The flow is marked submitted, with the current username, only when scheduling succeeded.
		if (rc) {
			flow.setFlowSubmitted(true, m_schedulingServer.getUsername());
		}
		return rc;
	}

	/* Overrides parent method */
	public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete) throws SchedulerException {
		// Unlike the boolean operations, this one returns an exit-code style result: 0 for
		// success, and 1 remains when no branch succeeds.
		int rc = 1;
		String flowDefId = flow.getFlowDefinitionIdDataBinding();

		// The new XML is sent first; an empty returned id skips the manual and launcher branches,
		// but the HA branch still runs.
		String flowId = getSASJFSClient().rescheduleFlowInfo(flowDefId, XMLFactory.generateXML(flow, true, true, true));
		String flowOrchCmd = m_schedulingServer.getFlowOrchestrationCommand();
		String osTriggerCmd = m_schedulingServer.getTriggerCommand();
		String oscommand = m_schedulingServer.getOSCommandPath();
		String jmsUrl = m_schedulingServer.getJavaNamingProviderUrlDataBinding();
		String jmsClass = m_schedulingServer.getJavaNamingFactoryDataBinding();

		String flowOrchCommand = OSTriggerUtilities.buildFlowOrchestratorCommand(2, flowOrchCmd, flowDefId,
				jmsUrl, jmsClass);
		String command = OSTriggerUtilities.buildOSTriggerCommand(2, flowDefId, osTriggerCmd,
				jmsUrl, jmsClass, flowOrchCommand, oscommand);

		// Switching to a manual trigger removes the existing OS trigger instead of replacing it.
		if (!flowId.isEmpty() && flow.getTriggerType().equalsIgnoreCase("Manual")) {
			if (unscheduleFlow(flowDefId)) {
				rc = 0;
			}
		} else if (m_schedulingServer.isUseHADataBinding()) {
			try {
				m_id = m_jmsSupport.getServiceId(flow.getId());
				String host = m_schedulingServer.getFlowOrchestratorHost();
				int port = 1981;
				if (m_schedulingServer.getFlowOrchPortDataBinding() != null) {
					port = new Integer(m_schedulingServer.getFlowOrchPortDataBinding());
				}

				String cmd = RESCHEDULE + command + ARGSEPARATOR + host + ARGSEPARATOR + port + ARGSEPARATOR
						+ m_schedulingServer.getUsername() + ARGSEPARATOR + m_schedulingServer.getPassword()
						+ ARGSEPARATOR + m_schedulingServer.isSSLEnabled();
				m_jmsSupport.sendResponseToClient(m_jmsSupport.getSchedulerRequestQueue(), cmd, m_id, TAG_RESCHEDULE);

				// The HA exit code is returned unchanged, so any nonzero code reaches the caller
				// as is.
				rc = m_jmsSupport.getSchedulerResults(RESCHEDULE, m_id, TAG_RESCHEDULE);

			} catch (RuntimeException rte) {
				getLogger().logMessage(Level.FINE, rte);
			}
		} else if (!flowId.isEmpty()
				&& maketheConnection(m_schedulingServer.getUsernameDataBinding(), new SealedString(m_schedulingServer.getPassword()))) {
			rc = getSASJFSLauncherClient().rescheduleFlow(command, m_schedulingServer.getUsernameDataBinding(),
					new SealedString(m_schedulingServer.getPassword()));
		}
		return rc;
	}

	/* Overrides parent method */
	public boolean removeFlow(FlowInfo flow) throws SchedulerException {
		String flowDefId = flow.getFlowDefinitionIdDataBinding();
		// A null or empty stored id falls back to the generated name with colons replaced.
		if (flowDefId == null || flowDefId.isEmpty()) {
			flowDefId = getFlowDefinitionId(flow);
		}
		// The trigger is removed only after the mid-tier deletes the definition; the unschedule
		// result is ignored and the flow is still marked unsubmitted.
		if (getSASJFSClient().deleteFlow(flowDefId)) {
			unscheduleFlow(flowDefId);
			flow.setFlowSubmitted(false, m_schedulingServer.getUsername());
			return true;
		}
		return false;
	}

	/* Overrides parent method */
	public boolean scheduleFlowNow(FlowInfo flow)
			throws SchedulerException, UnsupportedOperationException, InvalidParameterException {
		boolean rc = false;
		// Stores the definition with the final argument true and the shorter XML form, then runs
		// it at once under the returned id.
		String flowDefId = getSASJFSClient().setFlowInfo(flow.getName(), m_schedulingServer.getUsernameDataBinding(),
				XMLFactory.generateXML(flow, true), true);
		flow.setFlowDefinitionIdDataBinding(flowDefId);
		rc = executeFlow(flowDefId);
		return rc;
	}

	private boolean executeFlow(String flowDefId)
			throws SchedulerException, UnsupportedOperationException, InvalidParameterException {
		boolean rc = false;
		String flowOrchCmd = m_schedulingServer.getFlowOrchestrationCommand();
		String jmsUrl = m_schedulingServer.getJavaNamingProviderUrlDataBinding();
		String jmsClass = m_schedulingServer.getJavaNamingFactoryDataBinding();

		// Execution needs only the orchestrator command and does not go through an OS trigger
		// command.
		String flowOrchCommand = OSTriggerUtilities.buildFlowOrchestratorCommand(4, flowOrchCmd, flowDefId,
				jmsUrl, jmsClass);

		if (m_schedulingServer.isUseHADataBinding()) {
			try {
				// Refreshes the service id from the current m_id, not from a flow id as schedule
				// and reschedule do.
				m_id = m_jmsSupport.getServiceId(m_id);
				String host = m_schedulingServer.getFlowOrchestratorHost();
				int port = 1981;
				if (m_schedulingServer.getFlowOrchPortDataBinding() != null) {
					port = new Integer(m_schedulingServer.getFlowOrchPortDataBinding());
				}
				String cmd = EXECUTE + flowOrchCommand + ARGSEPARATOR + host + ARGSEPARATOR + port + ARGSEPARATOR
						+ m_schedulingServer.getUsername() + ARGSEPARATOR + m_schedulingServer.getPassword()
						+ ARGSEPARATOR + m_schedulingServer.isSSLEnabled();
				m_jmsSupport.sendResponseToClient(m_jmsSupport.getSchedulerRequestQueue(), cmd, m_id, TAG_EXECUTE);

				int exitcode = m_jmsSupport.getSchedulerResults(EXECUTE, m_id, TAG_EXECUTE);
				rc = (exitcode == 0) ? true : false;

			} catch (RuntimeException rte) {
				getLogger().logMessage(Level.FINE, rte);
			}
		} else if (!flowDefId.isEmpty() && maketheConnection(m_schedulingServer.getUsernameDataBinding(),
				getSchServerInfoPasswordSealedString())) {
			// The launcher execute call takes only the command and passes no credentials.
			rc = getSASJFSLauncherClient().execute(flowOrchCommand);
		}
		return rc;
	}

	public static ClientLogger getLogger() {
		// The first call builds the logger and later calls reuse it.
		if (mLogger != null) {
			return mLogger;
		}
		// Messages at or above the default level are written as warnings
		mLogger = new ClientLogger() {
			public void logMessage(Level l, Throwable t) {
				if (l.intValue() >= mDefaultLogLevel.intValue()) {
					// Whatever the incoming level, messages that pass the threshold are written as
					// log4j warnings.
					LOGGER.warn("Exception occurred.", t);
				}
			}

			public void logMessage(Level l, String message) {
				if (l.intValue() >= mDefaultLogLevel.intValue()) {
					LOGGER.warn(message);
				}
			}
		};
		return mLogger;
	}

	public Object getCalendarManager() {
		return null;
	}

	/* Overrides parent method */
	public Calendar getCalendar(String schedulerCalenderName) {
		// Only the first name is used: getCalendar("A") then getCalendar("B") returns the calendar
		// made for "A".
		if (m_cal == null) {
			m_cal = new SASJFSCalendar(schedulerCalenderName, null, null);
		}
		return m_cal;
	}

	public Calendar getCalendar(IRecurrenceInfo info) {
		try {
			// A new calendar is built on every call and nothing is cached; a SchedulerException
			// gives null.
			SASJFSCalendar cal = new SASJFSCalendar(info, this);
			cal.setDays(info);
			cal.setDescription(info.toXML());
			return cal;
		} catch (SchedulerException se) {
			return null;
		}
	}

	public Calendar createCalendar(IRecurrenceInfo info) {
		// Creating a calendar is the same as building one from the recurrence info, with nothing
		// stored.
		return (getCalendar(info));
	}

	/**
	 * No calendar store: listing gives null, removal always reports true, and adding only checks
	 * the calendar's type.
	 */
	public List<Calendar> getCalendars() {
		return null;
	}

	public boolean removeCalendar(Calendar cal) {
		return true;
	}

	public boolean addCalendar(Calendar cal) {
		if (cal instanceof SASJFSCalendar) {
			return true;
		}
		return false;
	}

	public String getCalAdminID() {
		String admin = getCurrentUserID();
		return admin;
	}

	/**
	 * Fixed at 5 per flow.
	 */
	protected static int getMaxHistoriesPerFlow() {
		return 5;
	}

	private SASJFSClient getSASJFSClient() {
		// The key is the server id, plus "/" and the username once connected, e.g. "srv1" before
		// login and "srv1/user1" after, so logging in forces a new client.
		String key = m_schedulingServer.getId() + (m_connected ? "/" + m_schedulingServer.getUsername() : "");
		if (sasjfsClient == null || !key.equals(sasjfsClientKey)) {
			// Cleared first so a failed build leaves null and the old key, and the next call tries
			// again; callers use the result without a null check.
			sasjfsClient = null;
			try {
				Properties config = new Properties();
				String factory = m_schedulingServer.getJavaNamingFactoryDataBinding();
				// Missing factory or URL settings fall back to a fixed factory class and a tcp URL
				// on the server host at a fixed port.
				if (factory == null || factory.length() == 0) {
					factory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
				}
				config.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
				String url = m_schedulingServer.getJavaNamingProviderUrlDataBinding();
				if (url == null || url.length() == 0) {
					url = "tcp://" + m_schedulingServer.getHost() + ":61616";
				}
				config.setProperty(Context.PROVIDER_URL, url);
				// JMS credentials are added only after a connection has been made.
				if (m_connected) {
					config.setProperty("JMSSecurityUserid", m_schedulingServer.getUsername());
					config.setProperty("JMSSecurityPasswd", m_schedulingServer.getPassword());
				}
				// A configured connection id takes precedence over the server id.
				String id = m_schedulingServer.getConnectionId() != null ? m_schedulingServer.getConnectionId()
						: m_schedulingServer.getId();
				sasjfsClient = new SASJFSClient(id, this.m_schedulingServer, config);
				sasjfsClientKey = key;
			} catch (Exception e) {
				LOGGER.error("SASJFS unable to establish client connection to mid-tier server: " + e.getMessage());
			}
		}
		return sasjfsClient;
	}

	private SASJFSLauncherClient getSASJFSLauncherClient() {
		// Settings are read only when the client is first built; later changes to host, port,
		// buffer or SSL take effect only after closeConnection clears it.
		if (sasjfsLauncherClient == null) {
			String host = m_schedulingServer.getFlowOrchHostDataBinding();
			if (m_schedulingServer.isUseHADataBinding()) {
				m_id = m_jmsSupport.getServiceId(m_id);
				// In HA mode the decoded service id replaces the configured host; if decoding
				// gives null, the configured host is kept and a warning is logged.
				if (BASE64.decode(m_id) != null) {
					host = new String(BASE64.decode(m_id));
				} else {
					LOGGER.warn("Possible that the SASJFS OSTrigger Service needs to be restarted.");
				}
			}

			int port = 1981;
			if (m_schedulingServer.getFlowOrchPortDataBinding() != null) {
				port = new Integer(m_schedulingServer.getFlowOrchPortDataBinding());
			}
			
			// Default buffer size unless one is configured; a non-numeric value throws
			// NumberFormatException here.
			int bufSize = 10485760;
			if (m_schedulingServer.getBufferSizeDataBinding() != null) {
				bufSize = new Integer(m_schedulingServer.getBufferSizeDataBinding());
			}
			
			boolean isSSLEnabled = m_schedulingServer.isSSLEnabled();

			sasjfsLauncherClient = new SASJFSLauncherClient(host, port, bufSize, isSSLEnabled);
		}

		return sasjfsLauncherClient;
	}

	private boolean connectToLauncher(String user, SealedString password) throws SchedulerException {
		// Authentication result from the launcher for this user and password, used by
		// maketheConnection.
		boolean containsTrigger = getSASJFSLauncherClient().getServerAuthentication(user, password);
		return containsTrigger;
	}

	/* Overrides parent method */
	public boolean removeFlow(FlowInfo flow, String triggerType)
			throws UnsupportedOperationException, SchedulerException {
		try {
			// On success both the submitted flag and the schedule definition id are cleared.
			boolean rc = removeFlow(flow);
			if (rc) {
				flow.setFlowSubmitted(false);
				flow.setScheduleDefinitionId("");
				return rc;
			}
			// A failed removal is turned into success only for the "RunNow" trigger type, compared
			// ignoring case.
			if (triggerType == null || !triggerType.equalsIgnoreCase("RunNow")) {
				return rc;
			}
			return true;
		} catch (SchedulerException ex) {
			// The same rule applies when removal throws a SchedulerException: "RunNow" gives true
			// and any other type gives false.
			if (triggerType != null && triggerType.equalsIgnoreCase("RunNow")) {
				return true;
			}
			return false;
		}
	}

	/* Overrides parent method */
	public boolean removeFlow(String flowName) throws UnsupportedOperationException, SchedulerException {
		boolean rc = false;
		FlowInfo info = new FlowInfo();
		info.setName(flowName);
		info.setScheduledUserIdDataBinding(m_schedulingServer.getUsername());
		// The id is generated for the current user unless the name contains "RunNow", in which
		// case it is derived from the run-now name.
		String flowDefId = genFlowName(info);
		if (flowName.contains("RunNow")) {
			flowDefId = getFlowDefinitionId(flowName);
		}
		if (getSASJFSClient().deleteFlow(flowDefId)) {
			// The trigger is removed only after the definition is deleted, and its result does not
			// change rc.
			unscheduleFlow(flowDefId);
			rc = true;
		}
		return rc;
	}

	private boolean unscheduleFlow(String flowName)
			throws UnsupportedOperationException, SchedulerException {
		boolean rc = false;
		String osTriggerCmd = m_schedulingServer.getTriggerCommand();
		String oscommand = m_schedulingServer.getOSCommandPath();
		String jmsUrl = m_schedulingServer.getJavaNamingProviderUrlDataBinding();
		String jmsClass = m_schedulingServer.getJavaNamingFactoryDataBinding();

		// The argument is a definition id; unscheduling sends no orchestrator command, so null
		// goes in that slot.
		String command = OSTriggerUtilities.buildOSTriggerCommand(3, flowName, osTriggerCmd,
				jmsUrl, jmsClass, null, oscommand);

		if (m_schedulingServer.isUseHADataBinding()) {
			try {
				// Like execute, refreshes the service id from the current m_id.
				m_id = m_jmsSupport.getServiceId(m_id);
				String host = m_schedulingServer.getFlowOrchestratorHost();
				int port = 1981;
				if (m_schedulingServer.getFlowOrchPortDataBinding() != null) {
					port = new Integer(m_schedulingServer.getFlowOrchPortDataBinding());
				}

				String cmd = UNSCHEDULE + command + ARGSEPARATOR + host + ARGSEPARATOR + port + ARGSEPARATOR
						+ m_schedulingServer.getUsername() + ARGSEPARATOR + m_schedulingServer.getPassword()
						+ ARGSEPARATOR + m_schedulingServer.isSSLEnabled();
				m_jmsSupport.sendResponseToClient(m_jmsSupport.getSchedulerRequestQueue(), cmd, m_id, TAG_UNSCHEDULE);

				int exitcode = m_jmsSupport.getSchedulerResults(UNSCHEDULE, m_id, TAG_UNSCHEDULE);
				rc = (exitcode == 0) ? true : false;

			} catch (RuntimeException rte) {
				getLogger().logMessage(Level.FINE, rte);
			}
		} else if (maketheConnection(m_schedulingServer.getUsernameDataBinding(),
				getSchServerInfoPasswordSealedString())) {
			rc = getSASJFSLauncherClient().unschedule(command);
		}
		return rc;
	}

	/* Overrides parent method */
	public boolean killFlowInstance(FlowHistory flowInstance) {
		// Kills by the instance's flow name and sends the current user's credentials.
		return getSASJFSClient().killFlowInstance(flowInstance.getFlowName(),
				m_schedulingServer.getUsernameDataBinding(), getSchServerInfoPasswordSealedString());
	}

	/* Overrides parent method */
	public boolean closeConnection() {
		// A closed connection reports success without contacting anything.
		if (m_connected) {
			// The SGMG configuration is deleted on the mid-tier before the launcher session is
			// closed.
			getSASJFSClient().deleteSGMGConfiguration();
			if (sasjfsLauncherClient != null) {
				// The shared launcher client is dropped, and the parent close runs, only after the
				// launcher accepts the close; otherwise false is returned and the connection stays
				// open.
				if (sasjfsLauncherClient.closeServerAuthentication()) {
					sasjfsLauncherClient = null;
					return super.closeConnection();
				}
				return false;
			}

			return super.closeConnection();
		}
		return true;
	}

	/* Overrides parent method */
	public boolean isHistorySupported() throws InvalidParameterException {
		return true;
	}

	/* Overrides parent method */
	public boolean isJobDependenciesEnabled() throws InvalidParameterException {
		return true;
	}

	/* Overrides parent method */
	public boolean isTimeDependenciesEnabled() throws InvalidParameterException {
		return true;
	}

	public boolean isConnectionNeededForAdvanceProperties() {
		return true;
	}

	/* Overrides parent method */
	public boolean isFileDependenciesEnabled() throws InvalidParameterException {
		// File dependencies are the only feature reported as unsupported here.
		return false;
	}

	private String getFlowDefinitionId(FlowInfo flow) {
		// Colons in the generated name become underscores, e.g. "a:b" gives "a_b".
		return genFlowName(flow).replace(":", "_");
	}

	private String getFlowDefinitionId(String runNowFlowName) {
		// Drops "RunNow" and the single separator after it, so the name needs at least one
		// character after that separator: "RunNow_user1:Daily" becomes "user1:Daily".
		String flowname = runNowFlowName.substring("RunNow".length() + 1, runNowFlowName.length());
		String username = m_schedulingServer.getUsername();
		// With username user1, "user1:Daily" becomes "user1_Daily", and "RunNow_Daily" gives
		// "Daily" and then "user1_Daily".
		if (runNowFlowName.contains(username + ":")) {
			flowname = flowname.replace(":", "_");
		} else {
			flowname = username + "_" + flowname.replace(":", "_");
		}
		return flowname;
	}

	public String runNowName(String flowname) {
		// Produces the form that getFlowDefinitionId(String) expects: "RunNow", one separator,
		// then the name.
		return "RunNow_" + flowname;
	}

	public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException {
		return false;
	}

	public List<JobRendererInfo> getJobRenderers(String schId) {
		return null;
	}

	public List<ScheduledFlowInfo> getScheduledFlows(String id, String user) {
		// A null id means no server filter; an id naming another server gives null instead of a
		// list.
		if (id != null) {
			if (id.equals(m_schedulingServer.getId())) {
				return getSASJFSClient().getScheduledFlows(user);
			} else {
				return null;
			}
		}
		return getSASJFSClient().getScheduledFlows(user);
	}

	public List<RunHistory> getRunningJobs(String id, String user) {
		// Same server filtering as getScheduledFlows.
		if (id != null) {
			if (id.equals(m_schedulingServer.getId())) {
				return getSASJFSClient().getRunningJobs(user);
			} else {
				return null;
			}
		}
		return getSASJFSClient().getRunningJobs(user);
	}

	public boolean triggerFlow(String id) throws InvalidParameterException, UnsupportedOperationException {
		try {
			// A SchedulerException is printed and reported as false.
			return executeFlow(id);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteFlow(String id) {
		try {
			// Goes through removeFlow(String), so "RunNow" names follow the run-now id rule.
			return removeFlow(id);
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean killFlowInstance(String flowInstance) throws SchedulerException {
		// Instance control goes straight to the mid-tier with no launcher involvement.
		return getSASJFSClient().killFlowInstance(flowInstance);
	}

	public boolean pauseFlowInstance(String flowInstance) throws SchedulerException {
		return getSASJFSClient().suspendFlowInstance(flowInstance);
	}

	public boolean resumeFlowInstance(String flowInstance) throws SchedulerException {
		return getSASJFSClient().resumeFlowInstance(flowInstance);
	}

	public StringBuffer getStandardOut(String flowInstance, String jobInstance) throws SchedulerException {
		StringBuffer stdOut = new StringBuffer();
		// The result is appended to a new buffer, while getStandardError passes its result
		// straight to the buffer constructor.
		stdOut.append(getSASJFSClient().getStdOut(flowInstance, jobInstance));
		return stdOut;
	}

	public StringBuffer getStandardError(String flowInstance, String jobInstance) throws SchedulerException {
		return new StringBuffer(getSASJFSClient().getStdErr(flowInstance, jobInstance));
	}

	public List<String> getQueues() {
		// Does not trigger a fetch, so this stays empty until one of the other resource getters
		// has parsed the configuration.
		return sgmgQueues;
	}

	public boolean areQueues() {
		// True only when more than one queue is configured.
		return sgmgQueues.size() > 1;
	}
	
	public List<String> getLimits() {
		// Each call before the first successful parse makes another mid-tier request.
		if (!isLocalPropsConfig) {
			setSGMGResources();
		}
		return sgmgLimits;
	}
	
	public List<String> getTags() {
		if (!isLocalPropsConfig) {
			setSGMGResources();
		}
		return sgmgTags;
	}
	
	public List<String> getConResources() {
		if (!isLocalPropsConfig) {
			setSGMGResources();
		}
		return sgmgConResources;
	}
	
	public List<String> getReqResources() {
		if (!isLocalPropsConfig) {
			setSGMGResources();
		}
		return sgmgReqResources;
	}

	/**
	 * Parse SGMG configuration string and set local lists of SGMG resources.
	 */
	private void setSGMGResources() {
		SGMGConfigurationUtilities sgmgConfg = new SGMGConfigurationUtilities();
		String configurationString = getSASJFSClient().getSGMGResources();
		// An empty string or a failed parse leaves the lists and flag unchanged, so the next
		// getter call tries again.
		if (!configurationString.isEmpty()) {
			if (sgmgConfg.createFromData(configurationString)) {
				sgmgQueues = sgmgConfg.getSGMGQueues();
				sgmgLimits = sgmgConfg.getSGMGLimits();
				sgmgTags = sgmgConfg.getSGMGTags();
				sgmgConResources = sgmgConfg.getSGMGConResources();
				sgmgReqResources = sgmgConfg.getSGMGReqResources();
				isLocalPropsConfig = true;
			}
		}
	}
	
	/**
	 * Manually extracts a string out of the input definition string between type and seperator.
	 * 
	 * @param definition - input string that contains a joined String list
	 * @param type - type of data being passed to this routine (Tags etc.)
	 * @return - the approriate joined String list without the type attached
	 */
	public String getDefinitionString(String definition, String type) {
		if (definition == null)
			return null;
		// Finds the first occurrence of the type anywhere in the string, then the first separator
		// after it.
		int start = definition.indexOf(type, 0);
		if (start < 0)
			return null;
		int end = definition.indexOf(JobDefinitionSeparator, start);
		if (end < 0)
			return null;
		// For "SASJFSJobV1:||Queue:<queue Value=\"q1\"/>||" and "Queue:" the result is "<queue
		// Value=\"q1\"/>", trimmed of surrounding spaces.
		String result = definition.substring(start + type.length(), end).trim();
		return result;
	}
	
	/**
	 * Returns an empty String list; the definition is not parsed.
	 * @param definition - joined together string list
	 * @return - empty String list
	 */
	public List<String> getStringListFromDefinitionString(String definition) {
		List<String> result = new ArrayList<String>();
		return result;
	}
	
	/**
	 * Returns an empty String map; the definition is not parsed.
	 * @param definition - joined together string list
	 * @return - empty String map
	 */
	public Map<String, String> getStringMapFromDefinitionString(String definition) {
		Map<String, String>result = new HashMap<String, String>();
		return result;
	}
	
	/**
	 * Returns an empty Double map; the definition is not parsed.
	 * @param definition - joined together string list
	 * @return - empty Double map
	 */
	public Map<String, Double> getDoubleMapFromDefinitionString(String definition) {
		Map<String, Double>result = new HashMap<String, Double>();
		return result;
	}
	
	/**
	 * Constructs a job definition with the given parameters. 
	 * Variables and tags are written with empty values; resources and limits are not used.
	 * 
	 * @param queue - the queue the job will run in
	 * @param restartable - whether this flow can be rerun if failure occurrs.
	 * @param vars - environment variables for script
	 * @param tags - tags for the job
	 * @param requiredResources - Required resources and their amount which needs to be available to start the job.
	 * @param consumedResources - Resources and their amount which will be consumed by the job.
	 * @param limits - limits for the job
 	 * @return - job definition
	 */
	public String createSchedulerResource(String queue, boolean restartable, Map<String, String> vars, List<String> tags,
			Map<String, Double> requiredResources, Map<String, Double> consumedResources, Map<String, Double> limits) {

		// Each section is followed by the separator, so getDefinitionString can find the end of
		// every section.
		StringBuffer jobDefinition = new StringBuffer(JobTag);
		jobDefinition.append(JobDefinitionSeparator);

		if (queue != null) {
			jobDefinition.append(Queue);
			// For queue "q1" with restartable true and nothing else, the result is
			// "SASJFSJobV1:||Queue:<queue Value=\"q1\"/>||Restartable:<restartable
			// Value=\"true\"/>||".
			jobDefinition.append("<queue Value=\""+queue+"\"/>");
			jobDefinition.append(JobDefinitionSeparator);
		}
		if (restartable) {
			jobDefinition.append(Restartable);
			jobDefinition.append("<restartable Value=\"true\"/>");
			jobDefinition.append(JobDefinitionSeparator);
		}

		// A null or empty map writes no Variables section at all.
		if (vars != null && !vars.isEmpty()) {
			String varsString = "";
			jobDefinition.append(EnvVars);
			jobDefinition.append("<environmentVars Value=\""+varsString+"\"/>");
			jobDefinition.append(JobDefinitionSeparator);
		}
		if (tags != null && tags.size() > 0) {
			String tagsString = "";
			jobDefinition.append(Tags);
			jobDefinition.append("<tags Value=\"" + tagsString + "\"/>");
			jobDefinition.append(JobDefinitionSeparator);
		}
		return jobDefinition.toString();
	}
	
	private String makeStringVar(String name, String value) {
		return name + '='+value;
	}
	
	private String makeDoubleVar(String name, Double value) {
		return name + '=' + value.doubleValue();
	}
	
	@Override
	public String getFlowDefinition(String flowDefId) throws SchedulerException {
		// No flow definition lookup is done here; the result is always null.
		return null;
	}

	@Override
	public boolean holdFlow(String flowDefinition) throws SchedulerException {
		// Hold and release go straight to the mid-tier by definition.
		return getSASJFSClient().holdFlow(flowDefinition);
	}

	@Override
	public boolean releaseFlow(String flowDefinition) throws SchedulerException {
		return getSASJFSClient().releaseFlow(flowDefinition);
	}

	@Override
	public boolean killItemInstance(String flowInstance, String itemInstance) throws SchedulerException {
		 // Killing a single item instance is not done here and always reports false.
		 return false;

	}

	@Override
	public List<FlowHistory> getFlowHistoryList(String flowname, String userid, int count) throws SchedulerException {
		return null;
	}
	
	public List<String>getMessageQueues(String schId) {
		// Only this server's own id lists queues; any other id gives null, and a null id throws
		// NullPointerException.
		if (m_schedulingServer.getId().compareTo(schId) == 0) {
			return getSASJFSClient().getMessageQueues();
		}

		return null;
	}
	
	public List<Object> browseMessageQueue(String schId, String queue) {
		// The scheduler id is not used here, and the second argument is passed as null.
		return getSASJFSClient().getMessages(queue, null);
	}
}

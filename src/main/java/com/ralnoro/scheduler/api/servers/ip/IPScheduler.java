package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.entities.GUID;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.EmailItemStatusAction;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionItem;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FileAgeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.FileExistsDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.FileSizeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.Flow;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.RunCondition;
import com.ralnoro.scheduler.api.servers.ip.engine.RunConditions;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemExitCodeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemFinishedDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemStartedDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemStatusDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.TimeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process scheduling server: flows are run by a flow manager inside this process, their jobs as processes
 * of this machine, and flow definitions, histories and job output are kept in a persistence folder (named by the
 * system property {@link #PropPersistenceFolder}, by default <code>.ipscheduler</code> in the user's home).
 * One flow manager serves each scheduling server (by ID) in the process.
 */
public class IPScheduler extends SchedulerIMPL
{
	/** System property naming the persistence folder. */
	public static final String PropPersistenceFolder = "PIP.PersistenceName";

	/** Sessions with the flow managers, by scheduling server ID. */
	private static Map<String, AbstractUserSession> m_sessions = new HashMap<String, AbstractUserSession>();

	/**
	 * The default user name. It is also, sealed, the session password for every user.
	 */
	private static final String IPUser = "Anonymous";

	public IPScheduler(SchedulerServerInfo info)
	{
		super(info);
	}

	/**
	 * @return the logger of the in-process scheduler
	 */
	public static ClientLogger getLogger()
	{
		return FlowManager.getDefaultLogger();
	}

	private String getServerKey()
	{
		// Servers without an ID all share the key "".
		return (m_schedulingServer != null && m_schedulingServer.getId() != null) ? m_schedulingServer.getId() : "";
	}

	/**
	 * @return the folder flows, histories and job output are kept in
	 */
	protected File getPersistenceFolder()
	{
		String folder = System.getProperty(PropPersistenceFolder);
		// An empty property counts as unset.
		if (folder == null || folder.length() == 0)
		{
			folder = new File(System.getProperty("user.home"), ".ipscheduler").getPath();
		}
		return new File(folder);
	}

	/**
	 * Starts the flow manager of this scheduling server (once per process) and opens a session with it.
	 *
	 * @param serviceProvider the execution provider to use; null for jobs run as processes of this machine
	 * @param logger the logger
	 * @param initCallback told when the scheduler is ready, may be null
	 */
	public void initializeScheduler(ExecutionProvider serviceProvider, ClientLogger logger, SchedulerInitializationCallback initCallback)
			throws SecurityException
	{
		// Checking and creating under one lock starts a single flow manager per key. Once a
		// session exists, later calls ignore the provider and logger passed in.
		synchronized (m_sessions)
		{
			if (m_sessions.get(getServerKey()) == null)
			{
				ExecutionProvider provider = serviceProvider;
				if (provider == null)
				{
					provider = new SimpleProcessProvider(logger, getPersistenceFolder(), 0);
				}
				FlowManager manager = FlowManager.createFlowManager(provider, logger);
				String user = (m_schedulingServer != null && m_schedulingServer.getUsername() != null) ? m_schedulingServer.getUsername() : IPUser;
				AbstractUserSession session = manager.createSession(user, new SealedString(IPUser));
				if (session == null)
				{
					// Nothing is stored, so the next call tries again.
					throw new SecurityException("No session with the in-process scheduler for " + user);
				}
				m_sessions.put(getServerKey(), session);
			}
		}
		// The callback runs even when the session already existed.
		if (initCallback != null)
		{
			initCallback.schedulerInitializationCompleted();
		}
	}

	/**
	 * @return the session with this scheduling server's flow manager, started if needed
	 */
	public AbstractUserSession getUserSession()
	{
		synchronized (m_sessions)
		{
			AbstractUserSession session = m_sessions.get(getServerKey());
			if (session != null)
			{
				return session;
			}
		}
		// The lock is not held here. initializeScheduler throws SecurityException rather than
		// leave the key without a session.
		initializeScheduler(null, getLogger(), null);
		synchronized (m_sessions)
		{
			return m_sessions.get(getServerKey());
		}
	}

	@Override
	protected boolean __maketheconnection() throws SchedulerException
	{
		try
		{
			return getUserSession() != null;
		}
		catch (RuntimeException e)
		{
			// This includes the SecurityException thrown when no session can be opened.
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * Pushes the flows to the scheduler. The in-process scheduler keeps its flows in its persistence folder, so
	 * starting the flow manager is all that is needed.
	 */
	public void redeployAllFlows(SchedulerInitializationCallback initCallback)
	{
		initializeScheduler(null, getLogger(), initCallback);
	}

	// ---------------------------------------------------------------------------------------------
	// Scheduling

	@Override
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException
	{
		return scheduleFlowInternal(flow, false, true, false);
	}

	@Override
	public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException
	{
		return scheduleFlowInternal(flow, true, true, false);
	}

	/**
	 * Builds the flow, gives it its trigger and adds it to the scheduler (or replaces the one of that name).
	 *
	 * @param flow the flow
	 * @param runNow true to run the flow at once instead of on its trigger
	 * @param replaceExisting true to replace a flow of that name already scheduled; false makes that an error
	 * @param hold true to keep the flow from being triggered until it is released
	 * @return true if the flow was scheduled
	 */
	protected boolean scheduleFlowInternal(FlowInfo flow, boolean runNow, boolean replaceExisting, boolean hold)
			throws SchedulerException
	{
		AbstractUserSession session = getUserSession();
		String flowID = session.getFlowID(flow.getName());
		// An empty ID means no flow of that name is scheduled.
		if (flowID.length() > 0 && !replaceExisting)
		{
			throw new SchedulerException("The flow " + flow.getName() + " is already scheduled.");
		}
		// Built before anything is stored, so a job without a command line leaves the scheduler
		// unchanged.
		TopLevelFlow topFlow = processFlow(flow, true);
		if (!runNow)
		{
			TriggerEventInfo trigger = flow.getTriggerEvent();
			String triggerType = flow.getTriggerType();
			// Only event triggers get conditions. A run-now flow is stored with no trigger at all.
			if (trigger != null && trigger.getEvent() != null
					&& !"RunNow".equals(triggerType) && !"Manual".equals(triggerType))
			{
				RunCondition condition = getTriggeringEvent(trigger);
				if (condition == null)
				{
					// A trigger that cannot be converted stores nothing.
					return false;
				}
				topFlow.setTriggerConditions(condition);
			}
		}
		// Set on every call, so replacing a held flow with hold false releases it.
		topFlow.setHeld(hold);

		boolean stored;
		if (flowID.length() > 0)
		{
			// Reusing the existing ID makes the update replace that flow.
			topFlow.setID(flowID);
			stored = session.updateFlow(topFlow);
		}
		else
		{
			String[] ids = session.addFlows(new TopLevelFlow[] { topFlow });
			// Stored only when the first returned ID is non-null.
			stored = (ids.length > 0 && ids[0] != null);
			if (stored)
			{
				flowID = ids[0];
			}
		}
		if (!stored)
		{
			return false;
		}
		// Recorded only after the flow is stored.
		flow.setScheduleDefinitionId(flowID);
		flow.setFlowSubmitted(true, getCurrentUserID());
		if (runNow)
		{
			// True only when the run request returns at least one entry.
			return session.runFlows(new String[] { flowID }).length > 0;
		}
		return true;
	}

	/**
	 * Builds the engine's flow from a flow: one job per job of the flow (a subflow for each subflow), with the
	 * jobs' events as run conditions. The trigger is not set.
	 *
	 * @param flow the flow
	 * @param keepOutput true if the jobs keep their output and error streams
	 * @return the engine's flow
	 */
	public TopLevelFlow processFlow(FlowInfo flow, boolean keepOutput) throws SchedulerException
	{
		TopLevelFlow topFlow = new TopLevelFlow(getLogger());
		topFlow.setName(flow.getName());
		topFlow.setDescription(flow.getDescription());
		topFlow.setOwner(getCurrentUserID());
		// Keyed by name across the whole tree, subflows included. A name used twice maps to the
		// later item.
		Map<String, ExecutionItem> items = new HashMap<String, ExecutionItem>();
		addItems(topFlow, flow, keepOutput, items);
		addDependencies(flow, items);
		if (flow.isNotifyEmail())
		{
			addEmailActions(topFlow, flow.emailNotificationLevel(), flow.emailAddress());
		}
		for (ExecutionItem item : items.values())
		{
			// Only jobs get the default job e-mail, not subflows.
			if (item instanceof Job && flow.isJobDefaultNotifyEmail())
			{
				addEmailActions(item, flow.jobDefaultEmailNotificationLevel(), flow.jobDefaultEmailAddress());
			}
		}
		return topFlow;
	}

	/**
	 * Gives the item the engine's e-mail actions for a notification level of the E-mail Notification panel: 0 at
	 * its start, 1 at its start and end, 2 at its start and an end in error, 3 at an end in error, 4 at its end.
	 *
	 * @param address the recipients, separated by semicolons
	 */
	private void addEmailActions(ExecutionItem item, int level, String address)
	{
		List<EmailItemStatusAction> actions = new ArrayList<EmailItemStatusAction>();
		// Levels outside 0 to 4 add no actions.
		if (level == 0 || level == 1 || level == 2)
		{
			actions.add(new EmailItemStatusAction(true));
		}
		if (level == 1 || level == 4)
		{
			actions.add(new EmailItemStatusAction(false));
		}
		if (level == 2 || level == 3)
		{
			// This is the same failure mask as the "fails" job event.
			actions.add(new EmailItemStatusAction(statusDependency(1 | 2 | 128)));
		}
		for (EmailItemStatusAction action : actions)
		{
			// Each recipient is the text between semicolons, as it stands.
			action.addToAddresses(Arrays.asList(address.split(";")));
			item.getAssociatedTasks().add(action);
		}
	}

	private void addItems(Flow target, FlowInfo source, boolean keepOutput, Map<String, ExecutionItem> items)
			throws SchedulerException
	{
		List<String> ids = new ArrayList<String>();
		for (DisplayInfo item : source.getJobs())
		{
			ExecutionItem created;
			if (item instanceof FlowInfo)
			{
				Flow subflow = new Flow(getLogger());
				// A subflow's dependencies are resolved when it is built, against the items
				// created up to that point.
				addItems(subflow, (FlowInfo)item, keepOutput, items);
				addDependencies((FlowInfo)item, items);
				created = subflow;
			}
			else if (item instanceof JobInfo)
			{
				JobInfo info = (JobInfo)item;
				// A blank command line fails the whole flow.
				if (info.getCommandLine() == null || info.getCommandLine().trim().length() == 0)
				{
					throw new SchedulerException("The job " + info.getName() + " has no command line.");
				}
				Job job = new Job(getLogger());
				job.setCommand(info.getCommandLine());
				job.setCaptureOutputStream(keepOutput);
				job.setCaptureErrorStream(keepOutput);
				created = job;
			}
			else
			{
				// Items that are neither flows nor jobs are left out and get no ID.
				continue;
			}
			created.setName(item.getName());
			created.setDescription(item.getDescription());
			// The item's own ID is kept when set; otherwise it gets a new GUID.
			created.setUniqueID((item.getId() != null && item.getId().length() > 0) ? item.getId() : GUID.newGUID());
			target.addSubItem(created);
			items.put(item.getName(), created);
			ids.add(created.getUniqueID());
		}
		// the flow ends when each of its items has ended or cannot run, not at the first failure
		target.setCompletionCondition(ids, true);
	}

	private void addDependencies(FlowInfo flow, Map<String, ExecutionItem> items)
	{
		for (DisplayInfo item : flow.getJobs())
		{
			ExecutionItem target = items.get(item.getName());
			List<AbstractEventInfo> events = flow.getEvents(item);
			// Items that were not built, or that have no events, keep no run conditions.
			if (target == null || events.isEmpty())
			{
				continue;
			}
			RunConditions conditions = new RunConditions(getLogger());
			GroupingEventInfo grouping = (item instanceof JobInfo) ? flow.getLogicalGrouping((JobInfo)item) : null;
			// No grouping, or a grouping of type 0, passes true.
			conditions.setCombinationType(grouping == null || grouping.getEventType() == 0);
			for (AbstractEventInfo event : events)
			{
				conditions.addCondition(convertEvent(event, items));
			}
			if (!conditions.isEmpty())
			{
				target.setRunConditions(conditions);
			}
		}
	}

	/**
	 * @return the engine's condition for a trigger's event, or null if the event cannot be expressed
	 */
	public RunCondition getTriggeringEvent(TriggerEventInfo trigger)
	{
		if (trigger == null || trigger.getEvent() == null)
		{
			return null;
		}
		// Conversion runs with an empty item map, so a job event in a trigger depends on a null
		// item.
		return convertEvent(trigger.getEvent(), new HashMap<String, ExecutionItem>());
	}

	private RunCondition convertEvent(AbstractEventInfo event, Map<String, ExecutionItem> items)
	{
		if (event instanceof TimeEventInfo)
		{
			TimeEventInfo time = (TimeEventInfo)event;
			return new TimeDependency(time.getRecurrence(), time.getHours(), time.getMinutes(), time.getDuration(),
					time.getOccur(), time.getTimezoneId(), getLogger());
		}
		if (event instanceof FileEventInfo)
		{
			FileEventInfo file = (FileEventInfo)event;
			switch (file.getEventType())
			{
			case 0:
				return new FileExistsDependency(file.getFileName(), file.getValue() == 0, getLogger());
			case 1:
				return new FileSizeDependency(file.getFileName(), toComparison(file.getOperator()), file.getValue(), getLogger());
			case 2:
				FileExistsDependency arrival = new FileExistsDependency(file.getFileName(), true, getLogger());
				// A file arrival is an exists check restricted as a trigger.
				arrival.setTriggerRestriction(true);
				return arrival;
			case 3:
				// Minutes are converted to seconds: 5 gives 300.
				return new FileAgeDependency(file.getFileName(), toComparison(file.getOperator()), file.getValue() * 60, getLogger());
			default:
				// Unknown file event types cannot be expressed.
				return null;
			}
		}
		if (event instanceof GroupingEventInfo)
		{
			GroupingEventInfo group = (GroupingEventInfo)event;
			RunConditions conditions = new RunConditions(getLogger());
			// Type 0 passes true, as in addDependencies.
			conditions.setCombinationType(group.getEventType() == 0);
			for (AbstractEventInfo child : group.getDependencies2())
			{
				conditions.addCondition(convertEvent(child, items));
			}
			return conditions;
		}
		if (event instanceof JobEventInfo)
		{
			// The depended-on item is looked up by the event's name.
			return convertJobEvent((JobEventInfo)event, items.get(event.getName()));
		}
		return null;
	}

	private RunCondition convertJobEvent(JobEventInfo event, ExecutionItem dependedOn)
	{
		RunCondition condition;
		// Only the last digit counts, so 13 is an exit code event like 3. Types 6 and 9 give null.
		// Every condition built here must be a JobDependency.
		switch (event.getEventType() % 10)
		{
		case 0: // done
			condition = statusDependency(4);
			break;
		case 1: // ends
			condition = statusDependency(1 | 2 | 4 | 128);
			break;
		case 2: // starts
			condition = new RunItemStartedDependency(getLogger());
			break;
		case 3: // exit code
			condition = new RunItemExitCodeDependency(event.getValue(), toComparison(event.getOperator()), getLogger());
			break;
		case 4: // runs over a number of minutes
			RunItemStartedDependency over = new RunItemStartedDependency(getLogger());
			// Minutes are converted to seconds: 10 gives 600.
			over.setSecondsSinceStart(event.getValue() * 60);
			condition = over;
			break;
		case 5: // ends within a number of minutes
			RunItemFinishedDependency under = new RunItemFinishedDependency(getLogger());
			under.setExecutionLength(event.getValue() * 60, RunCondition.Comparison_LT);
			condition = under;
			break;
		case 7: // fails
			condition = statusDependency(1 | 2 | 128);
			break;
		case 8: // cannot start
			condition = statusDependency(32 | 128);
			break;
		default: // a missed start cannot be expressed
			return null;
		}
		((com.ralnoro.scheduler.api.servers.ip.engine.JobDependency)condition).setExecutionItem(dependedOn);
		return condition;
	}

	private RunItemStatusDependency statusDependency(int mask)
	{
		RunItemStatusDependency dependency = new RunItemStatusDependency(getLogger());
		dependency.setStatusMask(mask);
		return dependency;
	}

	/**
	 * @return the engine's comparison code (10 to 15) for an event operator (21 to 26)
	 */
	private static int toComparison(int operator)
	{
		// 21 and any unknown operator give EQ.
		switch (operator)
		{
		case 22:
			return RunCondition.Comparison_NE;
		case 23:
			return RunCondition.Comparison_GT;
		case 24:
			return RunCondition.Comparison_GTEQ;
		case 25:
			return RunCondition.Comparison_LT;
		case 26:
			return RunCondition.Comparison_LTEQ;
		default:
			return RunCondition.Comparison_EQ;
		}
	}

	@Override
	public boolean removeFlow(String flowName) throws SchedulerException
	{
		String flowID = getUserSession().getFlowID(flowName);
		if (flowID.length() == 0)
		{
			return false;
		}
		// True only when the delete returns an empty array. An unknown name gives false.
		return getUserSession().deleteFlows(new String[] { flowID }).length == 0;
	}

	@Override
	public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException
	{
		boolean removed = removeFlow(flow.getName());
		if (removed)
		{
			// The submitted flag is cleared only when the flow was removed.
			flow.setFlowSubmitted(false);
		}
		return removed;
	}

	public boolean isFlowScheduled(String flowName)
	{
		return getUserSession().getFlowID(flowName).length() > 0;
	}

	public boolean isFlowScheduled(FlowInfo flow)
	{
		return isFlowScheduled(flow.getName());
	}

	public boolean verifyFlowScheduled(FlowInfo flow) throws SchedulerException
	{
		return isFlowScheduled(flow);
	}

	// ---------------------------------------------------------------------------------------------
	// Histories

	@Override
	public int getMaxFlowHistoryCount() throws SchedulerException
	{
		return getUserSession().getFlowManager().getMaxHistoryRecordsPerFlow();
	}

	@Override
	public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException
	{
		List<FlowHistory> histories = getFlowHistoryList(flow, 1);
		return histories.isEmpty() ? null : histories.get(0);
	}

	@Override
	public List<FlowHistory> getFlowHistoryList(FlowInfo flow) throws SchedulerException
	{
		return getFlowHistoryList(flow, 0);
	}

	/**
	 * @return the histories of the flow, newest first (running instances first); count 0 for all kept
	 */
	@Override
	public List<FlowHistory> getFlowHistoryList(FlowInfo flow, int count) throws SchedulerException
	{
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		String flowID = getUserSession().getFlowID(flow.getName());
		// A negative count gives nothing; 0 gives every kept record.
		if (flowID.length() == 0 || count < 0)
		{
			return results;
		}
		HistorySearchOptions options = new HistorySearchOptions();
		options.addFlowID(flowID);
		options.setCountPerFlow(count);
		for (com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory history : getUserSession().getFlowHistory(options))
		{
			// Caps the list even when the engine returns more.
			if (count > 0 && results.size() >= count)
			{
				break;
			}
			results.add(new IPFlowHistory(flow.getName(), history));
		}
		return results;
	}

	@Override
	public List<FlowHistory> getFlowHistoryList(String userid, int count) throws SchedulerException
	{
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		if (count < 0)
		{
			return results;
		}
		HistorySearchOptions options = new HistorySearchOptions();
		// The count applies per flow, so several flows can return more than count records in all.
		options.setCountPerFlow(count);
		options.setOwner(userid);
		for (com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory history : getUserSession().getFlowHistory(options))
		{
			// The engine's item name stands in as the flow name.
			results.add(new IPFlowHistory(history.getItemName(), history));
		}
		return results;
	}

	@Override
	public boolean killFlowInstance(FlowHistory flowInstance) throws SchedulerException
	{
		// True only when the kill returns an empty array.
		return getUserSession().killFlowInstances(new String[] { flowInstance.getInstanceName() }, true).length == 0;
	}

	// ---------------------------------------------------------------------------------------------
	// What the scheduler supports

	public boolean checkVersion(SchedulerIMPL schedulerImpl) throws SchedulerException
	{
		return true;
	}

	public boolean isValidFlowName(String flowName)
	{
		return isValidName(flowName);
	}

	public boolean isValidJobName(String jobName)
	{
		return isValidName(jobName);
	}

	private boolean isValidName(String name)
	{
		if (name == null || name.trim().length() == 0)
		{
			return false;
		}
		String invalid = getInvalidChars(false);
		for (int i = 0; i < name.length(); i++)
		{
			// Control characters are rejected as well as the listed ones.
			if (invalid.indexOf(name.charAt(i)) >= 0 || Character.isISOControl(name.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the characters a name may not hold: the separator of the history records
	 */
	public String getInvalidChars(boolean forFileName)
	{
		// The same set is returned whether or not the name is for a file.
		return "|";
	}

	public String getClassId()
	{
		return "c8b4baf0-5f9f-471e-ba76-1201e1e81aef";
	}

	public boolean isHistorySupported()
	{
		return true;
	}

	public boolean isJobDependenciesEnabled()
	{
		return true;
	}

	public boolean isTimeDependenciesEnabled()
	{
		return true;
	}

	public boolean isFileDependenciesEnabled()
	{
		return true;
	}
}

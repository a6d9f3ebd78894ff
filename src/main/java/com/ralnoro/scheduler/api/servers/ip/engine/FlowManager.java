/*
 * Keeps the scheduler's state in memory and drives it from one daemon processing thread. The state
 * is the flow definitions, the predefined calendars, the running top-level flow instances, the
 * jobs handed out for execution and the trigger times each flow has already used. Each cycle runs
 * under the manager's monitor: it starts instances of unheld flows whose trigger conditions are
 * met, advances every running instance, and deploys the jobs they collect through the execution
 * provider. The provider later reports each end through markJobFinished, keyed by the rendevousID
 * it was deployed under. wakeUp cuts the loop's sleep short after changes, and a timer task polls
 * file conditions. Session operations forward to a remote master when this member is not master;
 * otherwise they check rights and work on the maps under the same monitor.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.entities.GUID;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSMasterServer;
import com.ralnoro.svcs.mail.client.MailService;
import com.ralnoro.svcs.mail.client.MailServiceInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The heart of the in-process scheduler. It holds the flow definitions, the predefined calendars and the running
 * flow instances; a processing thread triggers the flows whose trigger conditions are met, moves the running
 * instances on and hands the jobs whose run conditions are met to the execution provider, which reports their end
 * through {@link #markJobFinished}. A timer checks file conditions.
 * <p>
 * The operations of the user sessions ({@link AbstractUserSession}) end here. On a cluster member that is not the
 * master they are forwarded to the master through the cluster support.
 */
public class FlowManager
{
	/** A trigger time that is not valid (no time or an end reached). */
	public static final long INVALID_TIME = -1L;

	/**
	 * Upper bound on the loop's sleep, so a cycle still runs at least once a minute when no next
	 * check time is known.
	 */
	private static final long MaxProcessingWait = 60000L;
	/**
	 * Lower bound on the sleep, so a next-check time already in the past does not make the loop
	 * spin.
	 */
	private static final long MinProcessingWait = 50L;

	/**
	 * Shared by the default logger, which reads it on every message; messages below this level are
	 * dropped.
	 */
	private static Level mDefaultLogLevel = Level.INFO;
	private static ClientLogger mDefaultLogger;

	private ExecutionProvider mProvider;
	private ClientLogger mLogger;

	/**
	 * Flow definitions keyed by flow ID; the linked map keeps load and insertion order for cycles
	 * and listings.
	 */
	private final Map<String, TopLevelFlow> mFlows = new LinkedHashMap<String, TopLevelFlow>();
	private final Map<String, PredefinedCalendar> mCalendars = new LinkedHashMap<String, PredefinedCalendar>();
	/**
	 * Top-level flow instances keyed by instance ID; an entry is added when an instance starts or
	 * is restored, and removed by flowCompleted.
	 */
	private final Map<String, RunningFlow> mRunningFlows = new LinkedHashMap<String, RunningFlow>();
	/**
	 * Jobs handed to an execution context, keyed by the GUID made in deployJob; the entry is
	 * removed when the end is reported or the start fails.
	 */
	private final Map<String, RunningJob> mRunningJobs = new HashMap<String, RunningJob>();
	/**
	 * For each flow ID, the trigger times already used, passed to needsToTriggerNow so a time is
	 * not fired twice; initialize replaces the whole map with the provider's.
	 */
	private Map<String, Map<String, Long>> mUsedTimes = new HashMap<String, Map<String, Long>>();

	private Timer mUtilityTimer;
	/**
	 * Single worker thread, so deferred actions run one at a time, in the order they were queued,
	 * outside the processing thread.
	 */
	private ExecutorService mNoPersistenceQueue;
	private Thread mProcessingThread;
	private TimerTask mFileConditionTask;
	/**
	 * A separate lock, so the loop can sleep without holding the manager monitor that session
	 * calls need.
	 */
	private final Object mWakeLock = new Object();
	/**
	 * Records a wake that arrives while a cycle is running, so the next wait is skipped instead of
	 * the notify being lost.
	 */
	private boolean mWakeRequested = false;
	/**
	 * Volatile because the processing loop reads it outside any lock.
	 */
	private volatile boolean mShutdown = false;
	/**
	 * Set by deployJob when a job could not be placed; reset at the start of each cycle and, if
	 * set at its end, makes the next check come within one second.
	 */
	private boolean mRetrySoon = false;

	private MailServiceInterface mMailService;
	private int mFlowExitCodeCalcStyle = RunningFlow.Exit_Code_Max;
	/**
	 * Default 30000 ms between a soft kill and the forced one.
	 */
	private long mReluctantKillWait = 30000L;

	/**
	 * Attached to every top-level instance; only the completion of a flow without a parent reaches
	 * flowCompleted, and start events are ignored.
	 */
	private final TaskEventInterface mFlowListener = new TaskEventInterface()
	{
		public void started(RunningItem task)
		{
		}

		public void completed(RunningItem task)
		{
			if (task instanceof RunningFlow && task.getParent() == null)
			{
				flowCompleted((RunningFlow)task);
			}
		}
	};

	/**
	 * Both worker threads are daemons, so neither keeps the JVM alive.
	 */
	protected FlowManager(ExecutionProvider provider, ClientLogger logger)
	{
		mProvider = provider;
		mLogger = (logger != null) ? logger : getDefaultLogger();
		mUtilityTimer = new Timer("Scheduler utility timer", true);
		mNoPersistenceQueue = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "Scheduler deferred actions");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Creates a flow manager working with the given execution provider (and its cluster support, if any), loads
	 * what the provider has persisted and starts processing.
	 */
	public static FlowManager createFlowManager(ExecutionProvider provider, ClientLogger logger)
	{
		// The provider and its cluster support get the manager before initialize loads state and
		// starts the threads.
		FlowManager manager = new FlowManager(provider, logger);
		provider.setFlowManager(manager);
		ClusterSupport cluster = provider.getClusteringServer();
		if (cluster != null)
		{
			cluster.setManager(manager);
		}
		manager.initialize();
		return manager;
	}

	// ---------------------------------------------------------------------------------------------
	// Logging

	/**
	 * @return a logger writing through java.util.logging, at the default level
	 */
	public static synchronized ClientLogger getDefaultLogger()
	{
		// Created once, lazily; the method is synchronized so two callers cannot create two
		// loggers.
		if (mDefaultLogger == null)
		{
			final Logger logger = Logger.getLogger(FlowManager.class.getPackage().getName());
			mDefaultLogger = new ClientLogger()
			{
				public void logMessage(Level loggingLevel, Throwable exceptionObject)
				{
					// Compared against the current static level on every call, so
					// setDefaultLogLevel also affects this logger after it exists.
					if (loggingLevel.intValue() >= mDefaultLogLevel.intValue())
					{
						// A message below INFO that passes the filter is written at INFO. For
						// example, with the level set to FINE, a FINE message is logged at INFO
						// and so passes a handler left at INFO.
						logger.log(loggingLevel.intValue() < Level.INFO.intValue() ? Level.INFO : loggingLevel,
								String.valueOf(exceptionObject), exceptionObject);
					}
				}

				public void logMessage(Level loggingLevel, String messageString)
				{
					if (loggingLevel.intValue() >= mDefaultLogLevel.intValue())
					{
						logger.log(loggingLevel.intValue() < Level.INFO.intValue() ? Level.INFO : loggingLevel, messageString);
					}
				}
			};
		}
		return mDefaultLogger;
	}

	/**
	 * Sets the least level the default logger writes.
	 */
	public static synchronized void setDefaultLogLevel(Level level)
	{
		// A null level is ignored and the current one kept.
		if (level != null)
		{
			mDefaultLogLevel = level;
		}
	}

	/**
	 * @return a log line naming the category, the flow instance and the item
	 */
	public static String generateLogString(String category, RunningItem item, String message)
	{
		// Climbs to the root item so the line names the instance. For example, this gives
		// "Execution: [instanceID/itemUniqueID] message", with an empty instance ID when the root
		// is not a RunningFlow.
		RunningItem top = item;
		while (top.getParent() != null)
		{
			top = top.getParent();
		}
		String instanceID = (top instanceof RunningFlow) ? ((RunningFlow)top).getID() : "";
		return category + ": [" + instanceID + "/" + item.getUniqueID() + "] " + message;
	}

	public ClientLogger getLogger()
	{
		return mLogger;
	}

	// ---------------------------------------------------------------------------------------------
	// Engine settings and helpers

	public ExecutionProvider getExecutionProvider()
	{
		return mProvider;
	}

	public Timer getUtilityTimer()
	{
		return mUtilityTimer;
	}

	/**
	 * @return the milliseconds between asking an item to stop and forcing it to
	 */
	public long getReluctantKillWait()
	{
		return mReluctantKillWait;
	}

	/**
	 * @return how a flow's exit code is made from its items' ({@link RunningFlow#Exit_Code_Max} ...)
	 */
	public int getFlowExitCodeCalcStyle()
	{
		return mFlowExitCodeCalcStyle;
	}

	public int getMaxHistoryRecordsPerFlow()
	{
		return mProvider.getMaxHistoryRecordsPerFlow();
	}

	/**
	 * Created on first use and reused afterwards.
	 */
	public synchronized MailServiceInterface getMailService()
	{
		if (mMailService == null)
		{
			mMailService = new MailService();
		}
		return mMailService;
	}

	public PredefinedCalendar getCalendarForID(String calendarID)
	{
		synchronized (this)
		{
			return mCalendars.get(calendarID);
		}
	}

	/**
	 * Queues an action that runs in the background and persists nothing.
	 */
	public void addActionToNoPersistenceAsyncQueue(final DeferredManagerAction action)
	{
		// After shutDownServer has shut the queue down, execute throws RejectedExecutionException
		// and the action is dropped with a FINE log.
		try
		{
			mNoPersistenceQueue.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						// Exceptions are logged here rather than escaping the worker, so one
						// failing action does not disturb the ones queued after it.
						action.execute();
					}
					catch (ShutdownException e)
					{
						mLogger.logMessage(Level.FINE, e);
					}
					catch (RuntimeException e)
					{
						mLogger.logMessage(Level.WARNING, e);
					}
				}
			});
		}
		catch (RejectedExecutionException e)
		{
			mLogger.logMessage(Level.FINE, "Scheduler is shutting down; deferred action dropped.");
		}
	}

	public Properties getServerConfig()
	{
		// On a member that is not master, the settings come from the master.
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getMasterServerConfig();
		}
		Properties props = new Properties();
		// Values are the string forms of the provider's limits, under the ExecutionProviderBase
		// property keys.
		props.setProperty(ExecutionProviderBase.PropMaxRunFlows, Integer.toString(mProvider.getMaxRunningFlowLimit()));
		props.setProperty(ExecutionProviderBase.PropMaxHistory, Integer.toString(mProvider.getMaxHistoryRecordsPerFlow()));
		props.setProperty(ExecutionProviderBase.PropFileTrigger, Long.toString(mProvider.getFileConditionPeriod()));
		return props;
	}

	public Collection<JobRendererInfo> getJobRendererSnapshots()
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getJobRendererSnapshots();
		}
		return mProvider.getJobRendererSnapshots();
	}

	/**
	 * @return the master to forward session operations to, or null when this flow manager does the work
	 */
	private MasterServer getRemoteMaster()
	{
		// Null, and so local handling, when there is no cluster support or this member is the
		// master.
		ClusterSupport cluster = mProvider.getClusteringServer();
		if (cluster == null || mProvider.isMaster())
		{
			return null;
		}
		return cluster.getMasterServer();
	}

	Set<String> getFlowIDSet()
	{
		synchronized (this)
		{
			// Returns a copy, so callers can iterate without holding the monitor.
			return new HashSet<String>(mFlows.keySet());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Start and stop

	/**
	 * (Re)loads the calendars, flows, used trigger times and running flow instances kept by the execution
	 * provider, and starts processing. A cluster member that is not the master loads nothing.
	 */
	public void initialize()
	{
		// Everything is cleared first, so a second call reloads instead of merging; a non-master
		// returns with empty maps.
		synchronized (this)
		{
			mFlows.clear();
			mCalendars.clear();
			mRunningFlows.clear();
			mRunningJobs.clear();
			mUsedTimes = new HashMap<String, Map<String, Long>>();
			if (!mProvider.isMaster())
			{
				return;
			}
			// A provider that is not a clustering server takes mastership itself before loading.
			if (!mProvider.isClusteringServer())
			{
				mProvider.assumeMastership();
			}
			for (PredefinedCalendar calendar : mProvider.getPredefinedCalendars())
			{
				mCalendars.put(calendar.getID(), calendar);
			}
			for (TopLevelFlow flow : mProvider.getPersistedFlows())
			{
				flow.markAsRestoredFlow();
				mFlows.put(flow.getID(), flow);
			}
			mUsedTimes = mProvider.getUsedTimes();

			List<RunningFlow> pendingFlows = new ArrayList<RunningFlow>();
			for (FlowInstance instance : mProvider.getRunningFlowInstances())
			{
				// Instances whose flow is not top-level, or that have no history to supply the
				// invoker, are skipped.
				if (!(instance.getFlow() instanceof TopLevelFlow) || instance.getFlowHistory() == null)
				{
					continue;
				}
				RunningFlow rf = new RunningFlow(this, (TopLevelFlow)instance.getFlow(), instance.getFlowHistory().getInvoker());
				// The saved state goes into a fresh RunningFlow; the listener is attached before
				// registration so the completion of a restored instance is reported.
				instance.restoreFlowState(rf);
				rf.addTaskEventListener(mFlowListener);
				mRunningFlows.put(rf.getID(), rf);
				pendingFlows.add(rf);
				mLogger.logMessage(Level.INFO, generateLogString("Recovery", rf, "Restored flow instance."));
			}
			// The provider restores job state for all restored instances at once, before any
			// completion check.
			mProvider.restoreRunningJobState(pendingFlows);
			for (RunningFlow rf : pendingFlows)
			{
				// Instances already complete after restore go straight to flowCompleted, which
				// records their history and removes them.
				if (rf.isComplete())
				{
					flowCompleted(rf);
				}
			}
		}
		// Called outside the block; startProcessing takes the monitor itself.
		startProcessing();
	}

	private synchronized void startProcessing()
	{
		// After shutdown nothing is restarted.
		if (mShutdown)
		{
			return;
		}
		// The thread and the file task are each created once; later initialize calls only wake the
		// loop.
		if (mProcessingThread == null)
		{
			mProcessingThread = new Thread(new Runnable()
			{
				public void run()
				{
					processingLoop();
				}
			}, "Scheduler flow processing");
			mProcessingThread.setDaemon(true);
			mProcessingThread.start();
		}
		if (mFileConditionTask == null)
		{
			mFileConditionTask = new TimerTask()
			{
				public void run()
				{
					checkFileConditions();
				}
			};
			long period = mProvider.getFileConditionPeriod();
			// First run after one period, then every period; Timer.schedule rejects a period of
			// zero or less with IllegalArgumentException.
			mUtilityTimer.schedule(mFileConditionTask, period, period);
		}
		// Makes the first cycle run at once instead of after a full wait.
		wakeUp();
	}

	/**
	 * Stops processing, saves the state of the running flow instances (they are restored by the next start on
	 * the same persistence) and shuts the execution provider down.
	 */
	public void shutDownServer(String sessionID)
	{
		// Only a JMS master receives the forwarded shutdown; with any other master the local
		// checks below run.
		MasterServer master = getRemoteMaster();
		if (master instanceof JMSMasterServer)
		{
			((JMSMasterServer)master).shutDownServer(sessionID);
			return;
		}
		// Only an administrator's session may shut down; otherwise the call is logged and nothing
		// changes.
		UserInfo user = mProvider.getUserForSession(this, sessionID);
		if (user == null || !user.isAdmin())
		{
			mLogger.logMessage(Level.WARNING, "Shutdown refused: the session is not an administrator's.");
			return;
		}
		// The flag is set before the wake so the loop sees it and leaves; cancelling the timer
		// also drops pending file polls and forced kills.
		mShutdown = true;
		wakeUp();
		mUtilityTimer.cancel();
		mNoPersistenceQueue.shutdown();
		Thread processing;
		synchronized (this)
		{
			processing = mProcessingThread;
		}
		if (processing != null)
		{
			try
			{
				// Waits up to 5 seconds for the current cycle to end before instance state is
				// saved.
				processing.join(5000);
			}
			catch (InterruptedException e)
			{
				// Keeps the thread's interrupt status for the caller.
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this)
		{
			// Each instance is saved so the next initialize on the same persistence restores it.
			for (RunningFlow rf : mRunningFlows.values())
			{
				mProvider.saveRunningFlowInstanceAsync(createInstance(rf));
			}
		}
		mLogger.logMessage(Level.INFO, "Scheduler flow manager shut down.");
		mProvider.shutdown(10000);
	}

	// ---------------------------------------------------------------------------------------------
	// Processing

	private void wakeUp()
	{
		// The flag is set under the lock before notifying, so a wake that comes before the loop
		// waits is not lost.
		synchronized (mWakeLock)
		{
			mWakeRequested = true;
			mWakeLock.notifyAll();
		}
	}

	private void processingLoop()
	{
		while (!mShutdown)
		{
			// 0 means no next check is known, which gives the full wait.
			long nextCheck = 0;
			try
			{
				nextCheck = processCycle();
			}
			catch (RuntimeException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
			long wait = MaxProcessingWait;
			if (nextCheck > 0)
			{
				// For example, a check due in 200 ms waits 200 ms, one due in two minutes waits
				// 60000 ms, and one already past waits 50 ms.
				wait = Math.max(MinProcessingWait, Math.min(MaxProcessingWait, nextCheck - System.currentTimeMillis()));
			}
			synchronized (mWakeLock)
			{
				try
				{
					// No wait when a wake was requested during the cycle or shutdown began.
					if (!mWakeRequested && !mShutdown)
					{
						mWakeLock.wait(wait);
					}
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the loop for good.
					return;
				}
				// Cleared after waking, so later wakeUp calls are needed to skip the next wait.
				mWakeRequested = false;
			}
		}
	}

	/**
	 * Triggers the flows whose time has come, moves the running flow instances on and deploys the jobs that
	 * may run.
	 *
	 * @return the time of the next check needed, 0 if none is known
	 */
	private long processCycle()
	{
		// Taken once, so every flow and instance in this cycle is judged against the same moment.
		Calendar now = Calendar.getInstance();
		Calendar nextCheck = Calendar.getInstance();
		// Epoch 0 marks "no check found yet" for keepEarliest.
		nextCheck.setTimeInMillis(0);
		synchronized (this)
		{
			// A non-master does no work; the loop then sleeps the full wait.
			if (mShutdown || !mProvider.isMaster())
			{
				return 0;
			}
			mRetrySoon = false;
			// Iterates a snapshot of the definitions while holding the monitor.
			for (TopLevelFlow flow : new ArrayList<TopLevelFlow>(mFlows.values()))
			{
				// A held flow neither triggers nor adds a next check time.
				if (flow.isHeld())
				{
					continue;
				}
				// The used-times map is created lazily and stored, so what needsToTriggerNow
				// records stays in mUsedTimes.
				Map<String, Long> usedTimes = mUsedTimes.get(flow.getID());
				if (usedTimes == null)
				{
					usedTimes = new HashMap<String, Long>();
					mUsedTimes.put(flow.getID(), usedTimes);
				}
				Calendar nextTrigger = Calendar.getInstance();
				nextTrigger.setTimeInMillis(0);
				boolean trigger = flow.needsToTriggerNow(this, now, usedTimes, nextTrigger);
				// A trigger time of 0 or in the past is ignored by keepEarliest.
				keepEarliest(nextCheck, nextTrigger, now);
				if (trigger)
				{
					// The used times are saved asynchronously before the instance starts, with the
					// flow's owner as invoking user.
					flow.getTriggerConditions().triggerHasBeenUsed();
					mProvider.saveUsedTimesAsync(flow.getID(), usedTimes);
					mLogger.logMessage(Level.FINE, "Flow " + flow.getID() + " triggered.");
					startFlowInstance(flow, flow.getOwner());
				}
			}

			List<RunningJob> jobsToDeploy = new ArrayList<RunningJob>();
			// Iterates a copy, because flowCompleted removes entries from mRunningFlows and may
			// run during this loop.
			for (RunningFlow rf : new ArrayList<RunningFlow>(mRunningFlows.values()))
			{
				// Each instance reports into its own copy of the current earliest time, which is
				// then merged.
				Calendar flowNext = (Calendar)nextCheck.clone();
				rf.execute(now, rf.getID(), flowNext, jobsToDeploy);
				keepEarliest(nextCheck, flowNext, now);
			}
			// Jobs are deployed only after every instance has run, in the order collected.
			for (RunningJob job : jobsToDeploy)
			{
				deployJob(job);
			}
			// A job that could not be placed is retried about one second later rather than after
			// the next known time.
			if (mRetrySoon)
			{
				Calendar soon = Calendar.getInstance();
				soon.setTimeInMillis(now.getTimeInMillis() + 1000);
				keepEarliest(nextCheck, soon, now);
			}
		}
		// 0 when no future check was found.
		return nextCheck.getTimeInMillis();
	}

	/**
	 * Takes the candidate only when it is after now and earlier than the current output, or when
	 * the output is still 0. For example, with now at 10:00, a 10:05 candidate is taken, then
	 * 10:02 replaces it, while 09:59 or 0 is ignored.
	 */
	private static void keepEarliest(Calendar output, Calendar candidate, Calendar now)
	{
		long time = candidate.getTimeInMillis();
		if (time > now.getTimeInMillis() && (output.getTimeInMillis() == 0 || time < output.getTimeInMillis()))
		{
			output.setTimeInMillis(time);
		}
	}

	/**
	 * Runs on the timer thread; listeners are collected under the monitor and polled outside it,
	 * so slow file checks do not block the engine.
	 */
	private void checkFileConditions()
	{
		List<FileStatusListener> listeners = new ArrayList<FileStatusListener>();
		synchronized (this)
		{
			for (TopLevelFlow flow : mFlows.values())
			{
				if (!flow.isHeld())
				{
					// Unheld flows contribute their file trigger listeners; running instances add
					// their active file conditions.
					flow.findRequiredFileTimers(listeners);
				}
			}
			for (RunningFlow rf : mRunningFlows.values())
			{
				listeners.addAll(rf.findActiveFileConditions());
			}
		}
		boolean satisfied = false;
		for (FileStatusListener listener : listeners)
		{
			try
			{
				// Any satisfied listener leads to one wake after all are polled; one listener's
				// exception is logged and the rest are still polled.
				if (listener.updateStatus())
				{
					satisfied = true;
				}
			}
			catch (RuntimeException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
		}
		if (satisfied)
		{
			wakeUp();
		}
	}

	/**
	 * Creates, triggers and registers a new instance of a flow, within the instance limits.
	 * @return the instance, or null if a limit is reached
	 */
	private RunningFlow startFlowInstance(TopLevelFlow flow, String invokingUser)
	{
		// Callers hold the monitor. The global limit is checked first, then the per-flow limit,
		// where 0 or less means none. For example, with a limit of 2 and two instances of this
		// flow running, the start is refused.
		if (mRunningFlows.size() >= mProvider.getMaxRunningFlowLimit())
		{
			mLogger.logMessage(Level.WARNING, "Flow " + flow.getID() + " not started: too many flow instances are running.");
			return null;
		}
		if (flow.getInstanceLimit() > 0)
		{
			int count = 0;
			for (RunningFlow rf : mRunningFlows.values())
			{
				if (((TopLevelFlow)rf.getFlow()).getID().equals(flow.getID()))
				{
					count++;
				}
			}
			if (count >= flow.getInstanceLimit())
			{
				mLogger.logMessage(Level.INFO, "Flow " + flow.getID() + " not started: its instance limit is reached.");
				return null;
			}
		}
		RunningFlow rf = new RunningFlow(this, flow, invokingUser);
		// Triggered and given the listener before registration, then saved at once so a restart
		// restores it.
		rf.trigger();
		rf.addTaskEventListener(mFlowListener);
		mRunningFlows.put(rf.getID(), rf);
		mProvider.saveRunningFlowInstanceAsync(createInstance(rf));
		mLogger.logMessage(Level.FINE, generateLogString("Execution", rf, "Flow instance created."));
		wakeUp();
		return rf;
	}

	private FlowInstance createInstance(RunningFlow rf)
	{
		// A snapshot of the instance's current state, used for persistence and for session
		// results.
		return new FlowInstance(rf.getFlow(), new FlowHistory(rf, mLogger));
	}

	/**
	 * Casts the root item, which is the registered top-level instance.
	 */
	private static RunningFlow getTopFlow(RunningItem item)
	{
		RunningItem top = item;
		while (top.getParent() != null)
		{
			top = top.getParent();
		}
		return (RunningFlow)top;
	}

	/**
	 * Hands a job to an execution context. A job the provider cannot take now waits for the next cycle.
	 */
	private void deployJob(RunningJob job)
	{
		// The job is marked satisfied even when it is not deployed below.
		job.setConditionSatisifed(true);
		// A job that is complete or already has a start time is left alone, so later cycles do not
		// deploy it twice.
		if (job.isComplete() || job.getStartTime() != null)
		{
			return;
		}
		// The capacity check applies only to providers based on ExecutionProviderBase; any refusal
		// marks a retry.
		if (mProvider instanceof ExecutionProviderBase && !((ExecutionProviderBase)mProvider).canAcceptJob(job))
		{
			mRetrySoon = true;
			return;
		}
		ExecutionContext context = mProvider.assignExecutionContext(job);
		if (context == null)
		{
			mRetrySoon = true;
			return;
		}
		RunningFlow top = getTopFlow(job);
		// A fresh GUID per deployment, registered before execute so the end report can find the
		// job.
		String rendevousID = GUID.newGUID();
		mRunningJobs.put(rendevousID, job);
		job.markStarted(rendevousID, context);
		UserInfo user = mProvider.getUserInfoForID(job.getJob().getUserName());
		boolean started = false;
		try
		{
			started = context.execute(job.getJob(), ((TopLevelFlow)top.getFlow()).getID(), top.getID(), rendevousID, user);
		}
		catch (RuntimeException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
		// When the start fails and the job is still registered, it is removed and finished with
		// status 128, failed to run.
		if (!started && mRunningJobs.remove(rendevousID) != null)
		{
			job.markFinished(128, 0); // failed to run
		}
		// The instance is saved only while still registered; one already completed has been
		// removed.
		if (mRunningFlows.containsKey(top.getID()))
		{
			mProvider.saveRunningFlowInstanceAsync(createInstance(top));
		}
	}

	/**
	 * Records the end of a job run.
	 *
	 * @param rendevousID the ID the job was deployed under
	 * @param statusCode 1 killed, 2 exited with an error, 4 done, 128 failed to run
	 * @param exitCode the exit code of the job's process
	 */
	public void markJobFinished(String rendevousID, int statusCode, int exitCode)
	{
		synchronized (this)
		{
			// Unknown or already reported IDs are logged and ignored, so a repeated report changes
			// nothing.
			RunningJob job = mRunningJobs.remove(rendevousID);
			if (job == null)
			{
				mLogger.logMessage(Level.FINE, "Unknown job finished: " + rendevousID);
				return;
			}
			job.markFinished(statusCode, exitCode);
			RunningFlow top = getTopFlow(job);
			if (mRunningFlows.containsKey(top.getID()))
			{
				mProvider.saveRunningFlowInstanceAsync(createInstance(top));
			}
		}
		// Wakes the loop outside the monitor so the instance moves on at once.
		wakeUp();
	}

	/**
	 * Records what the execution provider reports about the start of a job.
	 */
	public void updateJobStartInfo(String rendevousID, long startTime, String rendererName, String jobQueue)
	{
		synchronized (this)
		{
			// A report for an unknown ID is ignored.
			RunningJob job = mRunningJobs.get(rendevousID);
			if (job != null)
			{
				job.setStartInfo(startTime, rendererName, jobQueue);
			}
		}
	}

	/**
	 * Called when a top level flow instance completes: its history is kept and the instance forgotten.
	 */
	private void flowCompleted(RunningFlow rf)
	{
		synchronized (this)
		{
			// Does nothing unless the instance is complete and still registered, so a second call
			// for the same instance is harmless.
			if (!rf.isComplete() || mRunningFlows.remove(rf.getID()) == null)
			{
				return;
			}
			FlowHistory history = new FlowHistory(rf, mLogger);
			// Instances of deleted flows leave no history.
			if (!rf.isDeleted())
			{
				mProvider.addFlowHistoryItem((TopLevelFlow)rf.getFlow(), history);
			}
			mProvider.removeRunningFlowInstanceAsync(rf.getID());
			mLogger.logMessage(Level.FINE, generateLogString("Execution", rf,
					"Flow instance completed with status " + rf.getCompletionCode()));
		}
		wakeUp();
	}

	// ---------------------------------------------------------------------------------------------
	// Sessions

	@Deprecated
	public AbstractUserSession createSession(String userID, String password)
	{
		// Wraps a plain password in a SealedString; null stays null.
		return createSession(userID, password != null ? new SealedString(password) : null);
	}

	/**
	 * Creates a session for a user, or returns null if the user is not valid.
	 */
	public AbstractUserSession createSession(String userID, SealedString password)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.createSession(userID, password);
		}
		// The provider checks the credentials; null means the user is not valid.
		UserInfo user = mProvider.getUserSealedString(userID, password);
		if (user == null)
		{
			return null;
		}
		return mProvider.createSession(this, user);
	}

	public boolean terminateSession(String sessionID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.terminateSession(sessionID);
		}
		return mProvider.terminateSession(this, sessionID);
	}

	public boolean isAdministrator(String sessionID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.isAdministrator(sessionID);
		}
		UserInfo user = mProvider.getUserForSession(this, sessionID);
		// An unknown session gives false.
		return user != null && user.isAdmin();
	}

	private UserInfo getSessionUser(String sessionID)
	{
		return mProvider.getUserForSession(this, sessionID);
	}

	/**
	 * @return true if the user owns the flow, is an administrator, or the public right is given
	 */
	private boolean isAllowed(UserInfo user, TopLevelFlow flow, boolean publicRight)
	{
		return isAllowed(user, flow.getOwner(), publicRight);
	}

	/**
	 * @return true if the user is the owner, is an administrator, or the public right is given
	 */
	private boolean isAllowed(UserInfo user, String owner, boolean publicRight)
	{
		// A null user, as from an unknown session, is refused even when the public right is given.
		if (user == null)
		{
			return false;
		}
		if (user.isAdmin() || publicRight)
		{
			return true;
		}
		// Both IDs are canonicalised by the provider before they are compared.
		return mProvider.getCanonicalUserID(user.getUserID()).equals(mProvider.getCanonicalUserID(owner));
	}

	/**
	 * Gives new flows their IDs (and existing ones a new definition) and keeps them.
	 * @return the IDs of the flows kept, null for a flow that was not
	 */
	public String[] addFlows(String sessionID, TopLevelFlow[] newFlows)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.addFlows(sessionID, newFlows);
		}
		// The result lines up with the input; position i stays null when flow i was not kept, and
		// all stay null for an unknown session.
		String[] ids = new String[newFlows.length];
		UserInfo user = getSessionUser(sessionID);
		if (user == null)
		{
			return ids;
		}
		synchronized (this)
		{
			for (int i = 0; i < newFlows.length; i++)
			{
				if (newFlows[i] == null)
				{
					continue;
				}
				// Stores the result of copy(true), not the caller's object.
				TopLevelFlow flow = (TopLevelFlow)newFlows[i].copy(true);
				// An empty ID marks a new flow, which gets an ID from the provider; when none is
				// given the flow is skipped.
				if (flow.getID().length() == 0)
				{
					String id = mProvider.getNewFlowID(flow);
					if (id == null)
					{
						continue;
					}
					flow.setID(id);
				}
				// A flow without an owner is owned by the session user.
				if (flow.getOwner().length() == 0)
				{
					flow.setOwner(user.getUserID());
				}
				TopLevelFlow existing = mFlows.get(flow.getID());
				// Replacing an existing flow needs edit rights on it; any valid user may add a new
				// one.
				if (existing != null && !isAllowed(user, existing, existing.isPublicEditable()))
				{
					continue;
				}
				if (storeFlow(flow))
				{
					ids[i] = flow.getID();
				}
			}
		}
		wakeUp();
		return ids;
	}

	private boolean storeFlow(TopLevelFlow flow)
	{
		// Trigger conditions without an ID get one before saving.
		if (flow.getTriggerConditions().getID().length() == 0)
		{
			flow.getTriggerConditions().recalculateID(null);
		}
		// The map changes only after the provider has saved the definition.
		if (!mProvider.saveFlowDefinition(flow))
		{
			return false;
		}
		mFlows.put(flow.getID(), flow);
		mLogger.logMessage(Level.FINE, "Flow " + flow.getID() + " (" + flow.getName() + ") stored.");
		return true;
	}

	public boolean updateFlow(String sessionID, TopLevelFlow updatedFlow)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.updateFlow(sessionID, updatedFlow);
		}
		UserInfo user = getSessionUser(sessionID);
		boolean stored = false;
		synchronized (this)
		{
			// Only an existing flow can be updated; this method never creates one.
			TopLevelFlow existing = (updatedFlow != null) ? mFlows.get(updatedFlow.getID()) : null;
			if (existing == null || !isAllowed(user, existing, existing.isPublicEditable()))
			{
				return false;
			}
			TopLevelFlow flow = (TopLevelFlow)updatedFlow.copy(true);
			// An empty owner keeps the existing flow's owner.
			if (flow.getOwner().length() == 0)
			{
				flow.setOwner(existing.getOwner());
			}
			stored = storeFlow(flow);
		}
		wakeUp();
		return stored;
	}

	/**
	 * Deletes flows and their histories. Running instances go on but leave no history.
	 * @return the IDs of the flows that could not be deleted
	 */
	public String[] deleteFlows(String sessionID, String[] flowIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.deleteFlows(sessionID, flowIDs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<String> failed = new ArrayList<String>();
		synchronized (this)
		{
			for (String id : flowIDs)
			{
				TopLevelFlow flow = mFlows.get(id);
				// Flows not found or not deletable by the user are returned in the failed list.
				if (flow == null || !isAllowed(user, flow, flow.isPublicDeletable()))
				{
					failed.add(id);
					continue;
				}
				mFlows.remove(id);
				// Used trigger times go too, so a flow later stored under the same ID starts
				// fresh.
				mUsedTimes.remove(id);
				// Running instances are only marked deleted: they run on, and flowCompleted then
				// stores no history for them.
				for (RunningFlow rf : mRunningFlows.values())
				{
					if (((TopLevelFlow)rf.getFlow()).getID().equals(id))
					{
						rf.setDeleted(true);
					}
				}
				mProvider.deleteFlow(flow);
				mLogger.logMessage(Level.FINE, "Flow " + id + " deleted.");
			}
		}
		return failed.toArray(new String[0]);
	}

	/**
	 * Starts an instance of each flow now.
	 * @return the IDs of the instances started
	 */
	public String[] runFlows(String sessionID, String[] flowIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.runFlows(sessionID, flowIDs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<String> started = new ArrayList<String>();
		synchronized (this)
		{
			for (String id : flowIDs)
			{
				TopLevelFlow flow = mFlows.get(id);
				// Unknown or forbidden IDs are skipped silently; each ID starts at most one
				// instance, within the limits.
				if (flow == null || !isAllowed(user, flow, flow.isPublicRunnable()))
				{
					continue;
				}
				RunningFlow rf = startFlowInstance(flow, user.getUserID());
				if (rf != null)
				{
					started.add(rf.getID());
				}
			}
		}
		return started.toArray(new String[0]);
	}

	/**
	 * Kills flow instances: running jobs are asked to stop (and forced to after a while), waiting ones will not run.
	 * @return the IDs of the instances that could not be killed
	 */
	public String[] killFlowInstances(String sessionID, String[] flowInstanceIDs, boolean killDependentJobs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.killFlowInstances(sessionID, flowInstanceIDs, killDependentJobs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<String> failed = new ArrayList<String>();
		synchronized (this)
		{
			for (String id : flowInstanceIDs)
			{
				final RunningFlow rf = mRunningFlows.get(id);
				if (rf == null || !canKill(user, rf))
				{
					failed.add(id);
					continue;
				}
				mLogger.logMessage(Level.FINE, generateLogString("Execution", rf, "Killing flow instance."));
				// A soft kill now, followed by a forced one after getReluctantKillWait unless the
				// instance completes first.
				rf.kill(false);
				scheduleForcedKill(rf);
			}
		}
		wakeUp();
		return failed.toArray(new String[0]);
	}

	/**
	 * The invoker may kill an instance only when the flow allows invoker kills and the canonical
	 * IDs match.
	 */
	private boolean canKill(UserInfo user, RunningFlow rf)
	{
		TopLevelFlow flow = (TopLevelFlow)rf.getFlow();
		boolean invokerRight = flow.isInvokerKillable() && user != null
				&& mProvider.getCanonicalUserID(user.getUserID()).equals(mProvider.getCanonicalUserID(rf.getInvokingUser()));
		return isAllowed(user, flow, flow.isPublicKillable() || invokerRight);
	}

	/**
	 * The timer thread only queues the forced kill; it runs on the deferred-action thread under
	 * the manager's monitor, and is skipped if the instance has completed by then.
	 */
	private void scheduleForcedKill(final RunningFlow rf)
	{
		try
		{
			mUtilityTimer.schedule(new TimerTask()
			{
				public void run()
				{
					addActionToNoPersistenceAsyncQueue(new DeferredManagerAction(FlowManager.this)
					{
						public void execute()
						{
							synchronized (mManager)
							{
								if (!rf.isComplete())
								{
									rf.kill(true);
								}
							}
						}
					});
				}
			}, getReluctantKillWait());
		}
		catch (IllegalStateException e)
		{
			// the timer is cancelled: the scheduler is shutting down
		}
	}

	public boolean killExecutionItem(String sessionID, String flowInstanceID, String subItemID, boolean killDependentJobs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.killExecutionItem(sessionID, flowInstanceID, subItemID, killDependentJobs);
		}
		UserInfo user = getSessionUser(sessionID);
		boolean killed;
		synchronized (this)
		{
			RunningFlow rf = mRunningFlows.get(flowInstanceID);
			if (rf == null || !canKill(user, rf))
			{
				return false;
			}
			// Kills only the named sub item; false when the instance is unknown or the user may
			// not kill.
			killed = rf.kill(subItemID, false);
		}
		wakeUp();
		return killed;
	}

	public boolean triggerExecutionItem(String sessionID, String flowInstanceID, String uniqueSubItemID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.triggerExecutionItem(sessionID, flowInstanceID, uniqueSubItemID);
		}
		UserInfo user = getSessionUser(sessionID);
		boolean triggered;
		synchronized (this)
		{
			RunningFlow rf = mRunningFlows.get(flowInstanceID);
			if (rf == null)
			{
				return false;
			}
			TopLevelFlow flow = (TopLevelFlow)rf.getFlow();
			// The invoker right here compares the user IDs as given, and needs the flow to allow
			// invoker triggers.
			boolean invokerRight = flow.isInvokerTriggerable() && user != null && user.getUserID().equals(rf.getInvokingUser());
			if (!isAllowed(user, flow, flow.isPublicTriggerable() || invokerRight))
			{
				return false;
			}
			triggered = rf.trigger(uniqueSubItemID);
		}
		wakeUp();
		return triggered;
	}

	/**
	 * Holds flows (no new instances start) or flow instances (they do not go on).
	 * @return the IDs that were not found
	 */
	public String[] holdFlows(String sessionID, String[] flowIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.holdFlows(sessionID, flowIDs);
		}
		// Flow IDs are matched first, then instance IDs.
		return setHeld(sessionID, flowIDs, true);
	}

	/**
	 * Releases held flows or flow instances.
	 * @return the IDs that were not found
	 */
	public String[] releaseFlows(String sessionID, String[] flowIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.releaseFlows(sessionID, flowIDs);
		}
		return setHeld(sessionID, flowIDs, false);
	}

	/**
	 * An ID is looked up as a flow first, then as an instance. A flow hold needs edit rights and
	 * is saved; an instance hold needs kill rights and is set on the instance only.
	 */
	private String[] setHeld(String sessionID, String[] ids, boolean held)
	{
		UserInfo user = getSessionUser(sessionID);
		List<String> failed = new ArrayList<String>();
		synchronized (this)
		{
			for (String id : ids)
			{
				TopLevelFlow flow = mFlows.get(id);
				RunningFlow rf = mRunningFlows.get(id);
				if (flow != null && isAllowed(user, flow, flow.isPublicEditable()))
				{
					flow.setHeld(held);
					mProvider.saveFlowDefinition(flow);
				}
				else if (rf != null && canKill(user, rf))
				{
					rf.mHeld = held;
				}
				else
				{
					failed.add(id);
				}
			}
		}
		wakeUp();
		return failed.toArray(new String[0]);
	}

	public TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getAllFlowIDs(sessionID);
		}
		UserInfo user = getSessionUser(sessionID);
		List<TopLevelFlowIDInfo> infos = new ArrayList<TopLevelFlowIDInfo>();
		synchronized (this)
		{
			for (TopLevelFlow flow : mFlows.values())
			{
				// Only flows the user may view are listed.
				if (!isAllowed(user, flow, flow.isPublicViewable()))
				{
					continue;
				}
				TopLevelFlowIDInfo info = new TopLevelFlowIDInfo();
				info.setID(flow.getID());
				info.setName(flow.getName());
				info.setDescription(flow.getDescription());
				info.setHeld(flow.isHeld());
				infos.add(info);
			}
		}
		return infos.toArray(new TopLevelFlowIDInfo[0]);
	}

	/**
	 * @return copies of the definitions of the flows found (flows not found are left out)
	 */
	public TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getFlowDefinitions(sessionID, flowIDs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
		synchronized (this)
		{
			for (String id : flowIDs)
			{
				TopLevelFlow flow = mFlows.get(id);
				if (flow != null && isAllowed(user, flow, flow.isPublicViewable()))
				{
					// Returns copies, not the stored definitions.
					flows.add((TopLevelFlow)flow.copy(true));
				}
			}
		}
		return flows.toArray(new TopLevelFlow[0]);
	}

	/**
	 * @return the running instances asked for (all when the filter is null or empty)
	 */
	public FlowInstance[] getInstanceDefinitions(String sessionID, String[] instanceIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getInstanceDefinitions(sessionID, instanceIDs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<FlowInstance> instances = new ArrayList<FlowInstance>();
		synchronized (this)
		{
			for (RunningFlow rf : mRunningFlows.values())
			{
				// A null or empty filter selects every instance; each is still checked for view
				// rights.
				if (instanceIDs != null && instanceIDs.length > 0 && !java.util.Arrays.asList(instanceIDs).contains(rf.getID()))
				{
					continue;
				}
				TopLevelFlow flow = (TopLevelFlow)rf.getFlow();
				if (isAllowed(user, flow, flow.isPublicViewable()))
				{
					instances.add(createInstance(rf));
				}
			}
		}
		return instances.toArray(new FlowInstance[0]);
	}

	/**
	 * @return the ID of the flow with the given name, empty if there is none
	 */
	public String getFlowID(String sessionID, String flowName)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getFlowID(sessionID, flowName);
		}
		// Returns the first flow, in insertion order, whose name is equal; no rights are checked.
		synchronized (this)
		{
			for (TopLevelFlow flow : mFlows.values())
			{
				if (flow.getName().equals(flowName))
				{
					return flow.getID();
				}
			}
		}
		return "";
	}

	// ---------------------------------------------------------------------------------------------
	// Histories

	/**
	 * Snapshots of the running instances of the given flows (all flows when null or empty) whose status is in the
	 * given mask (0 for any).
	 */
	public FlowHistory[] getFlowHistories(String sessionID, String[] flowIDs, int historySelectionFlags)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getFlowHistories(sessionID, flowIDs, historySelectionFlags);
		}
		UserInfo user = getSessionUser(sessionID);
		// Null becomes an empty list, which selects every flow.
		List<String> ids = (flowIDs != null) ? java.util.Arrays.asList(flowIDs) : new ArrayList<String>();
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		synchronized (this)
		{
			for (RunningFlow rf : mRunningFlows.values())
			{
				TopLevelFlow flow = (TopLevelFlow)rf.getFlow();
				if ((!ids.isEmpty() && !ids.contains(flow.getID())) || !canSeeHistory(user, flow, rf.getInvokingUser()))
				{
					continue;
				}
				// A flag mask of 0 keeps all; otherwise the completion code must share a bit. For
				// example, flags 6 keep codes 2 and 4 but drop 1.
				if (historySelectionFlags == 0 || (rf.getCompletionCode() & historySelectionFlags) != 0)
				{
					results.add(new FlowHistory(rf, mLogger));
				}
			}
		}
		return results.toArray(new FlowHistory[0]);
	}

	private boolean canSeeHistory(UserInfo user, TopLevelFlow flow, String invoker)
	{
		// The invoker may see history when the flow allows it and the user IDs are equal.
		boolean invokerRight = flow.isInvokerHistory() && user != null && user.getUserID().equals(invoker);
		return isAllowed(user, flow, flow.isPublicHistory() || invokerRight);
	}

	/**
	 * Searches the histories: snapshots of the running instances and the histories kept by the provider.
	 */
	public FlowHistory[] getFlowHistory(String sessionID, HistorySearchOptions options)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getFlowHistory(sessionID, options);
		}
		UserInfo user = getSessionUser(sessionID);
		// An empty set selects every flow.
		Set<String> ids = options.getFlowIDs();
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		// The count of stored histories to fetch for each flow, in the order of the flow map.
		Map<TopLevelFlow, Integer> requests = new LinkedHashMap<TopLevelFlow, Integer>();
		synchronized (this)
		{
			for (RunningFlow rf : mRunningFlows.values())
			{
				TopLevelFlow flow = (TopLevelFlow)rf.getFlow();
				if ((ids.isEmpty() || ids.contains(flow.getID())) && canSeeHistory(user, flow, rf.getInvokingUser()))
				{
					FlowHistory history = new FlowHistory(rf, mLogger);
					if (matches(history, options))
					{
						results.add(history);
					}
				}
			}
			// Stored histories are asked for only for flows still defined and viewable by the
			// user.
			for (TopLevelFlow flow : mFlows.values())
			{
				if ((ids.isEmpty() || ids.contains(flow.getID())) && isAllowed(user, flow, flow.isPublicViewable()))
				{
					requests.put(flow, Integer.valueOf(options.getCountPerFlow()));
				}
			}
		}
		// The provider is queried outside the monitor; with a null user or no flows it is not
		// queried.
		if (user != null && !requests.isEmpty())
		{
			for (FlowHistory history : mProvider.getFlowHistory(requests, user))
			{
				if (matches(history, options))
				{
					results.add(history);
				}
			}
		}
		// Running snapshots come first, so the cut keeps them. For example, with a maximum of 10,
		// 4 running and 8 stored, the result keeps the 4 running and the first 6 stored.
		if (options.getMaxCount() > 0 && results.size() > options.getMaxCount())
		{
			results = results.subList(0, options.getMaxCount());
		}
		return results.toArray(new FlowHistory[0]);
	}

	private static boolean matches(FlowHistory history, HistorySearchOptions options)
	{
		int mask = options.getCompletionStatusMask();
		// A mask of 0 accepts any completion code.
		if (mask != 0 && (history.getCompletionCode() & mask) == 0)
		{
			return false;
		}
		String owner = options.getOwner();
		// An empty owner accepts all; otherwise the history's owner or invoker must equal it.
		if (owner.length() > 0 && !owner.equals(history.getOwner()) && !owner.equals(history.getInvoker()))
		{
			return false;
		}
		// With a start bound, a history without a start time is excluded; the end bound is checked
		// only for histories with a start time.
		if (options.getStartTime() != null &&
				(history.getStartTime() == null || history.getStartTime().before(options.getStartTime())))
		{
			return false;
		}
		if (options.getEndTime() != null && history.getStartTime() != null && history.getStartTime().after(options.getEndTime()))
		{
			return false;
		}
		return true;
	}

	public int getOutputStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition,
			int maxBytesToGet, StringBuffer output)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getOutputStreamData(sessionID, flowID, flowInstanceID, jobID, seekPosition, maxBytesToGet, output);
		}
		// Without read rights, 0 is returned and the output buffer is left untouched.
		if (!canReadStreams(sessionID, resolveFlowID(flowID, flowInstanceID), flowInstanceID))
		{
			return 0;
		}
		return mProvider.getOutputStreamData(resolveFlowID(flowID, flowInstanceID), jobID, flowInstanceID, seekPosition,
				maxBytesToGet, output);
	}

	public int getErrorStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition,
			int maxBytesToGet, StringBuffer output)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getErrorStreamData(sessionID, flowID, flowInstanceID, jobID, seekPosition, maxBytesToGet, output);
		}
		if (!canReadStreams(sessionID, resolveFlowID(flowID, flowInstanceID), flowInstanceID))
		{
			return 0;
		}
		return mProvider.getErrorStreamData(resolveFlowID(flowID, flowInstanceID), jobID, flowInstanceID, seekPosition,
				maxBytesToGet, output);
	}

	/**
	 * Uses the flow definition, or the running instance's flow when the definition is gone; when
	 * neither is known, only administrators may read.
	 */
	private boolean canReadStreams(String sessionID, String flowID, String flowInstanceID)
	{
		UserInfo user = getSessionUser(sessionID);
		synchronized (this)
		{
			TopLevelFlow flow = mFlows.get(flowID);
			RunningFlow rf = mRunningFlows.get(flowInstanceID);
			if (flow == null && rf != null && ((TopLevelFlow)rf.getFlow()).getID().equals(flowID))
			{
				flow = (TopLevelFlow)rf.getFlow();
			}
			if (flow == null)
			{
				return user != null && user.isAdmin();
			}
			return isAllowed(user, flow, flow.isPublicViewable());
		}
	}

	/**
	 * A non-empty flow ID given by the caller wins; otherwise the instance's flow ID is used, or
	 * the argument is returned as it is.
	 */
	private String resolveFlowID(String flowID, String flowInstanceID)
	{
		if (flowID != null && flowID.length() > 0)
		{
			return flowID;
		}
		synchronized (this)
		{
			RunningFlow rf = mRunningFlows.get(flowInstanceID);
			return (rf != null) ? ((TopLevelFlow)rf.getFlow()).getID() : flowID;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Predefined calendars

	/**
	 * @return the ID, name and description of each calendar the user may use
	 */
	public ScheduleIDInfo[] getPredefinedCalendarIDInfos(String sessionID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getPredefinedCalendarIDInfos(sessionID);
		}
		UserInfo user = getSessionUser(sessionID);
		List<ScheduleIDInfo> infos = new ArrayList<ScheduleIDInfo>();
		synchronized (this)
		{
			for (PredefinedCalendar calendar : mCalendars.values())
			{
				// A calendar is listed for its owner, for administrators, or when it is publicly
				// usable.
				if (isAllowed(user, calendar.getOwnerID(), calendar.isPubliclyUsable()))
				{
					infos.add(new ScheduleIDInfo(calendar.getID(), calendar.getName(), calendar.getDescription()));
				}
			}
		}
		return infos.toArray(new ScheduleIDInfo[0]);
	}

	/**
	 * @return copies of the calendars found that the user may use (others are left out)
	 */
	public PredefinedCalendar[] getPredefinedCalendars(String sessionID, String[] calendarIDs)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getPredefinedCalendars(sessionID, calendarIDs);
		}
		UserInfo user = getSessionUser(sessionID);
		List<PredefinedCalendar> calendars = new ArrayList<PredefinedCalendar>();
		synchronized (this)
		{
			for (String id : calendarIDs)
			{
				PredefinedCalendar calendar = mCalendars.get(id);
				if (calendar != null && isAllowed(user, calendar.getOwnerID(), calendar.isPubliclyUsable()))
				{
					// Returns copies; unknown or forbidden IDs are left out.
					calendars.add(calendar.copy());
				}
			}
		}
		return calendars.toArray(new PredefinedCalendar[0]);
	}

	/**
	 * Gives new calendars their IDs and owner and keeps them.
	 * @return the IDs of the calendars kept, null for one that has no recurrence or whose ID is taken
	 */
	public String[] addPredefinedCalendars(String sessionID, PredefinedCalendar[] calendarsToAdd)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.addPredefinedCalendars(sessionID, calendarsToAdd);
		}
		// The result lines up with the input; entries that are null, lack a recurrence or reuse a
		// taken ID stay null.
		String[] ids = new String[calendarsToAdd.length];
		UserInfo user = getSessionUser(sessionID);
		if (user == null)
		{
			return ids;
		}
		synchronized (this)
		{
			for (int i = 0; i < calendarsToAdd.length; i++)
			{
				if (calendarsToAdd[i] == null || calendarsToAdd[i].getRecurrence() == null
						|| mCalendars.containsKey(calendarsToAdd[i].getID()))
				{
					continue;
				}
				PredefinedCalendar calendar = calendarsToAdd[i].copy();
				if (calendar.getID().length() == 0)
				{
					// An empty ID gets a new GUID, and an empty owner becomes the session user.
					calendar.setID(GUID.newGUID());
				}
				if (calendar.getOwnerID().length() == 0)
				{
					calendar.setOwnerID(user.getUserID());
				}
				// The calendar is saved through the provider before it is put in the map.
				mProvider.saveCalendar(calendar);
				mCalendars.put(calendar.getID(), calendar);
				ids[i] = calendar.getID();
			}
		}
		return ids;
	}

	/**
	 * Replaces a calendar; only its owner or an administrator may.
	 * @return true if the calendar was replaced
	 */
	public boolean updatePredefinedCalendar(String sessionID, PredefinedCalendar calendar)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.updatePredefinedCalendar(sessionID, calendar);
		}
		UserInfo user = getSessionUser(sessionID);
		synchronized (this)
		{
			PredefinedCalendar existing = (calendar != null) ? mCalendars.get(calendar.getID()) : null;
			// No public right applies here: only the owner or an administrator may replace a
			// calendar, and the recurrence must be present.
			if (existing == null || calendar.getRecurrence() == null || !isAllowed(user, existing.getOwnerID(), false))
			{
				return false;
			}
			PredefinedCalendar updated = calendar.copy();
			if (updated.getOwnerID().length() == 0)
			{
				updated.setOwnerID(existing.getOwnerID());
			}
			mProvider.saveCalendar(updated);
			mCalendars.put(updated.getID(), updated);
		}
		return true;
	}

	/**
	 * @return the ID and name of each flow whose triggers or items' conditions use the calendar
	 */
	public String[][] isPredefinedCalendarInUse(String sessionID, String calendarID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.isPredefinedCalendarInUse(sessionID, calendarID);
		}
		List<String[]> flows = new ArrayList<String[]>();
		synchronized (this)
		{
			for (TopLevelFlow flow : mFlows.values())
			{
				// Checks the trigger conditions and then the run conditions of the flow and all
				// its nested items.
				if (usesCalendar(flow.getTriggerConditions(), calendarID) || usesCalendar(flow, calendarID))
				{
					flows.add(new String[] { flow.getID(), flow.getName() });
				}
			}
		}
		return flows.toArray(new String[0][]);
	}

	/**
	 * Depth-first over nested flows, stopping at the first item whose run conditions name the
	 * calendar.
	 */
	private static boolean usesCalendar(ExecutionItem item, String calendarID)
	{
		if (usesCalendar(item.getRunConditions(), calendarID))
		{
			return true;
		}
		if (item instanceof Flow)
		{
			for (ExecutionItem subItem : ((Flow)item).getSubItems())
			{
				if (usesCalendar(subItem, calendarID))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects every time dependency in the condition tree and compares their calendar IDs.
	 */
	private static boolean usesCalendar(RunCondition condition, String calendarID)
	{
		List<TimeDependency> dependencies = new ArrayList<TimeDependency>();
		TimeDependency.findTimeDependencies(condition, dependencies);
		for (TimeDependency dependency : dependencies)
		{
			if (dependency.getCalendarID() != null && dependency.getCalendarID().equals(calendarID))
			{
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// Trigger times

	/**
	 * @return for each flow, the next time it triggers after the given time: null for an unknown flow,
	 *         {@link #INVALID_TIME} when there is none
	 */
	public List<Long> getNextTriggerTimes(List<String> flowIDs, Calendar at)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getNextTriggerTimes(flowIDs, at);
		}
		List<Long> results = new ArrayList<Long>();
		// A null time means now.
		Calendar time = (at != null) ? at : Calendar.getInstance();
		synchronized (this)
		{
			for (String id : flowIDs)
			{
				TopLevelFlow flow = mFlows.get(id);
				if (flow == null)
				{
					results.add(null);
					continue;
				}
				// The probe works on a copy of the used times, so the stored ones are not changed.
				Map<String, Long> usedTimes = new HashMap<String, Long>();
				if (mUsedTimes.get(id) != null)
				{
					usedTimes.putAll(mUsedTimes.get(id));
				}
				Calendar next = Calendar.getInstance();
				next.setTimeInMillis(0);
				int code = flow.getTriggerConditions().canExecute(this, time, usedTimes, new HashMap<String, Long>(), next, false);
				// YES gives the asked time itself; NEVER, or no next time, gives INVALID_TIME;
				// otherwise the next time found. For example, a flow asked at 08:00 that next
				// fires at 09:00 gives 09:00.
				if (code == RunCondition.CanRunNow_YES)
				{
					results.add(Long.valueOf(time.getTimeInMillis()));
				}
				else if (code == RunCondition.CanRunNow_NEVER || next.getTimeInMillis() <= 0)
				{
					results.add(Long.valueOf(INVALID_TIME));
				}
				else
				{
					results.add(Long.valueOf(next.getTimeInMillis()));
				}
			}
		}
		return results;
	}

	/**
	 * Lists the times the time triggers of a flow fire at between two times.
	 *
	 * @return the times; a single null for an unknown flow; {@link #INVALID_TIME} closes the list when the end
	 *         time is reached or the flow has no time trigger
	 */
	public List<Long> getScheduleOfTriggerTimes(String sessionID, String flowID, Calendar scheduleStartDateTime,
			Calendar scheduleEndDateTime, int maxRepeats)
	{
		MasterServer master = getRemoteMaster();
		// Only a JMS master receives the forwarded call; with any other master the schedule is
		// computed locally.
		if (master instanceof JMSMasterServer)
		{
			return ((JMSMasterServer)master).getScheduleOfTriggerTimes(sessionID, flowID, scheduleStartDateTime,
					scheduleEndDateTime, maxRepeats);
		}
		List<Long> results = new ArrayList<Long>();
		RunCondition trigger;
		synchronized (this)
		{
			TopLevelFlow flow = mFlows.get(flowID);
			if (flow == null)
			{
				results.add(null);
				return results;
			}
			// Copied so the recurrences set below do not change the stored flow's trigger.
			trigger = flow.getTriggerConditions().copy();
		}
		List<TimeDependency> timeDependencies = new ArrayList<TimeDependency>();
		TimeDependency.findTimeDependencies(trigger, timeDependencies);
		Calendar start = (scheduleStartDateTime != null) ? scheduleStartDateTime : Calendar.getInstance();
		// Sorted and free of duplicates, so two dependencies firing at the same moment give one
		// entry.
		TreeSet<Long> times = new TreeSet<Long>();
		for (TimeDependency dependency : timeDependencies)
		{
			// A dependency that names a known calendar uses a copy of that calendar's recurrence;
			// an unknown calendar leaves it as it was.
			if (dependency.getCalendarID() != null)
			{
				PredefinedCalendar calendar = getCalendarForID(dependency.getCalendarID());
				if (calendar != null && calendar.getRecurrence() != null)
				{
					dependency.setRecurrence(calendar.getRecurrence().copy());
				}
			}
			times.addAll(dependency.getTriggerTimes(start, scheduleEndDateTime, maxRepeats));
		}
		for (Long time : times)
		{
			// With a positive maxRepeats, the list is cut without the closing INVALID_TIME. For
			// example, maxRepeats 3 and 5 times give 3 times; 2 times give 2 times plus
			// INVALID_TIME.
			if (maxRepeats > 0 && results.size() >= maxRepeats)
			{
				return results;
			}
			results.add(time);
		}
		results.add(Long.valueOf(INVALID_TIME));
		return results;
	}

	// ---------------------------------------------------------------------------------------------
	// Job routing

	public String getJobRoutingRulesXML(String sessionID)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.getJobRoutingRulesXML(sessionID);
		}
		// Reading the rules needs no rights check here.
		return mProvider.getJobRoutingRulesXML();
	}

	public boolean setJobRoutingRulesXML(String sessionID, String xml)
	{
		MasterServer master = getRemoteMaster();
		if (master != null)
		{
			return master.setJobRoutingRulesXML(sessionID, xml);
		}
		// Only an administrator may replace the routing rules; the check runs locally because no
		// remote master is in use here.
		if (!isAdministrator(sessionID))
		{
			return false;
		}
		return mProvider.setJobRoutingRulesXML(xml);
	}
}

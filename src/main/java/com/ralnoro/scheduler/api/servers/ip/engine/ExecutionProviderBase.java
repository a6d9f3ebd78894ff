/*
 * Keeps the shared state of an execution provider and runs jobs through the subclass's executeJob,
 * wrapping each job's flow, instance and rendezvous IDs in an ExecutionCallback. The state covers
 * user sessions, flow and calendar definitions, per-flow history records, running flow instances
 * and run-condition used times. Running instances and used times are loaded lazily from the reader
 * hooks on first access. They are then changed in memory under a lock and written back as whole
 * snapshots, outside that lock, through the update hooks. Each *Async method wraps its synchronous
 * twin in a PersistenceAction for one daemon worker thread, so queued writes run one at a time in
 * submission order. Job output is copied into the persistence provider under STDOUT or STDERR
 * folders, one subfolder per flow and then per instance.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.entities.GUID;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * The common part of the execution providers: sessions and users, flow and calendar definitions, flow
 * histories, running flow instances, run condition used times and job output kept through the provider's
 * persistence, and a queue of persistence actions run in the background.
 * <p>
 * Subclasses run the jobs ({@link #executeJob}, {@link #killJob(String)}), hand out flow IDs and validate users.
 * They may keep histories, instances and used times through the reader/writer hooks
 * ({@link #getFlowHistoryReader}, {@link #getRunningFlowInstanceWriter} ...) and flow definitions, calendars and
 * job output through {@link #getPersistenceProvider()}; without them the data is kept in memory only.
 */
public abstract class ExecutionProviderBase implements ExecutionProvider
{
	/** System property: the most flow instances running at once. */
	public static final String PropMaxRunFlows = "PIP.MaxFlowsRunningInSystem";
	/** System property: the most histories kept per flow. */
	public static final String PropMaxHistory = "PIP.MaxHistoriesPerFlow";
	/** System property: milliseconds between two checks of file conditions. */
	public static final String PropFileTrigger = "PIP.FileTriggerCheckFrequencyMS";

	/**
	 * Folder names inside the persistence provider: flow and calendar definitions are stored as
	 * "<escaped id>.xml" files, and job output goes under STDOUT and STDERR.
	 */
	protected static final String FlowsRoot = "flows";
	protected static final String CalendarsRoot = "calendars";
	protected static final String OutputRoot = "STDOUT";
	protected static final String ErrorRoot = "STDERR";

	/**
	 * Never null after construction, because the constructor falls back to the flow manager's
	 * default logger.
	 */
	protected ClientLogger mLogger;
	/**
	 * Null means a standalone server: isMaster returns true, clusterKillJob does nothing and new
	 * sessions are not passed to any cluster hook.
	 */
	protected ClusterSupport mClusterSupport;
	/**
	 * Set by setFlowManager; until then performOnTheFlyPersistedDataCleanup returns at once.
	 */
	private FlowManager mFlowManager;

	/**
	 * All three maps are accessed while holding the mSessions monitor; mSessions and mSessionUsers
	 * are keyed by session ID, mUsers by user ID.
	 */
	private Map<String, AbstractUserSession> mSessions = new HashMap<String, AbstractUserSession>();
	private Map<String, UserInfo> mSessionUsers = new HashMap<String, UserInfo>();
	private Map<String, UserInfo> mUsers = new HashMap<String, UserInfo>();

	/**
	 * Keyed by the ID of each instance's flow history and guarded by this map's own monitor.
	 * mInstancesLoaded records that the reader hook was consulted, so a missing or unreadable
	 * store is not read again until performDataCleanup resets it.
	 */
	private Map<String, FlowInstance> mRunningInstances = new HashMap<String, FlowInstance>();
	private boolean mInstancesLoaded = false;
	/**
	 * Outer key is a flow ID (deleteFlow and the cleanup methods remove entries by flow ID); the
	 * inner map goes from condition ID to time. Guarded by the monitor of this, like
	 * mUsedTimesLoaded.
	 */
	private Map<String, Map<String, Long>> mUsedTimes = new HashMap<String, Map<String, Long>>();
	private boolean mUsedTimesLoaded = false;

	private String mJobRoutingRulesXML = "";
	/**
	 * Both counters start at the clock value at construction and grow by one per ID under the lock
	 * of this; a counter starting at 5000 hands out "I5000", then "I5001".
	 */
	private long mNextInstanceID = System.currentTimeMillis();
	private long mNextCalendarID = System.currentTimeMillis();

	private int mMaxRunningFlows;
	private int mMaxHistoryRecords;
	private long mFilePeriod;

	private ExecutorService mAsyncQueue;
	/**
	 * Volatile so that addToAsyncQueue on any thread sees that shutdown has begun and runs new
	 * work inline instead of queueing it.
	 */
	private volatile boolean mShuttingDown = false;

	public ExecutionProviderBase(ClientLogger logger, ClusterSupport clusterSupport)
	{
		mLogger = (logger != null) ? logger : FlowManager.getDefaultLogger();
		mClusterSupport = clusterSupport;
		// Defaults are 1000 running flows, 10 histories per flow and a 10000 ms file check period;
		// the period is raised to at least 100 ms, so a property of 50 gives 100.
		mMaxRunningFlows = IPUtilities.getIntegerValue(System.getProperties(), PropMaxRunFlows, 1000, mLogger);
		mMaxHistoryRecords = IPUtilities.getIntegerValue(System.getProperties(), PropMaxHistory, 10, mLogger);
		mFilePeriod = IPUtilities.getLongValue(System.getProperties(), PropFileTrigger, 10000, mLogger);
		if (mFilePeriod < 100)
		{
			mFilePeriod = 100;
		}
		// A single worker runs the persistence actions strictly one after another in queue order,
		// so a queued save of an instance followed by its removal reach the store in that order.
		// The daemon thread does not keep the JVM alive; shutdown drains it.
		mAsyncQueue = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "Scheduler persistence queue");
			t.setDaemon(true);
			return t;
		});
	}

	// ---------------------------------------------------------------------------------------------
	// What subclasses provide

	/**
	 * Runs a job; its end is reported through the callback.
	 * @return true if the job was started
	 */
	public abstract boolean executeJob(Job job, ExecutionCallback callback, UserInfo userInfo);

	/**
	 * Kills the job run under the given rendezvous ID.
	 */
	public abstract void killJob(String rendevousID);

	/**
	 * Creates a session for a validated user.
	 */
	public abstract AbstractUserSession createNewSession(FlowManager manager, UserInfo user);

	/**
	 * Always called with an ID already passed through getCanonicalUserID, so "DOM\\ann" and
	 * "ann@dom" are both checked as "ann".
	 */
	protected abstract boolean isUserIDAdministrator(String canonicalUserID);

	@Deprecated
	protected abstract boolean validateUser(String userID, String password);

	/**
	 * getUserSealedString calls this before building a UserInfo; false makes that method return
	 * null.
	 */
	protected abstract boolean validateUserSealedString(String userID, SealedString password);

	/**
	 * @return the persistence area for flow definitions, calendars and job output, or null to keep none
	 */
	protected IPersistenceProvider getPersistenceProvider()
	{
		// Returning null turns off definition, calendar and output storage: saveFlowDefinition
		// reports success without writing, getPersistedFlows and getPredefinedCalendars return
		// empty lists, and output reads return -1.
		return null;
	}

	/**
	 * @return true if this provider can take another job now
	 */
	public boolean canAcceptJob(RunningJob runningJob)
	{
		// The base provider accepts every job.
		return true;
	}

	/**
	 * A null reader or writer means the flow keeps no histories: addFlowHistoryItem writes nothing
	 * and getFlowHistory skips the flow. Callers close each returned stream after one use.
	 */
	protected Reader getFlowHistoryReader(TopLevelFlow flow)
	{
		return null;
	}

	protected Writer getFlowHistoryWriter(TopLevelFlow flow)
	{
		return null;
	}

	protected void deleteFlowHistoryStore(TopLevelFlow flow)
	{
	}

	/**
	 * Read once, on the first access to running instances; each line is parsed by
	 * loadRunningFlowInstances.
	 */
	protected Reader getRunningFlowInstanceReader()
	{
		return null;
	}

	protected Writer getRunningFlowInstanceWriter(boolean append)
	{
		return null;
	}

	/**
	 * Writes the whole set of running flow instances to the persistence store.
	 */
	protected void updateRunningFlowInstances(Collection<FlowInstance> flowInstances)
	{
	}

	/**
	 * Read once by loadUsedTimes; each line is parsed by readUsedTimesRecord.
	 */
	protected Reader getUsedTimesReader()
	{
		return null;
	}

	protected Writer getUsedTimesWriter(boolean append)
	{
		return null;
	}

	/**
	 * Writes the whole used-times map to the persistence store.
	 */
	protected void updateUsedTimes(Map<String, Map<String, Long>> usedTimes)
	{
	}

	/**
	 * Removes persisted data of flows that no longer exist.
	 */
	protected void removeDeadFlowPersistence(Set<String> validFlowIDs)
	{
	}

	// ---------------------------------------------------------------------------------------------
	// Execution

	public ExecutionContext assignExecutionContext(RunningJob job)
	{
		// By default every job runs in this provider itself.
		return this;
	}

	public boolean execute(Job job, String flowName, String flowInstanceID, String rendevousID, UserInfo userInfo)
	{
		// The callback carries the flow name, instance ID and rendezvous ID, so the job's end can
		// be tied back to its flow instance.
		return executeJob(job, new ExecutionCallback(this, flowName, flowInstanceID, rendevousID), userInfo);
	}

	public String getWorkerNodePrintString()
	{
		try
		{
			// The local host name labels where a job ran; if the lookup fails, "localhost" is
			// used.
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			return "localhost";
		}
	}

	public boolean doJobsRunSeparately()
	{
		return false;
	}

	public boolean isFullPersistenceRequired()
	{
		return false;
	}

	public void killJob(String rendevousID, boolean killAfterTimeout)
	{
		// The base provider ignores killAfterTimeout and always kills at once through
		// killJob(String).
		killJob(rendevousID);
	}

	public void clusterKillJob(RunningJob job, boolean killAfterTimeout)
	{
		if (mClusterSupport != null)
		{
			// The flag is inverted on the way to the cluster: a kill after a timeout is passed as
			// force = false, and an immediate kill (killAfterTimeout false) as force = true.
			mClusterSupport.killJob(job, !killAfterTimeout);
		}
	}

	/**
	 * Waits for a process started for a job while reading its output and error streams (so that a process
	 * writing much output never blocks). The streams are kept in the persistence area when the job asks for it.
	 *
	 * @return the exit value of the process
	 * @throws InterruptedException if the waiting thread is interrupted (the job is being killed)
	 */
	protected int waitForProcess(Process process, Job job, ExecutionCallback callback) throws InterruptedException
	{
		// Both streams are drained on their own threads before waitFor, because a process that
		// fills its pipe buffer would block and waitFor would never return. A null root still
		// reads the stream but discards the data.
		Thread out = startStreamReader(process.getInputStream(), job.isCaptureOutputStream() ? OutputRoot : null, job, callback);
		Thread err = startStreamReader(process.getErrorStream(), job.isCaptureErrorStream() ? ErrorRoot : null, job, callback);
		int exitValue = process.waitFor();
		// Each join is bounded to 10 seconds, so readers that don't reach end of stream hold the
		// caller for at most about 20 seconds in all; the exit value is returned even if they are
		// still running.
		out.join(10000);
		err.join(10000);
		return exitValue;
	}

	private Thread startStreamReader(final InputStream stream, final String root, final Job job, final ExecutionCallback callback)
	{
		// Data is kept only when the job asked to capture this stream and the provider has a
		// store. The path is root/flow/instance and the file name is the escaped unique ID of the
		// job, the same layout that getStreamData reads.
		final IPersistenceProvider persistence = (root != null) ? getPersistenceProvider() : null;
		final String dir = (persistence != null) ? getOutputDirectory(root, callback.getFlowID(), callback.getFlowInstanceID()) : null;
		final String file = SimpleProcessProvider.escapeFileSegment(job.getUniqueID());
		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				byte[] buffer = new byte[4096];
				try
				{
					int count;
					// read returns -1 at end of stream, which ends the loop; zero-length reads are
					// skipped. Each chunk is copied so that addData gets an array that the next
					// read into the shared buffer won't overwrite.
					while ((count = stream.read(buffer)) >= 0)
					{
						if (persistence != null && count > 0)
						{
							byte[] data = new byte[count];
							System.arraycopy(buffer, 0, data, 0, count);
							persistence.addData(dir, file, data);
						}
					}
				}
				catch (IOException e)
				{
					// the stream closes when the process is destroyed
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}, "Job output reader " + callback.getRendevousID());
		// Daemon, so a reader still running after the join timeout does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		return reader;
	}

	private static String getOutputDirectory(String root, String flowID, String instanceID)
	{
		// Null IDs become empty segments, so ("STDOUT", "F1", null) gives "STDOUT/<escaped F1>/"
		// and never contains the word null.
		return root + "/" + SimpleProcessProvider.escapeFileSegment(flowID != null ? flowID : "")
				+ "/" + SimpleProcessProvider.escapeFileSegment(instanceID != null ? instanceID : "");
	}

	public int getOutputStreamData(String flowId, String jobId, String runNumber, long start, int len, StringBuffer sb)
	{
		return getStreamData(OutputRoot, flowId, jobId, runNumber, start, len, sb);
	}

	public int getErrorStreamData(String flowId, String jobId, String runNumber, long start, int len, StringBuffer sb)
	{
		return getStreamData(ErrorRoot, flowId, jobId, runNumber, start, len, sb);
	}

	/**
	 * Returns -1 when there is no store or any key is null; otherwise returns whatever getData
	 * returns. runNumber takes the place of the instance ID in the path, so it must equal the
	 * instance ID used when the output was written.
	 */
	private int getStreamData(String root, String flowId, String jobId, String runNumber, long start, int len, StringBuffer sb)
	{
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence == null || flowId == null || jobId == null || runNumber == null)
		{
			return -1;
		}
		return persistence.getData(getOutputDirectory(root, flowId, runNumber),
				SimpleProcessProvider.escapeFileSegment(jobId), start, len, sb);
	}

	// ---------------------------------------------------------------------------------------------
	// IDs

	public String getNextCalendarID()
	{
		synchronized (this)
		{
			// Taken under the lock of this, so two callers never get the same number; successive
			// calls give "C5000", then "C5001".
			return "C" + Long.toString(mNextCalendarID++);
		}
	}

	public String getNewFlowInstanceID(Flow flow)
	{
		synchronized (this)
		{
			return "I" + Long.toString(mNextInstanceID++);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Flow histories

	public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory fh)
	{
		// The new record is written first, followed by up to max-1 older ones copied from the
		// existing store, so the store keeps the newest records first. With a maximum of 10, nine
		// older records are copied and ten remain; with a maximum of 0 or less, copying goes on
		// until SkipHistoryInstance returns true.
		StringBuffer olderHistories = new StringBuffer();
		Reader reader = getFlowHistoryReader(flow);
		if (reader != null)
		{
			BufferedReader br = new BufferedReader(reader);
			try
			{
				int keep = getMaxHistoryRecordsPerFlow() - 1;
				for (int i = 0; getMaxHistoryRecordsPerFlow() <= 0 || i < keep; i++)
				{
					if (FlowHistory.SkipHistoryInstance(br, olderHistories))
					{
						break;
					}
				}
			}
			catch (IOException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
			finally
			{
				// The reader is closed before the writer is requested, so the hook may reopen the
				// same store to overwrite it.
				close(br);
			}
		}
		Writer writer = getFlowHistoryWriter(flow);
		if (writer == null)
		{
			// Without a writer, the new record and the older ones already read are dropped and
			// nothing changes.
			return;
		}
		try
		{
			writer.write(fh.toSerializedForm());
			writer.write(olderHistories.toString());
		}
		catch (IOException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
		finally
		{
			close(writer);
		}
	}

	public void addFlowHistoryItemAsync(final TopLevelFlow flow, final FlowHistory fh)
	{
		// The flow and history objects are queued exactly as passed, with no copy taken.
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				addFlowHistoryItem(flow, fh);
			}
		});
	}

	public List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> implicitFlowIDs, UserInfo uinfo)
	{
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		for (Map.Entry<TopLevelFlow, Integer> entry : implicitFlowIDs.entrySet())
		{
			TopLevelFlow flow = entry.getKey();
			Reader reader = getFlowHistoryReader(flow);
			if (reader == null)
			{
				continue;
			}
			BufferedReader br = new BufferedReader(reader);
			try
			{
				// A null count is passed to GetHistoriesOfFlow as 0.
				int count = (entry.getValue() != null) ? entry.getValue().intValue() : 0;
				for (FlowHistory history : FlowHistory.GetHistoriesOfFlow(br, flow.getID(), count, mLogger))
				{
					if (canSeeHistory(history, uinfo))
					{
						results.add(history);
					}
				}
			}
			finally
			{
				close(br);
			}
		}
		return results;
	}

	private boolean canSeeHistory(FlowHistory history, UserInfo uinfo)
	{
		// A null user and administrators see every history; admin rights are taken either from the
		// UserInfo flag or from the canonical ID.
		if (uinfo == null || uinfo.isAdmin() || isUserIDAdministrator(getCanonicalUserID(uinfo.getUserID())))
		{
			return true;
		}
		String user = getCanonicalUserID(uinfo.getUserID());
		// Anyone else sees public histories, histories they own, and invoker histories they
		// invoked. IDs are compared in canonical form, so an owner "DOM\\ann" matches the user
		// "ann@dom".
		if (history.isPublicHistory() || user.equals(getCanonicalUserID(history.getOwner())))
		{
			return true;
		}
		return history.isInvokerHistory() && user.equals(getCanonicalUserID(history.getInvoker()));
	}

	/**
	 * Removes all the history records of a flow, and the job output kept for it.
	 */
	protected void removeFlowHistoryRecords(TopLevelFlow flow)
	{
		deleteFlowHistoryStore(flow);
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence != null)
		{
			// Output is stored under root/flow/instance, so deleting the flow's folder removes the
			// output of all its instances.
			persistence.deleteDir(OutputRoot, SimpleProcessProvider.escapeFileSegment(flow.getID()));
			persistence.deleteDir(ErrorRoot, SimpleProcessProvider.escapeFileSegment(flow.getID()));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Flow and calendar definitions

	public boolean saveFlowDefinition(TopLevelFlow flow)
	{
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence == null)
		{
			// Without a store nothing is written, but success is still reported so callers treat
			// the flow as saved.
			return true;
		}
		return writeFile(persistence, FlowsRoot, fileName(flow.getID()), flow.toSerializedForm());
	}

	public boolean saveFlowDefinitionAsync(final TopLevelFlow flow)
	{
		// The flow is copied now, so edits to the live flow made before the queue reaches this
		// action don't change what is saved. The method returns true whatever the later write
		// does.
		final TopLevelFlow copy = (TopLevelFlow)flow.copy(true);
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				saveFlowDefinition(copy);
			}
		});
		return true;
	}

	public void saveCalendar(PredefinedCalendar pc)
	{
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence != null)
		{
			writeFile(persistence, CalendarsRoot, fileName(pc.getID()), pc.toSerializedForm());
		}
	}

	public void saveCalendarAsync(final PredefinedCalendar pc)
	{
		// The calendar is copied at queue time, for the same reason as in saveFlowDefinitionAsync.
		final PredefinedCalendar copy = pc.copy();
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				saveCalendar(copy);
			}
		});
	}

	public boolean deleteFlow(TopLevelFlow tlf)
	{
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence != null)
		{
			persistence.delete(FlowsRoot, fileName(tlf.getID()));
		}
		// Besides the definition file, the flow's histories and job output are removed. The
		// used-times entry keyed by the flow ID is also removed, and the used-times store is
		// rewritten only when such an entry existed.
		removeFlowHistoryRecords(tlf);
		synchronized (this)
		{
			if (mUsedTimes.remove(tlf.getID()) != null)
			{
				updateUsedTimes(copyUsedTimes());
			}
		}
		return true;
	}

	public boolean deleteFlowAsync(final TopLevelFlow tlf)
	{
		// The flow object itself is queued, not a copy.
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				deleteFlow(tlf);
			}
		});
		return true;
	}

	public List<TopLevelFlow> getPersistedFlows()
	{
		return readDefinitions(FlowsRoot, TopLevelFlow::createFromXML);
	}

	public List<PredefinedCalendar> getPredefinedCalendars()
	{
		return readDefinitions(CalendarsRoot, PredefinedCalendar::createFromXML);
	}

	private interface DefinitionParser<T>
	{
		T parse(BufferedReader reader, ClientLogger logger) throws SchedulerException;
	}

	/** Reads each kept definition of the folder; one that can't be read is logged and skipped. */
	private <T> List<T> readDefinitions(String root, DefinitionParser<T> parser)
	{
		List<T> definitions = new ArrayList<T>();
		// A file that fails to parse is logged and a null result is skipped, so one bad definition
		// does not stop the rest from loading.
		for (String data : readFiles(root))
		{
			try
			{
				T definition = parser.parse(new BufferedReader(new StringReader(data)), mLogger);
				if (definition != null)
				{
					definitions.add(definition);
				}
			}
			catch (SchedulerException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
		}
		return definitions;
	}

	private static String fileName(String id)
	{
		// Gives "<escaped id>.xml"; readFiles lists only names ending in ".xml", so files saved
		// here are the ones read back.
		return SimpleProcessProvider.escapeFileSegment(id) + ".xml";
	}

	private boolean writeFile(IPersistenceProvider persistence, String dir, String name, String data)
	{
		// append = false, so the file's previous contents are replaced. Returns false when no
		// writer is available or the write fails.
		Writer writer = persistence.getWriter(dir, name, false);
		if (writer == null)
		{
			return false;
		}
		try
		{
			writer.write(data);
			return true;
		}
		catch (IOException e)
		{
			mLogger.logMessage(Level.WARNING, e);
			return false;
		}
		finally
		{
			close(writer);
		}
	}

	private List<String> readFiles(String dir)
	{
		List<String> results = new ArrayList<String>();
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence == null)
		{
			return results;
		}
		FilenameFilter filter = (d, name) -> name.endsWith(".xml");
		for (String name : persistence.listFiles(dir, "", filter))
		{
			// A file with no reader is skipped. A file whose read fails partway is dropped
			// entirely, because its text is added only after a full read.
			Reader reader = persistence.getReader(dir, name);
			if (reader == null)
			{
				continue;
			}
			StringBuffer data = new StringBuffer();
			char[] buffer = new char[4096];
			try
			{
				int count;
				while ((count = reader.read(buffer)) >= 0)
				{
					data.append(buffer, 0, count);
				}
				results.add(data.toString());
			}
			catch (IOException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
			finally
			{
				close(reader);
			}
		}
		return results;
	}

	// ---------------------------------------------------------------------------------------------
	// Running flow instances

	public void saveFlowInstance(FlowInstance flow)
	{
		// Full saves and running saves update the same map, keyed by flow history ID.
		saveRunningFlowInstance(flow);
	}

	public void saveFlowInstanceAsync(FlowInstance flow)
	{
		saveRunningFlowInstanceAsync(flow);
	}

	public void saveRunningFlowInstance(FlowInstance flow)
	{
		Collection<FlowInstance> snapshot;
		// The store is loaded before the put, so the first save merges with the instances already
		// persisted instead of replacing them with a map of one. The snapshot is copied inside the
		// lock and written outside it, so store I/O does not block readers.
		synchronized (mRunningInstances)
		{
			loadRunningFlowInstances();
			// A second save of the same instance replaces the earlier entry, because the key is
			// the flow history ID.
			mRunningInstances.put(flow.getFlowHistory().getID(), flow);
			snapshot = new ArrayList<FlowInstance>(mRunningInstances.values());
		}
		updateRunningFlowInstances(snapshot);
	}

	public void saveRunningFlowInstanceAsync(final FlowInstance flow)
	{
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				saveRunningFlowInstance(flow);
			}
		});
	}

	public void removeRunningFlowInstance(String flowInstanceID)
	{
		Collection<FlowInstance> snapshot;
		synchronized (mRunningInstances)
		{
			loadRunningFlowInstances();
			if (mRunningInstances.remove(flowInstanceID) == null)
			{
				// An unknown ID returns without rewriting the store.
				return;
			}
			snapshot = new ArrayList<FlowInstance>(mRunningInstances.values());
		}
		updateRunningFlowInstances(snapshot);
	}

	public void removeRunningFlowInstanceAsync(final String flowInstanceID)
	{
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				removeRunningFlowInstance(flowInstanceID);
			}
		});
	}

	public FlowInstance getFlowInstance(String flowID)
	{
		synchronized (mRunningInstances)
		{
			// The first call of any accessor triggers the lazy load from the store.
			loadRunningFlowInstances();
			return mRunningInstances.get(flowID);
		}
	}

	public FlowInstance[] getRunningFlowInstances()
	{
		synchronized (mRunningInstances)
		{
			loadRunningFlowInstances();
			return mRunningInstances.values().toArray(new FlowInstance[0]);
		}
	}

	private void loadRunningFlowInstances()
	{
		if (mInstancesLoaded)
		{
			return;
		}
		// The flag is set before reading, so a missing or failing store is not retried on every
		// call.
		mInstancesLoaded = true;
		Reader reader = getRunningFlowInstanceReader();
		if (reader == null)
		{
			return;
		}
		BufferedReader br = new BufferedReader(reader);
		try
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// Text before the first separator is ignored and lines without one are skipped.
				// The rest is unescaped and parsed as instance XML; instances lacking a history or
				// flow are dropped, because the history ID is the key.
				int separator = line.indexOf(RunHistory.HistorySeparator);
				if (separator < 0)
				{
					continue;
				}
				String data = FlowInstance.getUnescapeData(line.substring(separator + 1));
				try
				{
					FlowInstance instance = FlowInstance.createFromXML(new BufferedReader(new StringReader(data)), mLogger);
					if (instance != null && instance.getFlowHistory() != null && instance.getFlow() != null)
					{
						mRunningInstances.put(instance.getFlowHistory().getID(), instance);
					}
				}
				catch (SchedulerException e)
				{
					mLogger.logMessage(Level.WARNING, e);
				}
			}
		}
		catch (IOException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
		finally
		{
			close(br);
		}
	}

	/**
	 * The processes of jobs that were running when the scheduler stopped are gone: such jobs are marked killed.
	 */
	public void restoreRunningJobState(List<RunningFlow> pendingFlows)
	{
		for (RunningFlow flow : pendingFlows)
		{
			restoreRunningJobs(flow);
		}
	}

	private void restoreRunningJobs(RunningFlow flow)
	{
		// Walks a copy of the sub-items and recurses into nested flows, so jobs at any depth are
		// reached.
		for (RunningItem item : new ArrayList<RunningItem>(flow.getSubItems()))
		{
			if (item instanceof RunningFlow)
			{
				restoreRunningJobs((RunningFlow)item);
			}
			else if (item instanceof RunningJob && !item.isComplete() && item.getCompletionCode() == 8)
			{
				mLogger.logMessage(Level.INFO, FlowManager.generateLogString("Recovery", item,
						"Job was running when the scheduler stopped; marking it killed."));
				((RunningJob)item).markFinished(1, 0);
			}
		}
	}

	public int getMaxRunningFlowLimit()
	{
		return mMaxRunningFlows;
	}

	public int getMaxHistoryRecordsPerFlow()
	{
		return mMaxHistoryRecords;
	}

	public long getFileTriggerPeriod()
	{
		return mFilePeriod;
	}

	/**
	 * Triggers and conditions share the one period read from PIP.FileTriggerCheckFrequencyMS.
	 */
	public long getFileConditionPeriod()
	{
		return mFilePeriod;
	}

	// ---------------------------------------------------------------------------------------------
	// Run condition used times

	public void saveUsedTimes(String key, Map<String, Long> usedTimes)
	{
		Map<String, Map<String, Long>> snapshot;
		synchronized (this)
		{
			// The store is loaded before the put, so the first write merges with persisted
			// entries. The caller's map is copied, so its later changes don't alter the stored
			// value.
			loadUsedTimes();
			mUsedTimes.put(key, new HashMap<String, Long>(usedTimes));
			snapshot = copyUsedTimes();
		}
		updateUsedTimes(snapshot);
	}

	public void saveUsedTimesAsync(final String key, Map<String, Long> usedTimes)
	{
		// Copied at queue time, so changes the caller makes before the action runs are not saved.
		final Map<String, Long> copy = new HashMap<String, Long>(usedTimes);
		addToAsyncQueue(new PersistenceAction(this)
		{
			public void execute()
			{
				saveUsedTimes(key, copy);
			}
		});
	}

	public Map<String, Map<String, Long>> getUsedTimes()
	{
		synchronized (this)
		{
			loadUsedTimes();
			// Returns copies of the outer and inner maps; changing them does not affect this
			// provider.
			return copyUsedTimes();
		}
	}

	private Map<String, Map<String, Long>> copyUsedTimes()
	{
		Map<String, Map<String, Long>> copy = new HashMap<String, Map<String, Long>>();
		for (Map.Entry<String, Map<String, Long>> entry : mUsedTimes.entrySet())
		{
			copy.put(entry.getKey(), new HashMap<String, Long>(entry.getValue()));
		}
		return copy;
	}

	private void loadUsedTimes()
	{
		if (mUsedTimesLoaded)
		{
			return;
		}
		mUsedTimesLoaded = true;
		Reader reader = getUsedTimesReader();
		if (reader == null)
		{
			return;
		}
		BufferedReader br = new BufferedReader(reader);
		try
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				readUsedTimesRecord(line, mUsedTimes);
			}
		}
		catch (IOException e)
		{
			mLogger.logMessage(Level.WARNING, e);
		}
		finally
		{
			close(br);
		}
	}

	/**
	 * Writes one line of the used-times store: the escaped key followed by <code>|conditionID=time</code> items.
	 */
	protected String writeUsedTimesRecord(String flowID, Map<String, Long> items)
	{
		// The time is appended with Long's string form, so readUsedTimesRecord can parse it back
		// with Long.valueOf.
		StringBuffer buffer = new StringBuffer(RunHistory.getEscapedString(flowID));
		for (Map.Entry<String, Long> entry : items.entrySet())
		{
			buffer.append(RunHistory.HistorySeparator);
			buffer.append(RunHistory.getEscapedString(entry.getKey()));
			buffer.append('=');
			buffer.append(entry.getValue());
		}
		return buffer.toString();
	}

	private void readUsedTimesRecord(String line, Map<String, Map<String, Long>> output)
	{
		// The separator is escaped with a backslash because split takes a regular expression; an
		// empty line gives one empty part and is skipped.
		String[] parts = line.split("\\" + RunHistory.HistorySeparator);
		if (parts.length == 0 || parts[0].length() == 0)
		{
			return;
		}
		Map<String, Long> items = new HashMap<String, Long>();
		for (int i = 1; i < parts.length; i++)
		{
			// lastIndexOf lets a condition ID contain '=' while the time cannot: "a=b=500" gives
			// key "a=b" and time 500. An item without '=' is skipped; a non-numeric time is logged
			// and only that item is lost.
			int equals = parts[i].lastIndexOf('=');
			if (equals < 0)
			{
				continue;
			}
			try
			{
				items.put(RunHistory.getUnescapedString(parts[i].substring(0, equals)),
						Long.valueOf(parts[i].substring(equals + 1)));
			}
			catch (NumberFormatException e)
			{
				mLogger.logMessage(Level.WARNING, e);
			}
		}
		// A later line with the same key replaces the earlier one.
		output.put(RunHistory.getUnescapedString(parts[0]), items);
	}

	public void performOnTheFlyPersistedDataCleanup()
	{
		if (mFlowManager == null)
		{
			return;
		}
		Set<String> validFlowIDs = new HashSet<String>(mFlowManager.getFlowIDSet());
		Map<String, Map<String, Long>> snapshot = null;
		synchronized (this)
		{
			loadUsedTimes();
			// retainAll returns true only when some entry was removed, so the store is rewritten
			// only when flows have disappeared; the subclass then removes its other persisted data
			// for those flows.
			if (mUsedTimes.keySet().retainAll(validFlowIDs))
			{
				snapshot = copyUsedTimes();
			}
		}
		if (snapshot != null)
		{
			updateUsedTimes(snapshot);
		}
		removeDeadFlowPersistence(validFlowIDs);
	}

	public void performDataCleanup()
	{
		synchronized (mRunningInstances)
		{
			// Only the in-memory copies are cleared and the loaded flags reset, so the next access
			// reads the stores again; persisted data is not touched.
			mRunningInstances.clear();
			mInstancesLoaded = false;
		}
		synchronized (this)
		{
			mUsedTimes.clear();
			mUsedTimesLoaded = false;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Sessions and users

	public AbstractUserSession createSession(FlowManager fm, UserInfo uinfo)
	{
		if (uinfo == null)
		{
			return null;
		}
		AbstractUserSession session = createNewSession(fm, uinfo);
		if (session == null)
		{
			return null;
		}
		// Marks the new session as just used.
		session.updateUsedTime();
		synchronized (mSessions)
		{
			mSessions.put(session.getSessionID(), session);
			mSessionUsers.put(session.getSessionID(), uinfo);
			// A new session of a user already known replaces that user's entry in mUsers. The
			// cluster hook runs after the lock is released.
			mUsers.put(uinfo.getUserID(), uinfo);
		}
		if (mClusterSupport != null)
		{
			mClusterSupport.persistSessionHook(uinfo, session);
		}
		return session;
	}

	/**
	 * @return a new unique session ID
	 */
	protected String createNewSessionID()
	{
		return GUID.newGUID();
	}

	public UserInfo getUserForSession(FlowManager fm, String sessionID)
	{
		synchronized (mSessions)
		{
			AbstractUserSession session = mSessions.get(sessionID);
			if (session != null)
			{
				// Looking up a session refreshes its used time; an unknown ID returns null.
				session.updateUsedTime();
			}
			return mSessionUsers.get(sessionID);
		}
	}

	public boolean terminateSession(FlowManager fm, String sessionID)
	{
		UserInfo user;
		synchronized (mSessions)
		{
			// The user mapping is removed before the session is checked, so for an unknown ID the
			// method returns false after a mapping removal that finds nothing.
			user = mSessionUsers.remove(sessionID);
			if (mSessions.remove(sessionID) == null)
			{
				return false;
			}
		}
		if (user != null)
		{
			// The user stays in mUsers only while another session still maps to it.
			notifyUnusedUser(user);
		}
		return true;
	}

	/**
	 * Replaces the known users and sessions (with the ones the cluster shares).
	 */
	public void resetUserAndSessionMaps(Map<String, UserInfo> users, Map<String, AbstractUserSession> sessions)
	{
		synchronized (mSessions)
		{
			// The given maps are copied. The session-to-user map is rebuilt by looking up each
			// session's user ID; a session whose user is missing stays registered, but
			// getUserForSession returns null for it.
			mUsers = new HashMap<String, UserInfo>(users);
			mSessions = new HashMap<String, AbstractUserSession>(sessions);
			mSessionUsers = new HashMap<String, UserInfo>();
			for (AbstractUserSession session : mSessions.values())
			{
				UserInfo user = mUsers.get(session.getUserID());
				if (user != null)
				{
					mSessionUsers.put(session.getSessionID(), user);
				}
			}
		}
	}

	@Deprecated
	public UserInfo getUser(String uid, String password)
	{
		// The returned UserInfo holds the canonical ID, not the ID as typed, and the password
		// wrapped in a SealedString.
		if (uid == null || !validateUser(uid, password))
		{
			return null;
		}
		String canonical = getCanonicalUserID(uid);
		return new UserInfo(canonical, password != null ? new SealedString(password) : null, isUserIDAdministrator(canonical));
	}

	public UserInfo getUserSealedString(String userID, SealedString password)
	{
		if (userID == null || !validateUserSealedString(userID, password))
		{
			return null;
		}
		String canonical = getCanonicalUserID(userID);
		return new UserInfo(canonical, password, isUserIDAdministrator(canonical));
	}

	public UserInfo getUserInfoForID(String userID)
	{
		synchronized (mSessions)
		{
			// A known user is returned as stored; otherwise a fresh UserInfo without a password is
			// built and not registered.
			UserInfo user = mUsers.get(userID);
			if (user != null)
			{
				return user;
			}
		}
		String canonical = getCanonicalUserID(userID);
		return new UserInfo(canonical, (SealedString)null, isUserIDAdministrator(canonical));
	}

	/**
	 * Strips a domain ("DOMAIN\\user" or "user@domain") from a user ID.
	 */
	public String getCanonicalUserID(String userID)
	{
		// Null gives "". For " DOM\\ann@corp " the trim gives "DOM\\ann@corp", the part after the
		// last backslash is "ann@corp", and the part before the first '@' is "ann". An '@' at
		// position 0 is kept, so "@x" stays "@x".
		if (userID == null)
		{
			return "";
		}
		String canonical = userID.trim();
		int slash = canonical.lastIndexOf('\\');
		if (slash >= 0)
		{
			canonical = canonical.substring(slash + 1);
		}
		int at = canonical.indexOf('@');
		if (at > 0)
		{
			canonical = canonical.substring(0, at);
		}
		return canonical;
	}

	public void notifyUnusedUser(UserInfo uinfo)
	{
		synchronized (mSessions)
		{
			// containsValue compares with equals against every session's user.
			if (!mSessionUsers.containsValue(uinfo))
			{
				mUsers.remove(uinfo.getUserID());
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Background queue

	public void addToAsyncQueue(final PersistenceAction pa)
	{
		// Exceptions are logged rather than thrown, so an inline run never fails the caller and a
		// queued one leaves only a log entry.
		Runnable work = new Runnable()
		{
			public void run()
			{
				try
				{
					pa.execute();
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
		};
		// Once shutdown has begun, or when the executor rejects the work, the action runs on the
		// calling thread, so no action is dropped.
		if (mShuttingDown)
		{
			work.run();
			return;
		}
		try
		{
			mAsyncQueue.execute(work);
		}
		catch (RejectedExecutionException e)
		{
			work.run();
		}
	}

	public void shutdown(long timeoutMs)
	{
		// The flag is set before the executor shuts down, so actions arriving meanwhile run
		// inline. Queued actions get up to timeoutMs, with negatives treated as 0, and an
		// interrupt is re-asserted. The store lock is released afterwards, even if actions are
		// still running.
		mShuttingDown = true;
		mAsyncQueue.shutdown();
		try
		{
			mAsyncQueue.awaitTermination(Math.max(timeoutMs, 0), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		IPersistenceProvider persistence = getPersistenceProvider();
		if (persistence != null && persistence.hasLock())
		{
			persistence.releaseLock();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Cluster and master

	public boolean isClusteringServer()
	{
		return mClusterSupport != null;
	}

	public ClusterSupport getClusteringServer()
	{
		return mClusterSupport;
	}

	/**
	 * @return true if jobs run here report their end straight to the cluster rather than to the local flow manager
	 */
	public boolean isJobDirectClusteringServer()
	{
		return false;
	}

	public boolean isMaster()
	{
		// Without a cluster this provider is always the master.
		return (mClusterSupport == null) || mClusterSupport.isMasterServer();
	}

	public void assumeMastership()
	{
		// The base provider only logs the change.
		mLogger.logMessage(Level.FINE, "Execution provider assumes mastership.");
	}

	public void loseMastership()
	{
		mLogger.logMessage(Level.FINE, "Execution provider loses mastership.");
	}

	// ---------------------------------------------------------------------------------------------
	// Job renderers and routing

	public Collection<JobRendererInfo> getJobRendererSnapshots()
	{
		// The base provider reports no renderers and returns a new empty list on each call.
		return new ArrayList<JobRendererInfo>();
	}

	public String getJobRoutingRulesXML()
	{
		return mJobRoutingRulesXML;
	}

	public boolean setJobRoutingRulesXML(String xml)
	{
		if (xml == null)
		{
			// Null is refused and the previous rules are kept; an empty string is accepted.
			return false;
		}
		mJobRoutingRulesXML = xml;
		return true;
	}

	// ---------------------------------------------------------------------------------------------

	public void setFlowManager(FlowManager cp)
	{
		mFlowManager = cp;
	}

	public FlowManager getFlowManager()
	{
		return mFlowManager;
	}

	private void close(java.io.Closeable closeable)
	{
		try
		{
			// A close failure is logged at FINE and not thrown, so it never replaces the result or
			// exception of the surrounding code.
			closeable.close();
		}
		catch (IOException e)
		{
			mLogger.logMessage(Level.FINE, e);
		}
	}
}

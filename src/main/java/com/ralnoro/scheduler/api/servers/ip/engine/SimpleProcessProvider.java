package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.net.crypto.SealedString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/*
 * This is a demo process provider.  It provides a simple way for someone to run a provider.
 * There are several simplifications done:
 * 1.  User validation always passes
 * 2.  History is stored in memory when no persistence root is given
 * 3.  Permissions are not checked
 */
public class SimpleProcessProvider extends InProcessExecutionProviderBase {
	/**
	 * Maps a callback's rendezvous ID to the worker thread running its job. Its size is what
	 * canAcceptJob counts, and every access locks the map itself.
	 */
	protected Map<String, Thread> mRunningJobMap;
	
	//used for persistence functions.
	protected IPersistenceProvider mPersistenceProvider;
	/**
	 * Used only when there is no persistence provider: flow ID to all history text merged so far.
	 */
	protected Map<String, String> mInMemoryHistoryHolder = new HashMap<String, String>();
	protected Map<String, Writer> mInMemoryHistoryWriters = new HashMap<String, Writer>();

	/**
	 * Seeded with the clock in milliseconds and reseeded in assumeMastership, so IDs take the form
	 * "F" followed by a millisecond count.
	 */
	protected long mNextFlowID = System.currentTimeMillis();

	protected static final String HistoryRoot = "history";
	protected static final String InstanceFile = "instances.dat";
	protected static final String UsedTimesFile = "usedTriggerTimes.dat";

	protected int mNumberOfWorkerThreads = 10;
	
	
	public SimpleProcessProvider(ClientLogger logger, File persistenceRoot, int numberOfWorkerThreads) {
		super(logger, null);
		mRunningJobMap = new HashMap<String, Thread>();
		// A null root leaves mPersistenceProvider null, and every persistence method then falls
		// back to memory or returns null.
		if (persistenceRoot != null) {
			mPersistenceProvider = new FilePersistence(persistenceRoot, logger);
		}
		mNumberOfWorkerThreads = numberOfWorkerThreads;
	}

	
	public SimpleProcessProvider(ClientLogger logger, File persistenceRoot, int numberOfWorkerThreads, ClusterSupport cluster) {
		super(logger, cluster);
		mRunningJobMap = new HashMap<String, Thread>();
		if (persistenceRoot != null) {
			mPersistenceProvider = new FilePersistence(persistenceRoot, logger);
		}
		mNumberOfWorkerThreads = numberOfWorkerThreads;
	}


	public boolean executeJob(final Job job,
			final ExecutionCallback callback, UserInfo userInfo) {
		// Each job gets its own thread, so the worker count only limits jobs through canAcceptJob.
		final Thread worker = new Thread(new Runnable() {
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(job.getCommand());
					int exitValue = waitForProcess(process, job, callback);
					if (exitValue == 0) {
						callback.markDone();
					} else {
						callback.markExited(exitValue);
					}
				} catch (IOException e) {
					// exec throws IOException when the command cannot be started, and that is
					// reported as a failure to run rather than a kill.
					callback.markFailedToRun();
				} catch (Exception e) {
					e.printStackTrace();
					// Any other exception destroys the child process if it was started, and
					// reports the job as killed.
					if (process != null) {
						process.destroy();
					}
					callback.markKilled();
				} finally {
					// Removing the entry frees a slot for canAcceptJob whatever the outcome.
					synchronized (mRunningJobMap) {
						mRunningJobMap.remove(callback.getRendevousID());
					}
				}
			}
		});
		// The entry is put before start(), so the worker's removal in finally can never run before
		// it and leave a stale entry.
		synchronized (mRunningJobMap) {
			mRunningJobMap.put(callback.getRendevousID(), worker);
		}
		worker.start();
		return true;
	}

	/**
	 * This only interrupts the worker thread. An unknown or finished ID does nothing.
	 */
	public void killJob(String rendevousID) {
		synchronized (mRunningJobMap) {
			Thread thread = mRunningJobMap.get(rendevousID);
			if (thread != null) {
				thread.interrupt();
			}
		}
	}

	public String getNewFlowID(TopLevelFlow flow) {
		//Need to replace with a global (cross server) unique id on a DB or file system
		return "F" + Long.toString(mNextFlowID++);
	}

	protected boolean isUserIDAdministrator(String canonicalUserID) {
		return true;
	}

	@Deprecated
	protected boolean validateUser(String userID, String password) {
		return validateUserSealedString(userID, password != null ? new SealedString(password): null);
	}

	protected boolean validateUserSealedString(String userID, SealedString password) {
		return true;
	}

	protected Reader getFlowHistoryReader(TopLevelFlow flow) {
		if (mPersistenceProvider == null) {
			// A missing entry is stored as an empty string, so a reader of a new flow gets empty
			// input rather than null.
			synchronized (mInMemoryHistoryHolder) {
				String history = mInMemoryHistoryHolder.get(flow.getID());
				if (history == null) {
					history = "";
					mInMemoryHistoryHolder.put(flow.getID(), history);
				}
				return new StringReader(history);
			}
		} else {
			return mPersistenceProvider.getReader(HistoryRoot, escapeFileSegment(flow.getID()));
		}
	}

	
	protected Writer getFlowHistoryWriter(TopLevelFlow flow) {
		if (mPersistenceProvider == null) {
			// The text stays in this writer until addFlowHistoryItem merges it into
			// mInMemoryHistoryHolder.
			StringWriter writer = new StringWriter();
			mInMemoryHistoryWriters.put(flow.getID(), writer);
			return writer;
		} else {
			return mPersistenceProvider.getWriter(HistoryRoot, escapeFileSegment(flow.getID()), false);
		}
	}
	
	
	protected void deleteFlowHistoryStore(TopLevelFlow flow) {
		if (mPersistenceProvider == null) {
			mInMemoryHistoryWriters.remove(flow.getID());
			mInMemoryHistoryHolder.remove(flow.getID());
		} else {
			// The same per-flow sync key is used by addFlowHistoryItem and
			// removeFlowHistoryRecords. Releasing in finally keeps the SyncManager count balanced.
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try {
				synchronized (sync) {
					mPersistenceProvider.delete(HistoryRoot, escapeFileSegment(flow.getID()));
				}
			} finally {
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		}
	}

	
	protected Reader getRunningFlowInstanceReader() {
		if (mPersistenceProvider == null) {
			return null;
		}
		// Both the instance file and the used-times file live at the persistence root, with an
		// empty directory.
		return mPersistenceProvider.getReader("", InstanceFile);
	}

	protected Writer getRunningFlowInstanceWriter(boolean append) {
		if (mPersistenceProvider == null) {
			return null;
		}
		return mPersistenceProvider.getWriter("", InstanceFile, append);
	}
	
	
	protected IPersistenceProvider getPersistenceProvider() {
		return mPersistenceProvider;
	}

	public boolean canAcceptJob(RunningJob runningJob) {
		synchronized (mRunningJobMap) {
			//mNumberOfWorkerThreads =0 means process unlimited jobs at the same time
			if (mNumberOfWorkerThreads > 0 && mRunningJobMap.size() >= mNumberOfWorkerThreads) {
				return false;
			}
			return true;
		}
	}

	public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory history) {
		if (mPersistenceProvider != null) {
			//the rewrite version is less efficient, so only do it if necessary
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try {
				synchronized (sync) {
					super.addFlowHistoryItem(flow, history);
				}
			} finally {
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		} else {
			//simply hold the history in memory and write as 1 large item.
			synchronized (mInMemoryHistoryHolder) {
				// The writer is removed as it is read, so a second call without a new writer adds
				// nothing. The history argument is not used in this branch.
				Writer writer = mInMemoryHistoryWriters.remove(flow.getID());
				if (writer != null) {
					String currentData = mInMemoryHistoryHolder.get(flow.getID());
					if (currentData == null) {
						currentData = "";
					}
					currentData += writer.toString();
					mInMemoryHistoryHolder.put(flow.getID(), currentData);
				}
			}
		}
	}

	public List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> historyRequestMap, UserInfo userInfo) {
		//If we are using persistence, then call the base class to do some work
		if (mPersistenceProvider != null) {
			return super.getFlowHistory(historyRequestMap, userInfo);
		}
		//if we are in memory we reset the history each time already.
		return new ArrayList<FlowHistory>();
	}

	

	/**
	 * Remove all the flow history records
	 * @param flow
	 */
	protected void removeFlowHistoryRecords(TopLevelFlow flow) {
		//the rewrite version is less efficient, so only do it if necessary
		if (mPersistenceProvider != null) {
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try {
				synchronized (sync) {
					super.removeFlowHistoryRecords(flow);
				}
			} finally {
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		} //Otherwise, addFlowHistoryItem already cleared the input data
	}
	
	/**
	 * @return Returns the numberOfWorkerThreads.
	 */
	public int getNumberOfWorkerThreads() {
		return mNumberOfWorkerThreads;
	}

	/**
	 * @param numberOfWorkerThreads The numberOfWorkerThreads to set.
	 */
	public void setNumberOfWorkerThreads(int numberOfWorkerThreads) {
		this.mNumberOfWorkerThreads = numberOfWorkerThreads;
	}


	protected Reader getUsedTimesReader() {
		if (mPersistenceProvider == null) {
			return null;
		}
		return mPersistenceProvider.getReader("", UsedTimesFile);
	}

	protected Writer getUsedTimesWriter(boolean append) {
		if (mPersistenceProvider == null) {
			return null;
		}
		return mPersistenceProvider.getWriter("", UsedTimesFile, append);
	}

	//markers placed around the character code of an escaped character
	public static final String ESC_PREFIX = "(";
	public static final String ESC_SUFFIX = ")";

	/**
	 * Only ASCII letters, digits, '_' and '-' pass. Everything else, including non-ASCII letters,
	 * is escaped.
	 */
	protected static boolean isLegalFileCharacter(char ch) {
		if (	//check for legal characters
				((ch >= 'A') && (ch <= 'Z'))
				|| ((ch >= 'a') && (ch <= 'z'))
				|| ((ch >= '0') && (ch <= '9'))
				|| (ch == '_') 
				|| (ch == '-')) {
			return true;
		}
		return false;
	}

/*
 * This basically never replaces letters, digits, underline or dash characters with an
 * escape, but all other characters gets the escape treatment
 */
	public static String escapeFileSegment(String segment) {
		// A string with nothing to escape, including the empty string, is returned unchanged.
		boolean good = true;
		for (int i = 0; i < segment.length(); i++) {
			char ch = segment.charAt(i);
			if (!isLegalFileCharacter(ch)) {
				good = false;
				break;
			}
		}
		
		//if the segment is already acceptable, then just return it
		if (good) {
			return segment;
		}
		
		StringBuffer buffer = new StringBuffer(segment.length() + 10); //let's add a litte buffer room
		for (int i = 0; i < segment.length(); i++) {
			char ch = segment.charAt(i); 
			if (!isLegalFileCharacter(ch)){
				// Writes the decimal char code between the markers, so "a.b" becomes "a(46)b". The
				// markers are themselves escaped, as "(40)" and "(41)", which keeps the encoding
				// one-to-one.
				buffer.append(ESC_PREFIX).append(Integer.toString(ch)).append(ESC_SUFFIX);
			} else {
				buffer.append(ch);
			}
		}		
		return buffer.toString();
	}

	protected void removeDeadFlowPersistence(Set<String> validFlowIDs) {
		if (mPersistenceProvider == null) {
			return;
		}
		try {
			FilenameFilter emptyFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return true;
				}
			};
			
			// The IDs are escaped the same way as when the directories were made, so they can be
			// compared with the names on disk.
			Set<String> fixedFlowIDs = new HashSet<String>();
			for (String id : validFlowIDs) {
				fixedFlowIDs.add(escapeFileSegment(id));
			}
			validFlowIDs = fixedFlowIDs;
			
			//delete the stdout and stderr directories that are related to dead flows
			String[] topDirs = {"STDOUT", "STDERR"};
			for (int i=0; i < topDirs.length; i++) {
				List<String> flowHistoryDirs = mPersistenceProvider.listFiles(topDirs[i], "", emptyFilter);
				for (String dirName : flowHistoryDirs) {
					// Any directory under STDOUT or STDERR whose name is not a live flow is
					// deleted.
					if (!validFlowIDs.contains(dirName)) {
						mPersistenceProvider.deleteDir(topDirs[i], dirName);
					}
				}
			}
		} catch (Exception e) {
			mLogger.logMessage(Level.WARNING, e);
		}
	}

	protected void updateUsedTimes(Map<String, Map<String, Long>> usedTimes) {
		if (null == mPersistenceProvider) {
			return;
		}
		// The lock key shares SyncManager's key space with flow IDs.
		Object lock = SyncManager.getInstance().getSyncObject("UsedTimesFile");
		try {
			synchronized (lock) {
				long startTime = System.currentTimeMillis();
				mLogger.logMessage(Level.INFO, "Saving used time data (Start)");
				// append=false replaces the whole file with one line per flow.
				Writer writer = getUsedTimesWriter(false);
				if (null != writer) {
					BufferedWriter bw = new BufferedWriter(writer);
					try {
						for (String flowID : usedTimes.keySet()) {
							Map<String, Long> itemMap = usedTimes.get(flowID);
							bw.write(writeUsedTimesRecord(flowID, itemMap));
							bw.newLine();
						}
					} catch(Exception e) {
						this.getFlowManager().getLogger().logMessage(
								Level.WARNING, e);
					} finally {
						try {
							bw.close();
						} catch (IOException e) {
							this.getFlowManager().getLogger().logMessage(
									Level.WARNING, e);
						} 
					}
					mLogger.logMessage(Level.INFO, "Saving used time data (End)" + " Time elapsed: " + (System.currentTimeMillis() - startTime) + "ms");
				} else {
					mLogger.logMessage(Level.INFO, "Saving used time data (End).  Failed because writer couldn't be acquired.");
				}
			}
		} finally {
			SyncManager.getInstance().releaseSyncObject("UsedTimesFile");
		}
	}

	protected void updateRunningFlowInstances(Collection<FlowInstance> flowInstances) {
		if (null == mPersistenceProvider) {
			return;
		}
		Object lock = SyncManager.getInstance().getSyncObject("InstanceDataFile");
		try {
			synchronized (lock) {
				Writer writer = getRunningFlowInstanceWriter(false);
				if (null != writer) {
					BufferedWriter bw = new BufferedWriter(writer);
					try {
						for (FlowInstance flowInstance : flowInstances) {
							// This try is per instance, so one instance that fails to serialize is
							// skipped and the rest are still written.
							try {
								String instanceData = FlowInstance.getEscapedData(flowInstance.toSerializedForm());
								//line =HistoryID + historySeparator + FlowInstanceSerilization
								bw.write(RunHistory.getEscapedString(flowInstance.getFlowHistory().getID()) + RunHistory.HistorySeparator + instanceData);
								bw.newLine();
							} catch(Exception e) {
								this.getFlowManager().getLogger().logMessage(
										Level.WARNING, e);
							}
						}
					} catch(Exception e) {
						this.getFlowManager().getLogger().logMessage(
								Level.WARNING, e);
					} finally {
						try {
							bw.close();
						} catch (IOException e) {
							this.getFlowManager().getLogger().logMessage(
									Level.WARNING, e);
						} 
					}
				}
			}
		} finally {
			SyncManager.getInstance().releaseSyncObject("InstanceDataFile");
		}
	}

	//the default version is fine for all but the most basic persistence providers
	//which fall back to having just one master
	public boolean isMaster() {
		// Outside a cluster the base class decides.
		if (!isClusteringServer()) {
			return super.isMaster();
		}
		if (mPersistenceProvider == null) {
			return mClusterSupport.isMasterServer();
		}
		//if there is a persistence provider it needs to hold the cluster lock
		//and have the cluster support say that we are the master server
		if (!mPersistenceProvider.hasLock()) {
			if (mClusterSupport.isMasterServer()) {
				assumeMastership();
			}
		} else {
			if (!mClusterSupport.isMasterServer()) {
				loseMastership();
			}
		}
		// True only when the cluster names this server and the lock is held.
		return mClusterSupport.isMasterServer() && mPersistenceProvider.hasLock();
	}

	public void loseMastership() {
		if (mPersistenceProvider != null) {
			synchronized (mPersistenceProvider) {
				mPersistenceProvider.releaseLock();
			}
		}
		super.loseMastership();
	}

	public void assumeMastership() {
		// The ID counter is reseeded from the clock each time this server takes over.
		mNextFlowID = System.currentTimeMillis();
		if (mPersistenceProvider != null) {
			synchronized (mPersistenceProvider) {
				// acquireLock is only called when the lock is not already held, and it runs under
				// the provider's monitor, as releaseLock does.
				if (!mPersistenceProvider.hasLock()) {
					mPersistenceProvider.acquireLock();
				}
			}
		}
		super.assumeMastership();
	}
	
	/*
	 * A provider that doesn't use append at all, could save a lot of 
	 * time by not loading instance data, and not loading / writing 
	 * the usedTimes map, and not maintaining instance and history data
	 * in RAM beyond the time required to do a single execution.  So it is useful
	 * (when making a high performance persistence provider)
	 *  to indicate that this will not be or support appending
	 */
	public boolean isFullPersistenceRequired() {
		// True only when a provider exists and does not support appending.
		if (mPersistenceProvider == null) {
			return false;
		}
		return !mPersistenceProvider.isAppendSupported();
	}
}

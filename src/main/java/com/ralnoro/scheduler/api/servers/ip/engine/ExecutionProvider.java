package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.net.crypto.SealedString;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface that handles job execution and persistence.
 * <p>
 * 
 * @see ExecutionEngine
 */
public interface ExecutionProvider extends ExecutionContext {
	/**
	 * Returns the execution context that is capable of executing the given job.
	 * 
	 * @param job
	 *            the job which want to get the execution context
	 * @return An object that provides execution context for the job
	 */
	ExecutionContext assignExecutionContext(RunningJob job);
	
	/**
	 * Indicates whether jobs need to be run in separate processes (even in the case where they wouldn't
	 * normally be)
	 * 
	 * @return true if we want to run jobs in separate processes
	 */
	boolean doJobsRunSeparately();
	
	/**
	 * Indicates whether jobs, flows, and flow instances should be fully persisted after every change. If this method
	 * returns false then a smarter, less resource intensive persistence strategy (such as flat file persistence) can
	 * be used.
	 * 
	 * @return True if the execution provider would like to receive notifications of every single change to a job,
	 *         flow and flow instance. False if the execution provider does not require this (for instance, if it uses
	 *         save points to handle persistence instead of persisting every change as it happens).
	 */
	boolean isFullPersistenceRequired();
	
	/**
	 * Kills job.
	 * @param filename The name of the local file having syncronization with the kill operation
	 * @param killAfterTimeout If this parameter is set, than the instance will be killed after a timeout
	 */
	void killJob(String filename, boolean killAfterTimeout);
	
	/**
	 * Kills a job that is active in a clustered environment
	 * @param job The job to be killed
	 * @param killAfterTimeout A boolean indicating if we want to eventually terminate the process
	 */
	void clusterKillJob(RunningJob job, boolean killAfterTimeout);
	
	/**
	 * Returns unique ID number for a new flow. It never repeats over history of
	 * the scheduler usage.
	 * 
	 * @param tlf
	 *            the top level flow of the newly created flow history item.
	 * @return unique ID number for a new flow
	 */
	String getNewFlowID(TopLevelFlow tlf);

	/**
	 * Returns unique ID number for a new calendar. It never repeats over history of
	 * the scheduler usage.
	 * 
	 * @return unique ID number for a new calendar
	 */
	String getNextCalendarID();
	
	/**
	 * Returns a new flow-instance ID. Each time the method is called it is
	 * guaranteed to return different value.
	 * 
	 * @param flow
	 *            The flow for which the new ID will be used.
	 * @return A unique flow-instance ID.
	 */
	String getNewFlowInstanceID(Flow flow);

	/**
	 * Adds a FlowHistory item to the execution engine.
	 * 
	 * @param flow The Flow that has been executed.
	 * @param fh The item that represents the execution history of the flow execution.
	 */
	void addFlowHistoryItem(TopLevelFlow flow, FlowHistory fh);

	/**
	 * Adds a FlowHistory item to the execution engine asynchronously.
	 *
	 * @param flow The TLF that matches flow ID
	 * @param fh The history that provided
	 */
	void addFlowHistoryItemAsync(TopLevelFlow flow, FlowHistory fh);

	/**
	 * Returns a list of historically executed flows for the given TopLevelFlows.
	 * 
	 * @param implicitFlowIDs
	 *            The top level flows whose history is requested, each mapped to
	 *            the maximum number of history items to return for it.
	 * @param uinfo the user who is performing the action.
	 * @return A subset of the FlowHistory items for the indicated flows.
	 */
	List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> implicitFlowIDs, UserInfo uinfo);

	/**
	 * Saves the TopLevelFlow to the ExecutionEngine. If there is already a
	 * TopLevelFlow with that flow's name then the existing TopLevelFlow
	 * will be replaced.
	 * 
	 * @param flow
	 *            The TopLevelFlow to store
	 * @return false if the save was not done because the update/create was done by a nonadministrator 
	 * and that user did not have update/create access to the TLF
	 */
	boolean saveFlowDefinition(TopLevelFlow flow);
	
	/**
	 * Saves the TopLevelFlow to the ExecutionEngine asynchronously
	 *
	 * @param flow
	 *            The TopLevelFlow to store
	 * @return false if the save was not done because the update/create was done by a nonadministrator and that user did
	 *         not have update/create access to the TLF
	 */
	boolean saveFlowDefinitionAsync(TopLevelFlow flow);

	/**
	 * Saves a predefined calendar
	 *
	 * @param pc the PredefinedCalendar to save
	 */
	void saveCalendar(PredefinedCalendar pc);

	/**
	 * Saves a predefined calendar asynchronously
	 *
	 * @param pc the PredefinedCalendar to save
	 */
	void saveCalendarAsync(PredefinedCalendar pc);

	/**
	 * Deletes a TopLevelFlow from the ExecutionEngine via flow ID. All the
	 * RunningFlowInstances for the flow must have been removed before this
	 * method is called.
	 * 
	 * @param tlf
	 *            The TopLevelFlow to delete.
	 * @return false if the save was not done because the update/create was done by a nonadministrator 
	 * and that user did not have update/create access to the TLF
	 */
	boolean deleteFlow(TopLevelFlow tlf);
	
	/**
	 * Deletes a TopLevelFlow from the ExecutionEngine via flow ID asynchronously. All the
	 * RunningFlowInstances for the flow must have been removed before this
	 * method is called.
	 *
	 * @param tlf
	 *            The TopLevelFlow to delete.
	 * @return false if the save was not done because the update/create was done by a nonadministrator and that user did
	 *         not have update/create access to the TLF
	 */
	boolean deleteFlowAsync(TopLevelFlow tlf);

	/**
	 * Saves a flow-instance to the ExecutionEngine.
	 * 
	 * @param flow
	 *            The Flow that is running/has run.
	 */
	void saveFlowInstance(FlowInstance flow);

	/**
	 * Saves a flow-instance to the ExecutionEngine asynchronously. It is the same as
	 * saveFlowInstance() except that the save is done in the background.
	 * 
	 * @param flow
	 *            The FlowInstance to save.
	 */
	void saveFlowInstanceAsync(FlowInstance flow);

	/**
	 * Removes data for a running flow instance identified by the flowInstanceID
	 * This data should already exist.
	 * 
	 * @param flowInstanceID
	 *            The flowInstanceID for which the corresponding RunningFlow
	 *            should be deleted from the engine.
	 */
	void removeRunningFlowInstance(String flowInstanceID);
	
	/**
	 * Removes data for a running flow instance identified by the flowInstanceID asynchronously.
	 * This data should already exist.
	 * 
	 * @param flowInstanceID
	 *            The flowInstanceID for which the corresponding RunningFlow
	 *            should be deleted from the engine.
	 */
	void removeRunningFlowInstanceAsync(String flowInstanceID);
	
	/**
	 * Returns the flow instance for the flowID.
	 * 
	 * @return Flow instance object if present otherwise null
	 * @param flowID
	 *            The ID referring to the flow instance to get.
	 */
	FlowInstance getFlowInstance(String flowID);

	/**
	 * Returns an array containing all the running flow instances in the system.
	 * 
	 * @return An array containing all the running flow instances in the system.
	 */
	FlowInstance[] getRunningFlowInstances();

	/**
	 * Saves a running flow instance to the ExecutionEngine.
	 * 
	 * @param flow
	 *            The Flow that is running.
	 */
	void saveRunningFlowInstance(FlowInstance flow);

	
	/**
	 * Saves a running flow instance to the ExecutionEngine asynchronously. It is the same as
	 * saveRunningFlowInstance() except that the save is done in the background.
	 * 
	 * @param flow
	 *            The Flow that is running.
	 */
	void saveRunningFlowInstanceAsync(FlowInstance flow);

	/**
	 * Restores the state of the jobs of flows that were previously running.
	 * 
	 * @param pendingFlows
	 *            The flows whose running job state should be restored.
	 */
	void restoreRunningJobState(List<RunningFlow> pendingFlows);

	/**
	 * Returns the maximum number of running flow instances that the execution
	 * engine can store or at least track information for.
	 * 
	 * @return the size limit of the set of tracked running flows
	 */
	int getMaxRunningFlowLimit();

	/**
	 * Returns the flows that are stored in the persistence store.
	 * 
	 * @return A list of the persisted top level flows.
	 */
	List<TopLevelFlow> getPersistedFlows();
	
	/**
	 * Returns a list of PredefinedCalendar objects retrieved from the persistence store.
	 * @return a list of PredefinedCalendar object
	 */
	List<PredefinedCalendar> getPredefinedCalendars();

	/**
	 * Returns the contents of the standard output stream. The resulting StringBuffer will be filled up with the
	 * output stream data on the way out.
	 *
	 * @param flowId the flowid in which this stream belongs to
	 * @param jobId the jobid in which this stream belongs to
	 * @param runNumber the runid of the instance in which this stream belongs to
	 * @param start start offset in bytes
	 * @param len size of the expected output
	 * @param sb value to be filled
	 * @return the return value is positive if any input was appended to the StringBuffer. Otherwise it will return a
	 *         number less than or equal to zero
	 */
	int getOutputStreamData(String flowId, 
							String jobId, 
							String runNumber, 
							long start, 
							int len, 
							StringBuffer sb);

	/**
	 * Returns the contents of the standard error stream; works like
	 * {@link #getOutputStreamData(String, String, String, long, int, StringBuffer)}.
	 */
	int getErrorStreamData(String flowId, 
				 		   String jobId, 
				 		   String runNumber, 
				 		   long start, 
				 		   int len, 
				 		   StringBuffer sb);
	
	/**
	 * Creates a new user session.
	 * @param fm the flow manager
	 * @param uinfo the user for whom the session is created
	 * @return the AbstractUserSession reference to the newly created connection. Null if a session cannot be 
	 * established.
	 */
	AbstractUserSession createSession(
			FlowManager fm,
			UserInfo uinfo);
	
	/**
	 * get the user object associated with the indicated sessionID
	 */
	UserInfo getUserForSession(
			FlowManager fm,
			String sessionID);
	
	/**
	 * Terminates the indicated session.
	 * @return true if a session with the ID existed
	 */
	boolean terminateSession(
			FlowManager fm,
			String sessionID);
	
	/**
	 * Returns the associated UserInfo object of the given username and
	 * password.
	 * 
	 * @param uid
	 * @param password
	 * @deprecated  Use {@link #getUserSealedString(String, SealedString)} to 
	 * allow for the capability of storing the password in memory as a SealedString.
	 * @return The UserInfo that represents the indicated user, or null if the userID doesn't
	 * exist or the password is incorrect for that user.
	 */
	@Deprecated
	UserInfo getUser(String uid, String password);
	
	/**
	 * Returns the associated UserInfo object of the given username and 
	 * password.
	 * 
	 * @param userID The userID to find
	 * @param password The password of the userID in question.
	 * 
	 * @return The UserInfo that represents the indicated user, or null if the userID doesn't
	 * exist or the password is incorrect for that user.
	 */
	UserInfo getUserSealedString(String userID, SealedString password);
	
	/**
	 * Get the UserInfo Object for the indicated userID
	 */
	UserInfo getUserInfoForID(String userID);
	
	/**
	 * Get the string version of the canonical user name for the user ID (strip domain name, etc)
	 */
	String getCanonicalUserID(String userID);
	
	/**
	 * Notifies the execution engine that the indicated UserInfo is no longer used, so that the engine can
	 * clean up any resources held for it.
	 * 
	 * @param uinfo the user that is no longer used
	 */
	void notifyUnusedUser(UserInfo uinfo);
	
	/**
	 * Adds a persistence action to the queue of actions that are performed asynchronously.
	 * 
	 * @param pa the action to queue
	 */
	void addToAsyncQueue(PersistenceAction pa);
	
	/**
	 * Indicates if server implementation is a valid part of a clustered server configuration
	 * @return true if the server is clustering enabled
	 */
	boolean isClusteringServer();
	
	/**
	 * If the execution engine is clustering enabled then this method will return the
	 * ClusterSupport implementation on the current server instance
	 * 
	 * @return The active ClusterSupport handler
	 */
	ClusterSupport getClusteringServer();
	
	/**
	 * Query the execution engine to see if the server is a production (master) server or not
	 * @return true if the server is a master server
	 */
	boolean isMaster();
	
	/**
	 * Gets old and current job renderer information snapshots
	 * @return The job renderer info mapping
	 */
	Collection<JobRendererInfo> getJobRendererSnapshots();
	
	/**
	 * Returns a serialization of the current JobRoutingRules info
	 * @return message
	 */
	String getJobRoutingRulesXML();
	
	/**
	 * Set JobRoutingRulesXML to the given value
	 * @param xml
	 * @return true if the value was successfully set; false otherwise
	 */
	boolean setJobRoutingRulesXML(String xml);
	
	/**
	 * get a new AbstractUserSession.
	 */
	AbstractUserSession constructSession(
			String clientKey);
	
	/**
	 * set the pointer to the parent flow manager
	 * @param cp
	 */
	void setFlowManager(FlowManager cp);
	
	/**
	 * get the pointer to the parent flow manager
	 */
	FlowManager getFlowManager();
	
	/**
	 * Saves the run conditions used times information to the persistence store. 'key' is the string identifies
	 * which job the times belong to. If there's an existing entry then simply overwrite that.
	 * 
	 * @param key
	 * @param usedTimes
	 */
	void saveUsedTimes(String key, Map<String, Long>usedTimes);
	
	/**
	 * Same function as saveUsedTimes, but running asynchronously.
	 * @param key
	 * @param usedTimes
	 */
	void saveUsedTimesAsync(String key, Map<String, Long>usedTimes);
	
	/**
	 * Retrieves all the saved Run Condition UsedTimes from the persistence store. The keys are the ones passed
	 * to <code>saveUsedTimes()</code>.
	 * 
	 * @return Map of the saved Run Condition UsedTimes.
	 */
	Map<String, Map<String, Long>> getUsedTimes();
	
	/**
	 * Does data cleanup on every run conditions file saved in the server
	 */
	void performOnTheFlyPersistedDataCleanup();
	
	/**
	 * Returns the time span between two successive check for file trigger condition.
	 * The value, expressed in milliseconds, represents the time span between two successive check to the triggers that
	 * are fully dependent on file conditions.
	 * 
	 * @return The value representing the time span.
	 */
	long getFileTriggerPeriod();
	
	/**
	 * Returns the time span between two successive check for file condition.
	 * The value, expressed in milliseconds, represents the time span between two successive check to the execution
	 * conditions that are composed of file conditions and other types.
	 * 
	 * @return The value representing the time span.
	 */
	long getFileConditionPeriod();
	
	/**
	 * Returns the maximum number of execution history records per flow.
	 * 
	 * @return the maximum number of execution history records per flow.
	 */
	int getMaxHistoryRecordsPerFlow();
	
	/**
	 * Shutdown the Persistence Provider correctly, making sure all current content in the persistence store in valid
	 * state.
	 * 
	 * @param timeoutMs
	 *            Indicates the maximum delay tolerance to perform shutdown.
	 */
	void shutdown(long timeoutMs);
	
	/**
	 * Should be called if there's transition from slave (Standby) to master (Live).
	 */
	void assumeMastership();
	/**
	 * Should be called if there's transition from master to slave.
	 */
	void loseMastership();
	
	/**
	 * The provider should implement data cleanup behavior in this call
	 */
	void performDataCleanup();
}

package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.Reader;
import java.util.Calendar;
import java.util.List;

public abstract class AbstractUserSession
{
	protected String mSessionID;
	/**
	 * This stays 0 until updateUsedTime() runs, so an unused session reports and serializes a
	 * last-used time of 0.
	 */
	protected long mLastUsedTime = 0;

	public abstract String getUserID();
	
	/**
	 * Returns a String that is a unique identifier for this Session.  Based on the ID,
	 * additional information is kept about the session (access rights, etc.).
	 */
	public String getSessionID()
	{
		return mSessionID;
	}

	public AbstractUserSession(String sessionID)
	{
		// The ID is stored as given, with no check, and every flow manager call identifies the
		// session by it.
		mSessionID = sessionID;	
	}
	
	public abstract FlowManager getFlowManager();

	/**
	 * Ends this session and releases all resources associated with it.  This method can be used to allow
	 * a user to logout explicitly from the system, if the user wants to exit before the session timeout.
	 * Returns true if the session was successfully terminated.
	 */
	public boolean terminateSession()
	{
		// Each call fetches the manager again, so a later setFlowManager() takes effect for every
		// delegating method below. If the manager is null, every such call throws
		// NullPointerException.
		return getFlowManager().terminateSession(getSessionID());
	}
	
	/**
	 * Shuts down the Server associated with this session.  All running flows for this server will be loast,
	 * and the server will terminate.  In reality, if the flows were running, they will be restarted when the
	 * server restarts, because they are serialized during the shutdown process.
	 */
	
	public void shutDownServer()
	{
		try
		{
			getFlowManager().shutDownServer(getSessionID());
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Defines the flows that are passed in.  This is used for both adding new flows or altering the experiation
	 * criteria, all based on the mutable experiationPolicy member of the Flow.
	 */

	public String[] addFlows(TopLevelFlow[] newFlows)
	{
		return getFlowManager().addFlows(mSessionID, newFlows);
	}
	/**
	 * Deletes the flow (and all it's history) from the system.
	 * @param flowIDs - an array of IDs.
	 */
	public String[] deleteFlows(String[] flowIDs)
	{
		return getFlowManager().deleteFlows(getSessionID(), flowIDs);
	}
	/**
	 * Kills the running instances of each flow passed in.  Also has the effect of terminating any processes associated with
	 * the running items.
	 *
	 * @param flowInstanceIDs - the IDs of the flow instances to kill
	 * @param killDependentJobs - a boolean indicating whether to attempt to kill any dependent jobs located in a different scheduling server.  If this parameter is false, a running SchedJobRunningItem will ignore the request to kill it.
	 */

	public String[] killFlowInstances(String[] flowInstanceIDs, boolean killDependentJobs)
	{
		return getFlowManager().killFlowInstances(getSessionID(), flowInstanceIDs, killDependentJobs);
	}

	/**
	 * Kills only the executable portion of a flow. This call has no effect on flows held in the server, it will only affect flows actually running
	 * any running flow threads.
	 *
	 * @param flowInstanceID - the running instance
	 * @param killDependentJobs - a boolean indicating whether to attempt to kill any dependent jobs located in a different scheduling server.  If this parameter is false, a running SchedJobRunningItem will ignore the request to kill it.
	 *
	 * @return - true if the flow was killed, false otherwise.
	 */
	public boolean killExecutionItem(String flowInstanceID, String subItemID, boolean killDependentJobs)
	{
		// subItemID names the item inside the instance; only running threads are affected, not
		// flows held in the server.
		return getFlowManager().killExecutionItem(getSessionID(), flowInstanceID, subItemID, killDependentJobs);
	}

	/**
	 * This method immediately (simultaneously) pushes each flow referenced by the specified flowIDs to be run according to it's
	 * ordering or lexical order.
	 *
	 * @param flowIDs an array of ids to run
	 * @return an array of id instances referencing the running flows that was just started.
	 */
	public String[] runFlows(String[] flowIDs)
	{
		return getFlowManager().runFlows(getSessionID(), flowIDs);
	}

	/**
	 * Triggers the specified execution item.  This will cause a new flow to be pushed into the system, breaking into the execution pipeline.
	 * @param flowInstanceID the flow instance to break in on
	 * @param uniqueSubItemID the unique subitem in the flow instance
	 * @return true if the item was triggered, false otherwise.
	 */
	public boolean triggerExecutionItem(String flowInstanceID, String uniqueSubItemID)
	{
		return getFlowManager().triggerExecutionItem(getSessionID(), flowInstanceID, uniqueSubItemID);
	}
	
	/**
	 * This method is not used to search for any history (plug-ins use the engine APIs for that), just the history contained within the server and taken as snapshots of running flows.
	 * If you need old history that's been written to disk, use engine search APIs.  This is a short cut to view the actively running flows.
	 *
	 * Pull all history objects for the specified List of FlowIDs.  Return a FlowHistory[] array.
	 *
	 * @param flowIDs array of flow id names to get history for.
	 * @param historySelectionFlags select the different flow instance states to pull
	 */
	public FlowHistory[] getFlowHistory(String[] flowIDs, final int historySelectionFlags)
	{
		// This reads only the snapshots of running flows that the server holds.
		// historySelectionFlags picks which instance states are included.
		return getFlowManager().getFlowHistories(getSessionID(), flowIDs, historySelectionFlags);
	}
	
	/**
	 * This call returns history from the help server.
	 *
	 * Pull all history objects for the specified List of FlowIDs.  Return a FlowHistory[] array.
	 *
	 * @param searchOptions specalized search criteria, keyed off of this set of options
	 */
	public FlowHistory[] getFlowHistory(HistorySearchOptions searchOptions)
	{
		// This overload takes its criteria entirely from searchOptions and needs no flow ID list.
		FlowHistory histories[] = getFlowManager().getFlowHistory(getSessionID(), searchOptions);
		
		return histories;
	}

	public TopLevelFlowIDInfo[] getAllFlowIDs()
	{
		TopLevelFlowIDInfo[] flowInfos = getFlowManager().getAllFlowIDs(getSessionID());
		
		return flowInfos;
	}

	/**
	 * Pulls the definitions of all the specified flowIDs passed in.
	 * @param flowIDs - flows to specifically return
	 * @return the flow definitions as specified.  If any of the flowIDs passed in do not exist on the server, simply return null for that specific flow definition in the resulting array.
	 */

	public TopLevelFlow[] getFlowDefinitions(String[] flowIDs)
	{
		// The result is positional: an unknown flow ID yields null at its index, not a shorter
		// array.
		TopLevelFlow[] flowDefs = getFlowManager().getFlowDefinitions(getSessionID(), flowIDs);
		
		return flowDefs;
	}

	/**
	 * Selectively pull the definitions for the specific id's that are passed in.
	 * @return FlowInstance[] definitions for the given instances or Flow instance Ids.  If the flow doesn't exist for the given ID, return null for that element.
	 */
	public FlowInstance[] getInstanceDefinitions(String[] instanceIDs)
	{
		// The result is positional, with null at the index of an unknown instance ID.
		FlowInstance[] flowInstances = getFlowManager().getInstanceDefinitions(getSessionID(), instanceIDs);
		
		return flowInstances;
	}

	/**
	 * This is a special method.  For existing Flows, this will update an existing flow definition and store
	 * the new definition on the disk.  Any existing instances of the flow will operate with the previous
	 * definition.  Any new instances will be created with the specified definition.  For new flows, addFlows()
	 * is sufficient to add them to the server.
	 */

	public boolean updateFlow(TopLevelFlow updatedFlow)
	{
		return getFlowManager().updateFlow(getSessionID(), updatedFlow);
	}
	/**
	 * Get the Stream data of the currently running process for the specified runningItemID.  Note here that
	 * the MacroRunningItems for Macro flows can be returned, this method will transverse through the running item
	 * tree to get to the lowest level running item first, and then get the standard output stream for that running
	 * item and return that to the given APIs caller.  This is useful so that developers won't have to travereses the
	 * potentially complex flow tree structures in order to get to the running item that is actually running the
	 * java process we're interested in retrieving information from.  Remember, for macros, the running item for the
	 * subflow just refers to an executing subflow instance (i.e, another runningitem that must be traversed in order to
	 * find the item that is actually running the native OS process.
	 *
	 * This is useful for getting standard out from a currently executing process.
	 *
	 * @param flowID - the flow name (flow ID)
	 * @return an Reader object that can be used to read the output stream from the running process.  This reader is live, reading the stream while the process is going.  So long as the stream stays open, this Reader will remain open and continue to read data from the executing item.
	 */

	public Reader getOutputStreamData(String flowID, String instanceID, String uniqueSubitemID)
	{
		// Each call builds a new reader bound to this session. The final flag selects the stream:
		// true here for standard output, false in getErrorStreamData for the error stream.
		return new ProcessOutputReader(this, flowID, instanceID, uniqueSubitemID, true);
	}

	/**
	 * See getOutputStreamData for more details.  This port returns the error stream information when one of the <allowErrors>true</allowErrors> items generate information in the error process.
	 * @param flowID - flow name
	 * @return an Reader stream as described above for getOutputStreamData.  Closing the stream when applicable releases any objects held by the reader.
	 */
	public Reader getErrorStreamData(String flowID, String instanceID, String uniqueSubitemID)
	{
		// Same reader as getOutputStreamData; the false flag selects the error stream instead of
		// standard output.
		return new ProcessOutputReader(this, flowID, instanceID, uniqueSubitemID, false);
	}

	/**
	 * Package-private alias for getSessionID(); it returns the same value.
	 */
	String getID()
	{
		return getSessionID();
	}

	public abstract void setFlowManager(FlowManager manager);
	
	public String getFlowID(String libraryName)
	{
		return getFlowManager().getFlowID(getSessionID(), libraryName);
	}

	public boolean isAdministrator()
	{
		return getFlowManager().isAdministrator(getSessionID());
	}

	long getLastUsedTime()
	{
		return mLastUsedTime;
	}

	void updateUsedTime()
	{
		// This is wall-clock time in milliseconds since the epoch. It is the only place
		// mLastUsedTime changes after construction.
		mLastUsedTime = System.currentTimeMillis();
	}

	/**
	 * Turns this object into a string holding the session ID and the last used time, separated by a newline.
	 */

	public String toSerializedForm()
	{
		// For session "s1" last used at 1500 ms, this yields "s1\n1500". A session that was never
		// touched ends in "0". A session ID that contains a newline would make the two fields
		// ambiguous.
		StringBuffer buffer = new StringBuffer();
		buffer.append(mSessionID);
		buffer.append("\n");
		buffer.append(Long.toString(mLastUsedTime));
		return buffer.toString();
	}
	
	/**
	 * Given a list of flow ids, return a list of the next trigger times for each
	 * flow
	 * @param flowIDs the flows to get the trigger times for
	 * @param lastInstanceTimePerFlow a Calendar that contains the last time the flow was run.  If a flow runs off a period schedule (for example, the flow runs every 15 minutes), then this fact is taken into account.  Otherwise, the trigger time is based on the current time.
	 * @return a List<Long> element, one for each passed in flow, representing the next time the flow needs to run.  Note that for some types of triggers, particularly RUNONCE types, the trigger time will not exist.  This is returned as the value INVALID_TIME in the List
	 */
	public List<Long> getNextTriggerTimes(List<String> flowIDs, Calendar lastInstanceTimePerFlow)
	{
		// Unlike the other delegates, this call passes no session ID to the manager.
		return getFlowManager().getNextTriggerTimes(flowIDs, lastInstanceTimePerFlow);
	}

	/**
	 * Retrieve all the times that the trigger for the given flow will have on a schedule.<br><br>
	 * 
	 * The times returned make the assumption that each successive trigger
	 * time is based on the initial time.  Thererfore, the times returned
	 * are stepped based on any delta time found in the trigger repeat
	 * definition.
	 * 
	 * @param flowID the flow to get the trigger times for
	 * @param scheduleStartDateTime a Calendar that contains the time to start looking for trigger time.  If the flow is set to run once on a specific time, this is the only returned time.  Likewise, if the flow is set to run every 60 minutes (for example) and the flow occurs in the scheduleStartDateTime, then all subsequent trigger times for the flow are delineated by 60 minutes from that time.  However, if the scheduleStartDateTime does not hit when the flow runs, the event is assumed to have been missed or skipped (depending on the trigger parameters) and the subsequent triggers fall on the 60 minute delta that is closest to the scheduleStartDateTime.<br><br>
	 * This is the time the flow starts running. 
	 * @param scheduleEndDateTime a Calendar that indicates the time to end trigger time calculation on.  The ending time to calculate check the triggerTime results  against.  If the flow is set to run once on a specific time, and that time is after this end time, NULL value results.  If the flow repeats, and a subsequent trigger time is after this ending time, then NULL result is returned to indicate then end.  If  the scheduleEndDateTime is NULL, then there is no end time to check against.
	 * @param maxRepeats an int that indicates the maximum number of times to repeat.  This value limits the return to this same number of trigger times.  If the maxRepeats is reached, then NULL value results in the same fashion as scheduleEndDateTime.
	 * @return a List<Long> element that represents all the trigger times that will be run.  The following values can be found in the list:
	 * <ul>
	 * <li>a long value in ms time UTC from Jan 1, 1970 at midnight.  This represents the trigger time for the flow.</li>
	 * <li>NULL is found in the list.  This indicates that the flowID passed in can't be found to do trigger time calculation off of.</li>
	 * <li>TriggeredStartDal.INVALID_TIME is found in the list.  This indicates that the flow's trigger time is not valid.  Typically this occurs when either an end time (scheduleEndDateTime) or a max repeat count (maxRepeats) is hit.</li>
	 * </ul>
	 */
	public List<Long> getScheduledTriggerTimes(String flowID, Calendar scheduleStartDateTime, Calendar scheduleEndDateTime, int maxRepeats)
	{
		// The list may mix three kinds of value: trigger times, null for an unknown flow, and an
		// invalid-time marker once the end time or maxRepeats is reached.
		return getFlowManager().getScheduleOfTriggerTimes(getSessionID(), flowID, scheduleStartDateTime, scheduleEndDateTime, maxRepeats);
	}
	
	/**
	 * Sets the status of the identified flows in this session's server as "on hold".  When the flow is on hold, the system will not process the flow at all.
	 * @param flowIDs The ID of the flows to hold
	 * @return an array of [error_status, message] status results, same number as the flows passed in.
	 * A status of 0 indicates success, a code >0 indicates an error occurric, displayed in the status message.
	 */
	public String[] holdFlows(String[] flowIDs)
	{
		// Uses the field directly, not getSessionID(), so an override of getSessionID() in a
		// subclass does not reach this call or addFlows, releaseFlows, or the job routing calls.
		return getFlowManager().holdFlows(mSessionID, flowIDs);
	}
	/**
	 * release the previously held flow.  Not that alterning the hold state
	 * does not affect any currently running flow instances. 
	 * @return an array of [error_status, message] status results, same number as the flows passed in.
	 * A status of 0 indicates success, a code >0 indicates an error occurring, displayed in the status message.
	 */
	public String[] releaseFlows(String[] flowIDs)
	{
		return getFlowManager().releaseFlows(mSessionID, flowIDs);
	}
	/**
	 * Returns an XML form of the job routing rules associated with this host's server.  This XML structure is the same structure as indicated in the flow.xsd file in the "jobRoutingGroup" definition section.
	 * 
	 * @return a string containing the XML form of the jobrouting rules.
	 */

	public String getJobRoutingXML()
	{
		return getFlowManager().getJobRoutingRulesXML(mSessionID);
	}
	
	/**
	 * Sets the job routing rules on the server of this session
	 * @param newRules - a String parsable XML form that represents the new rules for job routing.  The parsing for this string is found in the flow.xsd file at the location "JobRoutingGroup" type definition.
	 * @return true if the rules were set correctly, false otherwise.
	 */
	public boolean setJobRoutingXML(String newRules)
	{
		return getFlowManager().setJobRoutingRulesXML(mSessionID, newRules);
	}
}

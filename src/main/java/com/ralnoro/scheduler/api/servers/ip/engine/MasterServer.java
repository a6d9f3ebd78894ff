package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.net.crypto.SealedString;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public interface MasterServer {
	/**
	 * Field names for request data. The data tags are offset by one: Tag_data2 is "auxData1" and
	 * Tag_data5 is "auxData4".
	 */
	static final String Tag_clusterNodeID="clusterNodeID";
	static final String Tag_sessionID="sessionID";
	static final String Tag_requestID="requestID";
	static final String Tag_data1="mainData";
	static final String Tag_data2="auxData1";
	static final String Tag_data3="auxData2";
	static final String Tag_data4="auxData3";
	static final String Tag_data5="auxData4";
	static final String Tag_user="userID";
	static final String Tag_pw="password";
	static final String Tag_Operation="operation";

	/**
	 * Deprecated. The overload below takes the password as a SealedString.
	 */
	@Deprecated
	AbstractUserSession createSession(String userID, String password);
	AbstractUserSession createSession(String userID, SealedString password);
	public String[] addFlows(String sessionID,TopLevelFlow[] flows);
	public String[] deleteFlows(String sessionID,String[] flowIDs);
	public String[] runFlows(String sessionID, String[] flowIDs);
	/**
	 * Retrieve a list of flow IDs known in to scheduler
	 * 
	 * @param sessionID the ID of the session with the scheduling server
	 * @return an array of TopLevelFlowIDInfo objects containing unique flow identifiers and additional flow information
	 */
	TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID);
	TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs);
	FlowHistory[] getFlowHistory(String sessionID,HistorySearchOptions options);
	FlowHistory[] getFlowHistories(String sessionID,String[] flowIDs, int histories);
	boolean terminateSession(String sessionID);
	String getFlowID(String sessionID, String flowName);
	/** Deliver the flow instance definition (tree structure) */
	FlowInstance[] getInstanceDefinitions(String sessionID,String[] instanceIDFilters);
	String[] killFlowInstances(String sessionID,String[] flowInstanceIDs, boolean forceKill);
	boolean isAdministrator(String sessionID);
	/**
	 * Holds flows.
	 * @param sessionID The session ID
	 * @param flowIDs List of flow definition IDs to be held
	 * @return Array of strings with error codes for each flow
	 */
	String [] holdFlows(String sessionID,String[] flowIDs);
	/**
	 * Releases flows.
	 * @param sessionID The session ID
	 * @param flowIDs List of flow definition IDs to be released
	 * @return Array of strings with error codes for each flow
	 */
	String [] releaseFlows(String sessionID,String[] flowIDs);
	
	public boolean updateFlow(String sessionID,TopLevelFlow updatedValue);

	public boolean killExecutionItem(String sessionID,String flowInstanceID, String executionItemID, boolean forceKill);
	boolean triggerExecutionItem(String sessionID,String flowInstanceID, String executionItemID);

	public String getJobRoutingRulesXML(String sessionID);

	public boolean setJobRoutingRulesXML(String sessionID, String xml);
	ScheduleIDInfo[] getPredefinedCalendarIDInfos(String sessionID);
	PredefinedCalendar[] getPredefinedCalendars(String sessionID,
			String[] listOfCalendarIDs);
	boolean updatePredefinedCalendar(String sessionID,
			PredefinedCalendar calendar);
	String[] addPredefinedCalendars(String sessionID,
			PredefinedCalendar[] calendarsToAdd);
	String[][] isPredefinedCalendarInUse(String sessionID, String calendarID);
	void updateJobStartInfo(String sessionID, long jobRendererPID, String jobID);
	/**
	 * Unlike updateJobStartInfo, this takes no session ID and takes the PID as an int rather than
	 * a long.
	 */
	public void markJobFinished(String jobID, int jobRendererPID, int exitCode);

	/**
	 * Takes no session ID, unlike the other calendar lookups.
	 */
	PredefinedCalendar getCalendarForID(String calendarID);
	
	/**
	 * ProcessOutputReader asks for 2048 at a time and advances its seek position by the returned
	 * count. A result of zero or less is treated as no new data.
	 */
	public int getOutputStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition, int maxBytesToGet, StringBuffer output);
	public int getErrorStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition, int maxBytesToGet, StringBuffer output);
	List<Long> getNextTriggerTimes(List<String> flowIDList, Calendar at);
	Collection<JobRendererInfo> getJobRendererSnapshots();
	Properties getMasterServerConfig();
}

package com.ralnoro.scheduler.api.servers;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;

/**
 * Interface for the SchedulerIMPL Plugin
 * 
 *
 */
public interface Scheduler
{
   /***************************** SCHEDULING RETURN CODES *****************************/

   /**
    * Flow was properly scheduled to run on the scheduling server
    */
	public static final int FLOW_SCHEDULED = 0;

   /**
    * An error occurred, but the job was successfully sent to the scheduling server. Consult
    * ITWConfiguration for more details.
    */
	public static final int FLOW_UNABLE_TO_UPDATE = 1;

   /**
    * An error had occurred that prevented it from being scheduled or sent to the scheduling server.
    * Consult the ITWConfiguration for more details.
    */
	public static final int FLOW_UNABLE_TO_SUBMIT = 2;

   /***************************** CONNECTION STATUS VALUES *****************************/

   /**
    * A server is not connected at this point in time
    */
	public static final int SERVER_NOT_CONNECTED = 0;
   
   /**
    * A server is connected at this point in time
    */
	public static final int SERVER_CONNECTED = 1;
   
   /**
    * The user had cancelled the credential prompt
    */
	public static final int USER_ABORTED = 2;
   
   /**
    * A system error had occurred. Consult for {@link ITWConfiguration} for more details
    */
	public static final int SYSTEM_ABORTED = 3;
      
   /**
    * The plug-in does not support a different mechanic for authentication
    */
   public static final int SYSTEM_UNSUPPORTED = 4;
      
   /**************************** FLOW STATUS VALUES ********************************/
   
   /**
    * flow state unknown status
    */
	public static final int FLOWSTATE_UNKNOWN = -1;

   /**
    * flow state a flow that is done
    */
	public static final int FLOWSTATE_DONE = 0;

   /**
    * flow state flow exited
    */
	public static final int FLOWSTATE_EXIT = 1;

   /**
    * flow state flow killed
    */
	public static final int FLOWSTATE_KILLED = 2;
	
   /**
    * flow state flow is running
    */
	public static final int FLOWSTATE_RUNNING = 3;

   /**
    * flow state flow is suspended
    */
	public static final int FLOWSTATE_SUSPENDED = 4;
	   
   /**
    * flow state flow waiting
    */
	public static final int FLOWSTATE_WAITING = 5;

   /**
    * flow id defined user does not own
    */
   public static final int FLOWID_NOT_OWNER = -1;
   
   /**
    * flow id defined user not available
    */
   public static final int FLOWID_NOT_AVAILABLE = -2;
   
   /****************************** JOB STATUS VALUES *****************************/
   /**
    * job state unknown status
    */
   public static final int JOBSTATE_UNKNOWN = -1;
   
   /**
    * job state job is done
    */
   public static final int JOBSTATE_DONE = 0;
   
   /**
    * job state job exited
    */
   public static final int JOBSTATE_EXIT = 1;
   
   /**
    * job state job is initializing
    */
   public static final int JOBSTATE_INITIALIZING = 2;
   
   /**
    * job state job was killed
    */
   public static final int JOBSTATE_KILLED = 3;
   
   /**
    * job state job is running
    */
   public static final int JOBSTATE_RUNNING = 4;
   
   /**
    * job state job is suspended
    */
   public static final int JOBSTATE_SUSPENDED = 5;
   
   /**
    * job state job is waiting
    */
   public static final int JOBSTATE_WAITING = 6;

   /**
    * Retrieves the state of the user defaults on the designated scheduling server.
    * 
    * @return boolean if successful or not
    */
   public boolean areDefaultsSet();

   /**
    * Sets the state of the user defaults on the designated scheduling server.
    * 
    * @param defaultSet the state in which the defaults should be
    */
   public void setDefaultsSet(boolean defaultSet);

   /**
    * Will create a File Condition String which can then be used to add to a Job Definition IMPL forms part of the
    * condition.
    * 
    * @param filePath - name of the file
    * @param fileEvent - ITRIGGER_COND.TYPE_EXISTS, .._CHANGES, of _SIZE
    * @param fileSizeOps - SchedulerIMPL.FILE_OPS_EQUALS, _GREATER_THAN, _LESS_THAN, _NOT_EQUALS
    * @param fileSize - the size of files
    * @return a FileCond string which can then be used to set a File Cond Trigger
    */
   public String createFileConditionString(
      String filePath,
      int fileEvent,
      int fileSizeOps,
      long fileSize)
      throws SchedulerException;

   /**
    * Retrieves the file name from a file condition string
    * 
    * @param condition - the condition string...
    * @return the file name defined in the Condition
    */
   public String getFileNameFromConditionString(String condition);

   /**
    * Retrieves the file type from a file condition string
    * 
    * @param condition - the condition string...
    * @return the file type defined
    */
   public int getFileTypeFromConditionString(String condition);

   /**
    * Retrieves the file operator from a file condition string
    * 
    * @param condition - the condition string...
    * @return the file operator defined
    */
   public int getFileOperatorFromConditionString(String condition);

   /**
    * Retrieves the file size from a file condition string
    * 
    * @param condition - the condition string...
    * @return the fileSize defined in the Condition
    */
   public long getFileValueFromConditionString(String condition);

   /**
    * retrieves a calendar by name
    * 
    * @param calendarName - name of the calendar to retrieve
    * @return the calendar object
    * @throws SchedulerException if an error occurred
    */
   public Calendar getCalendar(
      String calendarName)
      throws SchedulerException;

   /**
    * retrieves a calendar based on the calendar definition
    * 
    * @param definition - the definition to search for
    * @return the calendar object
    * @throws SchedulerException if an error occurred
    */
   public Calendar getCalendar(
      IRecurrenceInfo definition)
      throws SchedulerException;

   /**
    * 
    * Try to find out the calendar name from the definitiion
    * 
    * @param definition
    * @return
    */
   public String getCalendarName(IRecurrenceInfo definition);

   /**
    * Use the Interface method of adding calendar
    * 
    * @param info - IRecurrenceInfo object - an interface to the Calendar definition
    * @return the calendar that was created
    * @throws SchedulerException if an error occurred
    */
   public Calendar createCalendar(
      IRecurrenceInfo info)
      throws SchedulerException;

   /**
    * Optional interface for creating a calendar
    * 
    * @param name - the name of the calendar
    * @param desc - the description of the calendar
    * @return the Calendar object created
    * @throws SchedulerException if an error occurred
    */
   public Calendar createCalendar(
      String name,
      String desc)
      throws SchedulerException;

   /**
    * retrieves all calendars defined
    * 
    * @return list of calendars
    * @throws SchedulerException if no calendars found
    */
   public List<Calendar> getCalendars()
      throws SchedulerException;

   /**
    * remove a calendar
    * 
    * @param Calendar
    * @return true if successful, false otherwise
    * @throws SchedulerException if an error occurred
    */
   public boolean removeCalendar(
      Calendar Calendar)
      throws SchedulerException;

   /**
    * add a new calendar
    * 
    * @param cal
    *           the calendar that should be added
    * @return true if successful, else false
    * @throws SchedulerException if an error occurred
    */
   public boolean addCalendar(
      Calendar cal)
      throws SchedulerException;

   /**
    * retrieves the Calendar Administrator ID
    * 
    * @return the administrator ID
    */
   public String getCalAdminID();

   /**
    * Generates the string used for an time trigger condition.
    * 
    * @param calendarName the name of the calendar that will be used such as Monday, Tuesday, or User2.calName 
    * @param username the name of the user
    * @param time the time in a 24 hour format using hh:mm
    * @param jerkStartTime the time when a trigger should occur compared to the trigger time. Generally, this is
    *           on time, before time, or after time. JERKY_START_ON_TIME, JERKY_START_EARLY, JERKY_START_LATE
    * @param window the amount of time that can pass after the trigger time in minutes.
    * @return the condition string
    */
   public String createConditionString(
      String calendarName,
      String username,
      String time,
      String jerkStartTime,
      String window);

   /**
    * Generates the string used for an job dependency condition or a time trigger condition.
    * 
    * @param calendarName the name of the calendar that will be used such as Monday, Tuesday, or User2.calName 
    * @param username the name of the user
    * @param time the time in a 24 hour format using hh:mm
    * @param jerkStartTime the time when a trigger should occur compared to the trigger time. Generally, this is
    *           on time, before time, or after time. JERKY_START_ON_TIME, JERKY_START_EARLY, JERKY_START_LATE
    * @param window the amount of time that can pass after the trigger time in minutes.
    * @param jobName Name of the job used only for job dependencies.
    * @return the condition string
    */
   public String createConditionString(
      String calendarName,
      String username,
      String time,
      String jerkStartTime,
      String window,
      String jobName);

   /**
    * Generates the string used for an time trigger condition.
    * 
    * @param calendarName the name of the calendar that will be used such as Monday, Tuesday, or User2.calName 
    * @param username the name of the user
    * @param time the time in a 24 hour format using hh:mm
    * @param jerkStartTime the time when a trigger should occur compared to the trigger time. Generally, this is
    *           on time, before time, or after time. JERKY_START_ON_TIME, JERKY_START_EARLY, JERKY_START_LATE
    * @param window the amount of time that can pass after the trigger time in minutes.
    * @param jobName Name of the job used for job dependencies
    * @param timezone Timezone
    * @return the time condition string
    */
   public String createConditionString(
      String calendarName,
      String username,
      String time,
      String jerkStartTime,
      String window,
      String jobName,
      String timezone);

   /**
    * Extracts the calendar name from the given time condition string
    * 
    * @param condition the time condition string
    * @return the name of the calendar or null if the time condition string does not match proper syntax
    */
   public String getCalNameFromConditionString(
      String condition);

   /**
    * Extracts the username from the given time condition string. Only job username conditions have a user generally.
    * The condition generally uses the PJ_ITRIGGER_COND.USER field.
    * 
    * @param condition the job condition string
    * @return the username or null if the job condition string does not match proper syntax
    */
   public String getUserNameFromConditionString(
      String condition);

   /**
    * Extracts the hour from the given time condition string. A time condition string is a combination of
    * calendar, hour, minutes, jerkStartTime, and window condition strings.
    * 
    * @param condition the time condition string
    * @return the hour or null if the condition string does not match proper syntax
    */
   public String getHourFromConditionString(
      String condition);

   /**
    * Extracts the minutes from the given time condition string. A time condition string is a combination of
    * calendar, hour, minutes, jerkStartTime, and window condition strings.
    * 
    * @param condition the time condition string
    * @return the minutes or null if the time condition string does not match proper syntax
    */
   public String getMinuteFromConditionString(
      String condition);
   
   /**
    * Extracts the hour and minutes from the given time condition and return an array of integers
    * containing hour minutes.  
    * 
    * @param hhmmString String: <hour:minute>
    * @return A integer array containing (hour, minutes) pairs. or null if the time condition string does not match proper syntax
    */
   public int[] getListFromHourMinuteStr(String hhmmString);

   /**
    * Extracts the duration from the given time condition string. A time condition string is a combination of
    * calendar, hour, minutes, jerkStartTime, and window condition strings.
    * 
    * @param condition the time condition string
    * @return the duration or null if the time condition string does not match proper syntax
    */
   public String getDurationFromConditionString(
      String condition);

   /**
    * Extracts the occurrence from the given time condition string. A time condition string is a combination of
    * calendar, hour, minutes, jerkStartTime, and window condition strings.
    * 
    * @param condition the time condition string
    * @return the occurrence or null if the time condition string does not match proper syntax
    */
   public String getOccurrenceFromConditionString(
      String condition);

   /**
    * Extracts the timezone from the given time condition string. A time condition string is a combination of
    * calendar, hour, minutes, jerkStartTime, and window condition strings.
    * 
    * @param condition the time condition string
    * @return the timezone or null if the time condition string does not match proper syntax
    */
   public String getTimezoneFromConditionString(
      String condition);

   /**
    * Retrieves the name of the plug-in
    * 
    * @return a String name of the plug-in
    * @throws SchedulerException if an error occurred
    */
   public String getName()
      throws SchedulerException;

   /**
    * Retrieves the product name of the plug-in
    * 
    * @return a String name of the plug-in
    */
   public String getProductName();

   /**
    * Retrieves the version of the plug-in
    * 
    * @return the version of the plug-in
    */
   public String getSoftwareVersion();

   /**
    * Retrieves the major version number of the plug-in
    * 
    * @return the major version of the plug-in
    */
   public int getMajorVersion();

   /**
    * Retrieves the minor version number of the plug-in
    * 
    * @return the minor version of the plug-in
    */
   public int getMinorVersion();

   /**
    * Will check the version number of this plug-in relative to the
    * server that you might be trying to connect to.
    * 
    * @param server - the server connection in which we should use the dialog
    * @return true if successful
    * @throws SchedulerException if an error occurred
    */
   public boolean checkVersion(
      SchedulerIMPL server)
      throws SchedulerException;

   /**                                 FLOW METHODS                                        */
                     
   /**
    * checks whether the job name is a valid flow name for this scheduler
    * 
    * @param flowname - will check the flowname against the other
    * @return true/false, depending on if the flow name is valid
    */
   public boolean isValidFlowName(String flowname);

   /**
    * will attempt to make the flow name valid by substituting against invalid characters with the correct replacement
    * character(s).
    * This will not check for the same flow name just invalid characters...
    * 
    * @param flowname
    * @return a valid flowname based on the current scheduler
    */
   public String makeValidFlowname(String flowname);

   /**
    * checks whether the job name is a valid job name for the shceduler
    * 
    * @param jobname
    *           - the jobname to check for validity
    * @return true/false, depending on if the jobname is valid
    */
   public boolean isValidJobName(String jobname);

   /**
    * will attempt to make the job name valid by substituting against invalid characters with the correct replacement
    * character(s).
    * This will not check for the same jobname just invalid characters...
    * 
    * @param jobname - the job name to check whether it is valid
    * @return a valid jobname based on the current scheduler
    */
   public String makeValidJobName(String jobname);

   /**
    * Retrieves the scheduler's defined invalid characters
    * 
    * @param jobname - whether the invalid characters for job names are requested
    * @return a string of bad characters as defined by the current scheduler
    */
   public String getInvalidChars(boolean jobname);

   /**
    * Retrieves the scheduler's defined invalid character substitution character
    * 
    * @return a char representing the valid JobName substitution character
    */
   public char getSubstitutionChar();

   /**
    * Retrieves the max job priority for flows...
    * 
    * @return an int defining the maximum job priority allowed by the current scheduler
    */
   public int getMaxJobPriority();

   /**
    * Retrieves the server class name identifer for this API
    * 
    * @return the identifier
    */
   public String getClassId();

   /**
    * Schedules the flow on the scheduler if it supports it such as platform.
    * 
    * @param flowInfo
    *           the JIFlowInfo object to schedule
    * @return true if the flow has been scheduled, else false.
    */
   public boolean scheduleFlow(FlowInfo flowInfo)
      throws SchedulerException;

   /**
    * Schedules the a run-now flow on the scheduler if it supports it such as platform.
    * 
    * @param flowInfo
    *           the JIFlowInfo object to schedule
    * @return true if the flow has been scheduled, else false.
    */
   public boolean scheduleFlowNow(FlowInfo flowInfo)
      throws SchedulerException;


   /**
    * Method used to generate name for 'run-now' concept. If the SchedulerIMPL implementations, treat Flow(s) defined for
    * 'run-now' differenly with unique name or special tags, then you can provide that here. This should be called by
    * Utilities that will show the flowname in progress monitor.
    * 
    * @return name to refer to 'run now' flow.
    */
   public String runNowName(String flowname);


   /**
    * Reschedules the flow on the scheduler if it supports it, such as platform. The flow should already be scheduled.
    * 
    * @param flowInfo
    *           the JIFlowInfo object to reschedule
    * @return the status of schedule: 
    *           SchedulingConstants.FLOW_SCHEDULED, .FLOW_UNABLE_TO_UPDATE, .FLOW_UNABLE_TO_SUBMIT
    */
   public int rescheduleFlow(FlowInfo flowInfo)
      throws SchedulerException;
   
   /**
    * Reschedules the flow on the scheduler if it supports it, such as platform. The flow should already be scheduled.
    * 
    * @param flowInfo
    *           the JIFlowInfo object to reschedule
    * @return the status of schedule: 
    *           SchedulingConstants.FLOW_SCHEDULED, .FLOW_UNABLE_TO_UPDATE, .FLOW_UNABLE_TO_SUBMIT
    */
   public int rescheduleFlow(FlowInfo flowInfo, boolean endPointFS)
      throws SchedulerException;
   

   /**
    * removes the flow from the scheduler
    * 
    * @param flowInfo
    *           the JIFlowInfo object to remove
    * @return true if the flow has been removed, else false.
    */
   public boolean removeFlow(FlowInfo flowInfo)
      throws SchedulerException;

   /**
    * remove the deployed flow from the JobQueueRun
    * 
    * @param job the deployed flow to remove
    * @return true if the flow has been removed, else false.
    */
   public boolean removeFlow(
      DeployedFlow job)
      throws SchedulerException;

   /**
    * record the flowname entered by the user
    * 
    * @param jobname
    *           the name of the job given by the human user
    * @return boolean that defines whether we removed the flow
    * @throws SchedulerException
    */
   public boolean removeFlow(
      String jobName)
      throws SchedulerException;

   /**
    * Retrieves the job id associated with this jobDefn, so we can query its progress
    * 
    * @param job
    *           - the JIFlowInfo we just submitted
    * @return the jobid the scheduler generates for queries
    * @throws SchedulerException
    */
   public long getFlowInstance(
      FlowInfo job)
      throws SchedulerException;

   /**
    * Kills the currently running flow instance
    * 
    * @param history
    *           the flow history to kill a flow instance on 
    * @return boolean if successful or not...
    * @throws SchedulerException
    */
   public boolean killFlowInstance(
      FlowHistory history)
      throws SchedulerException;

   /**
    * Pauses the currently running flow instance
    * 
    * @param history
    *           the flow history to pause a flow instance on 
    * @return boolean if successful or not...
    * @throws SchedulerException
    */
   public boolean pauseFlowInstance(
      FlowHistory history)
      throws SchedulerException;

   /**
    * Resumes the currently running flow instance
    * 
    * @param history the flow history to resume a flow instance on 
    * @return boolean if successful or not
    * @throws SchedulerException
    */
   public boolean resumeFlowInstance(
      FlowHistory history)
      throws SchedulerException;

   /**
    * Retrieves the maximum flow run history that will be retrieved.
    * 
    * @return the max flow history count of any query executed
    * @throws SchedulerException
    */
   public int getMaxFlowHistoryCount()
      throws SchedulerException;

   /**
    * Get the history of all flows.
    * 
    * @return A List of FlowHistory objects.
    */
   public List<FlowHistory> getAllFlowHistory()
      throws SchedulerException;

   /**
    * Get the flow history for a deployed flow.
    * 
    * @param job the deployed flow
    * @return the FlowHistory
    */
   public FlowHistory getFlowHistory(
      DeployedFlow job)
      throws SchedulerException;

   /**
    * Get the flow history for a particular flow
    * 
    * @param fInfo The FlowInfo class to specify what flow & other parameters
    * @return the FlowHistory
    */
   public FlowHistory getFlowHistory(FlowInfo fInfo)
      throws SchedulerException;

   /**
    * Get the flow history (list of flow instances and their history history) for a particular flow
    * 
    * @param flowName Name of the flow
    * @param numInstances Number of results to return
    * @return A List of FlowHistory objects.
    */
   public List<FlowHistory> getFlowHistoryList(
      String flowName,
      int numInstances)
      throws SchedulerException;

   /**
    * Get the flow history (list of flow instances and their history history) for a particular flow
    * 
    * @param fInfo FlowInfo object to specify the flow & related properties. Only fields that are defined for the flow need to be set.
    * @return A List of FlowHistory objects.
    * @throws SchedulerException
    */
   public List<FlowHistory> getFlowHistoryList(FlowInfo fInfo)
      throws SchedulerException;

   /**
    * Get the flow history (list of instances and their history history) of a particular flow 
    * upto specified list count.
    * 
    * @param fInfo FlowInfo to search for. Only fields that are defined for the flow need to be set.
    * @param resultsToReturn Maximum number of results to return. If < 0, all results are returned
    * @return A List of FlowHistory objects.
    * @throws SchedulerException
    */
   public List<FlowHistory> getFlowHistoryList(FlowInfo fInfo, int resultsToReturn)
      throws SchedulerException;
      
   
   /**
    * Get the flow history (list of instances and their history history) of a particular flow 
    * upto specified list count.
    * 
    * @param userOrNull User name to search for, or null for any user
    * @param flowList List of JIFlowInfos specifying the flow & related properties like parameters
    * @param remainSize Maximum number of results to return. If < 0, all results are returned
    * @return A List of FlowHistory objects.
    * @throws SchedulerException
    */
   public List<FlowHistory> getFlowHistoryList(String userOrNull, List<FlowInfo> flowList, int remainSize)
      throws SchedulerException;
   	  
   
   /**
    * Get the finish time of the flow run
    * 
    * @param flowRunId Id of the flow run
    * @return time that the flow finished
    * @throws SchedulerException if an error occurred
    */
	public Date getFinishTime(
		long flowRunId)
	throws SchedulerException;

   /**
    * Get the starting time of the flow run
    * 
    * @param flowRunId the id of the flow that may have results
    * @return time that the flow started
    * @throws SchedulerException if an error occurred
    */
   public Date getStartTime(
   	long flowRunId)
   throws SchedulerException;

   /**
    * Get the state of the flow. See FLOW_STATUS for different values.
    * 
    * @param flowRunId the id of the flow that may have results
    * @return the state
    * @throws SchedulerException if an error occurred
    */
   public int getState(
   	long flowRunId)
   throws SchedulerException;

   /**
    * Get the status of the flow. See FLOW_STATUS for different values.
    * 
    * @param flowRunID the id of the flow that may have results
    * @return the status of the flow
    * @throws SchedulerException if an error occurred
    */
   public int getStatus(
   	long flowRunID)
   throws SchedulerException;

   /**
    * Gets the name of the scheduler server flow for the given SchedulerFlow...
    * ie, for LSF, a flow would be 'flow0'
    * 
    * @param job the FlowInfo used to create the name 
    * @return the flow name to be used.
    */
   public String genFlowName(FlowInfo job);

   /**
    * This will attempt to connect and/or login to the scheduling server and perform some initialization tasks...
    * <P>
    * <U>Note</U>: the transaction exit will automatically try to close this connection, so it is necessary to at least
    * allow the plug-in to perform it.
    * 
    * @return true if successful connection, else false.
    */
   public boolean connectToSchedulingServer(PromptCallbackInterface rpcCallback);

   /**
    * Establishes a connection, authorization for the given server.
    * 
    * @return the connection status.
    */
   public int makeConnection(
      PromptCallbackInterface rpcCallback)
      throws SchedulerException;

   /**
    * This will attempt to login and authorize the given user to the scheduler machine.
    * 
    * @return the connection status.
    */
   @Deprecated
   public int makeConnection(
      String password,
      String userToConnectAs)
      throws SchedulerException;

   /**
    * This will attempt to login and authorize the given user to the scheduler machine.
    * 
    * @return the connection status.
    */
   public int makeConnection(
      String userId, 
      SealedString sealedPassword)
      throws SchedulerException;

   /**
    * Determines whether this scheduler server is connected and currently used 
    * in conjuction with the SchedulerIMPL classes...
    * 
    * @return If the Server is connected
    */
   public boolean isConnected();

   /**
    * This will attempt to close any connection to the scheduling server... will just return true if the image is not
    * connected...
    * <P>
    * <U>Note</U>: this will not be called by the transaction exit, so it is necessary to try and ensure that this is
    * closed.
    * 
    * @return true if successful disconnection, else false.
    */
   public boolean closeConnection();

   /**
    * This will return the REAL login id of the current user as defined by the scheduling server...
    * This should reflect a user information class... ie, 'unix' = uid. unix can have multiple
    * usernames (for example a domain account and a local account) mapped to the same unix uid.
    * 
    * @return the identity of the user that we are mapped to in the scheduler.
    */
   public String getCurrentUserID();

   /**
    * checks to see if the flow is already scheduled (may only be searching based on name, or the actual underlying
    * properties of the deployed flow like the schedule of the job, name of the job, priority of the job, and time
    * started - whatever criteria the scheduling server uses in identifying a unique job).
    * 
    * @param implementation the scheduler implementation
    * @return true if the flow has already been scheduled, false otherwise.
    */
   public boolean isFlowScheduled(String implementation);

   /**
    * 
    * checks to see if the flow is already scheduled. This uses the flow name to check which is not the ideal way.
    * 
    * @param flowInfo the flow information
    * @return true if the flow has already been scheduled, false otherwise.
    */
   public boolean isFlowScheduled(FlowInfo flowInfo);

   /**
    * looks up info. about the given deployed flow and deletes the first deployed flow. This must be valid because it
    * first is used to return validated flows.
    * 
    * @param deployedFlow the name of the flow
    * @return boolean value for whether we can verify the deployed flow
    * @throws SchedulerException
    */
   public boolean verifyFlowScheduled(FlowInfo deployedFlow)
      throws SchedulerException;

   /**
    * This will generate the proper syntax of the given resource request to the proper expected syntax for the given
    * scheduler. Assumes that the resource request is a valid request and that it is in the proper format already.
    * <UL>Example
    * <LI>LSF sometimes does not accept &
    * <LI>Calls to this method is always before calling scheduling job methods if using resource requests. </UL>
    * 
    * @param resReq is the resource request string that should be checked for proper syntax...
    * @return the string that contains the proper resource request syntax
    */
   public String genResourceSyntax(String resReq);

   /**
    * Will return the map of server components that this Scheduler implementation is aware of. This could be just one
    * server (as in Datastep Example or Platform's joblaunch) or a whole map of servers (multiple launch servers.) This
    * information should be used by the interface classes to create the necessary connections
    * 
    * @return the SchedulerServerInfo object... should have the host name in it as well as a map of possible runtime
    *         attributes if needed...
    */
   public SchedulerServerInfo getServerComponent();

   /**
    * Defines whether run now leaves the definition in the Jobs Dialog like Platform or if it just does not like some
    * other Schedulers.
    * 
    * @return boolean whether the definition is in the Jobs Dialog
    */
   public boolean doesRunNowLeaveDefinition()
      throws InvalidParameterException;

   /**
    * This will check to see if history is supported by the underlying scheduler. 
    * History might not be supported by a scheduler. Even in that case, history view from displays boolean value.
    * 
    * @return boolean value if history is supported by scheduler.
    */
   public boolean isHistorySupported()
      throws InvalidParameterException;

   /**
    * Defines whether the Scheduler can enter dependencies or not...
    * 
    * @return boolean value if dependencies is enabled for the underlying scheduler
    */
   public boolean isDependenciesEnabled()
      throws InvalidParameterException;

   /**
    * This will check to see if the scheduler needs to be connected for looking up time events.
    * It can be called before an actual connection can be made.
    * This is useful for getting CalendarNames and setting a time event
    * using the scheduler's calendar. If the scheduler needs a connection
    * and the user calls this, the connection may be made without the user
    * realizing it.
    * 
    * @return boolean true if timedependency is enabled and the underlying scheduler needs a connection to be made
    */
   public boolean isConnectionNeededForTimeEvents();
   
   /**
    * This will check to see if the scheduler needs to be connected for looking up advanced properties.
    * 
    * @return boolean true if the underlying scheduler supports avanced properties and needs a connection to be made
    */
   public boolean isConnectionNeededForAdvanceProperties();

   /**
    * Defines whether the Scheduler can enter Job dependencies or not...
    * 
    * @return boolean true if Job dependency is enabled for the underlying scheduler.
    */
   public boolean isJobDependenciesEnabled()
      throws InvalidParameterException;

   /**
    * Defines whether the Scheduler can enter time dependencies or not...
    * 
    * @return boolean true if Time dependency is enabled for the underlying scheduler.
    */
   public boolean isTimeDependenciesEnabled()
      throws InvalidParameterException;

   /**
    * Defines whether the Scheduler can enter File dependencies or not...
    * 
    * @return boolean true if File dependency is enabled for the underlying scheduler.
    */
   public boolean isFileDependenciesEnabled()
      throws InvalidParameterException;

   /**
    * Defines whether the Scheduler support Queue
    * 
    * @return boolean
    */
   public boolean areQueues();
   
   /**
    * Get list of all available queues
    * @return List of available queue names
    */
   public List<String> getQueues();
   
   /**
      * sets/removes the SAS_SYSLAST property on match
      * @param flowName
    * @param propName
    * @param regExp
    * @param propValue
    * @return
    */
   public String clearJobPropertyOnMatch(String flowName, String propName, String regExp, String propValue);
      
}

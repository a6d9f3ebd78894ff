package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.List;

/**
 * Interface for the Console Services for the Scheduler Plug-in
 *
 */
public interface IConsole
{
	/**
	 * Get the list of Job Renderers.
	 * 
	 * @param typeName the name of the type
	 * @return the list of Job Renderers
	 */
	public List<JobRendererInfo> getJobRenderers(String typeName);
	
	/**
	 * Get the list of Scheduled Flows.
	 * 
	 * @param calendarName the name of the calendar
	 * @param userName the name of the user
	 * @return the list of Scheduled Flows
	 */
   public List<ScheduledFlowInfo> getScheduledFlows(String calendarName, String userName);
	
	/**
	 * Get the Flows that are currently being executed.
	 * 
	 * @param directory the name of the directory from which the flows should be retrieved (folder in SAS System Administration Manager)
	 * @param userName the name of the user
	 * @return the list of RunHistory
	 */
	public List<RunHistory> getRunningJobs(String directory, String userName);

   /**
    * Trigger a flow to run now.
    * 
    * @param flowname the name of the flow 
    * @return a boolean to indicate success
    */
   public boolean triggerFlow(String flowname);

   /**
    * Request to delete a scheduled flow.
    * 
    * @param flowname the name of the flow 
    * @return a boolean to indicate success
    */
   public boolean deleteFlow(String flowname);
   	
	/**
	 * Get the definition string of the given flow.
	 * 
	 * @param flowName the name of the flow 
	 * @return String representation of the flow definition in format specific to the current scheduler
	 * @throws SchedulerException if an error occurred
	 */
	public String getFlowDefinition(
		String flowName
	) throws SchedulerException;

	/**
	 * Get the specified number flows that were run on the scheduling server.
	 * 
	 * @param flowName the name of the flow
	 * @param numInstances the number of instances.
	 * @return the list of FlowHistory
	 * @throws SchedulerException if an error occurred
	 */
	public List<FlowHistory> getFlowHistoryList (
		String flowName,
		int numInstances
	)	throws 
		SchedulerException;
  
	/**
	 * Get the specified number of jobs that were ON a given flow instance
	 * that was run on the scheduling server.
	 * 
	 * @param flowName the name of the flow
	 * @param instanceName The name of the instance of the flow
	 * @param numInstances Number of results to return
	 * @return List &lt;FlowHistory&gt;
	 * @throws SchedulerException
	 */
	public List<FlowHistory> getFlowHistoryList (
		String flowName,
      String instanceName,
      int numInstances
	)	throws 
		SchedulerException;
	   
   /**
    * Request to hold a scheduled flow.
    * 
    * @param flowname the name of the flow 
    * @return a boolean to indicate success
    * @throws SchedulerException if an error occurred
    */
   public boolean holdFlow(String flowname)
   	throws SchedulerException;

   /**
    * Request to release a scheduled flow.
    * 
    * @param flowname the name of the flow 
    * @return a boolean to indicate success
    * @throws SchedulerException if an error occurred
    */
   public boolean releaseFlow(String flowname)
   	throws SchedulerException;
           
	/**
	 * Kill a flow.
	 * 
	 * @param instanceId the id of the flow to kill
	 * @return true if successful, else false
	 * @throws SchedulerException if an error occurred
	 */
	public boolean killFlowInstance(
		String instanceId)
	throws SchedulerException;

	/**
	 * Kill a job.
	 * 
	 * @param instanceId the id of the instance in which the job is running
	 * @param nodeName 
	 * @return true if successful, else false
	 * @throws SchedulerException if an error occurred
	 */
	public boolean killItemInstance(
		String instanceId, 
		String nodeName)
	throws SchedulerException;
	   
	/**
	 * Pauses a flow.
	 * 
	 * @param instanceId the id of the flow to pause
	 * @return true if successful, else false
	 * @throws SchedulerException if an error occurred
	 */
	public boolean pauseFlowInstance(
		String instanceId)
	throws SchedulerException;

	/**
	 * Resumes a flow.
	 * 
	 * @param instanceId the id of the flow to resume
	 * @return true if successful, else false
	 * @throws SchedulerException if an error occurred
	 */
	public boolean resumeFlowInstance(
		String instanceId)
	throws SchedulerException;

	/**
	 * Get stdout for the item.
	 * 
	 * @param instanceName the name of the instance in which the job has run
	 * @param nodeName the name of the job
	 * @return StringBuffer
	 * @throws SchedulerException if an error occurred
	 */
	public StringBuffer getStandardOut(String instanceName, String nodeName) 
		throws SchedulerException;

	/**
    * Get the standard error for the node in the given instance
    * 
    * @param instanceName the name of the instance of the flow
    * @param nodeName the name of the job within a flow 
    * @return StringBuffer
    * @throws SchedulerException
    */
   public StringBuffer getStandardError(String instanceName, String nodeName) throws SchedulerException;
   
	
}

package com.ralnoro.scheduler.api.servers;

import java.util.Date;

/**
 * JobHistory contains job run information required to run a job.
 * 
 */
public interface JobHistory
{
	/**
	 * Same status numbering as FlowHistory, but without Error_Grid_Exception (6).
	 */
	public static final int Success 				=  0;
	public static final int Error_Unknown 			= -1; // Unknown Flow Error.
	public static final int Error_Scheduler_Invalid =  1; // Invalid Scheduler information given to Scheduler Plugin.
	public static final int Error_Scheduler_Exception=  2; // Scheduler Plugin exception.
	public static final int Error_Not_Authenticated = 3; // Not authenticated.
	public static final int Error_Job_Invalid = 4; // Scheduler Job is invalid.
	public static final int Error_Flow_Invalid = 5; // Scheduler Flow is invalid.
	
	/**
	 * Job states differ from FlowHistory states from Killed on: Killed is 3 here and 2 there,
	 * Waiting 6 here and 5 there. Do not compare flow and job state values. Done, Exit, Killed,
	 * Running, Suspended and Waiting match Scheduler's JOBSTATE_ constants.
	 */
	public static final int State_Error 		= -2;
	public static final int State_Unknown 		= -1;
	public static final int State_Done 			=  0;
	public static final int State_Exit 			=  1;
	public static final int State_Initializing 			= -1;
	public static final int State_Killed = 3;
	public static final int State_Running 	=  4;
	public static final int State_Suspended 	=  5;
	public static final int State_Waiting 	=  6;

	/**
	 * These take the same numbers as State_Error and State_Unknown.
	 */
	public static final int Status_Error 		= -2;
	public static final int Status_Unknown 		= -1;

	/**
	 * Get the id number of the run.
	 */
	public long getID();

	/**
	 * Get the starting time of the job run.
	 */
	public Date getStartTime();

	/**
	 * Get the finish time of the job run.
	 */
	public Date getFinishTime();

	/**
	 * Get the finish state of the job run. See constants defined for returns.
	 * 
	 * @return the finish state
	 * @see State_Error
	 * @see State_Unknown
	 * @see State_Done
	 * @see State_Exit
	 * @see State_Killed
	 * @see State_Running
	 * @see State_Suspended
	 * @see State_Waiting
	 */
	public int getState();

	/**
	 * Get the finish status of the job run. See constants defined for returns.
	 * 
	 * @return the finish status Success, Error_Unknown, Error_Scheduler_Invalid, Error_Scheduler_Exception,
	 *         Error_Not_Authenticated, Error_Job_Invalid, Error_Flow_Invalid
	 */
	public int getStatus();
	
	/**
	 * Get the instancename of the run.
	 */
	public String getInstanceName();

	/**
	 * Get the name of the job.
	 */
	public String getJobName();

	/**
	 * Gets the defined error code.
	 */
	public int getErrorCode();

	/**
	 * Attempts to get information about the CPU usage. <B> Just a guess/hint at this stage for
	 * scheduling and this method
	 * </B>
	 * 
	 * @return a hint about the CPU usage specific to the scheduler
	 */
	public double getCPUUsage();

}

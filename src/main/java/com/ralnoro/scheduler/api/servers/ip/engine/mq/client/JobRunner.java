package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.io.PrintStream;
import java.util.List;

/**
 * This interface defines objects that can render jobs for the job scheduling capability<br>
 * 
 */
public interface JobRunner
{
	/**
	 * Run the specified job, sending the output and errors to the indicated locations, using the native scheduler id if any for reference<br><br>
	 * 
	 * @param jobDefinition - job to run
	 * @param nativeSchedulerID - ID of job assigned by native scheduler
	 * @param output - where to send job output
	 * @param error - where to send job errors
	 * 
	 * @return the return code of the run
	 * 
	 * @throws InterruptedException - if the job gets canceled or terminated
	 */
	public int runJob ( Job jobDefinition, String nativeSchedulerID, PrintStream output, PrintStream error ) throws InterruptedException;
	
	/**
	 * Kill this job
	 * @param nativeSchedulerID - ID of job assigned by native scheduler
	 * @param saveResults - whether to save the job's results
	 */
	public void killJob( String nativeSchedulerID, boolean saveResults );
	
	/**
	 * ID of job runner <br>
	 * @return ID of job runner 
	 */
	public String getID();

	/**
	 * Name of job runner <br>
	 * @return name of job runner
	 */
	public String getName();

	/**
	 * Host where job runner resides<br>
	 * @return client host name 
	 */
	public String getHostName();
	
	/**
	 * AppIDs are associated with a JobRunner instance and *not* with each job<br>
	 * @return List<String> collection
	 */
	public List<String> getApplicationIDs();
}

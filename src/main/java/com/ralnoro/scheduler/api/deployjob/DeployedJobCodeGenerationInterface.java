package com.ralnoro.scheduler.api.deployjob;

import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.scheduler.model.SchedulerException;

/**
 * Interface is the definition for all classes that generate source code for a
 * job that can be submitted to a batch server.
 * 
 */
public interface DeployedJobCodeGenerationInterface {
	
	/**
	 * Specify the application server on which this code will run.
	 * 
	 * @param server The <code>ServerContext</code> object
	 * 
	 * @return <code>true</code> if the <code>ServerContext</code> object was accepted.
	 */
	public boolean setAppServer(
			final ServerContext     server
	);
	
	/**
	 * Specify the <code>Job</code> object to be associated with the code generation
	 * 
	 * @param job The <code>Job</code> object
	 * 
	 * @return <code>true</code> if the <code>Job</code> object was valid.
	 */
	public boolean setJob(
	            final Job                  job
	);
	
	/**
	 * When this method returns, the method will have generated an internal script to be
	 * returned to the calling routine to be submitted to the batch system.
	 * 
	 * @return The script source code on success (which may be large) or null otherwise
	 * 
	 * @throws com.ralnoro.scheduler.model.SchedulerException If the metadata cannot be assembled to generate source code.
	 */
	public String generateSource()
	throws
		SchedulerException
	;
}

/*
 * Builds an OSRunnable from an execution item, the callback and this factory's stored properties
 * field.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;

/**
* OS runnable factory
*
*/
public class OSRunnableFactory {
	
	private SASJFSProperties _jfeProps;
	
	public OSRunnable getInstance(ExecutionItem executionItem, String restAPIPath, FlowRunner.FlowRunnerCallback cb){
		
		return new OSRunnable(executionItem, _jfeProps, cb);
	}

}

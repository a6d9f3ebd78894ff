/*
 * Writes caller-supplied data to a path on HDFS through the WebHDFS REST prefix, turning any
 * non-201 reply or I/O failure into an OozieException.
 */
package com.ralnoro.scheduler.api.servers.oozie.job;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.IOException;

public class OozieDeployJob extends AbstractOozieJob {
	
	public OozieDeployJob(FlowInfo flow, SchedulerServerInfo server) {
		super(flow, server);
	}
	
	public void deploy(String path, String data) throws OozieException{
		String fullPath = getJobPath(path);
		
		try {
		    HttpResponse resp = hdfsCreate(fullPath, data, "application/octet-stream", true);
		    // Only 201 counts as success; any other code throws with the response body and the
		    // response's exception attached.
		    if( resp.code == 201 ) {
		    	// OK
		    } else {
		    	// ERROR
		    	throw new OozieException(resp.body, resp.getException());		    	
		    }
			
		} catch (IOException e) {
			// rethrow as Oozie exception.
			throw new OozieException(e);
		}
	}
	
	/**
	 * Example: "/apps/flow.xml" becomes nameNode + "/webhdfs/v1/apps/flow.xml"; no slash is
	 * inserted, so path should start with one.
	 */
	protected String getJobPath(String path) {
		return nameNode+"/webhdfs/v1"+path;
	}
	
}

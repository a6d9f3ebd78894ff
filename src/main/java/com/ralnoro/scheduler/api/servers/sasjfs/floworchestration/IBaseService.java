package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.sgmg.AuthenticationException;

import java.io.IOException;
import java.net.PasswordAuthentication;

/**
 * getJobStatus returns the service's own job representation; GridService narrows it to Job.
 */
public interface IBaseService {

	
	/**
	 * Get the job status
	 * 
	 * @return java object POJO
	 * @throws AuthenticationException 
	 * @throws IOException 
	 */
	public Object getJobStatus(String procStatusUrl, PasswordAuthentication authToken, int readTimeOut, int connTimeOut) throws IOException, AuthenticationException;
	
	
}

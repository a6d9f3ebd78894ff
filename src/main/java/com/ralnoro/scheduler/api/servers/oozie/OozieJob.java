package com.ralnoro.scheduler.api.servers.oozie;

import com.ralnoro.scheduler.api.oma.DeployedJob;

/**
 * This class cannot be instantiated, and its name rules come entirely from DeployedJob.
 */
public class OozieJob {

	// don't allow construction of this class    	
	private OozieJob() {
	}
	
	// check a job name for validity
	public static boolean isValidName(String name) {
		return DeployedJob.isValidName(name);
	}

    public static String getInValidChars() {
    	return DeployedJob.getInvalidChars();
    }
}

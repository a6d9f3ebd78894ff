package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.scheduler.api.oma.DeployedJob;

/**
 * 
 * The SASJFSJob class contains helper methods for job names.
 * 
 *
 */
public class SASJFSJob {
	
	
	/**
	 * This class is not meant to be initialized explicitly.
	 */
	private SASJFSJob() {}
	
	/**
	 * 
	 * @param name The name to verify.
	 * @return true if name is not empty and false otherwise.
	 */
	public static boolean isValidName(String name) {
		// name must be non-null. Any non-empty string counts as valid, including whitespace, and
		// no characters are checked here.
		if (name.length() > 0) return (true);
		return false;
	}
	
	/**
	 * 
	 * @return The invalid characters as string.
	 */
	public static String getInValidChars() {
		return DeployedJob.getInvalidChars();
	}
}

package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.api.oma.DeployedJob;

/**
 * The Class OSJob.
 */
public class OSJob
{

	/**
	 * Instantiates a new oS job.
	 */
	private OSJob()
	{
		// The constructor is private because this class only holds static helpers.
		super();
	}

	/**
	 * Checks if is valid name.
	 * 
	 * @param name the name
	 * @return true, if is valid name
	 */
	public static boolean isValidName(String name)
	{
		// OS job names follow exactly the rules DeployedJob applies.
		return DeployedJob.isValidName(name);
	}

	/**
	 * Gets the in valid chars.
	 * 
	 * @return the in valid chars
	 */
	public static String getInValidChars()
	{
		return DeployedJob.getInvalidChars();
	}
}

// END OF FILE

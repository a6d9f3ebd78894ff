package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import java.util.UUID;

public class OSTriggerHelper {

	/**
	 * <b>Generate a UUID to Associate the Trigger with a Key</b><br>
	 *
	 * <b>Details</b><br>
	 * This method utilizes the UUID.randomUUID() method to provide an Id for Triggers.
	 * @return a random UUID string
	 */
	public static String genTriggerId() {
		// Random UUID in its 36-character hyphenated form, unrelated to any input.
		String retval = UUID.randomUUID().toString();
		
		return retval;
	}
}

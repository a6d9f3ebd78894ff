package com.ralnoro.scheduler.api.servers.oozie.job;

/**
 * Thrown when a request to the Oozie server or to WebHDFS fails or is refused.
 */
public class OozieException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Built from a message, a cause, or both; OozieScheduler wraps it in a SchedulerException.
	 */
	public OozieException(String message) {
		super(message);
	}

	public OozieException(Throwable cause) {
		super(cause);
	}

	public OozieException(String message, Throwable cause) {
		super(message, cause);
	}
}

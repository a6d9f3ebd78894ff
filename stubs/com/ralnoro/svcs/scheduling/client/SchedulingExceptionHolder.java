/* Stand-in for the scheduling service client library: the fault the scheduling service reports for a call
   it could not carry out. Not the real library. */
package com.ralnoro.svcs.scheduling.client;

public class SchedulingExceptionHolder extends Exception {
	private static final long serialVersionUID = 1L;

	public SchedulingExceptionHolder(String message) {
		super(message);
	}

	public SchedulingExceptionHolder(String message, Throwable cause) {
		super(message, cause);
	}
}

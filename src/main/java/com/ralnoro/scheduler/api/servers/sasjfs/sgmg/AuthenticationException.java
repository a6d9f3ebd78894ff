package com.ralnoro.scheduler.api.servers.sasjfs.sgmg;

/**
 * Thrown when the grid manager refuses the credentials of a request.
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds only the message; no cause is chained.
	 */
	public AuthenticationException(String message) {
		super(message);
	}
}

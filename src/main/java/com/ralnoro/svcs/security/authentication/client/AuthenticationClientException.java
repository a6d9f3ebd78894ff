/*
 * Common unchecked parent of the logon, logout and ticket creation exceptions, so one catch of
 * this type handles all three.
 */
package com.ralnoro.svcs.security.authentication.client;

/**
 * Generic exception for failure on client side.
 * Extends {@link IllegalStateException}.
 *
 */
public class AuthenticationClientException extends IllegalStateException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves message and cause null, as the status-only LogonFailureException constructor does.
	 */
	public AuthenticationClientException() {
	}

	public AuthenticationClientException(String s, Throwable cause) {
		super(s, cause);
	}

	public AuthenticationClientException(String s) {
		super(s);
	}

	public AuthenticationClientException(Throwable cause) {
		super(cause);
	}

}

package com.ralnoro.svcs.security.authentication.client;

/**
 * Exception indicating some form of failure during log out. Extends {@link AuthenticationClientException}.
 *
 */
public class LogoutFailureException extends AuthenticationClientException {

	private static final long serialVersionUID = 1L;

	public LogoutFailureException() {
	}

	public LogoutFailureException(String s,	Throwable cause) {
		super(s, cause);
	}

	/**
	 * Thrown by AuthenticationClient.logout when the DELETE returns neither 200 nor 404.
	 */
	public LogoutFailureException(String s) {
		super(s);
	}

	public LogoutFailureException(Throwable cause) {
		super(cause);
	}

}

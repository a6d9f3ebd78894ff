package com.ralnoro.svcs.security.authentication.client;

/**
 * Exception indicating some form of failure during ticket creation.
 * Extends {@link AuthenticationClientException}.
 *
 */
public class TicketCreationException extends AuthenticationClientException {

	private static final long serialVersionUID = 1L;

	public TicketCreationException() {
	}

	public TicketCreationException(String s, Throwable cause) {
		super(s, cause);
	}

	/**
	 * Thrown by acquireTicket for a non-200 response that re-logon did not recover. The message
	 * includes the response.
	 */
	public TicketCreationException(String s) {
		super(s);
	}

	public TicketCreationException(Throwable cause) {
		super(cause);
	}

}

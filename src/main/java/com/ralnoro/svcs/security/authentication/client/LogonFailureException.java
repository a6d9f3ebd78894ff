package com.ralnoro.svcs.security.authentication.client;

/**
 * Exception indicating possibly user error during logon event.
 * Extends {@link AuthenticationClientException}.
 *
 */
public class LogonFailureException extends AuthenticationClientException {

	private static final long serialVersionUID = 1L;

	public enum Status {
		/**
		 * Callers branch on the constant. The int codes are private and have no accessor.
		 */
		UNRECOGNIZED_ERROR(-1), OK(0), BAD_REQUEST(1), NOT_FOUND(2), SERVER_ERROR(3);

		private int status;

		private Status(int status) { this.status = status; }
	}

	/**
	 * Constructors without a status leave it as OK. The handler failures thrown by
	 * AuthenticationClient.logon therefore report OK even though logon failed.
	 */
	private Status status = Status.OK;

	/**
	 * Type of issue with the logon
	 * @return Status currently of this exception.  Defaults to OK, extensions/consumers of this class should set the status.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public LogonFailureException() {
	}

	public LogonFailureException(String s, Throwable cause) {
		super(s, cause);
	}

	public LogonFailureException(String s) {
		super(s);
	}

	public LogonFailureException(Throwable cause) {
		super(cause);
	}

	public LogonFailureException(Status status) {
		setStatus(status);
	}

	public LogonFailureException(Status status, String s) {
		super(s);
		setStatus(status);
	}

	public LogonFailureException(Status status, Throwable cause) {
		super(cause);
		setStatus(status);
	}

	public LogonFailureException(Status status, String s, Throwable cause) {
		super(s, cause);
		setStatus(status);
	}
}

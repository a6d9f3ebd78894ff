package com.ralnoro.scheduler.model;

/**
 * Thrown when a recurrence is given data it can not hold: a malformed <code>&lt;schedule&gt;</code>
 * element, or values entered out of range.
 */
public class InvalidRecurrenceException extends SchedulerException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text of the exception
	 */
	public InvalidRecurrenceException(String message) {
		super(message);
	}

	/**
	 * @param message the text of the exception
	 * @param cause the cause
	 */
	public InvalidRecurrenceException(String message, Throwable cause) {
		super(message);
		// The cause is attached after construction; Throwable allows initCause only once per
		// exception.
		initCause(cause);
	}
}

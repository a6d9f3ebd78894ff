package com.ralnoro.scheduler.api.oma;

/**
 * Thrown when the user acting on a scheduled flow is not the owner of the flow
 * on the scheduling server, so the flow may not be changed or queried.
 */
public class NotOwnerException extends Exception {

	/**
	 * Fixed so that serialized instances still match while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public NotOwnerException() {
		super();
	}
}

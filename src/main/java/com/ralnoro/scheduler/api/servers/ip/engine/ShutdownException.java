package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Thrown by a queued action when the execution provider or the flow manager is shutting down and the action
 * can no longer be performed.
 */
public class ShutdownException extends Exception
{
	/**
	 * Fixed serial version for a class that adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public ShutdownException(String message)
	{
		super(message);
	}
}

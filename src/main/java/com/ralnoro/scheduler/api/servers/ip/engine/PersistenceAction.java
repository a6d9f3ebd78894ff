package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A PersistenceAction is a unit of work run for an ExecutionProvider.
 * 
 */
public abstract class PersistenceAction {
	/**
	 * Provider that this action works against; subclasses use it in execute.
	 */
	protected ExecutionProvider mProvider;
	
	public PersistenceAction(ExecutionProvider provider) {
		mProvider=provider;
	}

	/**
	 * Performs the action.
	 * @throws ShutdownException if called when execution provider is shutting down
	 */
	public abstract void execute() throws ShutdownException;
}

package com.ralnoro.scheduler.api.servers.ip.engine.mq;

/**
 * Callback used to notify the flow / job manager of a completed Job.
 */
public class JobCompletionHandler
{
	/**
	 * Does nothing here, so jobResults is ignored unless a subclass overrides this.
	 */
	public void jobComplete(Object[] jobResults)
	{
		// Subclasses can override this callback to be notified when a job has completed.
	}

}

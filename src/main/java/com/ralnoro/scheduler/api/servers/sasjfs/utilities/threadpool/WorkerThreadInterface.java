/*
 * Lets callers of ThreadPool.executeAsynchronously wait for their work and set the worker's
 * priority.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities.threadpool;

public interface WorkerThreadInterface
{

	void waitForWorkToComplete(Runnable previousWorkAssignment);

	void waitForWorkToComplete(Runnable work, long timeoutMSec);

	void setPriority(int priority);

}

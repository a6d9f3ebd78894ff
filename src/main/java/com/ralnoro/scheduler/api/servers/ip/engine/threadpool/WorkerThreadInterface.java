package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

/**
 * The API of a worker inside of a ThreadPool is exposed here, for those who want to directly interact with worker 
 * threads, and *are not interested* in delivering work to the work thread for asynchronous handling.
 * 
 * The reason so few methods are exposed here is that workers are a pooled resources, and by definition will get recycled.  That
 * means if a client obtains the worker for any reason other then to have work assigned to it (or, more importantly, to find out when
 * that assigned work is finished by waiting via waitForWorkToComplete()), then that relationship may outlive the actual worker
 * object.<br>
 * <br>
 */
public interface WorkerThreadInterface
{
		/**
		 * Sets the priority of the worker thread.
		 */
		public void setPriority( int newPriority );
		/**
		 * Blocks while the worker's current item is still the given Runnable. Passing null returns
		 * at once, and an interrupt ends the wait silently.
		 */
		public void waitForWorkToComplete( Runnable prevWorkThatWouldNewBeDoneIfReturn );
		/**
		 * Same as above, but gives up after timeoutMSec. A timeout of zero or less returns without
		 * waiting.
		 */
		public void waitForWorkToComplete( Runnable prevWorkThatWouldNewBeDoneIfReturn, long timeoutMSec );
	}

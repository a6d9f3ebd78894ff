/*
 * Runs one Runnable at a time for ThreadPool on its own daemon thread, which starts as soon as the
 * object is built. _currentWork is the handoff slot between the pool and the thread, and _lock
 * guards it and _dying. The thread waits for the slot to fill, runs the work, clears the slot,
 * wakes any caller blocked in waitForWorkToComplete, and returns itself to the pool. Failures in
 * the work are printed to System.err and the loop goes on.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities.threadpool;

final class WorkerThread extends Thread implements WorkerThreadInterface
{

	private Object _lock = new Object();

	private Runnable _currentWork;

	private boolean _dying;

	private ThreadPool _myPool;

	public WorkerThread(ThreadPool myPool, String name)
	{
		super(name);
		setDaemon(true);
		_myPool = myPool;
		this.start();
	}


	public void executeAsynchronously(Runnable work)
	{
		synchronized (this._lock)
		{
			_currentWork = work;
			_lock.notifyAll();
		}
	}

	public void waitForWorkToComplete(Runnable previousWorkAssignment)
	{
		if(previousWorkAssignment == null)
		{
			return;
		}

		try
		{
			synchronized (this._lock)
			{
				while(_currentWork == previousWorkAssignment)
				{
					_lock.wait();
				}
			}
		}
		catch(InterruptedException ex)
		{
		}
	}

	public void waitForWorkToComplete(Runnable previousWorkAssignment, long timeoutMSec)
	{
		if(previousWorkAssignment == null)
		{
			return;
		}

		try
		{
			synchronized (this._lock)
			{
				long now = WorkerThread.now();
				long expire = now + timeoutMSec;

				while(_currentWork == previousWorkAssignment
						&& now < expire)
				{
					// At least 1 ms, because wait(0) would wait with no time limit; with a 500 ms
					// timeout the first wait is 500 ms and later ones shrink to whatever time is
					// left.
					long waitTime = Math.max(1, expire - now);
					_lock.wait(waitTime);
					now = WorkerThread.now();
				}
			}
		}
		catch(InterruptedException ex)
		{
		}
	}

	private static long now()
	{
		return System.currentTimeMillis();
	}

	private void waitForNewWork()
	{
		try
		{
			synchronized (this._lock)
			{
				while(_currentWork == null
						&& !_dying)
				{
					_lock.wait();
				}
			}
		}
		catch(InterruptedException ex1)
		{
		}
	}

	private void doCurrentWorkNow()
	{
		if(_currentWork != null)
		{
			try
			{
				_currentWork.run();
			}
			catch(Throwable t)
			{
				StringBuffer msg = new StringBuffer(200);
				msg.append("**\n")
						.append("** client of THREAD POOL threw unexpected exception\n")
						.append("** (work item.toString(): ");
				try
				{
					msg.append(_currentWork.getClass())
							.append(" - ").append(_currentWork).append(")");
				}
				catch(RuntimeException e)
				{
					msg.append("--worker toString() threw exception too [").append(e).append("]");
				}

				System.err.println(msg);
				t.printStackTrace();
			}

			// The slot is cleared before the pool can hand this worker out again, so the clear
			// cannot wipe a newly assigned Runnable.
			synchronized (this._lock)
			{
				_currentWork = null;
				_lock.notifyAll();
			}
			_myPool.readyForNewAssignment(this);
		}
	}

	public void run()
	{
		while(true)
		{
			this.waitForNewWork();

			// An empty slot after waiting means the worker was told to die or was interrupted.
			if(_currentWork == null)
			{
				break;
			}
			else
			{
				this.doCurrentWorkNow();
			}
		}

		// If the loop ended without _dying being set, the pool drops this worker from its idle
		// stack.
		if(!_dying)
		{
			_myPool.workerPhonesInSick(this);
		}
	}


	/**
	 * Work already in the slot still runs first; the thread exits at its next wait.
	 */
	void terminateWhenCurrentWorkCompletes()
	{
		synchronized (this._lock)
		{
			_dying = true;
			_lock.notifyAll();
		}
	}

}

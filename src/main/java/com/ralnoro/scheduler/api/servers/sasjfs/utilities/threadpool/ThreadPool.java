/*
 * Hands Runnables to reusable daemon worker threads through one process-wide instance.
 * executeAsynchronously takes the most recently idled worker from a stack or starts a new one,
 * gives it the work and returns it so the caller can wait on it. When the work is done the worker
 * calls readyForNewAssignment, which puts it back on the stack or ends it. The busy count, the
 * idle stack and the peak busy count are guarded by the _idle monitor. About every ten minutes
 * either path may end up to five idle workers, and the shutdown methods end all idle workers and
 * stop reuse.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities.threadpool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ThreadPool
{
	private static final String THREAD_NAME_BASE = "SchedPool ";
	/**
	 * Appended to "SchedPool " to name new threads, giving "SchedPool 1", "SchedPool 2" and so on.
	 */
	private static int _nextThreadNumber = 1;

	private static final int MAX_IDLE = 100;
	
	private static final int MAX_SHRINK = 5;
	private static final long SHRINK_CHECK_INTERVAL_MSEC = 600000;

	private static final float PERCENTAGE_SHRINK_FROM_MAX_BUSY = .1f;

	/**
	 * Floor for shrinking, which is only ever raised, to half of a period's peak busy count.
	 */
	private int _minSizeToShrinkTo = 30;

	private static final ThreadPool _instance = new ThreadPool();

	private Stack<WorkerThread> _idle = new Stack<WorkerThread>();
	private int _numBusy;
	private int _maxBusyBeforeThrottle;
	/**
	 * Set to zero in the constructor and changed by no method here, so the throttle sleep is
	 * Thread.sleep(0).
	 */
	private long _throttleDelayMsec;
	private long _nextShrinkCheckTime;
	private int _maxBusyThisPeriod;
	private boolean _okToRun;

	private ThreadPool()
	{
		super();
		setMaxBusyBeforeThrottle(50);
		_throttleDelayMsec = 0;
		_nextShrinkCheckTime = now() + SHRINK_CHECK_INTERVAL_MSEC;
		_okToRun = true;
	}

	public static ThreadPool instance()
	{
		return _instance;
	}

	public WorkerThreadInterface executeAsynchronously(Runnable work)
	{
		WorkerThread rval = getWorker();

		rval.executeAsynchronously(work);

		maybeShrinkIdlePool();

		return rval;
	}


	/**
	 * Counts the caller as busy before it has a worker, so with the default threshold of 50 the
	 * 51st concurrent request is throttled. When the stack is empty, a new worker is created
	 * outside the lock.
	 */
	private WorkerThread getWorker()
	{
		WorkerThread rval = null;
		boolean delayNeeded;

		synchronized (_idle)
		{
			_numBusy++;
			delayNeeded = _numBusy > _maxBusyBeforeThrottle;
			_maxBusyThisPeriod = Math.max(_maxBusyThisPeriod, _numBusy);
			if(!_idle.empty())
			{
				rval = _idle.pop();
			}
		}

		if(rval == null)
		{
			rval = createNewWorker();
		}

		if(delayNeeded)
		{
			try
			{
				Thread.sleep(_throttleDelayMsec);
			}
			catch(Exception e)
			{
			}
		}

		return rval;
	}

	public void setMaxBusyBeforeThrottle(int maxBusyBeforeThrottle)
	{
		_maxBusyBeforeThrottle = maxBusyBeforeThrottle;
	}

	public int getMaxBusyBeforeThrottle()
	{
		return _maxBusyBeforeThrottle;
	}

	public String toString()
	{
		StringBuffer rval = new StringBuffer(100);
		rval.append("ThreadPool: ")
				.append(" num active workers (").append(_numBusy).append(")")
				.append(", max active workers this period(")
				.append(_maxBusyThisPeriod)
				.append(")")
				.append(", num idle workers (").append(_idle.size()).append(")");
		return rval.toString();
	}

	void readyForNewAssignment(WorkerThread worker)
	{
		synchronized (_idle)
		{
			if(_idle.size() < MAX_IDLE
					&& _okToRun)
			{
				_idle.push(worker);
			}
			else
			{
				worker.terminateWhenCurrentWorkCompletes();
			}

			// Decremented in both branches, because the worker's work is finished either way.
			_numBusy--;
		}

		maybeShrinkIdlePool();
	}

	/**
	 * Counts down only when the worker was still on the idle stack.
	 */
	void workerPhonesInSick(WorkerThread worker)
	{
		synchronized (_idle)
		{
			boolean removed = _idle.remove(worker);

			if(removed)
			{
				_numBusy--;
			}
		}
	}

	private WorkerThread createNewWorker()
	{
		return new WorkerThread(this, THREAD_NAME_BASE + _nextThreadNumber++);
	}

	private static long now()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Example: with a peak of 20 busy, a floor of 30 and 50 idle, the floor stays max(30, 10) =
	 * 30, the desired count is max(30, 18) = 30, and min(20, 5) = 5 workers are removed. With a
	 * peak of 80, the desired count of 72 exceeds the idle count and nothing is removed.
	 * RuntimeExceptions are swallowed so the calling path carries on.
	 */
	private void maybeShrinkIdlePool()
	{
		try
		{
			if(now() > _nextShrinkCheckTime)
			{
				List<WorkerThread> slackers = null;
				synchronized (_idle)
				{
					_nextShrinkCheckTime = now() + SHRINK_CHECK_INTERVAL_MSEC;

					int numIdle = _idle.size();
					_minSizeToShrinkTo = Math.max(_minSizeToShrinkTo,
							((int) (_maxBusyThisPeriod * .5f)));
					if(numIdle > _minSizeToShrinkTo)
					{
						int desiredIdle = Math.max(_minSizeToShrinkTo,
								(int) (1 * _maxBusyThisPeriod
										* (1 - PERCENTAGE_SHRINK_FROM_MAX_BUSY)));
						int numToRemove = Math.min(numIdle - desiredIdle,
								MAX_SHRINK);
						while(numToRemove > 0)
						{
							if(slackers == null)
							{
								slackers = new ArrayList<WorkerThread>();
							}

							slackers.add(_idle.pop());
							numToRemove--;
						}
					}

					// The next period's peak starts from the current busy count.
					_maxBusyThisPeriod = _numBusy;
				}

				// Workers are told to end only after the lock is released.
				if(slackers != null)
				{
					for(Iterator<WorkerThread> iter = slackers.iterator(); iter.hasNext(); )
					{
						WorkerThread slacker = iter.next();
						slacker.terminateWhenCurrentWorkCompletes();
					}
				}
			}
		}
		catch(RuntimeException runEx)
		{
		}
	}

	public void initShutdown()
	{
		_okToRun = false;
		stopAllIdleWorkers();
	}

	private void stopAllIdleWorkers()
	{
		synchronized (_idle)
		{
			while(!_idle.empty())
			{
				WorkerThread idle = _idle.pop();
				idle.terminateWhenCurrentWorkCompletes();
			}
		}
	}

	/**
	 * Same steps as initShutdown.
	 */
	public void completeShutdown()
	{
		_okToRun = false;
		stopAllIdleWorkers();
	}

	public long getInUseCount()
	{
		long l;
		synchronized (_idle)
		{
			l = _numBusy;
		}
		return l;
	}
}

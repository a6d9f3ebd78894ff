package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * An elastic pool of worker threads. Workers are created on demand when no idle worker is available, and idle
 * workers are reused. A low frequency check shrinks the idle pool when it has not been needed for a while.<br>
 * <br>
 * <u>There is one thread pool per JVM</u>.<br>
 * <br>
 */
public class ThreadPool
{
	private static final String THREAD_NAME_BASE = "SchedPool ";
	private	static       int    _nextThreadNumber = 1;
	/**
	 * This is the floor for shrinking the idle pool. It only ever grows, to half of the busiest
	 * count seen in a period.
	 */
	private              int    _minSizeToShrinkTo = 30;
    private static final int       MAX_IDLE                     =  100;             // do not keep more than this many in the idle worker pool
    private static final int       MAX_SHRINK                   =   5;             // allow no more than this that can be shrunk at any one time
    private static final long      SHRINK_CHECK_INTERVAL_MSEC   =  600000;           // number of msec between attempts to trim 
    private static final float    PERCENTAGE_SHRINK_FROM_MAX_BUSY = 0.1f;          // never shrink more than this many from (less than) the max busy since last shrink

	
    private              static final    ThreadPool _instance = new ThreadPool();
    
    private          Stack<WorkerThread>         _idle;
    private          int                         _numBusy;
    private          int                         _maxBusyBeforeThrottle;
    private          long                        _throttleDelayMsec;
    private          long                        _nextShrinkCheckTime;
    private          int                         _maxBusyThisPeriod;
    private          boolean                     _okToRun;

    private ThreadPool()
    {

        _idle                  = new Stack<>();
        setMaxBusyBeforeThrottle(  50 );        // default
        _throttleDelayMsec     = 0;             // default, no throttling delay
        // The first shrink check comes one interval (600000 ms, ten minutes) after the pool is
        // created.
        _nextShrinkCheckTime   = now() + SHRINK_CHECK_INTERVAL_MSEC;
        _okToRun               = true;
    }

    public static ThreadPool instance()
    {
        return( _instance);
    }

    /**
     * Gets a worker thread and returns control immediately (ie doesn't wait for work item to complete).
     * 
     * The returned worker can be used to wait for the submitted work to complete.
     * 
     * @param work work to run on the worker thread
     * @return the worker that runs the work
     */
    public WorkerThreadInterface executeAsynchronously( Runnable work )
    {
        WorkerThread rval = getWorker();

        rval.executeAsynchronously( work );
        // This is tried on every submission, but it does real work at most about once per
        // interval.
        maybeShrinkIdlePool();
        return( rval );
    }

    private WorkerThread getWorker()
    {
        WorkerThread rval        = null;
        boolean      delayNeeded;

        synchronized( _idle )
        {
            // The request counts as busy before a worker is found, so throttling and the period
            // peak include it even when a new thread is created. Example: with the default of 50,
            // the 51st concurrent request sleeps.
            delayNeeded = ++_numBusy > _maxBusyBeforeThrottle;
            _maxBusyThisPeriod = Math.max(_maxBusyThisPeriod, _numBusy);
            if( ! _idle.empty() )
                rval = _idle.pop();
        }
        // New threads are created outside the lock so thread startup does not block other callers.
        if( rval == null )
            rval = createNewWorker();
        // The sleep happens outside the lock after a worker is reserved. With the default delay of
        // 0 it returns almost at once.
        if( delayNeeded )
            try { Thread.sleep( _throttleDelayMsec); } catch( Exception ignored ) {}
        return( rval );
    }

    
    public void setMaxBusyBeforeThrottle(int maxBusyBeforeThrottle)
    {
    	// of course, throttling won't happen if _throttleDelayMsec == 0
    	_maxBusyBeforeThrottle = maxBusyBeforeThrottle;
    }

    public int getMaxBusyBeforeThrottle()
    {
        return( _maxBusyBeforeThrottle);
    }
    
    public String toString()
    {
        StringBuffer rval = new StringBuffer( 100 );

        rval.append( "ThreadPool: " )
            .append( " num active workers (" ).append( _numBusy ).append("), max active workers this period(").append( _maxBusyThisPeriod )
            .append("), num idle workers (" ).append(_idle.size()).append(")" );
        return( rval.toString());
    }

    /**
     * A worker calls this after each item. It is kept for reuse unless 100 workers are already
     * idle or shutdown has begun, in which case it is told to exit. The busy count drops in both
     * cases.
     */
    void readyForNewAssignment( WorkerThread worker )
    {
    	synchronized( _idle )
        {
            if( _idle.size() < MAX_IDLE && _okToRun )
                _idle.push(worker);
            else
                worker.terminateWhenCurrentWorkCompletes();
            --_numBusy;
        }
        maybeShrinkIdlePool(); // very low frequency (every several minutes) task for shrinking idle worker pool
    }

    /**
     * Called when a worker's loop ends without being told to die. The busy count is decremented
     * only if that worker was still in the idle stack.
     */
    void workerPhonesInSick( WorkerThread blasphemer )
    {
        synchronized( _idle )
        {
            boolean dontSaveMe = _idle.remove( blasphemer );

            if( dontSaveMe)
                --_numBusy;
        }
    }

    private WorkerThread createNewWorker()
    {
        return( new WorkerThread(this, THREAD_NAME_BASE + _nextThreadNumber++));
    }

    private static long now() { return( System.currentTimeMillis());}

    
    /**
     * Shrink idle pool size on call, to whatever count is sufficient to avoid having shrunk by more than MAX_SHRINK in 
     * this call - hence cycles of burst/lull do not eventually cause you to run out of idle worker threads.
     */
    private void maybeShrinkIdlePool()
    {
        try
        {
            // The next check time is re-armed first inside the lock, so the shrink logic runs
            // about once per interval.
            if( now() > _nextShrinkCheckTime)
            {
            	List<WorkerThread> slackers = null;

                synchronized( _idle )
                {
                    _nextShrinkCheckTime = now() + SHRINK_CHECK_INTERVAL_MSEC;

                    int numIdle = _idle.size();

                    // maybe bump up _minSizeToShrinkTo if we were forced to run too hard the last period
                    _minSizeToShrinkTo = Math.max(_minSizeToShrinkTo, _maxBusyThisPeriod / 2 );
                    if( numIdle > _minSizeToShrinkTo)
                    {
                    	// don't let the idle count drop below x% of the max busy the prior time period
                    	int desiredIdle = Math.max( _minSizeToShrinkTo, (int)((1f - PERCENTAGE_SHRINK_FROM_MAX_BUSY) * _maxBusyThisPeriod));

                    	// At most MAX_SHRINK workers leave per check. If desiredIdle exceeds
                    	// numIdle this value is negative and nothing is removed.
                    	int numToRemove = Math.min( numIdle - desiredIdle, MAX_SHRINK);

                        while( numToRemove > 0)
                        {
                            if( slackers == null)
                                slackers = new ArrayList<>();
                            slackers.add(_idle.pop());
                        	--numToRemove;
                        }
                    }

                	// clear the max busy entry to see how bad it is this time period
                	_maxBusyThisPeriod = _numBusy;
                }
                // Termination is signalled outside the pool lock, because each worker takes its
                // own lock.
                if( slackers != null)
                {
                    for( Iterator<WorkerThread> iter = slackers.iterator(); iter.hasNext();)
                    {
                        WorkerThread slacker = iter.next();

                        slacker.terminateWhenCurrentWorkCompletes();
                    }
                }
            }
        }
        catch( RuntimeException ignored)
        {
        }
    }

    /*
     * This shutdown approach is cheap: it only flips terminateWhenCurrentWorkCompletes on the idle workers and stops
     * busy workers from returning to the idle pool, rather than terminating threads mid-run.
     * 
     * The downside is that if one of the long running work items never finishes, its worker never terminates.
     */
    public void initShutdown()
    {
        // This is cleared first so busy workers that finish later are terminated instead of going
        // back to the idle stack.
        _okToRun = false;
        stopAllIdleWorkers();
    }

    /**
     * Internal method to shutdown() that ensures any idle workers are released
     *
     */
    private void stopAllIdleWorkers()
    {
        synchronized( _idle )
        {
            while( !_idle.empty())
            {
                WorkerThread idle = _idle.pop();

                idle.terminateWhenCurrentWorkCompletes();
            }
        }
    }

    /**
     * This method is called once all activity related to the thread pool is pretty sure to be done.  IT ERRS ON THE SIDE OF 
     * GETTING A PROCESS UNSTUCK (IT DOESN'T WAIT FOR WORK TO COMPLETE OR EVEN ATTEMPT INTERRUPT ACTIVE WORKERS, ETC).
     * 
     * Note that calling this method does not guarantee that active workers stop, BECAUSE IF THERE ARE WORKERS THAT ARE BLOCKED
     * ON STUFF THAT IS NOT GOING TO FINISH, THEY WILL NEVER TERMINATE.
     */
    public void completeShutdown()
    {
        // Same steps as initShutdown. It never waits for or interrupts running work.
        _okToRun = false;
        stopAllIdleWorkers();
    }
    
    public long getInUseCount() 
    {
    	// Use lock on status flags
    	synchronized( _idle )
    	{
    	    return(this._numBusy);
    	}
    }
}

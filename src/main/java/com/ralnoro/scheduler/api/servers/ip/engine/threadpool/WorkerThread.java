package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

/**
 * A pooled daemon worker thread of ThreadPool - see the classdoc of ThreadPool.<br>
 * <br>
 */
final class WorkerThread extends Thread implements WorkerThreadInterface
{
    private              Object                  _lock         = new Object();
    private              Runnable                _currentWork;
    private              boolean                 _dying;
    private              ThreadPool              _myPool;

    /**
     * Creates a new worker in the provided thread pool context and starts it.  The worker is reused for many
     * work items until it is told to terminate.
     */
    public WorkerThread( ThreadPool myPool, String name )
    {
        super( name );
        // Daemon workers never keep the JVM alive. The thread starts at once and blocks until work
        // arrives.
        setDaemon(true);
        _myPool       = myPool;
        start();
    }
    
    /*
     * Submit work into this work thread referenced by work
     */
    public void executeAsynchronously(Runnable work)
    {
        synchronized( _lock )
        {
            // The pool only hands work to workers that were just popped from the idle stack or
            // newly created, and these have no current item.
            _currentWork = work;
            _lock.notifyAll();
        }
    }

	/**
	 * The original prevWorkThatWouldNewBeDoneIfReturn can be null (ie, the worker was not doing work), in which case this returns at once.
	 * 
	 * If it's not null and the worker has not yet finished the work that it was doing,
	 * wait until that original work is finished.<br>
	 * <br>
	 * @param prevWorkThatWouldNewBeDoneIfReturn
	 */
	@Override
	public void waitForWorkToComplete( Runnable prevWorkThatWouldNewBeDoneIfReturn ) 
	{
		if ( prevWorkThatWouldNewBeDoneIfReturn == null )
			return;
		
		try 
		{
			synchronized( _lock ) 
			{
				// This loops until the worker clears or replaces _currentWork, so wakeups for
				// other reasons, such as _dying, keep waiting. An interrupt ends the wait
				// silently.
				while ( _currentWork == prevWorkThatWouldNewBeDoneIfReturn  )
				{
					_lock.wait();
				}
			}
		} 
		catch (  InterruptedException ignore ) {}
	}
	
	/**
	 * The original prevWorkThatWouldNewBeDoneIfReturn can be null (ie, the worker was not doing work), in which case this returns at once.
	 * 
	 * If it's not null and the worker has not yet finished the work that it was doing,
	 * wait until that original work is finished.<br>
	 * <br>
	 * This method will only wait for timeoutMSec milliseconds before returning even if the work that this worker
	 * was doing isn't finished.
	 * 
	 * @param prevWorkThatWouldNewBeDoneIfReturn
	 * @param timeoutMSec
	 */
	@Override
	public void waitForWorkToComplete( Runnable prevWorkThatWouldNewBeDoneIfReturn, long timeoutMSec ) 
	{
		if ( prevWorkThatWouldNewBeDoneIfReturn == null )
			return;
		
		try 
		{
			synchronized( _lock ) 
			{
				long msecNow = now();
				long expire  = msecNow+ timeoutMSec;

				// A timeout of zero or less returns without waiting.
				while ( _currentWork == prevWorkThatWouldNewBeDoneIfReturn  &&
						msecNow < expire )
				{
					// The wait is at least 1 ms, because wait(0) would wait with no time limit.
					long timeoutRemaining = Math.max( 1, expire - msecNow );
					_lock.wait( timeoutRemaining );
					msecNow = now();
				}
			}
		} 
		catch (  InterruptedException ignore ) {}
	}
    
    private static long now() { return( System.currentTimeMillis());}

    private void waitForNewWork()
    {
        try 
        {
            synchronized( _lock ) 
            {
                // Wakes on new work or on termination. If both are set, the pending work still
                // runs first.
                while( _currentWork==null && !_dying)
                    _lock.wait();
            }
        } 
        catch ( final InterruptedException e ) 
        {
            // should never happen
        }
    }

    private void doCurrentWorkNow()
    {
        if( _currentWork != null)
        {
            try
            {
                // Any Throwable from the work is logged, so the worker survives and goes back to
                // the pool.
                _currentWork.run();
            }
            catch( Throwable t)
            {
                final StringBuffer msg = new StringBuffer( 200 );

                msg.append("**\n")
                    .append("** client of THREAD POOL threw unexpected exception\n")
                    .append("** (work item.toString(): ");
                try
                {
                    // Building this message calls the item's toString, which may itself throw.
                    msg.append(_currentWork.getClass()).append(" - ").append( _currentWork ).append(")");
                }
                catch( RuntimeException rte)
                {
                    msg.append("--worker toString() threw exception too")
                        .append(" [").append(rte).append("]");
                }
                System.err.println(msg);
                t.printStackTrace();
            }
            synchronized( _lock )
            {
                // This must be cleared before the worker is offered back to the pool. Clearing it
                // afterwards could wipe a newly assigned item. The notify wakes
                // waitForWorkToComplete callers.
                _currentWork = null;
                _lock.notifyAll();
            }
            _myPool.readyForNewAssignment(this);
        }
    }
    
    /**
     * Runs work items as they are assigned until the worker is told to terminate.
     */
    public void run()
    {
        for(;;)
        {
            waitForNewWork();
            // Null here means the worker was told to die, or the wait was interrupted, with no
            // work pending.
            if( _currentWork == null)
                break;
            doCurrentWorkNow();
        	}
        	
        // The loop can end without _dying only if waitForNewWork was interrupted. In that case the
        // pool is told to drop this worker.
        if( ! _dying)
            _myPool.workerPhonesInSick(this);
    }

    /**
     * This never interrupts. A running item finishes first, then the loop exits.
     */
    void terminateWhenCurrentWorkCompletes()
    {
        synchronized( _lock )
        {
            _dying = true;
            _lock.notifyAll();
        }
    }
}

package com.ralnoro.scheduler.api.servers.ip.engine.jgroups;

/**
 * Holds the response to a request together with the thread that waits for it.
 * Once setResult() has been called, isValueSet() reports true.
 */
public class ResponseHolder
{
	private boolean mValueSet;
	private Object  mResult;
	private Thread mWaitingThread;
	
	public ResponseHolder(Thread waitingThread)
	{
		mWaitingThread = waitingThread;
		mValueSet = false;
	}

	/**
	 * Stays true once set; nothing in this class resets it.
	 */
	public boolean isValueSet() { return mValueSet; }
	public Object getResult() { return mResult; }
	public void setResult(Object result)
	{
		mResult = result;
		mValueSet = true;
	}
	
	/**
	 * Only drops the thread reference; the result and the set flag are left as they were.
	 */
	public void clearThread() { mWaitingThread = null; }
	public Thread getThread() { return mWaitingThread; }

}

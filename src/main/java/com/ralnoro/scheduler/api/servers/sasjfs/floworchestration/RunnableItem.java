package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

/**
 * A runnable of a flow item waiting to be started: the thread that runs it and
 * the kind of service it runs on.
 */
public class RunnableItem {

	/**
	 * The service a runnable runs its item on.
	 */
	public enum RunnableType {
		/** The grid, through its REST service. */
		Grid,
		/** The operating system of this machine. */
		OS
	}

	private RunnableType _runnableType;
	private Thread _runnableThread;

	/**
	 * Both values are kept as given, null included; no method here changes them.
	 */
	public RunnableItem(RunnableType runnableType, Thread runnableThread) {
		_runnableType = runnableType;
		_runnableThread = runnableThread;
	}

	public RunnableType get_runnableType() {
		return _runnableType;
	}

	public Thread get_runnableThread() {
		return _runnableThread;
	}
}

package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Support for running the scheduling server as a member of a cluster: one member is the master that runs the
 * flows; the others forward the work to it through {@link #getMasterServer()}.
 */
public abstract class ClusterSupport
{
	/**
	 * The flow manager this cluster member serves.
	 */
	protected FlowManager mManager;

	protected ClusterSupport()
	{
	}

	public FlowManager getManager()
	{
		return mManager;
	}

	/**
	 * Attaches the flow manager; called once when the flow manager is created.
	 */
	protected void setManager(FlowManager manager)
	{
		// Until this is called, getManager() returns null.
		mManager = manager;
	}

	/**
	 * Returns the execution context that runs the given job in the cluster.
	 */
	public abstract ExecutionContext assignExecutionContext(RunningJob rj);

	/**
	 * Kills a job that runs somewhere in the cluster.
	 */
	public abstract void killJob(RunningJob rj, boolean force);

	/**
	 * @return true if this member is the master of the cluster
	 */
	public abstract boolean isMasterServer();

	/**
	 * @return an interface to the master of the cluster
	 */
	public abstract MasterServer getMasterServer();

	/**
	 * Shares a new or changed session with the cluster.
	 */
	public abstract void persistSessionHook(UserInfo user, AbstractUserSession session);

	/**
	 * Reports the end of a job run by this member to the master.
	 */
	public void markJobFinished(String rendevousID, int statusCode, int exitCode)
	{
		// Always forwarded, even when this member is the master itself. getMasterServer() must
		// return a usable master here, or this throws.
		getMasterServer().markJobFinished(rendevousID, statusCode, exitCode);
	}

	/**
	 * Reports the start of a job run by this member to the master.
	 */
	public void updateJobStartInfo(String rendevousID, long startTime, String rendererName)
	{
		getMasterServer().updateJobStartInfo(rendevousID, startTime, rendererName);
	}

	/**
	 * Releases the resources of this cluster member; called when the scheduler shuts down.
	 */
	public void cleanup()
	{
	}
}

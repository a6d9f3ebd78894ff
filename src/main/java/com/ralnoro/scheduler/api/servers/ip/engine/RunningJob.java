package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

/**
 * The run-time state of a job within a running flow instance. The job definition is copied when the instance
 * is created. A job is deployed once its run conditions are satisfied; the execution provider reports its end
 * back through the flow manager with the unique instance (rendezvous) ID given at deployment.
 */
public class RunningJob extends RunningItem
{
	private Job mJob;
	private boolean mConditionSatisfied;
	private int mReturnCode;
	private String mUniqueInstanceID;
	private String mRendererID;
	private String mRunQueue;
	private transient ExecutionContext mExecutionContext;

	public RunningJob(FlowManager manager, Job job)
	{
		super(manager);
		mJob = job.copy();
		mConditionSatisfied = false;
		mReturnCode = 0;
		mUniqueInstanceID = "";
		mRendererID = "";
		mRunQueue = "";
	}

	public Job getJob()
	{
		return mJob;
	}

	public boolean getConditionSatisfied()
	{
		return mConditionSatisfied;
	}

	public void setConditionSatisifed(boolean satisfied)
	{
		mConditionSatisfied = satisfied;
	}

	public int getReturnCode()
	{
		return mReturnCode;
	}

	public int getExitCode()
	{
		return mReturnCode;
	}

	public String getUniqueID()
	{
		return mJob.getUniqueID();
	}

	public String getName()
	{
		return mJob.getName();
	}

	public String getUserName()
	{
		return mJob.getUserName();
	}

	/**
	 * @return the rendezvous ID of the current (or last) run of this job, empty if it never ran
	 */
	public String getUniqueInstanceID()
	{
		return mUniqueInstanceID;
	}

	/**
	 * @return the name of the job renderer that ran the job, empty if not known
	 */
	public String getRendererID()
	{
		return mRendererID;
	}

	/**
	 * @return the queue the job ran in, empty if not known
	 */
	public String getRunQueue()
	{
		return mRunQueue;
	}

	public ExecutionContext getExecutionContext()
	{
		return mExecutionContext;
	}

	/**
	 * Records that the job has been handed to an execution context under the given rendezvous ID.
	 */
	void markStarted(String rendevousID, ExecutionContext context)
	{
		mUniqueInstanceID = rendevousID;
		mExecutionContext = context;
		mConditionSatisfied = true;
		mCompletionCode = 8; // running
		mStartTime = new GregorianCalendar();
		mDeadlineTime = null;
		// The maximum run time is in minutes, and zero or less means no deadline: a start at 10:00
		// with 90 gives a deadline of 11:30.
		if (mJob.getMaximumRunTime() > 0)
		{
			mDeadlineTime = (Calendar)mStartTime.clone();
			mDeadlineTime.add(Calendar.MINUTE, mJob.getMaximumRunTime());
		}
		getFlowManager().getLogger().logMessage(Level.FINEST,
				FlowManager.generateLogString("Execution", this, "Job started: " + rendevousID));
		notifyTaskListeners(true);
	}

	/**
	 * Updates the start information reported by the execution provider.
	 */
	void setStartInfo(long startTime, String rendererName, String jobQueue)
	{
		// A start time of zero or less keeps the existing start, and null names keep the previous
		// values.
		if (startTime > 0)
		{
			mStartTime = new GregorianCalendar();
			mStartTime.setTimeInMillis(startTime);
		}
		if (rendererName != null)
		{
			mRendererID = rendererName;
		}
		if (jobQueue != null)
		{
			mRunQueue = jobQueue;
		}
	}

	/**
	 * Checks a running job against its deadline and kills it once the deadline has passed.
	 */
	public void execute(Calendar serverTime, String instanceID, Calendar outputNextCheckTime)
	{
		if (mComplete || mStartTime == null || mDeadlineTime == null)
		{
			return;
		}
		// Once the deadline is reached, the job is asked to stop politely rather than forced.
		if (serverTime.getTimeInMillis() >= mDeadlineTime.getTimeInMillis())
		{
			getFlowManager().getLogger().logMessage(Level.FINE,
					FlowManager.generateLogString("Execution", this, "Job has run out of time; attempting to kill."));
			kill(false);
		}
		else if (outputNextCheckTime.getTimeInMillis() == 0 ||
				mDeadlineTime.getTimeInMillis() < outputNextCheckTime.getTimeInMillis())
		{
			outputNextCheckTime.setTimeInMillis(mDeadlineTime.getTimeInMillis());
		}
	}

	/**
	 * Sets the state of an exited job without telling anybody; used to test retry conditions on a copy.
	 */
	public void markExited(int exitCode)
	{
		mReturnCode = exitCode;
		// Exit code 0 gives done (4); any other exit code gives exited with an error (2).
		mCompletionCode = (exitCode == 0) ? 4 : 2;
		mComplete = true;
		mFinishTime = new GregorianCalendar();
	}

	/**
	 * Records the end of a run. A failed run is set back to waiting when the job's retry rule allows another
	 * attempt.
	 *
	 * @param statusCode the completion code (1 killed, 2 exited, 4 done, 128 failed to run)
	 * @param exitCode the process exit code
	 * @return true if the job is now complete, false if it will be retried
	 */
	boolean markFinished(int statusCode, int exitCode)
	{
		if (mComplete)
		{
			return true;
		}
		// Only exited-with-error (2) can be retried. The condition sees the attempt count before
		// it is raised, and a job already at its maximum retry count is never retried.
		if (statusCode == 2 && mRetryAttempts < mJob.getMaxRetryCount()
				&& mJob.getRetryCondition().isMatchesCondition(this, exitCode))
		{
			mRetryAttempts++;
			// Back to waiting, still incomplete, with no completion notice; the cleared action
			// flags make the start and end actions run again on the next attempt.
			mCompletionCode = 16;
			mStartTime = null;
			mDeadlineTime = null;
			mReturnCode = exitCode;
			resetAssociatedActions();
			getFlowManager().getLogger().logMessage(Level.FINE,
					FlowManager.generateLogString("Execution", this, "Job exited with " + exitCode + "; retrying."));
			return false;
		}
		mReturnCode = exitCode;
		mCompletionCode = statusCode;
		mComplete = true;
		mFinishTime = new GregorianCalendar();
		// A job that ends without having started, such as one that failed to run, gets its start
		// equal to its finish, giving a zero duration.
		if (mStartTime == null)
		{
			mStartTime = (Calendar)mFinishTime.clone();
		}
		getFlowManager().getLogger().logMessage(Level.FINEST,
				FlowManager.generateLogString("Execution", this, "Job finished with status " + statusCode + " and exit code " + exitCode));
		notifyTaskListeners(false);
		return true;
	}

	boolean kill(boolean force)
	{
		synchronized (getFlowManager())
		{
			if (mComplete)
			{
				return true;
			}
			// Only a started job with a rendezvous ID goes to the provider; any other job is
			// marked not run at once and its listeners are told.
			if (mStartTime != null && mUniqueInstanceID.length() > 0)
			{
				ExecutionProvider provider = getFlowManager().getExecutionProvider();
				// On a clustering server, a job whose context is not an ExecutionProviderBase is
				// killed through the cluster rather than by rendezvous ID.
				if (provider.isClusteringServer() && !(mExecutionContext instanceof ExecutionProviderBase))
				{
					provider.clusterKillJob(this, !force);
				}
				else
				{
					provider.killJob(mUniqueInstanceID, !force);
				}
			}
			else
			{
				markNotRunnable();
			}
		}
		return true;
	}

	/**
	 * Restores the state recorded in a job history (after a restart of the scheduler).
	 */
	public void initializeFromHistory(JobHistory history)
	{
		mStartTime = history.getStartTime();
		mFinishTime = history.getFinishTime();
		mCompletionCode = history.getCompletionCode();
		mReturnCode = history.getReturnCode();
		mRendererID = history.getJobServerID();
		mUniqueInstanceID = history.getRendevousID();
		mRunQueue = history.getJobType();
		mRetryAttempts = history.getRetryAttempts();
		// Running (8), waiting (16) and 0 are the codes read as unfinished; the condition counts
		// as satisfied for every code except 16 and 0, running included.
		mComplete = (mCompletionCode != 8) && (mCompletionCode != 16) && (mCompletionCode != 0);
		mConditionSatisfied = (mCompletionCode != 16) && (mCompletionCode != 0);
		mDeadlineTime = null;
		// Only a job recorded as running gets its deadline rebuilt, measured from the recorded
		// start rather than from the restart time.
		if (mCompletionCode == 8 && mStartTime != null && mJob.getMaximumRunTime() > 0)
		{
			mDeadlineTime = (Calendar)mStartTime.clone();
			mDeadlineTime.add(Calendar.MINUTE, mJob.getMaximumRunTime());
		}
		// A code of 0 becomes waiting only after the flags above are worked out from the recorded
		// code.
		if (mCompletionCode == 0)
		{
			mCompletionCode = 16;
		}
	}

	protected RunningItem copy()
	{
		RunningJob job = new RunningJob(getFlowManager(), mJob);
		job.copyFrom(this);
		return job;
	}

	protected void copyFrom(RunningItem sourceItem)
	{
		super.copyFrom(sourceItem);
		if (sourceItem instanceof RunningJob)
		{
			RunningJob source = (RunningJob)sourceItem;
			mJob = source.mJob.copy();
			mConditionSatisfied = source.mConditionSatisfied;
			mReturnCode = source.mReturnCode;
			mUniqueInstanceID = source.mUniqueInstanceID;
			mRendererID = source.mRendererID;
			mRunQueue = source.mRunQueue;
			// The execution context is shared with the source, not duplicated.
			mExecutionContext = source.mExecutionContext;
		}
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("Job: ").append(mJob.getUniqueID());
		buffer.append(" Return code: ").append(mReturnCode);
		buffer.append(" Instance: ").append(mUniqueInstanceID);
		return buffer.toString();
	}
}

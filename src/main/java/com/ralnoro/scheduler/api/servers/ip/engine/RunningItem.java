package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * The run-time state of one item (a job or a flow) of a running flow instance: its completion code, start,
 * finish and deadline times, its parent flow and the listeners told when it starts and completes.
 * <p>
 * Completion codes: 1 killed, 2 exited with an error, 4 done, 8 running, 16 waiting, 32 not run,
 * 128 failed to run.
 */
public abstract class RunningItem
{
	protected int mCompletionCode;
	protected boolean mComplete;
	protected boolean mHeld;
	protected Calendar mStartTime;
	protected Calendar mFinishTime;
	protected Calendar mDeadlineTime;
	protected int mRetryAttempts;

	/**
	 * The flow that holds this item, null for a top level flow.
	 */
	RunningFlow mParent;

	private FlowManager mManager;
	private transient List<TaskEventInterface> mListeners = new ArrayList<TaskEventInterface>();
	private transient boolean mStartActionsDone;
	private transient boolean mEndActionsDone;

	protected RunningItem(FlowManager manager)
	{
		mManager = manager;
		mCompletionCode = 16; // waiting
		mComplete = false;
		mHeld = false;
		mRetryAttempts = 0;
	}

	public FlowManager getFlowManager()
	{
		return mManager;
	}

	public RunningFlow getParent()
	{
		return mParent;
	}

	public boolean isComplete()
	{
		return mComplete;
	}

	public int getCompletionCode()
	{
		return mCompletionCode;
	}

	public Calendar getStartTime()
	{
		return mStartTime;
	}

	public Calendar getFinishTime()
	{
		return mFinishTime;
	}

	public int getRetryAttempts()
	{
		return mRetryAttempts;
	}

	public abstract int getExitCode();

	public abstract String getUniqueID();

	public abstract String getName();

	public abstract String getUserName();

	/**
	 * Kills the item: a running item is stopped, an item that has not started will not run.
	 * @param force true to terminate at once rather than asking politely
	 */
	abstract boolean kill(boolean force);

	protected abstract RunningItem copy();

	/**
	 * Copies the run state of another item; listeners are not copied.
	 */
	protected void copyFrom(RunningItem source)
	{
		mCompletionCode = source.mCompletionCode;
		mComplete = source.mComplete;
		mHeld = source.mHeld;
		// Calendars are cloned so the copy and its source never share a mutable Calendar; the
		// parent reference itself is shared.
		mStartTime = (source.mStartTime != null) ? (Calendar)source.mStartTime.clone() : null;
		mFinishTime = (source.mFinishTime != null) ? (Calendar)source.mFinishTime.clone() : null;
		mDeadlineTime = (source.mDeadlineTime != null) ? (Calendar)source.mDeadlineTime.clone() : null;
		mRetryAttempts = source.mRetryAttempts;
		mParent = source.mParent;
	}

	public void addTaskEventListener(TaskEventInterface listener)
	{
		synchronized (mListeners)
		{
			if (listener != null && !mListeners.contains(listener))
			{
				mListeners.add(listener);
			}
		}
	}

	/**
	 * Tells the listeners that this item has started (or completed), after running the associated actions
	 * (once per start and once per end).
	 */
	protected void notifyTaskListeners(boolean started)
	{
		runAssociatedActions(started);

		// Listeners are snapshotted under the lock and called outside it, so a listener may add
		// listeners while being told without changing the list being walked.
		List<TaskEventInterface> listeners;
		synchronized (mListeners)
		{
			listeners = new ArrayList<TaskEventInterface>(mListeners);
		}
		for (TaskEventInterface listener : listeners)
		{
			if (started)
			{
				listener.started(this);
			}
			else
			{
				listener.completed(this);
			}
		}
	}

	/**
	 * Clears the bookkeeping of the actions run, so that a retried item runs them again.
	 */
	protected void resetAssociatedActions()
	{
		mStartActionsDone = false;
		mEndActionsDone = false;
	}

	private void runAssociatedActions(boolean started)
	{
		// The flag is set before any action runs, so a notification raised again from inside an
		// action does not run the actions a second time.
		if (started ? mStartActionsDone : mEndActionsDone)
		{
			return;
		}
		if (started)
		{
			mStartActionsDone = true;
		}
		else
		{
			mEndActionsDone = true;
		}
		ExecutionItem item = null;
		if (this instanceof RunningFlow)
		{
			item = ((RunningFlow)this).getFlow();
		}
		else if (this instanceof RunningJob)
		{
			item = ((RunningJob)this).getJob();
		}
		if (item == null)
		{
			return;
		}
		// Only the actions of a RunningFlow's flow or a RunningJob's job are run; any other
		// subclass has none.
		for (AssociatedAction action : item.getAssociatedTasks())
		{
			try
			{
				if (action.willExecute(this, started))
				{
					action.execute(this, started);
				}
			}
			catch (RuntimeException e)
			{
				getFlowManager().getLogger().logMessage(Level.WARNING, e);
			}
		}
	}

	/**
	 * Marks this item (and, for a flow, its unfinished sub items) as not run, and tells the listeners.
	 */
	public void markNotRunnable()
	{
		markNotRunnable(true);
	}

	/**
	 * Marks this item (and, for a flow, its unfinished sub items) as not run.
	 * @param notifyListeners false to leave the listeners untold (used while the parent is completing)
	 */
	public void markNotRunnable(boolean notifyListeners)
	{
		synchronized (getFlowManager())
		{
			// An item already complete keeps its code and times, so repeated calls change nothing.
			if (mComplete)
			{
				return;
			}
			if (this instanceof RunningFlow)
			{
				for (RunningItem item : ((RunningFlow)this).getSubItems())
				{
					// Sub items are marked without telling their listeners; only this item's
					// listeners are told, and only when notifyListeners is true.
					item.markNotRunnable(false);
				}
			}
			mCompletionCode = 32; // not run
			mComplete = true;
			// An item that never started keeps both times null rather than gaining a finish time.
			if (mStartTime != null)
			{
				mFinishTime = Calendar.getInstance();
			}
			getFlowManager().getLogger().logMessage(Level.FINEST,
					FlowManager.generateLogString("Execution", this, "Item will not run."));
			if (notifyListeners)
			{
				notifyTaskListeners(false);
			}
		}
	}

	/**
	 * Raises a priority by an amount without taking it above {@link ExecutionItem#Priority_MaxAdjusted}
	 * (a priority already above that limit is left alone).
	 */
	public static int adjustPriority(int priority, int extra)
	{
		// For example, with a limit of M, priority M-3 plus 5 gives M, while priority M+2 stays
		// M+2 whatever the extra.
		if (priority >= ExecutionItem.Priority_MaxAdjusted)
		{
			return priority;
		}
		int adjusted = priority + extra;
		if (adjusted > ExecutionItem.Priority_MaxAdjusted)
		{
			adjusted = ExecutionItem.Priority_MaxAdjusted;
		}
		// A negative extra can push the sum below zero; it is floored at 0.
		if (adjusted < 0)
		{
			adjusted = 0;
		}
		return adjusted;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Completion code: ").append(mCompletionCode);
		buffer.append(" Complete: ").append(mComplete);
		buffer.append(" Held: ").append(mHeld);
		buffer.append(" Start: ").append(mStartTime != null ? Long.toString(mStartTime.getTimeInMillis()) : "");
		buffer.append(" Finish: ").append(mFinishTime != null ? Long.toString(mFinishTime.getTimeInMillis()) : "");
		buffer.append(' ');
		return buffer.toString();
	}
}

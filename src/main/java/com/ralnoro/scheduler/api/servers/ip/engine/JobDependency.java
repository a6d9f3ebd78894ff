package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a dependency between this job and another job, which to be fulfilled, requires some state change to the other job.
 */
public abstract class JobDependency extends RunCondition {

	/**
	 * Unique ID of the job which this job depends on.
	 */
	private String mJobID = "";
	
	
	public static final String XML_JobID_Tag = "JobID";
	
	
	/**
	 * The actual flow item which is being depended on, if one is currently active.
	 */
	private transient RunningItem mDependentItem = null;

	
	/**
	 * Create a new, empty job dependency.
	 * 
	 * @param logger
	 *            The logger that will be used.
	 */
	public JobDependency(final ClientLogger logger) {
		super(logger);
	}// JobDependency

	
	/**
	 * Set the dependent job.
	 * 
	 * @param item
	 *            The job that is depended on.
	 */
	public void setExecutionItem(final ExecutionItem item) {
		// A null item, or an item with an empty unique ID, leaves the current ID unchanged.
		if (item != null) {
			setDependentJobID(item.getUniqueID());
		}// if the item is not null
	}// setExecutionItem

	
	/**
	 * Set the unique ID for the item this run condition is depending on.
	 * 
	 * @param jobID
	 *            The unique ID of the depended-on item. Null or empty values are ignored.
	 */
	protected void setDependentJobID(final String jobID) {
		// mJobID stays "" until a non-empty ID arrives, so it is never null.
		if ((jobID != null) && (jobID.length() > 0)) {
			mJobID = jobID;
		}// if the jobID is valid
	}// setDependentJobID


	/**
	 * Copy the job dependency information from an existing object.
	 * 
	 * @param source
	 *            The object to copy information from.
	 */
	void copyFrom(final JobDependency source) {
		mJobID = source.mJobID;
		super.copyFrom(source);
	}// copyFrom

	
	/**
	 * Return the flow item associated with this JobID if it can be found. If the flow item is not known then return null.
	 * 
	 * @return the job for which this object is waiting.
	 */
	RunningItem getDependentItem() {
		return mDependentItem;
	}// getDependentItem

	
	/**
	 * Set the job for which this object is waiting.
	 * 
	 * @param dependentItem
	 *            the job for which this object is waiting.
	 */
	protected void setDependentItem(final RunningItem dependentItem) {
		// Null is ignored, so once an item is set it can be replaced but never cleared.
		if (dependentItem != null) {
			mDependentItem = dependentItem;
		}// if the item passed in is valid
	}// setDependentItem

	
	/**
	 * Set the time at which the run condition should next be checked. The default value is simply an hour in the future.
	 * 
	 * @param currentTime
	 *            The current time.
	 * @param nextCheckTime
	 *            The time at which the method should be next polled. Set by the method with value 1 hour in the future.
	 */
	protected void setTimeForFutureCheck(final Calendar currentTime, final Calendar nextCheckTime) {
		if (nextCheckTime != null) {
			// currentTime must be non-null whenever nextCheckTime is. Example: a current time of
			// 10:17:42.500 gives a next check at 11:17:00.000.
			nextCheckTime.setTimeInMillis(currentTime.getTimeInMillis() + (60 * 60 * 1000));
			nextCheckTime.set(Calendar.SECOND, 0);
			nextCheckTime.set(Calendar.MILLISECOND, 0);
			// Re-setting the millisecond value makes the Calendar recompute its fields after the
			// two set calls.
			nextCheckTime.setTimeInMillis(nextCheckTime.getTimeInMillis());
		}// if time was passed in to modify
	}// setTimeForFutureCheck

	
	/**
	 * Return the unique JobID of the job this job depends on.
	 * 
	 * @return The unique JobID of the job this job depends on. The string could be empty but never null.
	 */
	public String getJobID() {
		return mJobID;
	}// getJobID


	/**
	 * Add any job dependencies found in the supplied run condition to the list provided by the method. Note that both independent and dependent runConditions
	 * may have their dependencies added (this method does not care which type the supplied condition is).
	 * 
	 * @param condition
	 *            The RunCondition which is the parent of the job dependencies.
	 * @param output
	 *            The list to add data to.
	 */
	public static void findJobDependencies(final RunCondition condition, final List<JobDependency> output) {
		// Groups are walked depth-first in iteration order. Other condition types add nothing, and
		// duplicates are not removed.
		if (condition instanceof JobDependency) {
			output.add((JobDependency) condition);
		}// if it's a direct job dependency
		else if (condition instanceof RunConditions) {
			final Iterator<RunCondition> iter = ((RunConditions) condition).getSubConditions().iterator();
			while (iter.hasNext()) {
				RunCondition subCondition = iter.next();
				findJobDependencies(subCondition, output);
			}// looping through all sub conditions
		}// if description of set of run conditions
	}// findJobDependencies
	
	
	/**
	 * Return whether the run condition indicates that the associated item will definitely not run. The check asks
	 * canRunNow without time information and compares its result with status code 58.
	 * 
	 * @param manager
	 *            The FlowManager for the items.
	 * @param startTime
	 *            The starting time of the current run on which this dependency affects the primary item
	 * @param deadlineTime
	 *            The deadline time of the current run on which this dependency affects the primary item (may be null, in which case there is no 'deadline' for this
	 *            run on which this is actually being determined)
	 * @return "True" if the runCondition are guaranteed not to run. False can be returned if the runCondition may or will run, or if the method does not know of an
	 *         inevitiable end state.
	 */
	@Override
	public boolean willNotRun(final FlowManager manager, final Calendar startTime, final Calendar deadlineTime) {
		// The start and deadline times are not used; canRunNow receives null for both of its time
		// arguments.
		return (canRunNow(manager, null, null) == 58);
	}// willNotRun


	@Override
	public boolean equals(final Object obj) {
		// Two dependencies are equal only if their job IDs match and the base conditions are
		// equal.
		if (!(obj instanceof JobDependency)) {
			return false;
		}// if the input is the wrong type

		JobDependency cond = (JobDependency) obj;
		if (!cond.mJobID.equals(mJobID)) {
			return false;
		}// if the object are for different jobs.
		
		return super.equals(obj);
	}// equals
}// class JobDependency

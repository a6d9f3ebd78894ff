/*
 * Tests one text field of a Job against a fixed string using one of five string operations,
 * optionally ignoring case. The constructor rejects unknown operations and selectors, so evaluate
 * only sees valid operation and selector pairs. The data string is never validated.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.IJobRoutingNode;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;

public class JobRoutingOperationNode implements IJobRoutingNode
{
	public final static String JobTag_JobName = "JobName";
	public final static String JobTag_FlowName = "FlowName";
	public final static String JobTag_Description = "Description";
	public final static String JobTag_Command = "Command";
	public final static String JobTag_UserName = "UserID";
	public final static String JobTag_Queue = "Queue";

	private String mOperation;
	private String mSelector;
	private String mData;
	private boolean mCaseSensitive;
	
	/**
	 * The fields are stored before validation, and the checks read the stored values; an invalid
	 * operation or selector throws IllegalArgumentException.
	 */
	public JobRoutingOperationNode(String op, String selector, String data, boolean caseSensitive) throws IllegalArgumentException
	{
		mOperation = op;
		mSelector = selector;
		mData = data;
		mCaseSensitive = caseSensitive;
		//
		// validate the input
		//
		if (isValidOperation(mOperation) == false) throw new IllegalArgumentException("Invalid operation: " + mOperation);
		if (isValidSelector(mSelector) == false) throw new IllegalArgumentException("Invalid selector: " + mSelector);
	
	}
	
	protected boolean isValidOperation(String op)
	{
		if (op == null) return false;
		if (op.equals("equals") || op.equals("contains") ||
			op.equals("endsWith") || op.equals("notContains") ||
			op.equals("startsWith"))
			return true;
		return false;
	}
	
	protected boolean isValidSelector(String sel)
	{
		if (sel == null) return false;
		// FlowName has a constant but is not in this list, so building a node with it as the
		// selector throws.
		if (sel.equals(JobTag_Command) || sel.equals(JobTag_Description) ||
				sel.equals(JobTag_JobName) || sel.equals(JobTag_UserName) ||
				sel.equals(JobTag_Queue))
			return true;
		return false;
	}
		
	@Override
	public boolean evaluate(Job job)
	{
		// After construction only mData can still be null here, and a null data string makes the
		// node match no job.
		if (mSelector == null || mData == null || mOperation == null) return false;
		String selectorData = null;
		if (mSelector.equals(JobTag_Command)) selectorData = job.getCommand();
		else if (mSelector.equals(JobTag_Description)) selectorData = job.getDescription();
		else if (mSelector.equals(JobTag_JobName)) selectorData = job.getName();
		else if (mSelector.equals(JobTag_UserName)) selectorData = job.getUserName();
		else if (mSelector.equals(JobTag_Queue)) selectorData = job.getExecutionQueue();
		// A job whose selected field is null never matches, even under notContains.
		if (selectorData == null) return false;

		String data = mData;
		//
		// If need to compare strings in case insensitive fashion, lower case them both before
		// running conditional expression
		//
		if (mCaseSensitive != true)
		{
			// Both sides are lower-cased before comparing, so with startsWith the data "Nightly"
			// matches the job name "NIGHTLY_BACKUP".
			data = data.toLowerCase();
			selectorData = selectorData.toLowerCase();
		}
		if (mOperation.equals("equals"))
		{
			return selectorData.equals(data);
		}
		else if (mOperation.equals("contains"))
		{
			return (selectorData.indexOf(data) >= 0);
		}
		else if (mOperation.equals("notContains"))
		{
			return (selectorData.indexOf(data) < 0);
		}
		else if (mOperation.equals("startsWith"))
		{
			return (selectorData.startsWith(data));
		}
		else if (mOperation.equals("endsWith"))
		{
			return (selectorData.endsWith(data));
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		// Prints the selector, the operation and the data in that order, for example (JobName
		// contains nightly); the case flag is not shown.
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append(mSelector);
		buffer.append(" ");
		buffer.append(mOperation);
		buffer.append(" ");
		buffer.append(mData);
		buffer.append(")");
		return buffer.toString();
	}
}

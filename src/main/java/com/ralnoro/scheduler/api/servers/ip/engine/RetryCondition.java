package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Describes what types of conditions will cause the RunningJob to be retried with error code
 * booleans.  Currently, the only type of test this can perform is on the error code.  Always
 * persists the test as a Run Conditions object so that the renderer can use normal run
 * condition logic in determining if the retry takes place.
 * 
 */
public class RetryCondition {
	/**
	 * A null or empty rule never matches, so it never triggers a retry.
	 */
	private RunConditions mRetryRule;
	
	public RetryCondition(RunConditions retryRule) {
		mRetryRule=retryRule;
	}

	public boolean isMatchesCondition(RunningJob item,int exitCode) {
		// Creates a copy of the RunningJob, simulates an exit with the specified code
		// And checks to see if the renderer would try to restart the job in this case.
		if (mRetryRule==null) return false;
		if (mRetryRule.isEmpty()) return false;
		
		// Works on a copy, so marking it exited leaves the real job untouched.
		RunningJob tempItem=(RunningJob)item.copy();
		// Set the exit code in the temp item.
		tempItem.markExited(exitCode);
		
		// Fill in the items with local map versions of this job instance
		// and the local flow instance
		setRunningItem(mRetryRule, tempItem);
		// Only the dependencies in the local map must be satisfied
		int result=mRetryRule.canExecute(item.getFlowManager(), Calendar.getInstance(), null, null, Calendar.getInstance(), false);
		if (result == 56) {
			// PASSED the dependency test
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Iterates over the run condition and populates the dependencies for those items referencing
	 * a job instance with the current instance, so the dependencies local to the flow instance
	 * can be checked. 
	 */
	private void setRunningItem(RunCondition condition, RunningItem currentInstance) {
		// Recurses through nested RunConditions. Other condition types are left unchanged.
		if (condition instanceof JobDependency) {
			JobDependency job=(JobDependency) condition;
			job.setDependentItem(currentInstance);
		} else if (condition instanceof RunConditions) {
			RunConditions conditions=(RunConditions) condition;
			for (RunCondition runCondition : conditions.getSubConditions()) {
				setRunningItem(runCondition, currentInstance);
			}
		}		
	}

	public void serialize(Document doc, Node parent) {
		if (mRetryRule==null) return;

		mRetryRule.serialize(doc, parent);
	}

	public static RetryCondition processXML(Node node, ClientLogger logger) {
		RunCondition dependencies=RunConditions.processCondition(node, logger);
		// A single condition that is not a group is discarded, which gives a rule that never
		// matches.
		if (dependencies instanceof RunConditions) {
			RetryCondition result=new RetryCondition((RunConditions)dependencies);
			return result;
		} else {
			return new RetryCondition(null);
		}
	}

	public boolean equals(Object obj) {
		if (obj instanceof RetryCondition==false) {
			return false;
		}
		RetryCondition other=(RetryCondition) obj;
		// Two null rules count as equal.
		if (this.mRetryRule==null && other.mRetryRule!=null) return false;
		if (this.mRetryRule!=null && other.mRetryRule==null) return false;

		if (this.mRetryRule!=null) {
			if (this.mRetryRule.equals(other.mRetryRule)==false) return false;			
		}

		return true;
	}

	public RetryCondition copy() {
		RunCondition retryRule = null;
		if (mRetryRule!=null) {
			retryRule=mRetryRule.copy();
		}
		RetryCondition result=new RetryCondition((RunConditions) retryRule);
		return result;
	}
}

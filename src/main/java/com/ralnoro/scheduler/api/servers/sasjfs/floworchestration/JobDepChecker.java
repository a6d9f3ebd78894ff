package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.model.JobEventInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Helper class for checking job dependencies.
*
*/
public class JobDepChecker extends AbstractDepChecker  {
	
	/**
	* The logger.
	*/
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);
	
	/**
	* The job event info used for evaluating a job dependency expression.
	*/
	protected JobEventInfo _jobEventInfo;
	
	/**
	 * The job name is read from jei's JobInfo, so jei and its JobInfo must be non-null.
	 */
	public JobDepChecker(String depTargetName, JobEventInfo jei, ArrayList<ExecutionItem> runningItems, ArrayList<ExecutionItem> completedItems) {
		super(depTargetName, jei.getJobInfo().getName(), jei.getEventType(), runningItems, completedItems);
		_jobEventInfo = jei;
	}
	
	/**
	 * Uses the given jobName instead of the name in jei's JobInfo.
	 */
	public JobDepChecker(String depTargetName, String jobName, JobEventInfo jei, ArrayList<ExecutionItem> runningItems, ArrayList<ExecutionItem> completedItems) {
		super(depTargetName, jobName, jei.getEventType(), runningItems, completedItems);
		_jobEventInfo = jei;
	}
	
	/**
	 * Evaluate a job dependency expression.
	 * 
	 * @param jeiJobName
	 *            - target job name
	 * @return boolean of expression evaluation.
	 */
	public boolean evalJobExpression(String jeiJobName) {
		// Without dependency history no expression can hold.
		if (_depHistory == null)
		{
			return false;
		}
		
		boolean retval = false;
		LOGGER.debug("Checking dep for target: " + jeiJobName);
		boolean jobCompleted = jobNameInCompletedItems(jeiJobName);

		final int exprType = _jobEventInfo.getEventType();
		final int exprOp = _jobEventInfo.getOperator();
		final int exprValue = _jobEventInfo.getValue();
		// get job history exit code
		final int jhExitCode = _depHistory.getCompletionCode();
		
		boolean depMet = false;
		
		// Codes 0-8 and 10-18 are handled in pairs with the same meaning. Unsupported or unknown
		// types leave the result false.
		switch (exprType) {
		// completed with exit code 0
		case 0:
		case 10:
			// Needs both a completed item with this name and a recorded exit code of 0.
			retval = jobCompleted && jhExitCode == 0;
			break;
		// completed with any exit code
		case 1:
		case 11:
			retval = jobCompleted;
			break;
		// started
		case 2:
			retval = startCheck();
			break;
		// exit code compared with the expression value
		case 3:
		case 13:
			// Compares the history's completion code whether or not the job is among completed
			// items.
			retval = opCheck(exprOp, exprValue, jhExitCode);
			break;
		// running longer than the expression value in minutes
		case 4:
		case 14:
			depMet = false;
			if (_depHistory.getStartTime() != null) {
				// Minutes are truncated: with a value of 1, a run of 119 seconds gives 1 (not met)
				// and 120 seconds gives 2 (met).
				long jobRunTimeInMinutes = getDateDiff(_depHistory.getStartTime(), new Date(), TimeUnit.MINUTES);
				depMet = (jobRunTimeInMinutes > exprValue);
				LOGGER.debug("RunsMore:" + jobRunTimeInMinutes + ">" + exprValue + "=" + depMet );
				System.err.println("RunsMore:" + jobRunTimeInMinutes + ">" + exprValue + "=" + depMet );
			}
			retval = depMet;
			break;
		// ran shorter than the expression value in minutes
		case 5:
		case 15:
			depMet = false;
			if ((_depHistory.getStartTime() != null) && (_depHistory.getFinishTime() != null)) {
				long jobRunTimeInMinutes = getDateDiff(_depHistory.getStartTime(), _depHistory.getFinishTime(), TimeUnit.MINUTES);
				// Strict comparison on truncated minutes: a 4m59s run counts as 4, so a value of 5
				// is met.
				depMet = (jobRunTimeInMinutes < exprValue);
			}
			retval = depMet;
			break;
		case 6:
		case 16:
			LOGGER.info("\"Job misses scheduled time\" is an unsupported event type.");
			break;
		case 7:
			LOGGER.info("\"Job fails to start\" is an unsupported event type.");
			break;
		case 8:
		case 18:
			LOGGER.info("\"Job cannot run\" is an unsupported event type.");
			break;
		}

		return retval;
	}

	/**
	 * Helper function to convert time diff from on time unit to another.
	 * 
	 * @param date1
	 * @param date2
	 * @param timeUnit
	 * @return long time diff in converted unit
	 */
	private static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {

	    // Negative when date2 precedes date1; TimeUnit.convert truncates toward zero.
	    final long diffInMillies = date2.getTime() - date1.getTime();
	    LOGGER.debug("date diff: " + diffInMillies + "##" + timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS));
	    System.err.println("date diff: " + diffInMillies + "##" + timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS));
	    return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Helper method to check if a job has started.
	 * @return true if job has started, otherwise false
	 */
	private boolean startCheck() {
		if ( _depHistory.getStartTime() == null ) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * T/F of op value
	 * 
	 * @param exprOp
	 * @param exprValue
	 * @param valueToCheck
	 * @return boolean
	 */
	private boolean opCheck(int exprOp, int exprValue, int valueToCheck) {

		// Operator codes 21-26; any other code yields false.
		switch (exprOp)	{
		// equal
		case 21:
			return valueToCheck == exprValue;

		// not equal
		case 22:
			return valueToCheck != exprValue;

		// greater than
		case 23:
			return valueToCheck > exprValue;

		// greater than or equal
		case 24:
			return valueToCheck >= exprValue;

		// less than
		case 25:
			return valueToCheck < exprValue;

		// less than or equal
		case 26:
			return valueToCheck <= exprValue;

		default:
			return false;
		}
	}
}

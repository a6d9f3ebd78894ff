package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.model.JobEventInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Evaluates one flow dependency against recorded flow histories keyed by flow name.
 */
public class FlowDepChecker{


    private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);

    protected JobEventInfo _jobEventInfo;
    protected volatile SASJFSFlowHistory _depHistory;
    protected volatile HashMap<String, SASJFSFlowHistory> _flowHistories;
    protected String _depTargetName;

    public FlowDepChecker() {
    }

    /**
     * jei must be non-null and carry job info. The histories map is set before the lookup that
     * reads it. A name with no history leaves _depHistory null.
     */
    public FlowDepChecker(String depTargetName, JobEventInfo jei, HashMap<String, SASJFSFlowHistory> flowHistories) {
        String depName = jei.getJobInfo().getName();
        int expEval = jei.getEventType();
        _flowHistories = flowHistories;
        if (this instanceof FlowDepChecker) {
            _depHistory = getFlowHistoryByName(depName, expEval);
        }
        this._depTargetName = depTargetName;
        this._jobEventInfo = jei;
    }

    /**
     * This method evaluates the dependency that is described by this checker's
     * JobEventInfo.
     * 
     * JobEventInfos are used to describe dependencies in the context of a Job
     * dependency and a Flow dependency.
     * 
     * @return true if the JobEventInfo's expression is satisfied...false
     *         otherwise.
     */
    public boolean evalJobExpression() {

        // Without a recorded history the dependency is unmet for every event type.
        if (_depHistory == null) {
            return false;
        }

        boolean retval = false;

        /*
         * Was this flow among the recorded flow histories?
         */

        String jeiJobName = _jobEventInfo.getJobDataBinding().getName();       
        boolean jobCompleted = jobNameInCompletedItems(jeiJobName);
     
        int exprOp = _jobEventInfo.getOperator();

        int exprType = _jobEventInfo.getEventType();
        int exprValue = _jobEventInfo.getValue();

        int jhExitCode = _depHistory.getErrorCode();


        /*
         * Unary events are recognized by an exprOp of -1.
         * 
         * For the success events (0 and 10) the flow must have completed AND
         * finished with exit code 0.
         * 
         * For the complete events (1 and 11) it just has to be complete,
         * regardless of its status.
         */

        if (exprOp == -1) {
            // A unary operator with any other event type falls through to the switch below, which
            // may then use exprValue.
            switch (exprType) {
            case 0:
            case 10:
                return jobCompleted && jhExitCode == 0;
            case 1:
            case 11:
                return jobCompleted;
            default:
                // we'll drop to the next statement...
            }
        }

        boolean depMet = false;

        switch (exprType) {

        // For example, operator 24 with value 4 is met by an exit code of 4 or more. An unknown
        // operator is never met.
        case 3:
        case 13:
            /*
             * Exit code compared against the configured value using the
             * configured operator.
             */
            retval = opCheck(exprOp, exprValue, jhExitCode);
            break;

        case 4:
        case 14:

            /*
             * Has the flow been running longer than the configured minutes?
             */
            depMet = false;
            if (_depHistory.getStartTime() != null) {
                // Minutes are truncated, so a flow started 2m59s ago counts as 2 and does not meet
                // a value of 2.
                long jobRunTimeInMinutes = getDateDiff(_depHistory.getStartTime(), new Date(), TimeUnit.MINUTES);
                depMet = (jobRunTimeInMinutes > exprValue);
            }

            retval = depMet;
            break;

        case 5:
        case 15:

            /*
             * Did the flow run for less than the configured minutes? Only a
             * flow with both a start and a finish time can be measured; if no
             * time can be computed, then it will return false.
             */
            depMet = false;
            if ((_depHistory.getStartTime() != null) && (_depHistory.getFinishTime() != null)) {
                // Truncation makes a run of 4m59s count as 4, which meets a value of 5.
                long jobRunTimeInMinutes = getDateDiff(_depHistory.getStartTime(), _depHistory.getFinishTime(), TimeUnit.MINUTES);

                depMet = (jobRunTimeInMinutes < exprValue);
            }

            retval = depMet;
            break;
        case 6:
        case 16:
        	// Unsupported types only log, and the dependency stays unmet.
        	LOGGER.info("\"Flow misses scheduled time\" is an unsupported event type.");
            break;

        case 8:
        case 18:
        	LOGGER.info("\"Flow cannot run\" is an unsupported event type.");
            break;

        default:

            break;

        }

        return retval;

    }
    
    /**
     * obtain the number of the specified time unit between two different dates
     */
    private static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // The result is negative when date2 is earlier than date1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }
    
    /**
     * comparing two integers apply a specified comparison criteria 
     * @return true or false
     */
	private boolean opCheck(int exprOp, int exprValue, int valueToCheck) {
		// Only codes 21 to 26 name an operator; any other code fails the check.
		switch (exprOp) {
		case 21: // ==
			return valueToCheck == exprValue;
		case 22: // !=
			return valueToCheck != exprValue;
		case 23: // >
			return valueToCheck > exprValue;
		case 24: // >=
			return valueToCheck >= exprValue;
		case 25: // <
			return valueToCheck < exprValue;
		case 26: // <=
			return valueToCheck <= exprValue;
		default:
			return false;
		}
	}

    /**
     * This method will make an exact name match to a flow that has a recorded
     * flow history.
     * 
     * @param jeiJobName
     *            A JeiJob's name to be looked for.
     * @return true if it is present, false otherwise.
     */
    public boolean jobNameInCompletedItems(String jeiJobName) {
        // True for any flow that has a history, whatever its outcome.
        return _flowHistories.containsKey(jeiJobName);
    }


    /**
     * Looks up the flow history with an exact name match.
     * 
     * @return the matching flow history, or null if there is none.
     */
    protected SASJFSFlowHistory getFlowHistoryByName(String name, int expEval) {     
            // expEval is not used here; the lookup is an exact name match that returns null when
            // absent.
            return _flowHistories.get(name);
    }

}

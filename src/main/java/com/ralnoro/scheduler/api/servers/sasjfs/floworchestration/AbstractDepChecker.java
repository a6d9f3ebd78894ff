package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import java.util.ArrayList;

public abstract class AbstractDepChecker  {
    protected volatile ArrayList<ExecutionItem> _completedItems;
    protected volatile ArrayList<ExecutionItem> _runningItems;
    protected volatile SASJFSJobInfo _depHistory;
    protected String _depTargetName;

    public AbstractDepChecker() {
    }

    /**
     * This method will make an exact name match to an item that belongs to the
     * completedItems collection.
     * 
     * @param jeiJobName
     *            A JeiJob's name to be looked for.
     * @return true if it is present, false otherwise.
     */
    public boolean jobNameInCompletedItems(String jeiJobName) {
        boolean retval = false;

        // The match is exact and case-sensitive, and each item needs a non-null _jobName.
        for (ExecutionItem item : _completedItems) {
            if (item._jobName.equals(jeiJobName)) {
                retval = true;
                break;
            }
        }

        return retval;
    }

    /**
     * Only JobDepChecker looks up history by depName; TimeDepExpressionChecker uses depTargetName,
     * and other subclasses leave _depHistory null. The lists are assigned first because the lookup
     * reads them.
     */
    public AbstractDepChecker(String depTargetName, String depName, int expEval, ArrayList<ExecutionItem> runningItems, ArrayList<ExecutionItem> completedItems) {
        _completedItems = completedItems;
        _runningItems = runningItems;

        if (this instanceof JobDepChecker) {
            _depHistory = getJobHistoryByName(depName, expEval);
        }
        if (this instanceof TimeDepExpressionChecker) {
            _depHistory = getJobHistoryByName(depTargetName, expEval);
        }

        this._depTargetName = depTargetName;
    }

    /**
     * Looks for an exact name match (display name or job name) among the
     * completed items.
     * 
     * When expEval is 4, the running items are searched by display name as
     * well.
     * 
     * @return the matching item's job info, or null if none matches.
     */
    protected SASJFSJobInfo getJobHistoryByName(String name, int expEval) {

        for (ExecutionItem item : _completedItems) {
            // The first match wins, so a name present twice yields the earlier item in list order.
            if (item._info.getName().equals(name) || item._jobName.equals(name)) {
                return item._sasJFSJobInfo;
            }
        }

        if (expEval == 4) {
            for (ExecutionItem item : _runningItems) {
                if (item._info.getName().equals(name)) {
                    return item._sasJFSJobInfo;
                }
            }
        }

        return null;
    }

}

/*
 * Holds the state of one job in a flow, with a fresh SASJFSJobInfo and job id -1 at construction.
 * Dependency checkers match an item by either its display name or its job name.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.model.DisplayInfo;

public class ExecutionItem  {
    protected int _jobId;
    protected int _pid;
    protected String _jobName;
    protected DisplayInfo _info;
    protected boolean _depCannotResolve;
    protected SASJFSJobInfo _sasJFSJobInfo;
    protected SASJFSProperties _sasJFSProp;

    public ExecutionItem(DisplayInfo bi, String jobName, SASJFSProperties sasJFSProp) {
        _jobId = -1;
        _jobName = jobName;
        _info = bi;
        _sasJFSJobInfo = new SASJFSJobInfo();
        _depCannotResolve = false;
        _sasJFSProp = sasJFSProp;
    }
}

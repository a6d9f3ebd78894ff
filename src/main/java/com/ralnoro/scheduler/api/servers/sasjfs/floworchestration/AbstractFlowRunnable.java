/*
 * Base for runnables that work on one ExecutionItem, holding the item, the properties, the
 * credential list and the FlowRunner callback passed at construction.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;

import java.net.PasswordAuthentication;
import java.util.List;

public abstract class AbstractFlowRunnable implements Runnable  {
    protected ExecutionItem _executionItem;
    protected SASJFSProperties _jfoProps;
    protected List<PasswordAuthentication> _authTokenList;
    protected FlowRunner.FlowRunnerCallback _flowRunnerCallback;
    protected boolean _runnableComplete;
    protected boolean _runnableTimedOut;
    protected int _jobId;

    public AbstractFlowRunnable(ExecutionItem item, SASJFSProperties props, List<PasswordAuthentication> authToken, FlowRunner.FlowRunnerCallback callback) {
        _executionItem = item;
        _jfoProps = props;
        _authTokenList = authToken;
        _flowRunnerCallback = callback;
        // This job id starts at 0, whereas ExecutionItem starts its own _jobId at -1.
        _jobId = 0;
        _runnableComplete = false;
        _runnableTimedOut = false;
    }
}

/*
 * Reports a job's start details and its completion for one rendevous ID. The report goes to the
 * clustering server when the provider says jobs go there directly, and to the flow manager
 * otherwise. Each mark method sends a fixed completion code, and only markExited carries a real
 * exit code.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

public class ExecutionCallback
{
    private ExecutionProviderBase mProviderBase;
    private String mRendevousID;
    private String mFlowInstanceID;
    private String mFlowID;
        
    public ExecutionCallback(ExecutionProviderBase provider, String flowID, String flowInstanceID, String rendevousID)
    {
        mRendevousID = rendevousID;
        mProviderBase = provider;
        mFlowInstanceID = flowInstanceID;
        mFlowID = flowID;
    }
    public void markKilled()
    {
        markCompleted(1, 0);
    }
    public void markDone()
    {
        markCompleted(4, 0);
    }
    public void markExited(int exitCode)
    {
        markCompleted(2, exitCode);
    }
    public void markFailedToRun()
    {
        markCompleted(128, 0);
    }
    /**
     * Example: markExited(3) sends code 2 with exit code 3; the other outcomes send exit code 0.
     */
    private void markCompleted(int statusCode, int exitCode)
    {
        if (mProviderBase.isJobDirectClusteringServer())
        {
            mProviderBase.getClusteringServer().markJobFinished(mRendevousID, statusCode, exitCode);            
        }
        else
        {
            mProviderBase.getFlowManager().markJobFinished(mRendevousID, statusCode, exitCode);
        }
    }
    
    public String getRendevousID()
    {
        return mRendevousID;
    }
    
    /**
     * Only the flow manager path receives jobQueue; the clustering server gets just the time and
     * renderer name.
     */
    public void updateJobStartInfo(long startTime, String rendererName, String jobQueue)
    {        
        if (mProviderBase.isJobDirectClusteringServer())
        {
            mProviderBase.getClusteringServer().updateJobStartInfo(mRendevousID, startTime, rendererName);
        }
        else
        {
            mProviderBase.getFlowManager().updateJobStartInfo(mRendevousID, startTime, rendererName, jobQueue);
        }
    }
    
    public String getFlowInstanceID()
    {
        return mFlowInstanceID;
    }
    public String getFlowID()
    {
        return mFlowID;
    }
}

/*
 * Contract for running a job within a flow instance and describing its worker node.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

public interface ExecutionContext
{
    public boolean execute(Job job, String flowName, String flowInstanceID, String rendevousID, UserInfo userInfo);
    public String getWorkerNodePrintString();
}

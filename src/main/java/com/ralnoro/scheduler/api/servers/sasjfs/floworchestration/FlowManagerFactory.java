/*
 * Builds a FlowManager from a flow id, orchestration client and run-now flag.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

/**
 * FlowManagerFactory creates new FlowManager instances
 */
class FlowManagerFactory {
    public FlowManager getInstance(String flowId, JFOrchClient client, Boolean runNow)  {
        // Throws InvalidParameterException when flowId is empty or its flow cannot be retrieved.
        return new FlowManager(flowId, client, runNow);
    }
}

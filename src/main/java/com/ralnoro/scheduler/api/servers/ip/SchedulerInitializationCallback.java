/*
 * Callback given to scheduler initialization and redeployment that signals completion, supplies
 * per-flow credentials and provides the metadata store.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.model.FlowInfo;

public interface SchedulerInitializationCallback {
	
	void schedulerInitializationCompleted();
	
	String[] getSchedulerCredentials(FlowInfo flow);
	
	MdObjectStore getJomaStore();
	
}

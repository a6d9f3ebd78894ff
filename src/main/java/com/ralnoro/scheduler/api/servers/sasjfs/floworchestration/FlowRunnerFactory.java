package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.net.PasswordAuthentication;
import java.util.List;

/**
 * Factory for creating flow runners that are aware of services.
 *
  */
public class FlowRunnerFactory {

	private GridRunnableFactory _grFactory;

	public FlowRunnerFactory() {

	}

        /**
         * Gets an instance of the flow runner.
         *
         * @param flowInfo
         * @param jfeProps
         * @param flowInstanceId
         * @param scheduler
         * @param authToken
         * @param callback
         * @return an instance of the flow runner.
         */
	public FlowRunner getInstance(FlowInfo flowInfo, SASJFSProperties jfeProps, 
            String flowInstanceId, SchedulerServerInfo scheduler, 
            List<PasswordAuthentication> authToken, FlowManager.FlowManagerCallback callback) {
		// FlowRunner takes jfeProps after scheduler, not in this method's order. Every runner
		// built here is given the same grid factory field.
		return new FlowRunner(flowInfo, flowInstanceId, scheduler, jfeProps,
				_grFactory, authToken, callback);
	}

}

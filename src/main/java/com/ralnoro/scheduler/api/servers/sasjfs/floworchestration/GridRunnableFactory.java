package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;

import java.net.PasswordAuthentication;
import java.util.List;

/**
 * Factory for creating instances of the {@link GridRunnable}.
 *
  */
public class GridRunnableFactory {

        private SASJFSProperties _jfeProps;
        private GridService _GridService;

	public GridRunnableFactory() {

	}

        /**
         * Creates an instance of the grid runnable.
         * 
         * @param executionItem the execution item.
         * @param restAPIPath the path to the REST API.
         * @param authTokenList the list of tokens.
         * @param queue the grid queue.
         * @param cb the flow runner callback.
         * @return an instance.
         */
	public GridRunnable getInstance(ExecutionItem executionItem,
			String restAPIPath, List<PasswordAuthentication> authTokenList,
			String queue, FlowRunner.FlowRunnerCallback cb) {
		// A new GridService is built on every call; the field only keeps the one from the most
		// recent call. Every runnable built here is given the same _jfeProps field.
		_GridService = new GridService(restAPIPath);

		return new GridRunnable(_GridService, executionItem, _jfeProps,
				authTokenList, queue, cb);
	}

}

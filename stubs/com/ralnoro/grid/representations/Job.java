/* Stand-in for the grid manager's REST representations: a plain data type read from its JSON answers. Not the real library. */
package com.ralnoro.grid.representations;

public class Job {
	private int id;
	private ProcessingInfo processingInfo;
	private Request request;

	public int getId() {
		return id;
	}

	public ProcessingInfo getProcessingInfo() {
		return processingInfo;
	}

	public Request getRequest() {
		return request;
	}
}

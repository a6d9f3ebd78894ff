/* Stand-in for the grid manager's REST representations: a plain data type read from its JSON answers. Not the real library. */
package com.ralnoro.grid.representations;

import java.util.Date;

public class ProcessingInfo {
	private String state;
	private Date startTime;
	private Date endTime;
	private int exitCode;

	public String getState() {
		return state;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getExitCode() {
		return exitCode;
	}
}

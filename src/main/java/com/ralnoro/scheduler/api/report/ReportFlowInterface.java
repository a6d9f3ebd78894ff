/*
 * Declares what a flow report writer must offer: name and output-directory setters that return a
 * success flag, writeFlow to build and store the report, and accessors for the report text and the
 * file path.
 */
package com.ralnoro.scheduler.api.report;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.IOException;
import java.security.InvalidParameterException;

public interface ReportFlowInterface {

	public boolean hasOutputFile();

	public abstract String getOutputFile();

	public abstract String getData();

	public abstract boolean setOUTDir(String dir);

	public abstract String getOUTDir();

	public abstract boolean setName(String name);

	public abstract String getName();

	public abstract boolean writeFlow() throws MdException, IOException,
			InvalidParameterException, SchedulerException;

}

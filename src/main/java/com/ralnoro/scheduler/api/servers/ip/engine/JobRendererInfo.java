package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Describes the load and status of a job server, which resides in a worker node.
 */
public class JobRendererInfo {

	/**
	 * The name of the job server instance, which uniquely identifies this job server.
	 */
	private String mRendererName;
	
	
	/**
	 * All of the application IDs that this server can handle (typically just one).
	 */
	private List<String> mApplicationIDs;
	
	/**
	 * What time was the last heartbeat registered.
	 */
	private long mLastHeartBeatTime;
          
	
	/**
	 * How many jobs have been run by the job server since it was started.
	 */
	private long mCumulativeJobCount;
	
	
	/**
	 * How long the job server has been running.
	 */
	private long mUpTime;
	
	/**
	 * How many jobs are currently running on the job server.
	 */
	private int mActiveJobCount;
	
	
	/**
	 * Name is written first with no preceding separator; every other tag follows a
	 * RunHistory.HistorySeparator.
	 */
	protected static final String Tag_Name = "Name=";
	protected static final String Tag_AppIDs = "AppIDs=";
	protected static final String Tag_LastHeartbeat = "LastHeartbeat=";
	protected static final String Tag_TotalJobCount = "TotalJobCount=";
	protected static final String Tag_ActiveJobCount = "ActiveJobCount=";
	protected static final String Tag_UpTime = "UpTime=";
	
	
	public static ClientLogger mLogger = FlowManager.getDefaultLogger();
	
	
	/**
	 * Main constructor for the object.
	 * @param rendererName The name of the renderer server being represented.
	 * @param appIDs All of the application IDs that can be used to submit jobs to this renderer.
	 * @param lastHeartBeat The time of the last heartbeat.
	 */
	public JobRendererInfo(final String rendererName, final List<String> appIDs, final long lastHeartBeat, final int currentJobCount, final long totalJobCount, final long upTime) {
		mRendererName = rendererName;
		// The list is stored by reference, and getApplicationIDs returns that same list.
		mApplicationIDs = appIDs;
		mLastHeartBeatTime = lastHeartBeat;
		mCumulativeJobCount = totalJobCount;
		mActiveJobCount = currentJobCount;
		mUpTime = upTime;
	}// JobRendererInfo


	/**
	 * Return the unique name of the renderer instance being represented by this object.
	 * @return The unique name of the renderer instance being represented by this object.
	 */
	public String getRendererName() {
		return mRendererName;
	}// getRendererName


	/**
	 * Return all application IDs associated with this renderer instance (typically the list holds one string).
	 * @return all application IDs associated with this renderer instance.
	 */
	public List<String> getApplicationIDs() {
		return mApplicationIDs;
	}// getApplicationIDs


	/**
	 * The time of the last heartbeat.
	 * @return The time of the last heartbeat.
	 */
	public long getLastHeartBeatTime() {
		return mLastHeartBeatTime;
	}// getLastHeartBeatTime


	/**
	 * How many jobs has this renderer run since it was started?
	 * @return How many jobs has this renderer run since it was started?
	 */
	public long getCumulativeJobCount() {
		return mCumulativeJobCount;
	}// getCumulativeJobCount


	/**
	 * How long the renderer has been running on this server.
	 * @return How long the renderer has been running on this server.
	 */
	public long getUptime() {
		return mUpTime;
	}// getUptime


	/**
	 * How many jobs are currently running on this server.
	 * @return How many jobs are currently running on this server.
	 */
	public int getActiveJobCount() {
		return mActiveJobCount;
	}// getActiveJobCount

	
	/**
	 * Return the data in this object as a serialized string.
	 * 
	 * @return the data in this object as a serialized string.
	 */
	public String serialize() {
		final StringBuffer buffer = new StringBuffer();

		buffer.append(Tag_Name);
		buffer.append(mRendererName);
		
		buffer.append(RunHistory.HistorySeparator);
		buffer.append(Tag_ActiveJobCount);
		buffer.append(Integer.toString(mActiveJobCount));
		
		buffer.append(RunHistory.HistorySeparator);
		buffer.append(Tag_AppIDs);
		// Each ID is followed by a comma, so ["a","b"] gives "AppIDs=a,b,". IDs must not contain
		// commas.
		for (String id : mApplicationIDs) {
			buffer.append(id);
			buffer.append(",");
		}// looping through all application IDs

		buffer.append(RunHistory.HistorySeparator);
		buffer.append(Tag_LastHeartbeat);
		buffer.append(Long.toString(mLastHeartBeatTime));
		
		buffer.append(RunHistory.HistorySeparator);
		buffer.append(Tag_TotalJobCount);
		buffer.append(Long.toString(mCumulativeJobCount));

		buffer.append(RunHistory.HistorySeparator);
		buffer.append(Tag_UpTime);
		buffer.append(Long.toString(mUpTime));
		
		// The trailing separator terminates the last value.
		buffer.append(RunHistory.HistorySeparator);
		return buffer.toString();
	}//  serialize

	
	/**
	 * Create a new JobRendererInfo object from the supplied data.
	 * 
	 * @param data The serialized form of the object.
	 * @return The object from a serialized object.
	 */
	public static JobRendererInfo createFromData(final String data) {
		String name = FlowHistory.GetParameterFromHistoryLine(data, Tag_Name);

		String idString = FlowHistory.GetParameterFromHistoryLine(data, Tag_AppIDs);
		// split drops trailing empty pieces. The length check drops the rest, so "a,,b," yields
		// [a, b] and an empty string yields an empty list.
		String[] ids = idString.split(",");
		List<String> appIDs = new ArrayList<String>();
		for (String id : ids) {
			if (id.length() > 0) {
				appIDs.add(id);
			}// if a valid app ID
		}// looping through input IDs

		long totalJobCount = getLongValue(data, Tag_TotalJobCount);
		long upTime = getLongValue(data, Tag_UpTime);
		long lastHeartbeat = getLongValue(data, Tag_LastHeartbeat);
		// Read as a long, then narrowed to int; values above Integer.MAX_VALUE wrap around. A
		// missing value stays -1.
		long activeJobCount = getLongValue(data, Tag_ActiveJobCount);
		return new JobRendererInfo(name, appIDs, lastHeartbeat, (int) activeJobCount, totalJobCount, upTime);
	}// createFromData

	
	/**
	 * Simple function which returns a long (or -1) value based on the parameters of the function.
	 * 
	 * @param data The data being parsed.
	 * @param tag The tag being searched for.
	 * @return A long value, or -1.
	 */
	private static long getLongValue(final String data, final String tag) {
		// A missing or non-numeric value logs a warning and gives -1. Long.parseLong also throws
		// NumberFormatException for null.
		final String numString = FlowHistory.GetParameterFromHistoryLine(data, tag);
		try {
			return Long.parseLong(numString);
		} catch (NumberFormatException e) {
			mLogger.logMessage(Level.WARNING, e);
			return -1;
		}// CATCH format exceptions on string to long parsing
	}// getLongValue
}// class JobRendererInfo

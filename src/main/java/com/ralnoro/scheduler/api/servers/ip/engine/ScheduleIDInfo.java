package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Identifies a predefined calendar (schedule) held by the scheduling server: its ID, name and description.
 */
public class ScheduleIDInfo
{
	private String mID;
	private String mName;
	private String mDescription;

	public ScheduleIDInfo(String id, String name, String description)
	{
		// Null arguments are stored as empty strings, so none of the getters ever returns null.
		mID = (id != null) ? id : "";
		mName = (name != null) ? name : "";
		mDescription = (description != null) ? description : "";
	}

	public String getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public String getDescription()
	{
		return mDescription;
	}
}

/*
 * Holds the filters for a job flow history search (flow IDs, owner, user, completion status mask,
 * time window, per-flow and total result limits) and turns them into a single tagged text line and
 * back. toSerializedForm writes "Tag=value|" pairs, and createFromSerializedForm rebuilds an
 * instance by looking up each tag with GetParameterFromHistoryLine. Values that are missing or
 * unparseable leave the constructor defaults in place.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * This data class describes the set of parameters used to control the search
 * for job flow histories.
 */
public class HistorySearchOptions {
	/**
	 * Because this is a set, duplicate IDs collapse. getFlowIDs returns this same set, so changes
	 * a caller makes to it show up in later serialization.
	 */
	private Set<String> mFlowIDs = new HashSet<String>();
	private String mUser;
	private String mOwner = "";
	private int mCompletionStatusMask = 0;
	private Calendar mStartTime = null;
	private Calendar mEndTime = null;
	private int mCountPerFlow = 0;
	/**
	 * The default of 200 survives a round trip only when the MaxResults value parses as an
	 * integer.
	 */
	private int mMaxCount = 200;

	// use this as a parseable separator between records

	private static final String Separator = "|";

	// these are the record tags for the components of each record
	private static final String StatusMaskTag = "StatusMask=";
	private static final String MaxCountTag = "MaxResults=";
	private static final String OwnerTag = "Owner=";
	private static final String FlowIDsTag = "FlowIDs=";
	private static final String CountPerFlowTag = "CountPerFlow=";
	private static final String StartTimeTag = "StartTime=";
	private static final String EndTimeTag = "EndTime=";
	private static final String UserTag = "User=";

	public HistorySearchOptions() {
	}

	public void addFlowID(String flowID) {
		this.mFlowIDs.add(flowID);
	}

	public Set<String> getFlowIDs() {
		return this.mFlowIDs;
	}

	public int getCompletionStatusMask() {
		return this.mCompletionStatusMask;
	}

	public void setCompletionStatusMask(int completionStatusMask) {
		// Negative values are ignored and the previous mask is kept; zero is accepted.
		if (completionStatusMask >= 0) {
			this.mCompletionStatusMask = completionStatusMask;
		}
	}

	public Calendar getEndTime() {
		return this.mEndTime;
	}

	public void setEndTime(Calendar endTime) {
		this.mEndTime = endTime;
	}

	public String getOwner() {
		return this.mOwner;
	}

	public void setOwner(String owner) {
		// Ignoring null keeps mOwner non-null, so the serialized Owner value is never the text
		// "null".
		if (owner != null) {
			this.mOwner = owner;
		}
	}

	public Calendar getStartTime() {
		return this.mStartTime;
	}

	public void setStartTime(Calendar startTime) {
		this.mStartTime = startTime;
	}

	/**
	 * Serialize this data.
	 * <p>
	 * This reads the data from this object and returns the '|'-separated
	 * string representation suitable for parsing by {@link #createFromSerializedForm}.
	 * 
	 * @return The string-formed data.
	 */
	public String toSerializedForm() {
		// For example, mask 3, owner "ops", flow ID "a", no times and no user give
		// "StatusMask=3|MaxResults=200|Owner=ops|FlowIDs=a|CountPerFlow=0|".
		StringBuffer buffer = new StringBuffer();

		// write our search mask, if any
		buffer.append(StatusMaskTag);
		buffer.append(this.mCompletionStatusMask);
		buffer.append(Separator);

		buffer.append(MaxCountTag);
		buffer.append(Integer.toString(this.mMaxCount));
		buffer.append(Separator);

		buffer.append(OwnerTag);
		buffer.append(this.mOwner);
		buffer.append(Separator);

		buffer.append(FlowIDsTag);
		// HashSet iteration order is unspecified, so the order of the IDs may vary. An empty set
		// writes nothing after the tag.
		buffer.append(String.join(",", this.mFlowIDs));
		buffer.append(Separator);

		buffer.append(CountPerFlowTag);
		buffer.append(Integer.toString(this.mCountPerFlow));
		buffer.append(Separator);

		// Times are written as epoch milliseconds and left out when null; on parsing, an absent
		// tag yields "" and parseTime turns that back into null.
		if (this.mStartTime != null) {
			buffer.append(StartTimeTag);
			buffer.append(this.mStartTime.getTimeInMillis());
			buffer.append(Separator);
		}

		if (this.mEndTime != null) {
			buffer.append(EndTimeTag);
			buffer.append(this.mEndTime.getTimeInMillis());
			buffer.append(Separator);
		}

		if (this.mUser != null) {
			buffer.append(UserTag);
			buffer.append(this.mUser);
			buffer.append(Separator);
		}

		return buffer.toString();
	}

	/**
	 * Create an instance from the string-formed data.
	 * <p>
	 * Values that are missing or cannot be parsed keep their defaults.
	 * 
	 * @param serializedForm The serialized data to parse
	 */
	public static HistorySearchOptions createFromSerializedForm(String serializedForm) {
		HistorySearchOptions options = new HistorySearchOptions();

		String statusMask = GetParameterFromHistoryLine(serializedForm, StatusMaskTag);
		try {
			// Parsed values are assigned to the fields directly, so the non-negative checks in the
			// setters do not apply here.
			options.mCompletionStatusMask = Integer.parseInt(statusMask);
		} catch (NumberFormatException e) {
			// okay
		}

		String maxCount = GetParameterFromHistoryLine(serializedForm, MaxCountTag);
		try {
			options.mMaxCount = Integer.parseInt(maxCount);
		} catch (NumberFormatException e) {
			// okay
		}

		options.mOwner = GetParameterFromHistoryLine(serializedForm, OwnerTag);

		options.mFlowIDs.addAll(Arrays.asList(GetParameterFromHistoryLine(serializedForm, FlowIDsTag).split(",")));
		// Splitting "" gives one empty element, so removing "" keeps an empty FlowIDs value from
		// producing a blank ID.
		options.mFlowIDs.remove("");

		String countPerFlow = GetParameterFromHistoryLine(serializedForm, CountPerFlowTag);
		try {
			options.mCountPerFlow = Integer.parseInt(countPerFlow);
		} catch (NumberFormatException e) {
			// okay
		}

		options.mStartTime = parseTime(GetParameterFromHistoryLine(serializedForm, StartTimeTag));
		options.mEndTime = parseTime(GetParameterFromHistoryLine(serializedForm, EndTimeTag));
		// User is read only when its tag is present, so a null user stays null while an empty user
		// becomes "".
		if (serializedForm.contains(UserTag)) {
			options.mUser = GetParameterFromHistoryLine(serializedForm, UserTag);
		}

		return options;
	}

	private static Calendar parseTime(String millis) {
		try {
			Calendar time = Calendar.getInstance();
			// The Calendar uses the default time zone and locale; only the instant is restored.
			time.setTimeInMillis(Long.parseLong(millis));
			return time;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	protected static String GetParameterFromHistoryLine(String historyLine, String parmName) {
		// The first occurrence of the tag wins. A missing tag returns "", which the integer parses
		// reject, so the default is kept.
		int index = historyLine.indexOf(parmName);
		if (index < 0)
			return "";

		int separatorIndex = historyLine.indexOf(Separator, index + parmName.length());
		// A separator must follow the value; toSerializedForm always writes one after each tag.
		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);
		return dataString;
	}

	public void setCountPerFlow(int count) {
		if (count >= 0) {
			this.mCountPerFlow = count;
		}
	}

	public int getCountPerFlow() {
		return this.mCountPerFlow;
	}

	public int getMaxCount() {
		return this.mMaxCount;
	}

	public void setMaxCount(int maxCount) {
		// Unlike the other numeric setters, this one accepts any value, including negatives.
		this.mMaxCount = maxCount;
	}

	public String getUser() {
		return this.mUser;
	}

	public void setUser(String user) {
		this.mUser = user;
	}

}

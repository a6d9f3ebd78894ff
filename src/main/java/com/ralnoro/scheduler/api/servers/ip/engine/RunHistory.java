/*
 * Records one run of a flow and converts it to and from a single text line. An instance is filled
 * either from a RunningItem, copying its times, user, name, completion code and retry count, or
 * from an empty constructor followed by createFromData on a stored line. toSerializedForm writes
 * "|Tag=value" fields, escaping string values with getEscapedString. createFromData finds each
 * field with GetParameterFromHistoryLine and reverses the escaping with getUnescapedString, so
 * both sides must keep the same tags.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Provides information about a given run of a flow
 */
public class RunHistory {

	/**
	 * Each code is a distinct single bit and UNSET is zero, but getCompletionAsString compares
	 * exact values, so a code combining bits maps to "Unknown".
	 */
	public final static int COMPLETION_CODE_UNSET		= 0x0000;
	public final static int COMPLETION_CODE_KILLED		= 0x0001;
	public final static int COMPLETION_CODE_EXIT		= 0x0002;
	public final static int COMPLETION_CODE_DONE		= 0x0004;
	public final static int COMPLETION_CODE_RUNNING		= 0x0008;
	public final static int COMPLETION_CODE_WAITING		= 0x0010;
	public final static int COMPLETION_CODE_NOTRUN		= 0x0020;
	public final static int COMPLETION_CODE_HELD		= 0x0040;
	public final static int COMPLETION_CODE_FAILED_RUN	= 0x0080;
	
	
	/**
	 * mVersion is used to identify the format which the file containing this information uses
	 */
	protected static final String mVersion = "2";
	
	/**
	 * A character is escaped as this prefix, its decimal char code and a closing backslash, so '|'
	 * (code 124) becomes "\char124\".
	 */
	public static String EscapeSequence = "\\char";
	private Calendar mStartTime;
	private Calendar mFinishTime;
	private String mUserName;
	protected int mCompletionCode;
	protected String mUniqueItemID = "";
	private String mItemName;
	protected ClientLogger mLogger;
	protected int mRetryAttempts;
	
	/**
	 * History separator is used to separate the fields of a run history record.
	 */
	public static char HistorySeparator = '|';
	
	/**
	 * Every tag starts with the separator, and escaped values never contain a raw separator, so a
	 * tag search can only match at the start of a field.
	 */
	private static final String UserName_Tag = HistorySeparator + "UserName=";
	private static final String StartTime_Tag = HistorySeparator + "StartTime=";
	private static final String FinishTime_Tag = HistorySeparator + "FinishTime=";
	private static final String TimeZoneTag = HistorySeparator + "TimeZone=";
	private static final String FinishState_Tag = HistorySeparator + "FinishState=";
	private static final String UniqueID_Tag = HistorySeparator + "UniqueID=";
	private static final String ItemName_Tag = HistorySeparator + "ItemName=";
	private static final String Version_Tag = HistorySeparator + "Version=";
	private static final String RetryAttempts_Tag = HistorySeparator + "Retries=";

	public RunHistory(ClientLogger logger) {
		mUserName = "";
		mStartTime = null;
		mFinishTime = null;
		mCompletionCode = 0;
		mItemName = "";
		mLogger = logger;
		mRetryAttempts = 0;
	}
	
	/**
	 * The calendars are cloned so that later changes to the running item's times do not alter this
	 * record; the unique ID stays empty on this path.
	 */
	public RunHistory(RunningItem completedItem, ClientLogger logger) {
		this(logger);
		if (completedItem.getStartTime() != null) {
			mStartTime = (Calendar) completedItem.getStartTime().clone();
		} else {
			mStartTime = null;
		}
		if (completedItem.getFinishTime() != null) {
			mFinishTime = (Calendar) completedItem.getFinishTime().clone();
		} else {
			mFinishTime = null;
		}
		mUserName = completedItem.getUserName();
		mItemName = completedItem.getName();
		mCompletionCode = completedItem.getCompletionCode();
		mRetryAttempts = completedItem.getRetryAttempts();
	}

	/**
	 * The public form ends the record with a newline and a line holding only "#".
	 */
	public String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		
		this.toSerializedForm(buffer);
		buffer.append("\n");
		buffer.append("#\n");
		
		return buffer.toString();
	}
	
	public String getItemName() {
		return mItemName;
	}

	public String getUniqueID() {
		return this.mUniqueItemID;
	}
	
	/**
	 * A null start or finish time writes an empty value. The time zone comes only from the start
	 * time, so it is empty when the start is null, and createFromData applies that one zone to
	 * both calendars.
	 */
	protected void toSerializedForm(StringBuffer buffer) {
		buffer.append(Version_Tag);
		buffer.append(mVersion);
		
		buffer.append(UserName_Tag);
		buffer.append(getEscapedString(mUserName));
		
		buffer.append(StartTime_Tag);
		calendarToBuffer(buffer, mStartTime);
						
		buffer.append(FinishTime_Tag);
		calendarToBuffer(buffer, mFinishTime);

		buffer.append(TimeZoneTag);
		if (mStartTime != null) {
			buffer.append(getEscapedString(mStartTime.getTimeZone().getID()));
		}
		
		buffer.append(FinishState_Tag);
		buffer.append(mCompletionCode);
				
		buffer.append(UniqueID_Tag);
		buffer.append(getEscapedString(mUniqueItemID));
		
		buffer.append(ItemName_Tag);
		buffer.append(getEscapedString(mItemName));
		
		buffer.append(RetryAttempts_Tag);
		buffer.append(Integer.toString(mRetryAttempts));
	}	
	
	/**
	 * When a backslash begins the escape prefix, the digits up to the next backslash are parsed as
	 * a char code, and i jumps to that closing backslash so the loop's i++ resumes after it. A
	 * prefix with no closing backslash is copied literally.
	 */
	public static String getUnescapedString(String escapedName) {
		if (escapedName.indexOf(EscapeSequence) < 0) {
			return escapedName;
		}
		StringBuffer buffer = new StringBuffer(escapedName.length());
		
		int stringLength = escapedName.length();
		for (int i = 0; i < stringLength; i++) {
			char character = escapedName.charAt(i);
			boolean characterCodeProcessed = false;
			
			if (character == '\\') {
				if (escapedName.startsWith(EscapeSequence, i)) {
					int nextSlash = escapedName.indexOf('\\', i + EscapeSequence.length());
					if (nextSlash >= 0) {
						String characterCodeString = escapedName.substring(i + EscapeSequence.length(), nextSlash);
						int characterCode = Integer.parseInt(characterCodeString);
						characterCodeProcessed = true;
						
						i = nextSlash;
						
						buffer.append((char) characterCode);
					}
				}
			}
			if (!characterCodeProcessed) {
				buffer.append(character);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Backslash is escaped as well as the separator, CR and LF, so a literal "\char" in the input
	 * cannot be misread when unescaping. For example, "a|b" becomes "a\char124\b".
	 */
	public static String getEscapedString(String name) {
		if (name.indexOf(HistorySeparator) < 0 && name.indexOf('\r') < 0 && name.indexOf('\n') < 0 && name.indexOf('\\') < 0) { 
			return name;
		}
		
		StringBuffer buffer = new StringBuffer(name.length() + 5);
		for (int i = 0; i < name.length(); i++) {
			char character = name.charAt(i);
			if (character == '\r' || character == '\n' || character == HistorySeparator || character == '\\') {
				buffer.append(EscapeSequence + (int) character + "\\");
			} else {
				buffer.append(character);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * A null time appends nothing, leaving an empty field that createCalendarFromString turns back
	 * into null.
	 */
	private void calendarToBuffer(StringBuffer buffer, Calendar time) {
		if (time != null) {
			buffer.append(Long.toString(time.getTimeInMillis()));
		}
	}

	protected int getFullSubItemCount() {
		return 0;
	}
	
	/**
	 * Uses the first occurrence of the tag, and the value runs to the next separator or to the end
	 * of the line. For example, "|Version=2|UserName=x" with "|UserName=" yields "x". A missing
	 * tag yields "".
	 */
	public static String GetParameterFromHistoryLine(String historyLine, String parmName) {
		int index = historyLine.indexOf(parmName);
		if (index < 0) {
			return "";
		}
		
		int separatorIndex = historyLine.indexOf(HistorySeparator, index + parmName.length());
		if (separatorIndex < 0) {
			separatorIndex = historyLine.length();
		}
		
		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);
		
		return dataString;
	}
	
	/**
	 * A missing or unparsable FinishState becomes COMPLETION_CODE_UNSET. A missing Retries field
	 * leaves the count as it was, 0 after the plain constructor, and an unparsable one is logged
	 * and also left unchanged. Times are not unescaped because they are written only as digits.
	 */
	protected void createFromData(String flowLine) {
		mUserName = getUnescapedString(GetParameterFromHistoryLine(flowLine, UserName_Tag));

		String startTime = GetParameterFromHistoryLine(flowLine, StartTime_Tag);
		String finishTime = GetParameterFromHistoryLine(flowLine, FinishTime_Tag);
		String timeZone = getUnescapedString(GetParameterFromHistoryLine(flowLine, TimeZoneTag));
		
		mStartTime = createCalendarFromString(startTime, timeZone);
		mFinishTime = createCalendarFromString(finishTime, timeZone);
		
		String completionCode = GetParameterFromHistoryLine(flowLine, FinishState_Tag);
		try {
			mCompletionCode = Integer.parseInt(completionCode);
		} catch (Exception e) {
			mCompletionCode = RunHistory.COMPLETION_CODE_UNSET;
		}
		
		mItemName = getUnescapedString(GetParameterFromHistoryLine(flowLine, ItemName_Tag));
		
		mUniqueItemID = getUnescapedString(GetParameterFromHistoryLine(flowLine, UniqueID_Tag));
		
		String attemptsString = GetParameterFromHistoryLine(flowLine, RetryAttempts_Tag);
		if (!attemptsString.isEmpty()) {
			try {
				mRetryAttempts = Integer.parseInt(attemptsString);
			} catch (Exception e) {
				mLogger.logMessage(Level.WARNING, e);
			}
		}
	}

	/**
	 * An empty string gives null, while a non-numeric time is logged and the calendar is left at
	 * epoch millisecond 0. TimeZone.getTimeZone returns GMT for an ID it does not recognise.
	 */
	private Calendar createCalendarFromString(String timeString, String timeZoneID) {
		if (timeString.length() == 0) {
			return null;
		}
		
		Calendar cal = new GregorianCalendar();
		
		long utcValue = 0L;
		try {
			utcValue = Long.parseLong(timeString);			
		} catch (Exception e) {
			mLogger.logMessage(Level.WARNING, e);
		}
		
		cal.setTimeInMillis(utcValue);
		
		
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

		if (timeZone != null) {
			cal.setTimeZone(timeZone);
		}
		
		return cal;
	}

	public Calendar getFinishTime() {
		return mFinishTime;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public int getCompletionCode() {
		return mCompletionCode;
	}
	
	public String toString() {
		return toSerializedForm();
	}

	public ClientLogger getLogger() {
		return mLogger;
	}
	
	/**
	 * @return The number of attempts made to run this flow before reaching a terminal state
	 */
	public int getRetryAttempts() {
		return mRetryAttempts;
	}

	/**
	 * @return A string version of the completion code
	 */
	public String getCompletionString(){
		return getCompletionAsString (getCompletionCode ());
	}

	/**
	 * Only exact single-code values have names. Zero, combined bits and any other value fall
	 * through to "Unknown".
	 */
	public static String getCompletionAsString( int completionCode ){
		switch( completionCode ){
		case COMPLETION_CODE_KILLED:
			return "Killed";
		case COMPLETION_CODE_EXIT:
			return "Exited";
		case COMPLETION_CODE_DONE:
			return "Done";
		case COMPLETION_CODE_RUNNING:
			return "Running";
		case COMPLETION_CODE_WAITING:
			return "Waiting";
		case COMPLETION_CODE_NOTRUN:
			return "NotRun";
		case COMPLETION_CODE_HELD:
			return "Held";
		case COMPLETION_CODE_FAILED_RUN:
			return "FailedToRun";
		case COMPLETION_CODE_UNSET:
		default:
			return "Unknown";
		}
	}
}

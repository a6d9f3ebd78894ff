/*
 * Holds one run of a scheduled flow: its times, state, status, error code and optional nested
 * sub-runs. It also converts a run to and from a one-line text form of |Key=value fields.
 * initFromSerializedForm parses a record line through the tag-lookup helpers, and toSerializedForm
 * writes the same tags back. The static readers walk a stream in which each record line is
 * followed by body lines that end with a line holding only '#'. They consume those bodies, so the
 * next read starts at a record line. While the instance ID is zero or negative, the time, state
 * and status getters report null or -1.
 */
package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.ClientLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.logging.log4j.Logger;

/**
 * 
 * SASJFSFlowHistory object can be used to view
 * information about the history for a flow using SASJFS.
 * 
 *
 */

public class SASJFSFlowHistory implements FlowHistory {

	/**
	 * Child runs, filled only through addHistory and counted recursively by getFullSubItemCount.
	 */
	private List<SASJFSFlowHistory> mSubHistories;
	private String mFlowID;
	private String mOwner;
	private boolean mSuspended;
	private String mInvoker;
	private long mExitCode;
	/**
	 * This field is static, so every instance shares it. Each constructor that takes a logger
	 * replaces it for all instances, and the static parsers log through whichever logger was set
	 * last.
	 */
	private static Logger mLogger;
	private int m_errorCode;
	private long m_instanceID;
	private int m_state;
	private int m_status;
	private String m_instanceName;
	private String m_flowName;
	private String m_schedulerFlowName;
	private Date m_startTime;
	private Date m_finishTime;
	
	/**
	 * The tags below are built from this value when the class loads. Reassigning it later changes
	 * where the parsers look for the end of a value, but it does not change the tag text.
	 */
	public static char HistorySeparator = '|';

	/**
	 * A line equal to this marks the end of one top-level record in a multi-line history stream.
	 */
	final static String TopLevelFlowTerminatorLine = "#";
	
	/**
	 * Each tag starts with the separator, so a lookup matches only at a field boundary. The value
	 * runs from just after the tag up to the next separator or the end of the line.
	 */
	private final static String Type_Tag = HistorySeparator + "Type=";
	private final static String Count_Tag = HistorySeparator + "Count=";
	private final static String InstanceID_Tag = HistorySeparator + "InstanceID=";
	private final static String FlowName_Tag = HistorySeparator + "FlowName=";
	private final static String FlowID_Tag = HistorySeparator + "FlowID=";
	private final static String Owner_Tag = HistorySeparator + "Owner=";
	private final static String ExitCode_Tag = HistorySeparator + "ExitCode=";
	private final static String Invoker_Tag = HistorySeparator + "Invoker=";
	private final static String Suspended_Tag = HistorySeparator + "Suspended=";
	private final static String State_Tag = HistorySeparator + "State=";
	private final static String StartTime_Tag = HistorySeparator + "StartTime=";
	private final static String FinishTime_Tag = HistorySeparator + "FinishTime=";

	/**
	 * Constructor. Used to create a SASJFSFlowHostory object to store Information about the instance of a particular flow with the help of logger object.
	 * @param logger : The logger object for the connection messages
	 */
	public SASJFSFlowHistory(Logger logger) {
		mSubHistories = new ArrayList<SASJFSFlowHistory>();
		mOwner = "";
		mExitCode = 0;
		mInvoker = "";
		mSuspended = false;
		mLogger = logger;
	}
	
	/**
	 * Constructor. Used to create a SASJFSFlowHostory object to store Information about the instance of a particular flow. 
	 * @param id
	 * @param flowName
	 * @param instanceName
	 * @param state
	 * @param status
	 * @param startTime
	 * @param finishTime
	 * @param errorCode
	 * @param logger
	 */
	public SASJFSFlowHistory(long id, String flowName, String instanceName, int state, int status, Date startTime,
			Date finishTime, int errorCode, Logger logger) {
		m_instanceID = id;
		m_flowName = flowName;
		m_instanceName =instanceName;
		m_state = state;
		m_status = status;
		m_startTime = startTime;
		m_finishTime = finishTime;
		m_errorCode = errorCode;
		mLogger = logger;
	}
	
	/**
	 * Copies a model history record. Times stay null when the model gives none. The instance ID is
	 * parsed from the instance name: "42" gives 42, while a non-numeric name gives -2, which makes
	 * the time, state and status getters report nothing. This constructor leaves the shared logger
	 * as it was.
	 */
	public SASJFSFlowHistory(String flowName, com.ralnoro.scheduler.model.FlowHistory flowHistory) {
		m_startTime = null;
		if (flowHistory.getStartTimeDataBinding()!=null)
			m_startTime = flowHistory.getStartTimeDataBinding().getTime();
		m_finishTime = null;
		if (flowHistory.getFinishTimeDataBinding()!=null)
			m_finishTime = flowHistory.getFinishTimeDataBinding().getTime();
		m_status = flowHistory.getStatus();
		m_state = flowHistory.getState();
		m_instanceName = flowHistory.getInstanceNameDataBinding();
		mFlowID = flowHistory.getFlowNameDataBinding();
		m_flowName = flowName;
		try {
			m_instanceID = Long.parseLong(flowHistory.getInstanceNameDataBinding());
		} catch (NumberFormatException e) {
			m_instanceID = -2;
		}
		m_errorCode = flowHistory.getErrorCode();
	}
	
	/**
	 * Relies on the list created by the logger-only constructor, because the other two
	 * constructors do not create it.
	 */
	protected void addHistory(SASJFSFlowHistory item) {
		mSubHistories.add(item);
	}
	
	public String getInvoker() {
		// Null is replaced lazily with an empty string, so callers such as toSerializedForm can
		// test length() without a null check.
		if (mInvoker == null) mInvoker = "";
		return (mInvoker);
	}
	
	public String getOwner() {
		if (mOwner == null) mOwner = "";
		return (mOwner);
	}
	
	public void setOwner(String owner) {
		mOwner = owner;
	}
	
	public String getFlowID() {
		if (mFlowID == null) mFlowID = "";
		return (mFlowID);
	}
	
	public boolean isSuspended() {
		return mSuspended;
	}

	public void setSuspended(boolean mSuspended) {
		this.mSuspended = mSuspended;
	}

	public List<SASJFSFlowHistory> getSubHistories() {
		return (mSubHistories);
	}


	public long getExitCode() {
		return (mExitCode); 
	}
	
	public void setExitCode(long exitCode) {
		mExitCode = exitCode;
	}
	
	/**
	 * Counts every descendant: each child adds 1 plus its own descendants, and the receiver itself
	 * is not counted. With two children, one of which has three children, the result is 2 + 3 = 5.
	 */
	protected int getFullSubItemCount() {
		int count = 0;
		Iterator<SASJFSFlowHistory> iter = mSubHistories.iterator();
		while (iter.hasNext()) {
			SASJFSFlowHistory item = iter.next();
			count += item.getFullSubItemCount() + 1;
		}
		return (count);
	}


	protected static int getNumberOfLinesAssociatedWithFlow(String flowLine) {
		// If the Count tag is missing, the lookup yields "", and Integer.parseInt then throws
		// NumberFormatException.
		String numberString = getStringParameterFromHistoryLine(flowLine, Count_Tag);
		int count = Integer.parseInt(numberString);
		return (count);
	}


	protected static String getFlowID(String flowLine) {
		String idString = getStringParameterFromHistoryLine(flowLine, FlowID_Tag);
		return (idString);
	}

	protected static String getInstanceID(String flowLine) {
		String idString = getStringParameterFromHistoryLine(flowLine, InstanceID_Tag);
		return (idString);
	}

	/**
	 * Only the first line of the data is parsed. With empty data, readLine returns null and the
	 * parse throws NullPointerException, which is logged before null is returned. The logging uses
	 * the static logger that the constructor call just below has set to the given logger.
	 */
	public static SASJFSFlowHistory getHistoryFromString(String data, Logger logger) {
		BufferedReader reader = new BufferedReader(new StringReader(data));
		SASJFSFlowHistory result = new SASJFSFlowHistory(logger);
		try {
			String flowLine = reader.readLine();
			result.createFromData(flowLine, reader);
			reader.close();
			return(result);
		} catch (NullPointerException e) {
			mLogger.warn("Unable to read flow history", e);
		} catch (IOException e) {
			mLogger.warn("Unable to read flow history", e);
		}
		return (null);
	}

	/**
	 * If flowID is null, every record matches. A resultCount of 0 means no limit, a negative count
	 * returns an empty list, and a positive count stops the scan once that many records are
	 * collected. For example, with a count of 2 and three matching records, the first two are
	 * returned.
	 */
	public static List<SASJFSFlowHistory> getHistoriesOfFlow(BufferedReader reader, String flowID, int resultCount,
			Logger logger) {
		List<SASJFSFlowHistory> results = new ArrayList<SASJFSFlowHistory>();
		if (resultCount < 0) return results;
		try {
			while (true) {
				String flowLine = reader.readLine();

				if (flowLine == null) break;  // EOF
				
				if ((flowID == null) || getFlowID(flowLine).equals(flowID)) {
					SASJFSFlowHistory result = new SASJFSFlowHistory(logger);
					try {
						result.createFromData(flowLine, reader);
					} catch (RuntimeException e) {
						mLogger.log(null, Level.WARNING, e);
					}
	
					// A record whose parse threw is still added, holding whatever fields were set
					// before the failure.
					results.add(result);

					if ((resultCount > 0) && (results.size() >= resultCount)) {
						break;
					}
				}

				// Skip to the end of this flow's entry
				String line;
				// The body lines up to the '#' terminator are consumed whether or not the record
				// matched, so the next loop's readLine lands on the next record line. When the
				// limit is reached, the loop breaks before this skip.
				do {
					line = reader.readLine();  // Might be EOF (null)
				} while (line != null && !line.equals(TopLevelFlowTerminatorLine));
			}
		} catch (IOException e) {
			mLogger.log(null, Level.WARNING, e);
		}

		return results;
	}

	/**
	 * The reader is not used. Only the record line is parsed, and the caller must skip the body
	 * lines.
	 */
	protected void createFromData(String flowLine, BufferedReader reader) {
		initFromSerializedForm(flowLine);
	}

	/**
	 * Collects the InstanceID value of each record, leaving out records that have no such tag.
	 * skipHistoryInstance moves past each record's body.
	 */
	static List<String> getInstanceIDs(BufferedReader reader) throws IOException {
		List<String> results = new ArrayList<String>();

		while (true) {
			String data = reader.readLine();

			if (data == null) {
				break;
			}

			String s = getInstanceID(data);
			if (s.length() > 0) {
				results.add(s);
			}

			skipHistoryInstance(reader, null);
		}

		return (results);
	}

	/**
	 * Returns true if the stream ends before a terminator and false once "#" is read. When a
	 * buffer is given, each consumed line, including the "#", is appended to it followed by '\n'.
	 */
	static boolean skipHistoryInstance(BufferedReader reader, StringBuffer outputBuffer) throws IOException {
		while (true) {
			String data = reader.readLine();

			if (data == null) {
				return (true);
			}

			if (outputBuffer != null) {
				outputBuffer.append(data);
				outputBuffer.append('\n');
			}

			if (data.equals(TopLevelFlowTerminatorLine)) {
				break;
			}
		}
		
		return (false);
	}

	/**
	 * set run history ID
	 * @param id
	 */
	public void setID(long id) {
		m_instanceID = id;
	}
	
	@Override
	public Date getStartTime() {
		// Zero or negative IDs cover -1 from a missing InstanceID tag and -2 from a non-numeric
		// instance name.
		if (m_instanceID <= 0) return null;
		return m_startTime;
	}
	
	/**
	 * set start time
	 * @param date
	 */
	public void setStartTime(Date date) {
		m_startTime = date;
	}

	@Override
	public Date getFinishTime() {
		if (m_instanceID <= 0) return null;
		return m_finishTime;
	}
	
	/**
	 * set finish time
	 * @param date
	 */
	public void setFinishTime(Date date) {
		m_finishTime = date;
	}

	/**
	 * get state
	 * @return job run history state
	 */
	@Override
	public int getState() {
		if (m_instanceID <= 0) return -1;
		return m_state;
	}

	/**
	 * set state
	 * @param state
	 */
	public void setState(int state) {
		m_state = state;
	}

	/**
	 * get status
	 * @return job run history status
	 */
	@Override
	public int getStatus() {
		// The status is -1 when the ID hides the state. It is also -1 when the stored state is
		// itself -1, as happens when a parsed line has no State tag.
		if (getState()==-1) return -1;
		return m_status;
	}

	/**
	 * set status
	 * @param status
	 */
	public void setStatus(int status) {
		m_status = status;
	}

	/**
	 * 
	 * @return instance name
	 */
	@Override
	public String getInstanceName() {
			return m_instanceName;
	}

	/**
	 * set the instance name attribute.
	 * @param instance name to be set.
	 */
	public void setInstanceName(String instanceName) {
		m_instanceName = instanceName;
	}
	
	@Override
	public String getFlowName() {
		return m_flowName;
	}

	/**
	 * @param flowName the flowName to set
	 */
	public void setFlowName(String flowName) {
		m_flowName = flowName;
	}
	
	@Override
	public String getSchedulerFlowName() {
		return m_schedulerFlowName;
	}

	public void setSchedulerFlowName(String schedulerFlowName) {
		m_schedulerFlowName = schedulerFlowName;
	}

	/**
	 * get error code
	 * @return error code
	 */
	@Override
	public int getErrorCode() {
		return m_errorCode;
	}

	/**
	 * set error code
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		m_errorCode = errorCode;
	}	

	/**
	 * Missing numeric tags give -1, missing string tags give "", and a missing Suspended tag gives
	 * false. The exit code is narrowed into the error code as well. Negative times become null, so
	 * a missing time tag leaves that time unset. For example,
	 * "|FlowName=Daily|InstanceID=7|State=3|StartTime=1000" gives ID 7, state 3, a start time of
	 * Date(1000) and no finish time. Type and Count are not read.
	 */
	public void initFromSerializedForm(String flowInstance) {
		m_instanceID = getLongParameterFromHistoryLine(flowInstance, InstanceID_Tag);
		mFlowID = getStringParameterFromHistoryLine(flowInstance, FlowID_Tag);
		mOwner = getStringParameterFromHistoryLine(flowInstance, Owner_Tag);
		mInvoker = getStringParameterFromHistoryLine(flowInstance, Invoker_Tag);
		mExitCode = getLongParameterFromHistoryLine(flowInstance, ExitCode_Tag);
		m_errorCode = (int) mExitCode;
		mSuspended = getBooleanParameterFromHistoryLine(flowInstance, Suspended_Tag);
		m_flowName = getStringParameterFromHistoryLine(flowInstance, FlowName_Tag);
		m_state = (int) getLongParameterFromHistoryLine(flowInstance, State_Tag);
		long time = getLongParameterFromHistoryLine(flowInstance, StartTime_Tag);
		m_startTime = (time < 0) ? null : new Date(time);
		time = getLongParameterFromHistoryLine(flowInstance, FinishTime_Tag);
		m_finishTime = (time < 0) ? null : new Date(time);
	}
	
	public String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		return (toSerializedForm(buffer).toString());
	}

	/**
	 * The instance ID, the exit code (taken from the error code) and the state are always written.
	 * Flow ID, owner and invoker are written only when non-empty, Suspended only when true, and
	 * each time only when set. initFromSerializedForm reads these tags back.
	 */
	protected StringBuffer toSerializedForm(StringBuffer buffer) {
		buffer.append(Type_Tag);
		buffer.append("Flow");
		if (String.valueOf(m_flowName).length() > 0) {
			buffer.append(FlowName_Tag);
			buffer.append(String.valueOf(m_flowName));
		}
		if (String.valueOf(m_instanceID).length() > 0) {
			buffer.append(InstanceID_Tag);
			buffer.append(String.valueOf(m_instanceID));
		}
		if (getFlowID().length() > 0) {
			buffer.append(FlowID_Tag);
			buffer.append(getFlowID());
		}
		if (getOwner().length() > 0) {
			buffer.append(Owner_Tag);
			buffer.append(getOwner());
		}
		if (getInvoker().length() > 0) {
			buffer.append(Invoker_Tag);
			buffer.append(getInvoker());
		}
		if (isSuspended()) {
			buffer.append(Suspended_Tag);
			buffer.append(isSuspended());
		}
		buffer.append(ExitCode_Tag);
		buffer.append(getErrorCode());
		buffer.append(State_Tag);
		buffer.append(m_state);
		if (m_startTime != null) {
			buffer.append(StartTime_Tag);
			buffer.append(m_startTime.getTime());
		}
		if (m_finishTime != null) {
			buffer.append(FinishTime_Tag);
			buffer.append(m_finishTime.getTime());
		}

		return buffer;
	}

	/**
	 * Boolean.parseBoolean does not throw: any value other than "true", ignoring case, yields
	 * false.
	 */
	public static boolean getBooleanParameterFromHistoryLine(String historyLine, String parmName) {
		boolean rc = false;
		
		int index = historyLine.indexOf(parmName);

		if (index < 0) {
			return rc;
		}
		
		int separatorIndex = historyLine.indexOf(HistorySeparator, index + parmName.length());
		
		if (separatorIndex < 0) {
			// No second |
			separatorIndex = historyLine.length();
		}
		
		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);

		try {
			if (dataString.length() > 0) {
				rc = Boolean.parseBoolean(dataString);
			}
		} catch (NumberFormatException nfe) {
		}

		return (rc);
	}

	/**
	 * Returns -1 when the tag is absent, when the value is empty or when the value is not a
	 * number. For example, in "|A=1|State=12|B=x", the tag "|State=" yields 12.
	 */
	public static long getLongParameterFromHistoryLine(String historyLine, String parmName) {
		long rc = -1;
		
		int index = historyLine.indexOf(parmName);

		if (index < 0) {
			return rc;
		}
		
		int separatorIndex = historyLine.indexOf(HistorySeparator, index + parmName.length());
		
		if (separatorIndex < 0) {
			// No second |
			separatorIndex = historyLine.length();
		}
		
		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);

		try {
			if (dataString.length() > 0) {
				rc = Long.parseLong(dataString);
			}
		} catch (NumberFormatException nfe) {
		}

		return (rc);
	}

	/**
	 * Returns "" when the tag is absent. A value at the end of the line runs to the end of the
	 * line.
	 */
	public static String getStringParameterFromHistoryLine(String historyLine, String parmName) {
		int index = historyLine.indexOf(parmName);
		
		if (index < 0) {
			return ("");
		}
		
		int separatorIndex = historyLine.indexOf(HistorySeparator, index + parmName.length());
		
		if (separatorIndex < 0) {
			// No second |
			separatorIndex = historyLine.length();
		}
		
		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);
		
		return dataString;
	}

	@Override
	public long getID() {
		return m_instanceID;
	}

	/**
	 * Follows the same scan and limit rules as getHistoriesOfFlow, but reports through the
	 * ClientLogger. Each record is built with a null logger, which sets the shared static logger
	 * to null.
	 */
	public static List<SASJFSFlowHistory> GetHistoriesOfFlow(BufferedReader reader, String flowID, int resultCount,
			ClientLogger logger) {
		List<SASJFSFlowHistory> results = new ArrayList<SASJFSFlowHistory>();
		if (resultCount < 0) return results;
		try {
			while (true) {
				String flowLine = reader.readLine();
				
				if (flowLine == null) break;  // EOF
				
				if ((flowID == null) || getFlowID(flowLine).equals(flowID)) {
					SASJFSFlowHistory result = new SASJFSFlowHistory(null);
					try {
						result.createFromData(flowLine, reader);
					} catch (RuntimeException e) {
						logger.logMessage(Level.WARNING, e);
					}
	
					results.add(result);
					
					if ((resultCount > 0) && (results.size() >= resultCount)) {
						break;
					}
				} 
				// Skip to the end of this flow's entry
				String line;
				do {
					line = reader.readLine();  // Might be EOF (null)
				} while (line != null && !line.equals(TopLevelFlowTerminatorLine));
			}
		} catch (IOException e) {
			logger.logMessage(Level.WARNING, e);
		}
		
		return (results);
	}
}

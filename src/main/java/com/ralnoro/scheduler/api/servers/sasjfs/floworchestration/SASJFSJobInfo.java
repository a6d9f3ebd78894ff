package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The history of one run of a flow's job: its id and name, the user it ran as,
 * when it started and finished, its exit code and its output.
 * <p>
 * The service keeps it as one line, {@link #toSerializedForm()}:
 * <code>|Type=Job|ID=..|Name=..|UserName=..|StartTime=..|FinishTime=..|ExitCode=..|JfsErrCode=..|Stdout=..|Stderr=..</code>
 * (times in milliseconds since 1970; in the text values '%', '|', ';' and line ends are written
 * as %XX).
 */
public class SASJFSJobInfo {

	private static final char HistorySeparator = '|';

	/**
	 * Every tag starts with the separator and text values are escaped, so "|Name=" can only appear
	 * at the start of a field.
	 */
	private static final String Type_Tag = HistorySeparator + "Type=";
	private static final String ID_Tag = HistorySeparator + "ID=";
	private static final String Name_Tag = HistorySeparator + "Name=";
	private static final String UserName_Tag = HistorySeparator + "UserName=";
	private static final String StartTime_Tag = HistorySeparator + "StartTime=";
	private static final String FinishTime_Tag = HistorySeparator + "FinishTime=";
	private static final String ExitCode_Tag = HistorySeparator + "ExitCode=";
	private static final String JfsErrCode_Tag = HistorySeparator + "JfsErrCode=";
	private static final String Stdout_Tag = HistorySeparator + "Stdout=";
	private static final String Stderr_Tag = HistorySeparator + "Stderr=";

	/** Exit code of a job that has none yet (not run, or could not be run). */
	private static final int NO_EXIT_CODE = -1;

	/** Exit code given to a grid job that ended without an exit code of its own. */
	private static final int NOT_RUN_EXIT_CODE = 6;

	/**
	 * Grid end states that give no exit code of the job's own, each with the exit code
	 * the job gets for it.
	 */
	private static final Map<String, Integer> ExitCodeTranslations;
	static {
		// One map shared by all instances. It is unmodifiable, so callers cannot change what
		// getExitCodeTranslationMap hands out.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("LAUNCH-ERROR", Integer.valueOf(NOT_RUN_EXIT_CODE));
		map.put("HOST-FAILED", Integer.valueOf(NOT_RUN_EXIT_CODE));
		map.put("UNKNOWN", Integer.valueOf(NOT_RUN_EXIT_CODE));
		ExitCodeTranslations = Collections.unmodifiableMap(map);
	}

	private int _id;
	private String _name;
	private String _userName;
	private Date _startTime;
	private Date _finishTime;
	private int _completionCode;
	private int _jfsErrCode;
	private String _stdout;
	private String _stderr;

	public SASJFSJobInfo() {
		// An id of -1 and an exit code of NO_EXIT_CODE mean "not set yet"; the text fields start
		// empty.
		_id = -1;
		_name = "";
		_userName = "";
		_completionCode = NO_EXIT_CODE;
		_jfsErrCode = 0;
		_stdout = "";
		_stderr = "";
	}

	public void setId(int id) {
		_id = id;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public Date getStartTime() {
		return _startTime;
	}

	public void setStartTime(Date startTime) {
		_startTime = startTime;
	}

	public Date getFinishTime() {
		return _finishTime;
	}

	public void setFinishTime(Date finishTime) {
		_finishTime = finishTime;
	}

	/**
	 * @return the job's exit code, -1 when it has none.
	 */
	public int getCompletionCode() {
		return _completionCode;
	}

	public void setCompletionCode(int completionCode) {
		_completionCode = completionCode;
	}

	/**
	 * @param jfsErrCode
	 *            the scheduler's own error code for the job: 0, or -1 when the job could
	 *            not be handed to its service.
	 */
	public void setJfsErrCode(int jfsErrCode) {
		_jfsErrCode = jfsErrCode;
	}

	public void setStdout(String stdout) {
		_stdout = stdout;
	}

	public void setStderr(String stderr) {
		_stderr = stderr;
	}

	/**
	 * @return the grid end states that give no exit code of the job's own (LAUNCH-ERROR,
	 *         HOST-FAILED, UNKNOWN), each with the exit code the job gets for it.
	 */
	public Map<String, Integer> getExitCodeTranslationMap() {
		return ExitCodeTranslations;
	}

	/**
	 * @return this history as one line, without the request separator "_;_".
	 */
	public String toSerializedForm() {
		// Field order is fixed, but StartTime and FinishTime are left out when null, so a reader
		// must find fields by tag, not by position. Numbers need no escaping. Example: id 7, name
		// "a|b" and nothing else set give
		// |Type=Job|ID=7|Name=a%7Cb|UserName=|ExitCode=-1|JfsErrCode=0|Stdout=|Stderr=
		StringBuffer buffer = new StringBuffer();
		buffer.append(Type_Tag).append("Job");
		buffer.append(ID_Tag).append(_id);
		buffer.append(Name_Tag).append(escape(_name));
		buffer.append(UserName_Tag).append(escape(_userName));
		if (_startTime != null) {
			buffer.append(StartTime_Tag).append(_startTime.getTime());
		}
		if (_finishTime != null) {
			buffer.append(FinishTime_Tag).append(_finishTime.getTime());
		}
		buffer.append(ExitCode_Tag).append(_completionCode);
		buffer.append(JfsErrCode_Tag).append(_jfsErrCode);
		buffer.append(Stdout_Tag).append(escape(_stdout));
		buffer.append(Stderr_Tag).append(escape(_stderr));
		return buffer.toString();
	}

	/**
	 * Writes '%', '|', ';', CR and LF as %XX so that a value stays within its field and line.
	 */
	private static String escape(String value) {
		// null is written like "", so the two cannot be told apart once serialized.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// '%' is escaped too, so a literal "%7C" in a value stays distinct from an escaped
			// '|'. All five characters give two hex digits: '|' is %7C, ';' %3B, '\n' %0A, '%'
			// %25.
			if (c == '%' || c == HistorySeparator || c == ';' || c == '\r' || c == '\n') {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

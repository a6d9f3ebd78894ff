/*
 * Holds scheduler settings (history limits, timing values and two timeouts) in static fields, so
 * every instance and every static accessor shares the same values. toSerializedForm writes them as
 * one line of tag=value pairs, with each tag prefixed by the "_;_" separator.
 * getPropertiesFromString parses the first line of such text back into those same static fields,
 * overwriting the current values.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

public class SASJFSProperties implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so a setter called on any instance changes it for all; these defaults hold until a
	 * setter or a parse replaces them.
	 */
	private static int maxHistories = 9999;
	private static int maxFlowHistories = 25;
	private static int quantumDurationSeconds = 10;

	private static int statusCheckTimeoutMs = 10;

	private static int readTimeOut = 60000;
	private static int connTimeOut = 60000;

	/**
	 * Each tag starts with this separator, so a tag matches only right after a separator, and its
	 * value ends at the next separator or at the end of the line.
	 */
	private static final String PropertySeparator = "_;_";

	private static final String MaxHistory_Tag = PropertySeparator + "MaxHistory=";
	private static final String MaxFlowHistory_Tag = PropertySeparator + "MaxFlowHistory=";
	private static final String StatusCheckTimeout_Tag = PropertySeparator + "StatusCheckTimeout=";
	private static final String QuantumDurationSeconds_Tag = PropertySeparator + "QuantumDurationSec=";
	private static final String SGMGGridReadTimeoutSeconds_Tag = PropertySeparator + "SGMGGridReadTimeoutSec=";
	private static final String SGMGGridConnTimeoutSeconds_Tag = PropertySeparator + "SGMGGridConnTimeoutSec=";

	public int getMaxHistories() {
		return SASJFSProperties.maxHistories;
	}

	public void setMaxHistories(int maxHistories) {
		SASJFSProperties.maxHistories = maxHistories;
	}

	public int getMaxFlowHistories() {
		return SASJFSProperties.maxFlowHistories;
	}

	public void setMaxFlowHistories(int maxFlowHistories) {
		SASJFSProperties.maxFlowHistories = maxFlowHistories;
	}

	public static int getQuantumDurationSeconds() {
		return SASJFSProperties.quantumDurationSeconds;
	}

	public static void setQuantumDurationSeconds(int quantumDurationSeconds) {
		SASJFSProperties.quantumDurationSeconds = quantumDurationSeconds;
	}

	public static int getStatusCheckTimeoutMs() {
		return SASJFSProperties.statusCheckTimeoutMs;
	}

	public static void setStatusCheckTimeoutMs(int statusCheckTimeoutMs) {
		SASJFSProperties.statusCheckTimeoutMs = statusCheckTimeoutMs;
	}

	public static int getReadTimeOut() {
		return readTimeOut;
	}

	public static void setReadTimeOut(int readTimeOut) {
		SASJFSProperties.readTimeOut = readTimeOut;
	}

	public static int getConnTimeOut() {
		return connTimeOut;
	}

	public static void setConnTimeOut(int connTimeOut) {
		SASJFSProperties.connTimeOut = connTimeOut;
	}

	/**
	 * Create an instance from the serialized form of its contents.
	 * <p>
	 * The first line of the data is parsed and its values are applied to the
	 * properties.
	 * 
	 * @param data The serialized data listing the properties.
	 * @return An instance representing the properties, or null if the data
	 *         could not be read.
	 */
	public static SASJFSProperties getPropertiesFromString(String data) {
		BufferedReader reader = new BufferedReader(new StringReader(data));
		SASJFSProperties properties = new SASJFSProperties();
		try {
			// Only the first line is parsed. Empty data gives a null first line, whose indexOf
			// throws the NullPointerException caught below, so the result is null. A non-numeric
			// value is not caught here and propagates as NumberFormatException.
			String flowLine = reader.readLine();
			// Parsing writes the static fields, so it changes the values seen by all instances,
			// not just the one returned.
			properties.createFromData(flowLine, reader);
			reader.close();
			return properties;
		} catch (NullPointerException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Fields are assigned in this order; if one value fails to parse, those before it have already
	 * been applied.
	 */
	protected void createFromData(String flowLine, BufferedReader reader) {

		SASJFSProperties.maxHistories = getIntegerParameterOrDefault(flowLine, MaxHistory_Tag, SASJFSProperties.maxHistories);

		SASJFSProperties.maxFlowHistories = getIntegerParameterOrDefault(flowLine, MaxFlowHistory_Tag, SASJFSProperties.maxFlowHistories);

		SASJFSProperties.statusCheckTimeoutMs = getIntegerParameterOrDefault(flowLine, StatusCheckTimeout_Tag, SASJFSProperties.statusCheckTimeoutMs);

		SASJFSProperties.quantumDurationSeconds = getIntegerParameterOrDefault(flowLine, QuantumDurationSeconds_Tag, SASJFSProperties.quantumDurationSeconds);

		SASJFSProperties.readTimeOut = getIntegerParameterOrDefault(flowLine, SGMGGridReadTimeoutSeconds_Tag, SASJFSProperties.readTimeOut);

		SASJFSProperties.connTimeOut = getIntegerParameterOrDefault(flowLine, SGMGGridConnTimeoutSeconds_Tag, SASJFSProperties.connTimeOut);

	}

	/**
	 * A tag missing from the line keeps the current value instead of the -1 that
	 * getIntegerParameterFromHistoryLine returns when a tag is absent.
	 */
	private static int getIntegerParameterOrDefault(String line, String tag, int defaultValue) {
		if (line.indexOf(tag) < 0)
			return defaultValue;
		return getIntegerParameterFromHistoryLine(line, tag);
	}

	/**
	 * Serialize the properties.
	 * <p>
	 * This reads the current property values and returns their string
	 * representation.
	 * 
	 * @return The string-formed data.
	 */
	public static String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		return toSerializedForm(buffer).toString();
	}

	/**
	 * With the defaults this gives "SASJFS
	 * Properties_;_MaxHistory=9999_;_MaxFlowHistory=25_;_StatusCheckTimeout=10_;_QuantumDurationSec=10_;_SGMGGridReadTimeoutSec=60000_;_SGMGGridConnTimeoutSec=60000".
	 * Parsing looks only for the tags, so the leading label is ignored.
	 */
	protected static StringBuffer toSerializedForm(StringBuffer buffer) {
		buffer.append("SASJFS Properties");
		buffer.append(MaxHistory_Tag);
		buffer.append(SASJFSProperties.maxHistories);

		buffer.append(MaxFlowHistory_Tag);
		buffer.append(SASJFSProperties.maxFlowHistories);

		buffer.append(StatusCheckTimeout_Tag);
		buffer.append(SASJFSProperties.statusCheckTimeoutMs);

		buffer.append(QuantumDurationSeconds_Tag);
		buffer.append(SASJFSProperties.quantumDurationSeconds);

		buffer.append(SGMGGridReadTimeoutSeconds_Tag);
		buffer.append(SASJFSProperties.readTimeOut);

		buffer.append(SGMGGridConnTimeoutSeconds_Tag);
		// The last value has no trailing separator, so the parsers take the end of the line as its
		// end.
		buffer.append(SASJFSProperties.connTimeOut);

		return buffer;
	}

	/**
	 * Returns the text between the tag and the next separator or end of line, or an empty string
	 * if the tag is absent. Example: tag "_;_MaxFlowHistory=" in "..._;_MaxFlowHistory=25_;_..."
	 * gives "25".
	 */
	public static String getStringParameterFromHistoryLine(String historyLine, String parmName) {
		int index = historyLine.indexOf(parmName);
		if (index < 0)
			return "";

		int separatorIndex = historyLine.indexOf(PropertySeparator, index + parmName.length());
		if (separatorIndex < 0) {
			separatorIndex = historyLine.length();
		}

		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);
		return dataString;
	}

	/**
	 * Extracts the value the same way as the string version but returns -1 when the tag is absent.
	 * The text must be a plain decimal integer, so an empty value or surrounding spaces throw
	 * NumberFormatException.
	 */
	public static int getIntegerParameterFromHistoryLine(String historyLine, String parmName) {
		int index = historyLine.indexOf(parmName);
		if (index < 0)
			return -1;

		int separatorIndex = historyLine.indexOf(PropertySeparator, index + parmName.length());
		if (separatorIndex < 0) {
			separatorIndex = historyLine.length();
		}

		String dataString = historyLine.substring(index + parmName.length(), separatorIndex);
		return new Integer(dataString);
	}

}

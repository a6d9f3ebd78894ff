package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers shared by the command-line tools of the job flow scheduler.
 */
public class CLIHelper {

	/**
	 * @return true when the value is null or has no characters
	 */
	public static boolean isEmpty(String value) {
		// Only null and "" count as empty; a value of blanks such as "  " does not.
		return StringUtils.isEmpty(value);
	}

	/**
	 * Joins the values with the separator between them.
	 */
	public static String join(Collection<String> values, char separator) {
		// A null collection gives null, and null elements are joined as empty strings.
		return StringUtils.join(values, separator);
	}

	/**
	 * Trims the value and folds each run of white space into one blank.
	 */
	public static String normalizeSpace(String value) {
		// A null value gives null.
		return StringUtils.normalizeSpace(value);
	}
}

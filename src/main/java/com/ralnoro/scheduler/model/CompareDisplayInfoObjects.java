package com.ralnoro.scheduler.model;

import java.util.Comparator;

/**
 * Orders items by name (ignoring case), then by id, so that sorted sets keep items that only share a name.
 */
public class CompareDisplayInfoObjects implements Comparator<DisplayInfo> {

	@Override
	public int compare(DisplayInfo o1, DisplayInfo o2) {
		int rc = compareStrings(o1.getName(), o2.getName(), true);
		if (rc == 0) {
			// Names equal but for case are then told apart, so "Job" and "job" stay two entries in
			// a sorted set.
			rc = compareStrings(o1.getName(), o2.getName(), false);
		}
		if (rc == 0) {
			rc = compareStrings(o1.getId(), o2.getId(), false);
		}
		return rc;
	}

	private static int compareStrings(String s1, String s2, boolean ignoreCase) {
		// A null sorts before any string, and two nulls are equal.
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
	}
}

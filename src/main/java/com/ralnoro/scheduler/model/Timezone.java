package com.ralnoro.scheduler.model;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A time zone as offered for time events: its ID, shown in lists with its offset from GMT.
 */
public class Timezone {

	private TimeZone m_zone;

	/**
	 * Creates the default time zone of this machine.
	 */
	public Timezone() {
		m_zone = TimeZone.getDefault();
	}

	/**
	 * @param id the time zone ID, e.g. America/New_York
	 */
	public Timezone(String id) {
		// TimeZone.getTimeZone gives GMT for an ID it does not know, so a mistyped ID silently
		// becomes GMT.
		m_zone = TimeZone.getTimeZone(id);
	}

	/**
	 * @return the time zone ID
	 */
	public String getID() {
		return m_zone.getID();
	}

	/**
	 * @param other another time zone
	 * @return true if both have the same offset and daylight saving rules
	 */
	public boolean hasSameRules(Timezone other) {
		// Only offsets and daylight saving rules are compared, so two different IDs can match.
		return other != null && m_zone.hasSameRules(other.m_zone);
	}

	/**
	 * @return "(GMT+hh:mm) ID", as shown in lists
	 */
	@Override
	public String toString() {
		// getRawOffset leaves out daylight saving, and the division truncates toward zero, so the
		// sign stays with the minutes: -12600000 ms gives -210 minutes, shown as "(GMT-03:30)".
		int minutes = m_zone.getRawOffset() / 60000;
		char sign = (minutes < 0) ? '-' : '+';
		minutes = Math.abs(minutes);
		return String.format("(GMT%c%02d:%02d) %s", Character.valueOf(sign), Integer.valueOf(minutes / 60),
				Integer.valueOf(minutes % 60), getID());
	}

	/**
	 * @param calendar a calendar
	 * @return the ID of the calendar's time zone
	 */
	public static String getID(Calendar calendar) {
		return calendar.getTimeZone().getID();
	}

	/**
	 * @return the IDs of the time zones a time event may name, sorted
	 */
	public static String[] getAvailableIDSASList() {
		String[] ids = TimeZone.getAvailableIDs();
		Arrays.sort(ids);
		return ids;
	}
}

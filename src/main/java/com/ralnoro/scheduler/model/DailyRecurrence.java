package com.ralnoro.scheduler.model;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Runs every n-th day, or every weekday (Monday to Friday). An hourly recurrence is a daily one that
 * also records its interval in hours and its first hour (the run times themselves are the hours of the
 * time event).
 * <p>
 * XML: <code>&lt;schedule Type="Daily" Skip="n" WeekDays="true|false" [HourlyInterval="h" HourlyStart="h"] [Start=".." End=".."]/&gt;</code>
 */
public class DailyRecurrence extends AbstractRecurrence {

	static final String TYPE = "Daily";

	private boolean m_weekDays = false;
	private int m_hourlyInterval = 0;
	private int m_hourlyStart = 0;

	/**
	 * Creates a recurrence running every day.
	 */
	public DailyRecurrence() {
	}

	/**
	 * @return true if it runs on weekdays (Monday to Friday) only
	 */
	public boolean isWeekDays() {
		return m_weekDays;
	}

	/**
	 * @param weekDays true to run on weekdays (Monday to Friday) only
	 */
	public void setWeekDays(boolean weekDays) {
		m_weekDays = weekDays;
	}

	/**
	 * Makes this an hourly recurrence.
	 *
	 * @param interval the hours between runs (1 to 23)
	 * @param startHour the first hour of the day it runs at
	 */
	public void setHourly(int interval, int startHour) {
		m_hourlyInterval = interval;
		m_hourlyStart = startHour;
	}

	@Override
	protected boolean isRunDay(Calendar day, Calendar anchor) {
		if (m_weekDays) {
			// In weekday mode the skip count and the anchor are ignored, and Saturday and Sunday
			// never run.
			return (weekdayBit(day) & (MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY)) != 0;
		}
		// Counts from the anchor. With a skip count of 3, the anchor day runs, then the days 3, 6,
		// 9 after it.
		return daysBetween(anchor, day) % getSkipCount() == 0;
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendAttributes(StringBuffer xml) {
		super.appendAttributes(xml);
		appendAttribute(xml, "WeekDays", Boolean.valueOf(m_weekDays));
		// Hourly attributes are written only when the interval is above 0, so a plain daily
		// recurrence carries none.
		if (m_hourlyInterval > 0) {
			appendAttribute(xml, "HourlyInterval", Integer.valueOf(m_hourlyInterval));
			appendAttribute(xml, "HourlyStart", Integer.valueOf(m_hourlyStart));
		}
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		super.initFromElement(element);
		String weekDays = element.getAttribute("WeekDays");
		// An absent WeekDays attribute reads as "" and means false. Any value but lowercase "true"
		// or "false" is rejected.
		if (weekDays.length() > 0 && !"true".equals(weekDays) && !"false".equals(weekDays)) {
			throw new InvalidRecurrenceException("Invalid WeekDays value: \"" + weekDays + "\"");
		}
		m_weekDays = "true".equals(weekDays);
		m_hourlyInterval = getIntAttribute(element, "HourlyInterval", 0, 0, 23);
		m_hourlyStart = getIntAttribute(element, "HourlyStart", 0, 0, 23);
	}
}

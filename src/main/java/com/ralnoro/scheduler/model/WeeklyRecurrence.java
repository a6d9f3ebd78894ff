package com.ralnoro.scheduler.model;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Runs on chosen weekdays of every n-th week (weeks start on Monday).
 * <p>
 * XML: <code>&lt;schedule Type="Weekly" Skip="n" Days="mask" [Start=".." End=".."]/&gt;</code>, the mask as in
 * {@link AbstractRecurrence}.
 */
public class WeeklyRecurrence extends AbstractRecurrence {

	static final String TYPE = "Weekly";

	private int m_daysToRun = 0;

	/**
	 * Creates a weekly recurrence with no day chosen yet.
	 */
	public WeeklyRecurrence() {
	}

	/**
	 * Sets the weekdays to run on.
	 *
	 * @param mask the weekday mask (MONDAY 0x01 ... SUNDAY 0x40)
	 * @return false, leaving the days unchanged, if the mask holds no weekday or other bits
	 */
	public boolean setDaysToRun(int mask) {
		// The mask must be non-zero and hold only weekday bits: 0x41 (Monday and Sunday) is kept,
		// while 0 or 0x80 returns false.
		if (mask == 0 || (mask & ALL_WEEKDAYS) != mask) {
			return false;
		}
		m_daysToRun = mask;
		return true;
	}

	/**
	 * @return the weekday mask
	 */
	public int getDaysToRun() {
		return m_daysToRun;
	}

	/**
	 * @return the weekday mask
	 */
	public int getDayOfWeekDataBinding() {
		return m_daysToRun;
	}

	@Override
	protected boolean isRunDay(Calendar day, Calendar anchor) {
		if ((weekdayBit(day) & m_daysToRun) == 0) {
			return false;
		}
		// Both days are moved to their Mondays, so the difference is a whole number of weeks.
		// floorDiv keeps weeks before the anchor negative, and with a skip of 2, week -2 runs
		// while week -1 does not.
		long weeks = Math.floorDiv(daysBetween(weekStart(anchor), weekStart(day)), 7L);
		return weeks % getSkipCount() == 0;
	}

	/**
	 * @return the Monday of the week of a day
	 */
	private static Calendar weekStart(Calendar day) {
		Calendar monday = (Calendar) day.clone();
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so Monday gives (2+5)%7=0 and Sunday gives
		// (1+5)%7=6, which puts Sunday at the end of the week.
		int offset = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7; // days since Monday
		monday.add(Calendar.DAY_OF_MONTH, -offset);
		return monday;
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendAttributes(StringBuffer xml) {
		super.appendAttributes(xml);
		appendAttribute(xml, "Days", Integer.valueOf(m_daysToRun));
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		super.initFromElement(element);
		// Days that are missing or 0 fail setDaysToRun, so the recurrence is rejected instead of
		// never running.
		if (!setDaysToRun(getIntAttribute(element, "Days", 0, 0, ALL_WEEKDAYS))) {
			throw new InvalidRecurrenceException("A weekly recurrence needs at least one day in Days");
		}
	}
}

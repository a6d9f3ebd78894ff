package com.ralnoro.scheduler.model;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Runs every n-th month, either on a day of the month (1 to 31; months without that day are skipped)
 * or on a floating day such as the second Tuesday or the last day of the month.
 * <p>
 * XML: <code>&lt;schedule Type="Monthly" Skip="n" DayOfMonth="d" .../&gt;</code> or
 * <code>&lt;schedule Type="Monthly" Skip="n" DayOfWeek="mask" WhichWeek="w" .../&gt;</code>
 */
public class MonthlyRecurrence extends AbstractRecurrence {

	static final String TYPE = "Monthly";

	private int m_dayOfMonth = 0;
	private int m_dayOfWeek = 0;
	private int m_whichWeek = 0;

	/**
	 * Creates a monthly recurrence with no day chosen yet.
	 */
	public MonthlyRecurrence() {
	}

	/**
	 * Runs on a day of the month.
	 * @param day 1 to 31
	 */
	public void setDayOfMonth(int day) {
		m_dayOfMonth = day;
		// Each setter clears the other mode, so at most one of day of month and floating day is
		// set.
		m_dayOfWeek = 0;
		m_whichWeek = 0;
	}

	/**
	 * Runs on a floating day of the month.
	 *
	 * @param dayOfWeek a weekday mask, or ANY_DAY (with LAST_WEEK: the last day of the month)
	 * @param whichWeek 1 to 4, or LAST_WEEK
	 */
	public void setRecurringDay(int dayOfWeek, int whichWeek) {
		m_dayOfMonth = 0;
		m_dayOfWeek = dayOfWeek;
		m_whichWeek = whichWeek;
	}

	/**
	 * @return the day of the month, 0 when a floating day is used
	 */
	public int getDayOfMonth() {
		return m_dayOfMonth;
	}

	/**
	 * @return the weekday mask of the floating day, 0 when a day of the month is used
	 */
	public int getDayOfWeek() {
		return m_dayOfWeek;
	}

	/**
	 * @return the week of the floating day
	 */
	public int getWhichWeek() {
		return m_whichWeek;
	}

	@Override
	protected boolean isRunDay(Calendar day, Calendar anchor) {
		// Months are counted from the anchor's month. With a skip count of 3, only months 0, 3, 6
		// and so on after it qualify.
		if (monthsBetween(anchor, day) % getSkipCount() != 0) {
			return false;
		}
		if (m_dayOfMonth > 0) {
			// Day 31 never matches in a 30-day month, so such months pass without a run.
			return day.get(Calendar.DAY_OF_MONTH) == m_dayOfMonth;
		}
		// With neither mode set, this never returns true.
		return m_dayOfWeek > 0 && isFloatingDay(day, m_dayOfWeek, m_whichWeek);
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendAttributes(StringBuffer xml) {
		super.appendAttributes(xml);
		// Writes only the active mode; reading looks for DayOfMonth first.
		if (m_dayOfMonth > 0) {
			appendAttribute(xml, "DayOfMonth", Integer.valueOf(m_dayOfMonth));
		} else {
			appendAttribute(xml, "DayOfWeek", Integer.valueOf(m_dayOfWeek));
			appendAttribute(xml, "WhichWeek", Integer.valueOf(m_whichWeek));
		}
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		super.initFromElement(element);
		if (element.hasAttribute("DayOfMonth")) {
			setDayOfMonth(getIntAttribute(element, "DayOfMonth", 0, 1, 31));
		} else {
			// An absent attribute yields 0 without the range check, and that 0 reaches
			// checkFloatingDay.
			int dayOfWeek = getIntAttribute(element, "DayOfWeek", 0, 1, ANY_DAY);
			int whichWeek = getIntAttribute(element, "WhichWeek", 0, 1, LAST_WEEK);
			checkFloatingDay(dayOfWeek, whichWeek);
			setRecurringDay(dayOfWeek, whichWeek);
		}
	}
}

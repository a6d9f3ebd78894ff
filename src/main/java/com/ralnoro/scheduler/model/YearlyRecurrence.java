package com.ralnoro.scheduler.model;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * Runs every n-th year in one month, either on a date of that month or on a floating day such as the
 * last Friday or the last day of the month.
 * <p>
 * XML: <code>&lt;schedule Type="Yearly" Skip="n" Month="m" Day="d" .../&gt;</code> or
 * <code>&lt;schedule Type="Yearly" Skip="n" Month="m" DayOfWeek="mask" WhichWeek="w" .../&gt;</code>, the month 1 to 12.
 */
public class YearlyRecurrence extends AbstractRecurrence {

	static final String TYPE = "Yearly";

	private int m_month = 1;
	private int m_day = 0;
	private int m_dayOfWeek = 0;
	private int m_whichWeek = 0;

	/**
	 * Creates a yearly recurrence with no day chosen yet.
	 */
	public YearlyRecurrence() {
	}

	/**
	 * Runs on a date.
	 *
	 * @param month 1 to 12
	 * @param day 1 to 31
	 */
	public void setDate(int month, int day) {
		// The floating fields are cleared so that only one form is held; isRunDay and
		// appendAttributes test m_day first.
		m_month = month;
		m_day = day;
		m_dayOfWeek = 0;
		m_whichWeek = 0;
	}

	/**
	 * Runs on a floating day of a month.
	 *
	 * @param month 1 to 12
	 * @param dayOfWeek a weekday mask, or ANY_DAY (with LAST_WEEK: the last day of the month)
	 * @param whichWeek 1 to 4, or LAST_WEEK
	 */
	public void setFloatingDay(int month, int dayOfWeek, int whichWeek) {
		m_month = month;
		// m_day must be 0 here, or isRunDay and appendAttributes would take the date form.
		m_day = 0;
		m_dayOfWeek = dayOfWeek;
		m_whichWeek = whichWeek;
	}

	/**
	 * @return the month, 1 to 12
	 */
	public int getMonth() {
		return m_month;
	}

	/**
	 * @return the day of the month, 0 when a floating day is used
	 */
	public int getDay() {
		return m_day;
	}

	/**
	 * @return the day of the month, 0 when a floating day is used
	 */
	public int getDayOfMonthDataBinding() {
		return m_day;
	}

	/**
	 * @return the weekday mask of the floating day, 0 when a date is used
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
		// Calendar months count from 0, hence the +1. A year runs only when its distance from the
		// anchor's year is a multiple of the skip count; with a skip of 2, the anchor year plus 2
		// runs and plus 3 does not.
		if (day.get(Calendar.MONTH) + 1 != m_month
				|| (day.get(Calendar.YEAR) - anchor.get(Calendar.YEAR)) % getSkipCount() != 0) {
			return false;
		}
		// A set date wins over any floating day. A date the month lacks, such as 30 in February,
		// never matches, so that year has no run.
		if (m_day > 0) {
			return day.get(Calendar.DAY_OF_MONTH) == m_day;
		}
		// A day-of-week mask of 0, as left by the default constructor, never runs.
		return m_dayOfWeek > 0 && isFloatingDay(day, m_dayOfWeek, m_whichWeek);
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendAttributes(StringBuffer xml) {
		super.appendAttributes(xml);
		appendAttribute(xml, "Month", Integer.valueOf(m_month));
		// Writes Day only for the date form, so that initFromElement reads the same form back from
		// the presence of Day.
		if (m_day > 0) {
			appendAttribute(xml, "Day", Integer.valueOf(m_day));
		} else {
			appendAttribute(xml, "DayOfWeek", Integer.valueOf(m_dayOfWeek));
			appendAttribute(xml, "WhichWeek", Integer.valueOf(m_whichWeek));
		}
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		super.initFromElement(element);
		int month = getIntAttribute(element, "Month", 0, 1, 12);
		// 0 is the value passed as the default, so a month of 0 is refused.
		if (month == 0) {
			throw new InvalidRecurrenceException("A yearly recurrence needs a Month");
		}
		// The presence of Day alone picks the date form, and then any DayOfWeek and WhichWeek are
		// ignored.
		if (element.hasAttribute("Day")) {
			setDate(month, getIntAttribute(element, "Day", 0, 1, 31));
		} else {
			int dayOfWeek = getIntAttribute(element, "DayOfWeek", 0, 1, ANY_DAY);
			int whichWeek = getIntAttribute(element, "WhichWeek", 0, 1, LAST_WEEK);
			checkFloatingDay(dayOfWeek, whichWeek);
			setFloatingDay(month, dayOfWeek, whichWeek);
		}
	}
}

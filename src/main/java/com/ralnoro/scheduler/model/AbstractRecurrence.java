package com.ralnoro.scheduler.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A recurrence over a range of dates (start date to end date, either may be open) that repeats every
 * <i>skip count</i> days, weeks, months or years. Subclasses tell which days within that range run.
 * <p>
 * Weekdays are given as a bit mask throughout: Monday 0x01, Tuesday 0x02, Wednesday 0x04, Thursday 0x08,
 * Friday 0x10, Saturday 0x20, Sunday 0x40; 0x80 (ANY_DAY) stands for any day of the month. The week
 * within a month is 1 to 4 (first to fourth) or 6 (LAST_WEEK).
 */
public abstract class AbstractRecurrence extends RecurrenceBaseClass {

	/** Weekday mask bits */
	public static final int MONDAY = 0x01, TUESDAY = 0x02, WEDNESDAY = 0x04, THURSDAY = 0x08,
			FRIDAY = 0x10, SATURDAY = 0x20, SUNDAY = 0x40, ALL_WEEKDAYS = 0x7F;
	/** Mask standing for any day of the month (with LAST_WEEK: the last day of the month) */
	public static final int ANY_DAY = 0x80;
	/** The week value for the last week of the month */
	public static final int LAST_WEEK = 6;

	/** Largest number of days looked at by {@link #getNextDates(Calendar, Calendar, int)} when no end is set */
	private static final int MAX_DAYS_SCANNED = 366 * 10;

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String XML_Skip_Attr = "Skip";
	private static final String XML_Start_Attr = "Start";
	private static final String XML_End_Attr = "End";

	private Calendar m_startDate;
	private Calendar m_endDate;
	private int m_skipCount = 1;

	/**
	 * @return the first date of the recurrence, or null if open
	 */
	public Calendar getStartDate() {
		return m_startDate;
	}

	/**
	 * @param startDate the first date of the recurrence, or null
	 */
	public void setStartDate(Calendar startDate) {
		// The calendar is copied, so later changes to the caller's calendar do not move the range.
		// setEndDate does the same.
		m_startDate = (startDate == null) ? null : (Calendar) startDate.clone();
	}

	/**
	 * @return the last date of the recurrence, or null if open
	 */
	public Calendar getEndDate() {
		return m_endDate;
	}

	/**
	 * @param endDate the last date of the recurrence, or null
	 */
	public void setEndDate(Calendar endDate) {
		m_endDate = (endDate == null) ? null : (Calendar) endDate.clone();
	}

	/**
	 * @return the interval: every n-th day, week, month or year
	 */
	public int getSkipCount() {
		return m_skipCount;
	}

	/**
	 * @param skipCount the interval, at least 1
	 */
	public void setSkipCount(int skipCount) {
		m_skipCount = skipCount;
	}

	/**
	 * Returns the days this recurrence runs on between two dates (both included, limited by the
	 * recurrence's own start and end dates), each at midnight.
	 *
	 * @param start the first day to look at; today when null
	 * @param end the last day to look at; when null and no end date is set, ten years are looked at
	 * @param max the most dates to return, 0 for all
	 * @return the run days in ascending order
	 */
	public List<Calendar> getNextDates(Calendar start, Calendar end, int max) {
		List<Calendar> dates = new ArrayList<Calendar>();
		Calendar from = midnight(start != null ? start : new GregorianCalendar());
		// The window never starts before the recurrence's own start date.
		if (m_startDate != null && midnight(m_startDate).after(from)) {
			from = midnight(m_startDate);
		}
		Calendar to = (end != null) ? midnight(end) : null;
		// The window ends at whichever is earlier, the given end or the recurrence's end date.
		if (m_endDate != null && (to == null || midnight(m_endDate).before(to))) {
			to = midnight(m_endDate);
		}
		// The interval is counted from the start date when there is one. Without it, counting
		// starts at the first day looked at, so the result depends on start: with skip 2 and no
		// start date, asking from one day or from the next gives different run days.
		Calendar anchor = midnight(m_startDate != null ? m_startDate : from);
		Calendar day = (Calendar) from.clone();
		// With an end, the loop runs until the day passes it, however far that is. Without one it
		// stops after 3660 days (366 * 10).
		for (int scanned = 0; scanned < MAX_DAYS_SCANNED || to != null; scanned++) {
			if (to != null && day.after(to)) {
				break;
			}
			if (isRunDay(day, anchor)) {
				dates.add((Calendar) day.clone());
				// A max of 0 or less means no limit.
				if (max > 0 && dates.size() >= max) {
					break;
				}
			}
			// Adding a calendar day carries over month and year ends and DST changes without any
			// counting of milliseconds.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * Tells whether a day is a run day.
	 *
	 * @param day the day, at midnight
	 * @param anchor the first day of the recurrence (its start date, else the first day looked at), at midnight
	 * @return true if the recurrence runs that day
	 */
	protected abstract boolean isRunDay(Calendar day, Calendar anchor);

	// Writing and reading the common attributes.

	@Override
	protected void appendAttributes(StringBuffer xml) {
		appendAttribute(xml, XML_Skip_Attr, Integer.valueOf(m_skipCount));
		appendAttribute(xml, XML_Start_Attr, formatDate(m_startDate));
		appendAttribute(xml, XML_End_Attr, formatDate(m_endDate));
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		m_skipCount = getIntAttribute(element, XML_Skip_Attr, 1, 1, Integer.MAX_VALUE);
		// A missing Start or End leaves that side of the range open instead of failing to parse.
		m_startDate = element.hasAttribute(XML_Start_Attr) ? parseDate(element.getAttribute(XML_Start_Attr)) : null;
		m_endDate = element.hasAttribute(XML_End_Attr) ? parseDate(element.getAttribute(XML_End_Attr)) : null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone() shares the calendars, so the dates are copied again through the setters.
		AbstractRecurrence copy = (AbstractRecurrence) super.clone();
		copy.setStartDate(m_startDate);
		copy.setEndDate(m_endDate);
		return copy;
	}

	// Helpers.

	/**
	 * @return the date written as yyyy-MM-ddTHH:mm:ss, null for null
	 */
	protected static String formatDate(Calendar date) {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat is made on each call because one instance must not be shared
		// between threads. Using the date's own time zone writes the same fields the calendar
		// holds.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(date.getTimeZone());
		return format.format(date.getTime());
	}

	/**
	 * @return the date read from yyyy-MM-ddTHH:mm:ss
	 * @throws InvalidRecurrenceException if the text is not such a date
	 */
	protected static Calendar parseDate(String text) throws InvalidRecurrenceException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing rejects month 13 or day 32 instead of rolling it into the next month. The
		// text has no zone, so it is read in the default time zone.
		format.setLenient(false);
		try {
			Calendar date = new GregorianCalendar();
			date.setTime(format.parse(text.trim()));
			return date;
		} catch (ParseException pe) {
			throw new InvalidRecurrenceException("Invalid date: \"" + text + "\"", pe);
		}
	}

	/**
	 * @return a copy of the day at 00:00:00.000
	 */
	protected static Calendar midnight(Calendar date) {
		// The result is in the default time zone, and the input's time of day and zone are
		// dropped.
		Calendar day = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	/**
	 * @return the weekday mask bit of a day (MONDAY ... SUNDAY)
	 */
	protected static int weekdayBit(Calendar day) {
		int dow = day.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Monday 2 gives 1 << 0 = 0x01 and Saturday
		// 7 gives 1 << 5 = 0x20. Sunday needs its own case because it would shift by -1.
		return (dow == Calendar.SUNDAY) ? SUNDAY : (1 << (dow - Calendar.MONDAY));
	}

	/**
	 * @return the whole days from one midnight to another
	 */
	protected static long daysBetween(Calendar from, Calendar to) {
		// Adding each DST offset counts a 23- or 25-hour day across a DST change as one whole day,
		// and the rounding absorbs any remainder.
		long millis = to.getTimeInMillis() + to.get(Calendar.DST_OFFSET)
				- from.getTimeInMillis() - from.get(Calendar.DST_OFFSET);
		return Math.round(millis / 86400000.0);
	}

	/**
	 * @return the months from the month of one day to the month of another
	 */
	protected static int monthsBetween(Calendar from, Calendar to) {
		// Only the calendar months count, not the days: the 31st of one month to the 1st of the
		// next is 1.
		return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
	}

	/**
	 * Tells whether a day is the given weekday of the given week of its month.
	 *
	 * @param day the day
	 * @param dayMask a weekday mask, or ANY_DAY
	 * @param week 1 to 5, or LAST_WEEK
	 * @return true if it matches
	 */
	protected static boolean isFloatingDay(Calendar day, int dayMask, int week) {
		int dom = day.get(Calendar.DAY_OF_MONTH);
		int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (dayMask == ANY_DAY) {
			// With ANY_DAY, the week value is the day number: week 3 matches the 3rd, and
			// LAST_WEEK matches the month's last day.
			return (week == LAST_WEEK) ? (dom == length) : (dom == week);
		}
		if ((weekdayBit(day) & dayMask) == 0) {
			return false;
		}
		// Weeks go by day number: days 1 to 7 are week 1, 8 to 14 week 2, and 29 to 31 week 5.
		// LAST_WEEK is the last seven days: in a 30-day month, dom + 7 > 30 holds for days 24 to
		// 30.
		return (week == LAST_WEEK) ? (dom + 7 > length) : ((dom - 1) / 7 + 1 == week);
	}

	/**
	 * Checks a floating day read from XML.
	 * @throws InvalidRecurrenceException if the mask or the week is out of range
	 */
	protected static void checkFloatingDay(int dayMask, int week) throws InvalidRecurrenceException {
		// The mask must be ANY_DAY alone or a non-zero mix of weekday bits. 0x81 is rejected
		// because 0x81 & 0x7F is 0x01.
		if (dayMask == 0 || (dayMask != ANY_DAY && (dayMask & ALL_WEEKDAYS) != dayMask)) {
			throw new InvalidRecurrenceException("Invalid day of week: " + dayMask);
		}
		// Any week from 1 to 6 passes this check.
		if (week < 1 || week > LAST_WEEK) {
			throw new InvalidRecurrenceException("Invalid week: " + week);
		}
	}
}

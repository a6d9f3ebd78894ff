/*
 * Checks the recurrence kinds. Each kind must write XML that AbstractRecurrence.createFromXML
 * reads back equal, with the same short unique string, and copy must give an equal but distinct
 * object. Malformed schedule XML must throw InvalidRecurrenceException. getNextDates must list the
 * expected days of the month for a last-week monthly rule and for a weekly rule with a skip count.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class RecurrenceTest {

	/**
	 * One instance per kind, each with settings changed from the defaults, so a field that toXML,
	 * the reader or copy drops makes the comparisons fail.
	 */
	static Stream<IRecurrenceInfo> eachKind() {
		DailyRecurrence daily = new DailyRecurrence();
		daily.setSkipCount(3);
		daily.setHourly(2, 1);
		daily.setStartDate(new GregorianCalendar(2030, Calendar.JANUARY, 1));

		WeeklyRecurrence weekly = new WeeklyRecurrence();
		weekly.setDaysToRun(AbstractRecurrence.MONDAY | AbstractRecurrence.FRIDAY);
		weekly.setEndDate(new GregorianCalendar(2030, Calendar.DECEMBER, 31, 23, 59));

		MonthlyRecurrence monthly = new MonthlyRecurrence();
		monthly.setRecurringDay(AbstractRecurrence.TUESDAY, 2);

		YearlyRecurrence yearly = new YearlyRecurrence();
		yearly.setSkipCount(2);
		yearly.setDate(6, 15);

		DateList dates = new DateList();
		dates.addDate(new GregorianCalendar(2030, Calendar.MARCH, 4, 10, 30));
		dates.addDate(new GregorianCalendar(2030, Calendar.MARCH, 9, 8, 0));

		// The expression holds quotes and angle brackets, which its XML must escape to read back
		// equal.
		OpaqueRecurrence opaque = new OpaqueRecurrence("(*:*:*) && !holidays <\"q\">", "weekdays");

		return Stream.of(daily, weekly, monthly, yearly, dates, opaque);
	}

	@ParameterizedTest
	@MethodSource("eachKind")
	void eachKindWritesXMLAndReadsBackEqual(IRecurrenceInfo recurrence) throws SchedulerException {
		IRecurrenceInfo read = AbstractRecurrence.createFromXML(recurrence.toXML());
		assertEquals(recurrence, read);
		// The short unique string must also survive the round trip unchanged.
		assertEquals(recurrence.toShortUniqueString(), read.toShortUniqueString());

		IRecurrenceInfo copy = recurrence.copy();
		assertNotSame(recurrence, copy);
		assertEquals(recurrence, copy);
	}

	@ParameterizedTest
	@ValueSource(strings = {
			"<schedule Type=\"Weekly\" Days=\"5\"",                        // not well-formed
			"<calendar Type=\"Daily\"/>",                                  // not a schedule
			"<schedule Type=\"Fortnightly\"/>",                            // unknown kind
			"<schedule Type=\"Weekly\" Skip=\"1\" Days=\"0\"/>",           // no day
			"<schedule Type=\"Monthly\" Skip=\"x\" DayOfMonth=\"3\"/>",    // skip not a number
			"<schedule Type=\"Yearly\" Month=\"13\" Day=\"1\"/>",          // month out of range
			"<schedule Type=\"DateList\"><date>31.12.2030</date></schedule>" })
	void malformedRecurrenceIsRefused(String xml) {
		// Every case must fail with this one exception type, from XML that is not well formed to a
		// value out of range, rather than with a parser or number error.
		assertThrows(InvalidRecurrenceException.class, () -> RecurrenceBaseClass.createFromXML(xml));
	}

	@Test
	void monthlyLastFridayFallsInTheLastWeekOfEachMonth() {
		MonthlyRecurrence monthly = new MonthlyRecurrence();
		monthly.setRecurringDay(AbstractRecurrence.FRIDAY, AbstractRecurrence.LAST_WEEK);
		// A last-week Friday rule gives one date per month over the three months, the last Friday
		// of each: days 25, 22 and 29.
		List<Calendar> dates = monthly.getNextDates(new GregorianCalendar(2030, Calendar.JANUARY, 1),
				new GregorianCalendar(2030, Calendar.MARCH, 31), 0);
		assertEquals(List.of(25, 22, 29), dates.stream().map(d -> d.get(Calendar.DAY_OF_MONTH)).toList());
	}

	@Test
	void weeklyWithSkipRunsEveryOtherWeekOnlyOnChosenDays() {
		WeeklyRecurrence weekly = new WeeklyRecurrence();
		weekly.setSkipCount(2);
		weekly.setDaysToRun(AbstractRecurrence.MONDAY | AbstractRecurrence.SUNDAY);
		weekly.setStartDate(new GregorianCalendar(2030, Calendar.JANUARY, 7)); // a Monday
		// With a null first bound the listing begins at the start date. A skip count of 2 then
		// runs only every second week from there.
		List<Calendar> dates = weekly.getNextDates(null, new GregorianCalendar(2030, Calendar.JANUARY, 31), 0);
		// weeks starting 7 Jan and 21 Jan: Mondays 7, 21 and Sundays 13, 27
		assertEquals(List.of(7, 13, 21, 27), dates.stream().map(d -> d.get(Calendar.DAY_OF_MONTH)).toList());
	}

	@Test
	void weeklyRefusesAnEmptyDayMask() {
		WeeklyRecurrence weekly = new WeeklyRecurrence();
		weekly.setDaysToRun(AbstractRecurrence.WEDNESDAY);
		// setDaysToRun returns false for an empty mask and keeps the days set before.
		assertEquals(false, weekly.setDaysToRun(0));
		assertEquals(AbstractRecurrence.WEDNESDAY, weekly.getDaysToRun());
	}
}

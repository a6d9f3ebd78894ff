package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.model.AbstractRecurrence;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class for checking time dependencies.
 * <p>
 * A time event is true during its windows: each of its hours and minutes, on each day its
 * recurrence runs (every day without one), opens a window lasting its duration (in minutes),
 * in its time zone (the machine's when it has none). Windows that closed before the flow
 * started do not count.
 */
public class TimeDepExpressionChecker extends AbstractDepChecker {

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);

	private static final long MILLIS_PER_MINUTE = 60L * 1000L;

	private static final int MINUTES_PER_DAY = 24 * 60;

	/**
	 * The time event evaluated.
	 */
	protected TimeEventInfo _timeEventInfo;

	/**
	 * When the flow started; null for now.
	 */
	protected Calendar _flowStartDate;

	public TimeDepExpressionChecker(String depTargetName, TimeEventInfo tei, ArrayList<ExecutionItem> runningItems,
			ArrayList<ExecutionItem> completedItems, Calendar flowStartDate) {
		super(depTargetName, depTargetName, 0, runningItems, completedItems);
		_timeEventInfo = tei;
		_flowStartDate = flowStartDate;
	}

	/**
	 * Evaluate the time dependency expression.
	 * 
	 * @return true if now is within one of the event's windows.
	 * @throws SchedulerException
	 *             if there is no event or its hours or minutes are not valid.
	 */
	public boolean evalTimeExpression() throws SchedulerException {
		if (_timeEventInfo == null) {
			throw new SchedulerException("No time event to check for: " + _depTargetName);
		}

		String zoneId = _timeEventInfo.getTimezoneId();
		// A blank zone id means the machine's zone. An id Java does not recognise gives GMT rather
		// than an error.
		TimeZone zone = (zoneId == null || zoneId.trim().isEmpty()) ? TimeZone.getDefault()
				: TimeZone.getTimeZone(zoneId.trim());

		int[] hours = parseList(_timeEventInfo.getHours(), 23, "hours");
		int[] minutes = parseList(_timeEventInfo.getMinutes(), 59, "minutes");
		// A duration of zero or less still opens a one-minute window. durationMs is a long, so
		// large durations do not overflow.
		int duration = Math.max(1, _timeEventInfo.getDuration());
		long durationMs = duration * MILLIS_PER_MINUTE;

		Calendar now = Calendar.getInstance(zone);
		long nowMs = now.getTimeInMillis();
		long startMs = (_flowStartDate != null) ? _flowStartDate.getTimeInMillis() : nowMs;

		// The first day whose windows may still be open when the flow started.
		Calendar firstDay = Calendar.getInstance(zone);
		firstDay.setTimeInMillis(startMs);
		toMidnight(firstDay);
		// Steps back enough whole days to catch a window that opened before the start day and is
		// still open. A duration of 60 goes back 1 day; 1500 minutes goes back (1500 + 1439) /
		// 1440 = 2 days.
		firstDay.add(Calendar.DAY_OF_MONTH, -((duration + MINUTES_PER_DAY - 1) / MINUTES_PER_DAY));
		Calendar lastDay = (Calendar) now.clone();
		toMidnight(lastDay);

		for (Calendar day : getRunDays(firstDay, lastDay)) {
			for (int hour : hours) {
				for (int minute : minutes) {
					Calendar open = Calendar.getInstance(zone);
					open.setTimeInMillis(day.getTimeInMillis());
					open.set(Calendar.HOUR_OF_DAY, hour);
					open.set(Calendar.MINUTE, minute);
					open.set(Calendar.SECOND, 0);
					open.set(Calendar.MILLISECOND, 0);
					long openMs = open.getTimeInMillis();
					long closeMs = openMs + durationMs;
					// The window is half-open: at closeMs it is already shut. With hours "9",
					// minutes "0,30" and duration 15, this is true from 09:00 to just before 09:15
					// and from 09:30 to just before 09:45.
					if (openMs <= nowMs && nowMs < closeMs && closeMs > startMs) {
						LOGGER.debug(String.format("Time dependency of %s met: window at %02d:%02d lasting %d minutes",
								_depTargetName, hour, minute, duration));
						return true;
					}
				}
			}
		}

		LOGGER.debug("Time dependency of " + _depTargetName + " not met yet.");
		return false;
	}

	/**
	 * The checker is also used for a whole flow, with no items: there is then no job
	 * history to look up.
	 */
	@Override
	protected SASJFSJobInfo getJobHistoryByName(String name, int expEval) {
		if (_completedItems == null) {
			return null;
		}
		return super.getJobHistoryByName(name, expEval);
	}

	/**
	 * @return the days from first to last (both at midnight) the event's recurrence runs on.
	 */
	private List<Calendar> getRunDays(Calendar firstDay, Calendar lastDay) {
		// Only an AbstractRecurrence limits the days; no recurrence, or any other kind, means
		// every day.
		if (_timeEventInfo.getRecurrence() instanceof AbstractRecurrence) {
			return ((AbstractRecurrence) _timeEventInfo.getRecurrence()).getNextDates(firstDay, lastDay, 0);
		}
		List<Calendar> days = new ArrayList<Calendar>();
		Calendar day = (Calendar) firstDay.clone();
		// lastDay is included. Adding DAY_OF_MONTH keeps each day at local midnight across
		// daylight saving changes.
		while (!day.after(lastDay)) {
			days.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static void toMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Reads a comma delimited list of numbers from 0 to max.
	 */
	private int[] parseList(String list, int max, String what) throws SchedulerException {
		if (list == null || list.trim().isEmpty()) {
			throw new SchedulerException("No " + what + " in the time dependency of " + _depTargetName);
		}
		// split drops trailing empty strings, so "9," reads as 9, while "9,,10" fails on the empty
		// item.
		String[] items = list.split(",");
		int[] values = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			try {
				values[i] = Integer.parseInt(items[i].trim());
			} catch (NumberFormatException nfe) {
				// An unparsable item becomes -1 so it fails the range check below with the same
				// message.
				values[i] = -1;
			}
			if (values[i] < 0 || values[i] > max) {
				throw new SchedulerException("Invalid " + what + " \"" + list + "\" in the time dependency of "
						+ _depTargetName);
			}
		}
		return values;
	}
}

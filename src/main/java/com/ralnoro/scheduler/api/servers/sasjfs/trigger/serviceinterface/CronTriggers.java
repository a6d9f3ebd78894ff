package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.scheduler.api.servers.sasjfs.trigger.OSTrigger;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.DateList;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.MonthlyRecurrence;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;
import com.ralnoro.scheduler.model.YearlyRecurrence;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns TimeEventInfo triggers into crontab lines of the form "<schedule> <command>". The schedule
 * text is built by the IUNIXTaskScheduler from a map of fields.
 */
public class CronTriggers {

	/*
	 * Crontab definition example with comments 1 * * * * * # Every minute of
	 * every day 2 30 * * * * # At the 30th minute of every hour 3 00 12 * * * #
	 * At the 12th hour of every day 4 00 12 02 * * # At the twelfth hour of the
	 * second day of every month 5 00 12 02 06 * # At the twelfth hour of the
	 * second day of every June 6 00 12 02 06 2 # At the twelfth hour of the
	 * second day of every June, if that day is a Tuesday 7 00 12 * * 1 # At the
	 * twelfth hour of every Monday 7 00 12 * * 1-5 # At the twelfth hour every
	 * week day (Monday through Friday). First (minute) The minute of the hour that
	 * the job should run on. This is a number between 0 and 59. Second (hour)
	 * The hour of the day that the job should run on. This is a number between
	 * 0 and 23. Third (month day) The day of the month/ that the job should run
	 * on. This is a number between 1 and 31 and could include month-specific
	 * variable forms, such as L or W where month length matters. Fourth (month)
	 * The month that the job should run on. This is a number between 1 and 12.
	 * A third party variable such as JAN, FEB, MAR, etc. can also be used.
	 * Fifth (week day) The day of the week that the job should run on. This is
	 * a number between 0 and 7, where 0 and 7 represents Sunday. A third party
	 * variable such as SUN, MON, TUE, etc. can also be used. Sixth (Optional
	 * field) Year The year that the job should run on.
	 */

	List<TimeEventInfo> m_triggers;
	IUNIXTaskScheduler m_scheduler;
	protected String _scheduledCommand;

	public CronTriggers(List<TimeEventInfo> triggers,
			IUNIXTaskScheduler scheduler, String scheduledCommand) {
		m_triggers = triggers;
		m_scheduler = scheduler;
		_scheduledCommand = scheduledCommand;
	}

	/**
	 * Returns one line per supported trigger. Unknown recurrence types are skipped, and so is a
	 * monthly trigger whose skip count is not 1 (it returns null). Weekly and yearly triggers of
	 * an unsupported shape throw InvalidParameterException.
	 */
	public List<String> getCrontabMap() {

		OSTrigger.LOGGER
				.debug("Creating crontab map structure from triggers.");
		List<String> crontabList = new ArrayList<String>();

		// Each loop pass assigns the map before it is read, because unsupported types continue
		// first, so a map from an earlier trigger is never reused.
		Map<String, String> crontabMap = null;

		OSTrigger.LOGGER.debug("triggers list size = " + m_triggers.size());

		for (int i = 0; i < m_triggers.size(); i++) {
			TimeEventInfo timeEventInfo = m_triggers.get(i);

			String minutes = timeEventInfo.getMinutes();
			String hours = timeEventInfo.getHours();

			IRecurrenceInfo ir = timeEventInfo.getRecurrence();
			if (ir instanceof DailyRecurrence) {
				OSTrigger.LOGGER.debug("trigger is instanceof DailyRecurrence");
				crontabMap = setCronDaily(ir, minutes, hours);
			} else if (ir instanceof DateList) {
				OSTrigger.LOGGER.debug("trigger is instanceof DateList");
				crontabMap = setCronDate(ir, minutes, hours);
			} else if (ir instanceof WeeklyRecurrence) {
				OSTrigger.LOGGER.debug("trigger is instanceof WeeklyRecurrence");
				crontabMap = setCronWeekly(ir, minutes, hours);
			} else if (ir instanceof MonthlyRecurrence) {
				OSTrigger.LOGGER
						.debug("trigger is instanceof MonthlyRecurrence");
				crontabMap = setCronMonthly(ir, minutes, hours);
			} else if (ir instanceof YearlyRecurrence) {
				OSTrigger.LOGGER.debug("trigger is instanceof YearlyRecurrence");
				crontabMap = setCronYearly(ir, minutes, hours);
			} else {
				OSTrigger.LOGGER
						.debug("trigger instanceof is not supported, ignoring");
				continue;
			}

			if (crontabMap != null) {
				String crontabStr = m_scheduler.createCrontabString(crontabMap);
				crontabList.add(crontabStr + " " + _scheduledCommand);
				OSTrigger.LOGGER.debug("Added: [" + crontabStr + " "
						+ _scheduledCommand + "] entry to crontabList");
			} else {
				OSTrigger.LOGGER
						.debug("crontab map structure came back as null...ignoring. "
								+ "Check that skip count was set to 1 for any monthly recurrence triggers.");
			}
		}

		OSTrigger.LOGGER.debug("crontabList size = " + crontabList.size());

		return crontabList;
	}

	/**
	 * With skip count 1, all listed minutes and hours are kept, and the weekday is "1-5" or "*".
	 * Otherwise only the first hour and first minute are kept, and the map still matches every
	 * day.
	 */
	private Map<String, String> setCronDaily(IRecurrenceInfo ir,
			String minutes, String hours) {

		Map<String, String> crontabMap = initCrontabMap();

		DailyRecurrence dr = (DailyRecurrence) ir;

		if (dr.getSkipCount() == 1) {
			// weekdays daily
			if (dr.isWeekDays()) {
				crontabMap.put("weekday", "1-5");
			}
			// everyday daily
			else {
				crontabMap.put("weekday", "*");
			}

			crontabMap.put("day", "*");
			crontabMap.put("minute", minutes);
			crontabMap.put("hour", hours);
		} else {
			// take only the first hour and the first minute
			String[] tokens = hours.split("[,; -]");
			crontabMap.put("hour", tokens[0]);
			tokens = minutes.split("[,; -]");
			crontabMap.put("minute", tokens[0]);
		}
		return crontabMap;
	}

	/**
	 * Pins year, month and day from the first date to run, or from the start date if the list is
	 * empty.
	 */
	private Map<String, String> setCronDate(IRecurrenceInfo ir, String minutes,
			String hours) {
		Map<String, String> crontabMap = initCrontabMap();
		DateList dl = (DateList) ir;
		// only the first date to run (or else the start date) is used
		Calendar startCal = null;
		List<Calendar> dlist = dl.getDatesToRun();
		if (dlist.size() > 0) {
			startCal = dlist.get(0);
		} else if (dl.getStartDate() != null) {
			startCal = dl.getStartDate();
		}

		if (startCal != null) {
			// take only the first hour and the first minute
			String[] tokens = hours.split("[,; -]");
			crontabMap.put("hour", tokens[0]);
			tokens = minutes.split("[,; -]");
			crontabMap.put("minute", tokens[0]);
			crontabMap.put("year", Integer.toString(startCal.get(Calendar.YEAR)));
			crontabMap.put("month",
					Integer.toString(startCal.get(Calendar.MONTH) + 1));
			crontabMap.put("day", Integer.toString(startCal
					.get(Calendar.DAY_OF_MONTH)));
			crontabMap.put("weekday", "*");
		} else {
			crontabMap.put("hour", hours);
			crontabMap.put("minute", minutes);
		}

		return crontabMap;
	}

	/**
	 * Mask bits run from Monday at 0x01 to Sunday at 0x40, while in cron 0 is Sunday.
	 */
	private Map<String, String> setCronWeekly(IRecurrenceInfo ir,
			String minutes, String hours) {
		Map<String, String> crontabMap = initCrontabMap();
		WeeklyRecurrence w = (WeeklyRecurrence) ir;
		String wkdays = null;

		if (w.getSkipCount() == 1) {
			int mask = w.getDayOfWeekDataBinding();

			// map the simpler masks directly to string values
			switch (mask) {
			case 1:
				wkdays = "1";
				break; // Monday
			case 2:
				wkdays = "2";
				break; // Tuesday
			case 4:
				wkdays = "3";
				break; // Wednesday
			case 8:
				wkdays = "4";
				break; // Thursday
			case 0x10:
				wkdays = "5";
				break; // Friday
			case 0x20:
				wkdays = "6";
				break; // Saturday
			case 0x40:
				wkdays = "0";
				break; // Sunday
			case 0x1F:
				wkdays = "1-5";
				break; // WEEKDAYS
			case 0x60:
				wkdays = "0,6";
				break; // WEEKEND
			case 127:
				wkdays = "*";
				break; // EVERYDAY
			// Mixed masks are listed with Sunday first. For example, 0x45 (Monday, Wednesday,
			// Sunday) gives "0,1,3".
			default: {
				if ((mask & 0x40) != 0)
					wkdays = "0";
				if ((mask & 0x01) != 0)
					wkdays = wkdays == null ? "1" : wkdays + ",1";
				if ((mask & 0x02) != 0)
					wkdays = wkdays == null ? "2" : wkdays + ",2";
				if ((mask & 0x04) != 0)
					wkdays = wkdays == null ? "3" : wkdays + ",3";
				if ((mask & 0x08) != 0)
					wkdays = wkdays == null ? "4" : wkdays + ",4";
				if ((mask & 0x10) != 0)
					wkdays = wkdays == null ? "5" : wkdays + ",5";
				if ((mask & 0x20) != 0)
					wkdays = wkdays + ",6";
			}
			}

			crontabMap.put("weekday", wkdays);
			String[] tokens = hours.split("[,; -]");
			crontabMap.put("hour", tokens[0]);
			tokens = minutes.split("[,; -]");
			crontabMap.put("minute", tokens[0]);
			crontabMap.put("day", "*");
		} else {
			// only a single day is supported; take the first hour and minute
			int mask = w.getDayOfWeekDataBinding();
			switch (mask) {
			case 1: // Monday
			case 2: // Tuesday
			case 4: // Wednesday
			case 8: // Thursday
			case 16: // Friday
			case 32: // Saturday
			case 64: { // Sunday
				String[] tokens = hours.split("[,; -]");
				crontabMap.put("hour", tokens[0]);
				tokens = minutes.split("[,; -]");
				crontabMap.put("minute", tokens[0]);
				// Trailing zeros give Monday 0 through Sunday 6, and adding 1 modulo 7 maps them
				// to cron's numbering. Friday 16 gives 4+1=5, and Sunday 64 gives 7%7=0.
				crontabMap.put("weekday", String.valueOf((Integer.numberOfTrailingZeros(mask) + 1) % 7));
				break;
			}
			default:
				throw new InvalidParameterException(w.toString());
			}
		}

		return crontabMap;
	}

	/**
	 * Returns null for a skip count other than 1, and the caller skips that trigger. A day of the
	 * month takes precedence over a day of the week. All listed minutes and hours are kept.
	 */
	private Map<String, String> setCronMonthly(IRecurrenceInfo ir,
			String minutes, String hours) {
		Map<String, String> crontabMap = initCrontabMap();
		MonthlyRecurrence m = (MonthlyRecurrence) ir;
		String dates = null;
		String wkdays = null;

		// only a skip count of 1 is supported, otherwise null is returned
		int skipCount = m.getSkipCount();
		if (skipCount != 1) {
			String msg = "A skip count value not equal to 1 is not supported for a monthly recurrence trigger...ignoring.";
			OSTrigger.LOGGER.debug(msg);
			return null;
		} else {
			if (m.getDayOfMonth() > 0) {
				dates = String.valueOf(m.getDayOfMonth());
			} else if (m.getDayOfWeek() > 0) {
				int week = m.getWhichWeek();
				int day = m.getDayOfWeek();

				// Day value 0x80 puts "L" (last day of the month) in the day field instead of a
				// weekday.
				if (day == 0x80)
					dates = "L";
				else {
					switch (day) {
					case 0x01:
						wkdays = "1";
						break; // Monday
					case 0x02:
						wkdays = "2";
						break; // Tuesday
					case 0x04:
						wkdays = "3";
						break; // Wednesday
					case 0x08:
						wkdays = "4";
						break; // Thursday
					case 0x10:
						wkdays = "5";
						break; // Friday
					case 0x20:
						wkdays = "6";
						break; // Saturday
					case 0x40:
						wkdays = "0";
						break; // Sunday
					}

					// Adds the nth-weekday suffix, so Tuesday (0x02) in week 0x03 gives "2#3", and
					// week 0x06 gives "2L".
					switch (week) {
					case 0x01:
						wkdays += "#1";
						break; // 1st
					case 0x02:
						wkdays += "#2";
						break; // 2nd
					case 0x03:
						wkdays += "#3";
						break; // 3rd
					case 0x04:
						wkdays += "#4";
						break; // 4th
					case 0x06:
						wkdays += "L";
						break; // Last
					}
				}
			}
		}

		// Fields left empty fall back to "*".
		crontabMap.put("weekday", isEmpty(wkdays) ? "*" : wkdays);
		crontabMap.put("day", isEmpty(dates) ? "*" : dates);
		crontabMap.put("minute", isEmpty(minutes) ? "*" : minutes);
		crontabMap.put("hour", isEmpty(hours) ? "*" : hours);
		return crontabMap;
	}

	/**
	 * Same day rules as the monthly case, plus the month from getMonth used as given. Throws for a
	 * skip count other than 1.
	 */
	private Map<String, String> setCronYearly(IRecurrenceInfo ir,
			String minutes, String hours) {
		Map<String, String> crontabMap = initCrontabMap();
		YearlyRecurrence y = (YearlyRecurrence) ir;
		String wkdays = null;
		String dates = null;
		String months = null;

		// support only for skip count of 1
		// else throw not supported exception
		if (y.getSkipCount() == 1) {
			int month = y.getMonth();
			months = String.valueOf(month);

			// either a day of the month or a weekday of a given week
			if (y.getDayOfMonthDataBinding() > 0) {
				dates = String.valueOf(y.getDayOfMonthDataBinding());
			} else if (y.getDayOfWeek() > 0) {
				int week = y.getWhichWeek();
				int day = y.getDayOfWeek();

				if (day == 0x80)
					dates = "L";
				else {
					switch (day) {
					case 0x01:
						wkdays = "1";
						break; // Monday
					case 0x02:
						wkdays = "2";
						break; // Tuesday
					case 0x04:
						wkdays = "3";
						break; // Wednesday
					case 0x08:
						wkdays = "4";
						break; // Thursday
					case 0x10:
						wkdays = "5";
						break; // Friday
					case 0x20:
						wkdays = "6";
						break; // Saturday
					case 0x40:
						wkdays = "0";
						break; // Sunday
					}

					switch (week) {
					case 0x01:
						wkdays += "#1";
						break; // 1st
					case 0x02:
						wkdays += "#2";
						break; // 2nd
					case 0x03:
						wkdays += "#3";
						break; // 3rd
					case 0x04:
						wkdays += "#4";
						break; // 4th
					case 0x06:
						wkdays += "L";
						break; // Last
					}
				}
			}

			crontabMap.put("weekday", isEmpty(wkdays) ? "*" : wkdays);
			crontabMap.put("day", isEmpty(dates) ? "*" : dates);
			crontabMap.put("month", isEmpty(months) ? "*" : months);
			crontabMap.put("minute", isEmpty(minutes) ? "*" : minutes);
			crontabMap.put("hour", isEmpty(hours) ? "*" : hours);
		} else {
			throw new InvalidParameterException(y.toString());
		}

		return crontabMap;
	}

	/**
	 * Every field starts as "*" except second, which is fixed at "0".
	 */
	private Map<String, String> initCrontabMap() {
		OSTrigger.LOGGER.debug("Performing initCronMap()");
		Map<String, String> retval = new HashMap<String, String>();

		retval.put("second", "0");
		retval.put("minute", "*");
		retval.put("hour", "*");
		retval.put("day", "*");
		retval.put("month", "*");
		retval.put("weekday", "*");
		retval.put("year", "*");

		return retval;
	}

	/**
	 * True only for null or ""; a string of spaces counts as non-empty.
	 */
	public static boolean isEmpty(Object str) {
		return (str == null || "".equals(str));
	}
}

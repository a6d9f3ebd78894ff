package com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.NullOutputStream;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.CalendarTriggerType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.DailyScheduleType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.DaysOfMonthType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.DaysOfWeekType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.ExecType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.LogonType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.MonthlyDayOfWeekScheduleType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.MonthlyScheduleType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.MonthsType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.ObjectFactory;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.TaskType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.TimeTriggerType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.TriggerBaseType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.WeeklyScheduleType;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.xml.WeeksType;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.OSCommand;
import com.ralnoro.scheduler.model.AbstractRecurrence;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.DateList;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.MonthlyRecurrence;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;
import com.ralnoro.scheduler.model.YearlyRecurrence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Schedules a flow with the Windows Task Scheduler: the flow's time events become the triggers of one
 * task (written as task XML through the trigger/xml types) that runs the flow orchestrator command as the
 * user, created, changed, deleted and listed through schtasks.exe ({@link SchtasksExe}).
 */
public class WindowsTaskScheduler extends AbstractTaskScheduler implements ITaskScheduler {

	private static final Logger LOGGER = LogManager.getLogger(WindowsTaskScheduler.class);

	private static final String SCHTASKS_BINARY = "schtasks.exe";

	/** Names of the tasks this scheduler creates start with this, followed by the flow id */
	private static final String TASK_NAME_PREFIX = "JFSFlow-";

	private String _user;
	private SealedString _key;

	public WindowsTaskScheduler(List<TimeEventInfo> triggers, String command, String flowId, String user,
			SealedString key) {
		super(SCHTASKS_BINARY, flowId);
		_triggers = triggers;
		_command = command;
		// A null or empty user falls back to the account this JVM runs as.
		_user = (user != null && !user.isEmpty()) ? user : System.getProperty("user.name");
		_key = key;
	}

	/**
	 * Creates the flow's task.
	 *
	 * @return the task name, used as the trigger id, or null if the task was not created
	 */
	@Override
	public String scheduleTask() {
		LOGGER.debug("Performing schedule task");
		File xmlFile = null;
		try {
			// The file is deleted in the finally block on every path, including failure.
			xmlFile = File.createTempFile("sasjfs-", "-ostrigger.xml");
			writeTaskXml(xmlFile);

			SchtasksExe schtasks = new SchtasksExe(SchtasksExeOperations.CREATE.toString(), getTaskName(),
					SCHTASKS_BINARY);
			schtasks.setRunAsCredentials(_user, _key);
			// Quoted so that a temp path containing blanks stays one argument.
			schtasks.setXmlFileName("\"" + xmlFile.getAbsolutePath() + "\"");
			int rc = runSchtasks(schtasks.createSchtasksExeScheduleCommandLine(), null);
			// Any nonzero exit counts as failure; the null return tells the caller there is no
			// trigger id.
			if (rc != 0) {
				LOGGER.error("schtasks could not create the task " + getTaskName() + ", it returned " + rc);
				return null;
			}
		} catch (Exception e) {
			LOGGER.error("Could not create the task " + getTaskName() + ": " + e.getMessage());
			return null;
		} finally {
			if (xmlFile != null) {
				xmlFile.delete();
			}
		}
		LOGGER.debug("schedule task completed successfully");
		return getTaskName();
	}

	@Override
	public boolean deleteTask() {
		LOGGER.debug("Performing delete task");
		SchtasksExe schtasks = new SchtasksExe(SchtasksExeOperations.DELETE.toString(), getTaskName(),
				SCHTASKS_BINARY);
		int rc = runSchtasks(schtasks.createSchtasksExeDeleteCommandLine(getTaskName()), null);
		if (rc != 0) {
			LOGGER.error("schtasks could not delete the task " + getTaskName() + ", it returned " + rc);
			return false;
		}
		return true;
	}

	/**
	 * Replaces the flow's task by one made from the current triggers.
	 */
	@Override
	public String updateTask() {
		LOGGER.debug("Performing update task");
		// The delete result is ignored so that a task that does not exist yet does not block
		// creation. If scheduleTask then fails, the flow is left without a task.
		deleteTask();
		return scheduleTask();
	}

	/**
	 * Stores the user's password with the flow's task, or, when no flow is given, with every task this
	 * scheduler created, so they still run after the user's password changed.
	 *
	 * @return false if any task could not be changed
	 */
	public boolean updatePassword() {
		LOGGER.debug("Performing update password");
		List<String> taskNames = new ArrayList<String>();
		// With a flow id, only that flow's task is changed; without one, every listed task that
		// has the prefix is changed.
		if (_flowId != null) {
			taskNames.add(getTaskName());
		} else {
			taskNames.addAll(querySchedulerTaskNames());
		}

		boolean retval = true;
		for (String taskName : taskNames) {
			SchtasksExe schtasks = new SchtasksExe(SchtasksExeOperations.CHANGE.toString(), taskName,
					SCHTASKS_BINARY);
			schtasks.setRunAsCredentials(_user, _key);
			int rc = runSchtasks(schtasks.createSchtasksExeChangeCommandLine(), null);
			if (rc != 0) {
				LOGGER.error("schtasks could not change the password of the task " + taskName + ", it returned " + rc);
				retval = false;
			}
		}
		return retval;
	}

	private String getTaskName() {
		return TASK_NAME_PREFIX + _flowId;
	}

	/**
	 * @return the names of the tasks this scheduler created, from the verbose list of all tasks
	 */
	private Set<String> querySchedulerTaskNames() {
		// The verbose list repeats a task once per trigger, so the set drops the repeats and keeps
		// the listing order.
		Set<String> names = new LinkedHashSet<String>();
		SchtasksExe schtasks = new SchtasksExe(SchtasksExeOperations.QUERY.toString(), null, SCHTASKS_BINARY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (runSchtasks(schtasks.createSchtasksExeQueryCommandLine(), out) != 0) {
			LOGGER.error("schtasks could not list the tasks");
			// A failed listing gives an empty set, so updatePassword changes nothing and returns
			// true.
			return names;
		}
		// the verbose list holds a "TaskName:  \name" line per task and trigger
		for (String line : out.toString().split("\\r?\\n")) {
			if (line.startsWith("TaskName:")) {
				String name = line.substring("TaskName:".length()).trim();
				// Root-folder names are listed with a leading backslash. It is stripped so the
				// name matches getTaskName; names in subfolders keep their folder and fail the
				// prefix test.
				if (name.startsWith("\\")) {
					name = name.substring(1);
				}
				if (name.startsWith(TASK_NAME_PREFIX)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	private int runSchtasks(String commandLine, ByteArrayOutputStream out) {
		OSCommand osCommand = new OSCommand(commandLine, SASJFScheduler.getLogger());
		// Standard error is always discarded, and standard output is too unless out is given.
		PrintStream outputStream = new PrintStream(out != null ? out : new NullOutputStream());
		PrintStream errorStream = new PrintStream(new NullOutputStream());
		try {
			return osCommand.runJob(outputStream, errorStream);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage());
			// -1 is treated by every caller as a failed run.
			return -1;
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so the caller can still read out
			// afterwards.
			outputStream.close();
			errorStream.close();
		}
	}

	/**
	 * Writes the task: the triggers, the orchestrator command as its action, run as the user with the
	 * stored password.
	 */
	private void writeTaskXml(File xmlFile) throws Exception {
		ObjectFactory factory = new ObjectFactory();
		TaskType task = factory.createTaskType();
		task.getRegistrationInfo().setDescription("Runs the flow " + _flowId);
		task.setData(null);
		task.getPrincipals().getPrincipal().setUserId(_user);
		// A password logon needs the password that setRunAsCredentials passes to schtasks;
		// updatePassword renews it.
		task.getPrincipals().getPrincipal().setLogonType(LogonType.PASSWORD);

		for (TimeEventInfo trigger : _triggers) {
			task.getTriggers().getTriggerGroup().addAll(createTriggers(trigger));
		}

		ExecType exec = factory.createExecType();
		String[] commandAndArguments = splitCommand(_command);
		exec.setCommand(commandAndArguments[0]);
		// This is an empty string when the command has no arguments.
		exec.setArguments(commandAndArguments[1]);
		task.getActions().getActionGroup().add(exec);

		Marshaller marshaller = JAXBContext.newInstance(TaskType.class).createMarshaller();
		// This sets both the encoding declared in the XML header and the bytes written.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-16");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(factory.createTask(task), xmlFile);
	}

	/**
	 * Makes the task triggers of a time event, one per run time of a day (the event's hours and minutes).
	 * Recurrences Windows cannot express (a monthly one with a skip count other than 1) give none.
	 */
	private List<TriggerBaseType> createTriggers(TimeEventInfo timeEvent) throws Exception {
		List<TriggerBaseType> triggers = new ArrayList<TriggerBaseType>();
		IRecurrenceInfo ir = timeEvent.getRecurrence();

		// Every hour is paired with every minute: hours "8,12" and minutes "0,30" give four run
		// times, and so four triggers per date or recurrence.
		for (int hour : parseValues(timeEvent.getHours())) {
			for (int minute : parseValues(timeEvent.getMinutes())) {
				if (ir instanceof DateList) {
					DateList dl = (DateList) ir;
					List<Calendar> dates = new ArrayList<Calendar>(dl.getDatesToRun());
					// A date list with no dates runs once on its start date; with no start date
					// either, it gives no trigger.
					if (dates.isEmpty() && dl.getStartDate() != null) {
						dates.add(dl.getStartDate());
					}
					for (Calendar date : dates) {
						TimeTriggerType tt = new TimeTriggerType();
						tt.setStartBoundary(toBoundary(date, hour, minute));
						triggers.add(tt);
					}
					continue;
				}

				CalendarTriggerType ct = createCalendarTrigger(ir);
				if (ct == null) {
					LOGGER.debug("trigger recurrence is not supported, ignoring");
					continue;
				}
				// Reached only for the daily, weekly, monthly and yearly classes that
				// createCalendarTrigger accepts.
				AbstractRecurrence r = (AbstractRecurrence) ir;
				// A null start date means today, at this hour and minute.
				ct.setStartBoundary(toBoundary(r.getStartDate(), hour, minute));
				if (r.getEndDate() != null) {
					// The end boundary is set to 23:59 so that runs on the end date itself still
					// fire.
					ct.setEndBoundary(toBoundary(r.getEndDate(), 23, 59));
				}
				triggers.add(ct);
			}
		}
		return triggers;
	}

	private CalendarTriggerType createCalendarTrigger(IRecurrenceInfo ir) {
		CalendarTriggerType ct = new CalendarTriggerType();
		if (ir instanceof DailyRecurrence) {
			DailyRecurrence dr = (DailyRecurrence) ir;
			if (dr.isWeekDays()) {
				WeeklyScheduleType weekly = new WeeklyScheduleType();
				weekly.setWeeksInterval(Short.valueOf((short) 1));
				// 0x1F is Monday through Friday in setDaysOfWeek's bits, every week.
				setDaysOfWeek(weekly.getDaysOfWeek(), 0x1F);
				ct.setScheduleByWeek(weekly);
			} else {
				DailyScheduleType daily = new DailyScheduleType();
				daily.setDaysInterval(Short.valueOf((short) dr.getSkipCount()));
				ct.setScheduleByDay(daily);
			}
		} else if (ir instanceof WeeklyRecurrence) {
			WeeklyRecurrence w = (WeeklyRecurrence) ir;
			WeeklyScheduleType weekly = new WeeklyScheduleType();
			weekly.setWeeksInterval(Short.valueOf((short) w.getSkipCount()));
			setDaysOfWeek(weekly.getDaysOfWeek(), w.getDayOfWeekDataBinding());
			ct.setScheduleByWeek(weekly);
		} else if (ir instanceof MonthlyRecurrence) {
			MonthlyRecurrence m = (MonthlyRecurrence) ir;
			// Returning null makes createTriggers drop this event with only a debug log.
			if (m.getSkipCount() != 1) {
				return null;
			}
			// Month 0 means every month.
			setMonthDays(ct, 0, m.getDayOfMonth(), m.getDayOfWeek(), m.getWhichWeek());
		} else if (ir instanceof YearlyRecurrence) {
			YearlyRecurrence y = (YearlyRecurrence) ir;
			if (y.getSkipCount() != 1) {
				return null;
			}
			setMonthDays(ct, y.getMonth(), y.getDayOfMonthDataBinding(), y.getDayOfWeek(), y.getWhichWeek());
		} else {
			return null;
		}
		return ct;
	}

	/**
	 * Sets a day of the month, or a weekday of a week of the month (day 0x80 with the last week: the last
	 * day), in one month (1 to 12) or, for month 0, every month.
	 */
	private void setMonthDays(CalendarTriggerType ct, int month, int dayOfMonth, int dayOfWeek, int whichWeek) {
		MonthsType months = new MonthsType();
		for (int i = 1; i <= 12; i++) {
			if (month == 0 || month == i) {
				setMonth(months, i);
			}
		}

		// A day of the month greater than 0 is used as given. Without one, ANY_DAY gives the last
		// day of the month; any other weekday gives a weekday of a week.
		if (dayOfMonth > 0 || dayOfWeek == AbstractRecurrence.ANY_DAY) {
			DaysOfMonthType days = new DaysOfMonthType();
			days.getDay().add(dayOfMonth > 0 ? String.valueOf(dayOfMonth) : "Last");
			MonthlyScheduleType monthly = new MonthlyScheduleType();
			monthly.setDaysOfMonth(days);
			monthly.setMonths(months);
			ct.setScheduleByMonth(monthly);
		} else {
			WeeksType weeks = new WeeksType();
			// LAST_WEEK becomes "Last"; any other week is written as its number.
			weeks.getWeek().add(whichWeek == AbstractRecurrence.LAST_WEEK ? "Last" : String.valueOf(whichWeek));
			DaysOfWeekType days = new DaysOfWeekType();
			setDaysOfWeek(days, dayOfWeek);
			MonthlyDayOfWeekScheduleType monthly = new MonthlyDayOfWeekScheduleType();
			monthly.setWeeks(weeks);
			monthly.setDaysOfWeek(days);
			monthly.setMonths(months);
			ct.setScheduleByMonthDayOfWeek(monthly);
		}
	}

	/**
	 * Bit 0x01 is Monday through bit 0x40 Sunday, and higher bits are ignored; for example, 0x41
	 * is Monday and Sunday.
	 */
	private static void setDaysOfWeek(DaysOfWeekType days, int mask) {
		if ((mask & 0x01) != 0) days.setMonday(new DaysOfWeekType());
		if ((mask & 0x02) != 0) days.setTuesday(new DaysOfWeekType());
		if ((mask & 0x04) != 0) days.setWednesday(new DaysOfWeekType());
		if ((mask & 0x08) != 0) days.setThursday(new DaysOfWeekType());
		if ((mask & 0x10) != 0) days.setFriday(new DaysOfWeekType());
		if ((mask & 0x20) != 0) days.setSaturday(new DaysOfWeekType());
		if ((mask & 0x40) != 0) days.setSunday(new DaysOfWeekType());
	}

	private static void setMonth(MonthsType months, int month) {
		// An empty element marks the month as chosen, and its contents are never set.
		MonthsType set = new MonthsType();
		switch (month) {
			case 1: months.setJanuary(set); break;
			case 2: months.setFebruary(set); break;
			case 3: months.setMarch(set); break;
			case 4: months.setApril(set); break;
			case 5: months.setMay(set); break;
			case 6: months.setJune(set); break;
			case 7: months.setJuly(set); break;
			case 8: months.setAugust(set); break;
			case 9: months.setSeptember(set); break;
			case 10: months.setOctober(set); break;
			case 11: months.setNovember(set); break;
			// Any value outside 1 to 11 selects December; setMonthDays passes only 1 to 12.
			default: months.setDecember(set); break;
		}
	}

	/**
	 * @return the local date and time of a day (today when null) at an hour and minute
	 */
	private static XMLGregorianCalendar toBoundary(Calendar day, int hour, int minute) throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		if (day != null) {
			// Only the instant is copied, so the day is read in the default time zone before the
			// time is overwritten.
			cal.setTimeInMillis(day.getTimeInMillis());
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		XMLGregorianCalendar xml = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		// Milliseconds and time zone are left out, so the boundary is local time on the machine
		// that runs the task.
		xml.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
		xml.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
		return xml;
	}

	/**
	 * @return the values of a list such as "8,12" or "8-10" ("8-10" is 8, 9 and 10); 0 when empty
	 */
	private static List<Integer> parseValues(String values) {
		List<Integer> list = new ArrayList<Integer>();
		if (values != null) {
			// Tokens are separated by commas, semicolons or blanks. A reversed range such as
			// "10-8" adds nothing, and a non-number throws NumberFormatException, which makes
			// scheduleTask return null.
			for (String token : values.split("[,; ]")) {
				if (token.isEmpty()) {
					continue;
				}
				String[] range = token.split("-");
				int from = Integer.parseInt(range[0].trim());
				int to = (range.length > 1) ? Integer.parseInt(range[1].trim()) : from;
				for (int v = from; v <= to; v++) {
					list.add(Integer.valueOf(v));
				}
			}
		}
		// A null or empty list means 0, that is hour 0 or minute 0.
		if (list.isEmpty()) {
			list.add(Integer.valueOf(0));
		}
		return list;
	}

	/**
	 * Splits a command line into the program (quoted or up to the first blank) and its arguments.
	 */
	private static String[] splitCommand(String command) {
		// A null command throws NullPointerException here.
		String cmd = command.trim();
		int end;
		if (cmd.startsWith("\"")) {
			end = cmd.indexOf('"', 1) + 1;
			// An opening quote with no closing quote makes the whole line the program.
			if (end == 0) {
				end = cmd.length();
			}
		} else {
			end = cmd.indexOf(' ');
			if (end < 0) {
				end = cmd.length();
			}
		}
		// Every quote is removed from the program, while the arguments keep theirs; for example,
		// "\"a b.exe\" -x" gives a b.exe and -x.
		return new String[] { cmd.substring(0, end).replace("\"", ""), cmd.substring(end).trim() };
	}
}

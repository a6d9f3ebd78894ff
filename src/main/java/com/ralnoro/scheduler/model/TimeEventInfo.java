package com.ralnoro.scheduler.model;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A time event: the days it recurs on (an {@link IRecurrenceInfo}), the hours and minutes it fires at,
 * how long it stays true (duration, in minutes), how often it may occur (-1 = unlimited), its time zone
 * and the user it runs as.
 * <p>
 * XML (as api.oma.TimeEvent writes it):
 * <code>&lt;Event Type="Time" Description=".."&gt;&lt;schedule .../&gt;&lt;time&gt;H:MM:DURATION[#occur][+tzId]&lt;/time&gt;&lt;/Event&gt;</code>
 */
public class TimeEventInfo extends AbstractEventInfo {

	/** The icon shown for time events */
	public static final String IconName = "TimeEvent.gif";

	static final String TYPE = "Time";
	private static final String XML_Time_Tag = "time";

	private IRecurrenceInfo m_recurrence;
	private String m_user;
	private String m_hours;
	private String m_minutes;
	private int m_duration;
	private int m_occur;
	private String m_timezone;

	/**
	 * Creates a time event at 0:00 with a duration of 1 and no recurrence.
	 */
	public TimeEventInfo() {
		// No recurrence, so generateXML returns null until one is set; occurrences are unlimited
		// and the server's time zone applies.
		this(null, "", "0", "00", 1, -1, null);
	}

	/**
	 * Creates a time event.
	 *
	 * @param recurrence the days it recurs on
	 * @param user the user it runs as
	 * @param hours the hours it fires at, a comma delimited list
	 * @param minutes the minutes it fires at, a comma delimited list
	 * @param duration the minutes it stays true, at least 1
	 * @param occur the number of occurrences, -1 for unlimited
	 * @param timezoneId the time zone ID, or null for the server's zone
	 * @throws InvalidParameterException if the duration or the occurrences are out of range
	 */
	public TimeEventInfo(IRecurrenceInfo recurrence, String user, String hours, String minutes, int duration,
			int occur, String timezoneId) {
		// Duration must be at least 1, and occur either -1 or at least 1, so 0 and -2 are
		// rejected. The setters and parseTimeString store values without these checks.
		if (duration < 1) {
			throw new InvalidParameterException("Invalid duration: " + duration);
		}
		if (occur != -1 && occur < 1) {
			throw new InvalidParameterException("Invalid number of occurrences: " + occur);
		}
		m_recurrence = recurrence;
		m_user = user;
		m_hours = hours;
		m_minutes = minutes;
		m_duration = duration;
		m_occur = occur;
		m_timezone = timezoneId;
	}

	public IRecurrenceInfo getRecurrence() {
		return m_recurrence;
	}

	public void setRecurrence(IRecurrenceInfo recurrence) {
		m_recurrence = recurrence;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public String getHours() {
		return m_hours;
	}

	public void setHours(String hours) {
		m_hours = hours;
	}

	public String getMinutes() {
		return m_minutes;
	}

	public void setMinutes(String minutes) {
		m_minutes = minutes;
	}

	public int getDuration() {
		return m_duration;
	}

	public void setDuration(int duration) {
		m_duration = duration;
	}

	/**
	 * @return the number of occurrences, -1 for unlimited
	 */
	public int getOccur() {
		return m_occur;
	}

	public void setOccur(int occur) {
		m_occur = occur;
	}

	/**
	 * @return the time zone ID, null when not set
	 */
	public String getTimezoneId() {
		return m_timezone;
	}

	public void setTimezoneId(String timezoneId) {
		m_timezone = timezoneId;
	}

	/**
	 * @return the time zone ID, null when not set
	 */
	public String getTimezone() {
		return m_timezone;
	}

	public void setTimezone(String timezoneId) {
		m_timezone = timezoneId;
	}

	/**
	 * @return the <code>&lt;Event Type="Time"&gt;</code> XML, or null without a recurrence
	 */
	public String generateXML() {
		if (m_recurrence == null) {
			return null;
		}
		StringBuffer xml = new StringBuffer(eventStartTag(TYPE));
		xml.append(m_recurrence.toXML()).append('\n');
		xml.append('<').append(XML_Time_Tag).append('>').append(escape(getTimeString()));
		xml.append("</").append(XML_Time_Tag).append(">\n");
		xml.append("</").append(XML_Event_Tag).append(">\n");
		return xml.toString();
	}

	/**
	 * @return H:MM:DURATION[#occur][+tzId]
	 */
	private String getTimeString() {
		// Hours "8,12", minutes "30", duration 5, occur 3 and zone "Europe/Paris" give
		// "8,12:30:5#3+Europe/Paris"; with occur -1 and no zone it is "8,12:30:5".
		String time = m_hours + ":" + m_minutes + ":" + m_duration;
		// -1 is left out because parseTimeString reads a missing "#" as -1.
		if (m_occur != -1) {
			time += "#" + m_occur;
		}
		if (m_timezone != null) {
			time += "+" + m_timezone;
		}
		return time;
	}

	/**
	 * Fills this event from its <code>&lt;Event Type="Time"&gt;</code> element.
	 *
	 * @param node the element
	 * @throws SchedulerException if the element is not a valid time event
	 */
	public void initFromNode(Node node) throws SchedulerException {
		if (!(node instanceof Element) || !TYPE.equals(((Element) node).getAttribute(XML_Type_Attr))) {
			throw new SchedulerException("Not a time event element");
		}
		Element element = (Element) node;
		Element schedule = firstChild(element, RecurrenceBaseClass.XML_Schedule_Tag);
		Element time = firstChild(element, XML_Time_Tag);
		if (schedule == null || time == null) {
			throw new SchedulerException("A time event needs <schedule> and <time>");
		}
		IRecurrenceInfo recurrence = RecurrenceBaseClass.processScheduleTag(schedule);
		// The time is parsed before m_recurrence is set, so an invalid time leaves the old
		// recurrence in place.
		parseTimeString(time.getTextContent().trim());
		m_recurrence = recurrence;
		readDescription(element);
	}

	/**
	 * Reads H:MM:DURATION[#occur][+tzId].
	 */
	private void parseTimeString(String text) throws SchedulerException {
		int firstColon = text.indexOf(':');
		int secondColon = (firstColon < 0) ? -1 : text.indexOf(':', firstColon + 1);
		// A first colon at 0 rejects empty hours as in ":30:5", and a missing second colon rejects
		// "8:30"; empty minutes as in "8::5" still pass.
		if (firstColon <= 0 || secondColon < 0) {
			throw new SchedulerException("Invalid time of a time event: \"" + text + "\"");
		}
		String rest = text.substring(secondColon + 1);
		String timezone = null;
		// The zone is split off first, at the first '+', so in "8:30:5#3+UTC" the zone is "UTC"
		// and "5#3" is left for occur and duration.
		int plus = rest.indexOf('+');
		if (plus >= 0) {
			timezone = rest.substring(plus + 1);
			rest = rest.substring(0, plus);
		}
		int occur = -1;
		try {
			int hash = rest.indexOf('#');
			if (hash >= 0) {
				// An empty or non-numeric count, as in "5#", throws here and becomes a
				// SchedulerException.
				occur = Integer.parseInt(rest.substring(hash + 1));
				rest = rest.substring(0, hash);
			}
			m_duration = Integer.parseInt(rest);
		} catch (NumberFormatException nfe) {
			SchedulerException se = new SchedulerException("Invalid time of a time event: \"" + text + "\"");
			se.initCause(nfe);
			throw se;
		}
		// Nothing from the duration on can fail, so a malformed string leaves every field as it
		// was.
		m_hours = text.substring(0, firstColon);
		m_minutes = text.substring(firstColon + 1, secondColon);
		m_occur = occur;
		m_timezone = timezone;
	}

	/**
	 * @param locale the locale for day and month names
	 * @return a short description of this event, e.g. "Every week on Monday, Friday at 10:30"
	 */
	public String toStringShortDesc(Locale locale) {
		return toStringShortDesc(m_recurrence, m_hours, m_minutes, String.valueOf(m_duration), m_timezone, locale);
	}

	/**
	 * Describes a time event shortly, e.g. "Every week on Monday, Friday at 10:30 (Europe/Paris)".
	 *
	 * @param recurrence the days, may be null
	 * @param hours the hours
	 * @param minutes the minutes
	 * @param duration the duration (not shown)
	 * @param timezone the time zone ID, may be null
	 * @param locale the locale for day and month names
	 * @return the description
	 */
	public static String toStringShortDesc(IRecurrenceInfo recurrence, String hours, String minutes,
			String duration, String timezone, Locale locale) {
		StringBuffer text = new StringBuffer();
		if (recurrence != null) {
			text.append(describe(recurrence, locale)).append(' ');
		}
		text.append("at ").append(hours).append(':').append(minutes);
		// An empty zone is treated like null and not shown.
		if (timezone != null && timezone.length() > 0) {
			text.append(" (").append(timezone).append(')');
		}
		return text.toString();
	}

	/**
	 * Indexes 1 to 5 name the week of the month and 6 is "last"; index 0 is empty, and floatingDay
	 * prints other values as numbers.
	 */
	private static final String[] WEEKS = { "", "first", "second", "third", "fourth", "fifth", "last" };

	/**
	 * @return the days of a recurrence in words
	 */
	private static String describe(IRecurrenceInfo recurrence, Locale locale) {
		// Only day and month names follow the locale; the words around them stay English.
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		if (recurrence instanceof DailyRecurrence) {
			DailyRecurrence daily = (DailyRecurrence) recurrence;
			if (daily.isWeekDays()) {
				return "Every weekday";
			}
			return (daily.getSkipCount() == 1) ? "Every day" : "Every " + daily.getSkipCount() + " days";
		}
		if (recurrence instanceof WeeklyRecurrence) {
			WeeklyRecurrence weekly = (WeeklyRecurrence) recurrence;
			String every = (weekly.getSkipCount() == 1) ? "Every week" : "Every " + weekly.getSkipCount() + " weeks";
			return every + " on " + dayNames(weekly.getDaysToRun(), symbols);
		}
		if (recurrence instanceof MonthlyRecurrence) {
			MonthlyRecurrence monthly = (MonthlyRecurrence) recurrence;
			String every = (monthly.getSkipCount() == 1) ? "Every month" : "Every " + monthly.getSkipCount() + " months";
			// A day of month above 0 is a fixed day; otherwise the day of week and week of month
			// describe it.
			if (monthly.getDayOfMonth() > 0) {
				return every + " on day " + monthly.getDayOfMonth();
			}
			return every + " on the " + floatingDay(monthly.getDayOfWeek(), monthly.getWhichWeek(), symbols);
		}
		if (recurrence instanceof YearlyRecurrence) {
			YearlyRecurrence yearly = (YearlyRecurrence) recurrence;
			String every = (yearly.getSkipCount() == 1) ? "Every year" : "Every " + yearly.getSkipCount() + " years";
			// The month is taken as 1 to 12 because getMonths() is indexed from 0, so month 1
			// gives the first name.
			String month = symbols.getMonths()[yearly.getMonth() - 1];
			if (yearly.getDay() > 0) {
				return every + " on " + month + " " + yearly.getDay();
			}
			return every + " on the " + floatingDay(yearly.getDayOfWeek(), yearly.getWhichWeek(), symbols) + " of " + month;
		}
		if (recurrence instanceof DateList) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
			// Dates are written as yyyy-MM-dd; an empty list gives just "On".
			StringBuffer dates = new StringBuffer("On");
			String separator = " ";
			for (Calendar date : ((DateList) recurrence).getDatesToRun()) {
				dates.append(separator).append(format.format(date.getTime()));
				separator = ", ";
			}
			return dates.toString();
		}
		if (recurrence instanceof OpaqueRecurrence) {
			OpaqueRecurrence opaque = (OpaqueRecurrence) recurrence;
			return (opaque.getExpression() != null) ? opaque.getExpression() : String.valueOf(opaque.getData());
		}
		return recurrence.toShortUniqueString();
	}

	/**
	 * @return the names of the days in a weekday mask, Monday first
	 */
	private static String dayNames(int mask, DateFormatSymbols symbols) {
		String[] names = symbols.getWeekdays();
		StringBuffer days = new StringBuffer();
		// Bit 0 is Monday through bit 5 Saturday, and bit 6 is Sunday; higher bits are ignored.
		// getWeekdays() is indexed by Calendar day constants, hence the mapping. Mask 65 gives
		// "Monday, Sunday", and mask 0 gives an empty string.
		for (int bit = 0; bit < 7; bit++) {
			if ((mask & (1 << bit)) != 0) {
				if (days.length() > 0) {
					days.append(", ");
				}
				days.append(names[(bit == 6) ? Calendar.SUNDAY : Calendar.MONDAY + bit]);
			}
		}
		return days.toString();
	}

	/**
	 * @return e.g. "second Tuesday" or "last day"
	 */
	private static String floatingDay(int dayMask, int week, DateFormatSymbols symbols) {
		String which = (week >= 0 && week < WEEKS.length) ? WEEKS[week] : String.valueOf(week);
		// AbstractRecurrence.ANY_DAY reads as "day", so week 6 with ANY_DAY gives "last day".
		String day = (dayMask == AbstractRecurrence.ANY_DAY) ? "day" : dayNames(dayMask, symbols);
		return which + " " + day;
	}
}

package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.AbstractRecurrence;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.RecurrenceBaseClass;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A time condition: true at the given hours and minutes of the days of a recurrence (every day when there is
 * none), and for a duration (in minutes) after each of those times. The days may also come from a predefined
 * calendar, named by its ID, whose recurrence the flow manager fills in.
 * <p>
 * Used as a trigger, each time fires once: the time used is kept in the used-times map under this condition's
 * ID. When a number of occurrences is given, the trigger fires that many times and then never again.
 */
public class TimeDependency extends RunCondition
{
	static final String XML_TimeDependency_Tag = "TimeDependency";
	private static final String XML_Hours_Tag = "Hours";
	private static final String XML_Minutes_Tag = "Minutes";
	private static final String XML_Duration_Tag = "Duration";
	private static final String XML_Occurrences_Tag = "Occurrences";
	private static final String XML_TimeZone_Tag = "TimeZone";
	private static final String XML_CalendarID_Tag = "CalendarID";

	/** Suffix of the used-times key counting the occurrences used. */
	private static final String OccurrenceCount_Suffix = "#count";

	private IRecurrenceInfo mRecurrence;
	private String mCalendarID;
	private String mHours;
	private String mMinutes;
	private int mDuration;
	private int mOccurrences;
	private String mTimeZoneID;

	public TimeDependency(ClientLogger logger)
	{
		super(logger);
		mRecurrence = null;
		mCalendarID = null;
		mHours = "0";
		mMinutes = "0";
		// Defaults: a one-minute window, unlimited occurrences, the server's time zone, and firing
		// at 00:00 every day.
		mDuration = 1;
		mOccurrences = -1;
		mTimeZoneID = "";
	}

	/**
	 * @param recurrence the days, null for every day
	 * @param hours the hours, a comma delimited list
	 * @param minutes the minutes, a comma delimited list
	 * @param duration the minutes the condition stays true after each time, at least 1
	 * @param occurrences the number of times the trigger may fire, -1 for unlimited
	 * @param timeZoneID the time zone, null or empty for the server's
	 */
	public TimeDependency(IRecurrenceInfo recurrence, String hours, String minutes, int duration, int occurrences,
			String timeZoneID, ClientLogger logger)
	{
		this(logger);
		mRecurrence = recurrence;
		if (hours != null)
			mHours = hours;
		if (minutes != null)
			mMinutes = minutes;
		// A duration below 1 becomes 1, so each firing time stays true for at least its own
		// minute.
		mDuration = Math.max(1, duration);
		mOccurrences = occurrences;
		if (timeZoneID != null)
			mTimeZoneID = timeZoneID;
	}

	public IRecurrenceInfo getRecurrence()
	{
		return mRecurrence;
	}

	public void setRecurrence(IRecurrenceInfo recurrence)
	{
		mRecurrence = recurrence;
	}

	/**
	 * @return the ID of the predefined calendar giving the days, or null
	 */
	public String getCalendarID()
	{
		return mCalendarID;
	}

	public void setCalendarID(String calendarID)
	{
		// An empty ID is kept as null, so there is a single "no calendar" value and serialization
		// leaves the attribute out.
		mCalendarID = (calendarID != null && calendarID.length() > 0) ? calendarID : null;
	}

	boolean isTimeDominant()
	{
		return true;
	}

	/**
	 * Returns YES at most once per firing time, and only while now lies in that time's window.
	 * Returns NEVER once the occurrence limit is spent or no later time exists, and NO otherwise.
	 * outputNextTriggerTime gets the next firing time whenever there is one, even when the result
	 * is YES.
	 */
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String, Long> usedTimes,
			Map<String, Long> outputUsedTimes, Calendar outputNextTriggerTime, boolean triggerCheck)
	{
		long usedCount = 0;
		// Only usedTimes is read here; new entries go to outputUsedTimes alone.
		if (usedTimes != null && usedTimes.get(mID + OccurrenceCount_Suffix) != null)
		{
			usedCount = usedTimes.get(mID + OccurrenceCount_Suffix).longValue();
		}
		// Only a positive limit counts, so 0 behaves like -1 and means unlimited.
		if (mOccurrences > 0 && usedCount >= mOccurrences)
		{
			return CanRunNow_NEVER;
		}

		long now = currentTime.getTimeInMillis();
		Long last = getLatestTimeAtOrBefore(now);
		Long next = getNextTimeAfter(now);
		if (outputNextTriggerTime != null && next != null)
		{
			outputNextTriggerTime.setTimeInMillis(next.longValue());
		}
		// The window runs from last up to, but not including, last plus the duration: last 08:30
		// with duration 15 stays true until 08:44:59.999. The L suffix keeps the product long; an
		// int product would overflow past 35791 minutes.
		if (last != null && now < last.longValue() + mDuration * 60000L)
		{
			Long used = (usedTimes != null) ? usedTimes.get(mID) : null;
			// A used time at or after last means this firing time has already fired.
			if (used == null || used.longValue() < last.longValue())
			{
				if (outputUsedTimes != null)
				{
					outputUsedTimes.put(mID, last);
					outputUsedTimes.put(mID + OccurrenceCount_Suffix, Long.valueOf(usedCount + 1));
				}
				return CanRunNow_YES;
			}
		}
		// Also reached when the current window was already used. The result is NEVER only when no
		// later firing time is found, for instance when the hours or minutes hold no valid entry.
		if (next == null)
		{
			return CanRunNow_NEVER;
		}
		return CanRunNow_NO;
	}

	/**
	 * Lists the times this condition fires at between two times.
	 *
	 * @param start the first time to look at
	 * @param end the last time to look at, null for no end
	 * @param maxRepeats the most times to return, 0 for no limit (at most 1000 are returned)
	 * @return the times in milliseconds, ascending
	 */
	public List<Long> getTriggerTimes(Calendar start, Calendar end, int maxRepeats)
	{
		List<Long> times = new ArrayList<Long>();
		// A maxRepeats of 0 or less means the cap of 1000.
		int limit = (maxRepeats > 0) ? maxRepeats : 1000;
		// Starting one millisecond before start includes a firing time that falls exactly at
		// start.
		Long next = getNextTimeAfter(start.getTimeInMillis() - 1);
		while (next != null && times.size() < limit)
		{
			if (end != null && next.longValue() > end.getTimeInMillis())
			{
				break;
			}
			times.add(next);
			next = getNextTimeAfter(next.longValue());
		}
		return times;
	}

	private TimeZone getTimeZone()
	{
		// An empty ID means the server's default zone. An ID that TimeZone does not know gives
		// GMT.
		if (mTimeZoneID == null || mTimeZoneID.length() == 0)
		{
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone(mTimeZoneID);
	}

	/**
	 * @return the minutes of the day this condition fires at, ascending
	 */
	private List<Integer> getMinutesOfDay()
	{
		// Every hour is combined with every minute and duplicates are dropped: hours "8,20" and
		// minutes "0,30" give 480, 510, 1200, 1230. An empty result means the condition never
		// fires.
		List<Integer> hours = parseList(mHours, 23);
		List<Integer> minutes = parseList(mMinutes, 59);
		List<Integer> result = new ArrayList<Integer>();
		for (Integer h : hours)
		{
			for (Integer m : minutes)
			{
				Integer value = Integer.valueOf(h.intValue() * 60 + m.intValue());
				if (!result.contains(value))
				{
					result.add(value);
				}
			}
		}
		Collections.sort(result);
		return result;
	}

	private List<Integer> parseList(String list, int max)
	{
		List<Integer> values = new ArrayList<Integer>();
		// Entries that are not numbers or lie outside 0..max are dropped silently: "24,7,x" with
		// max 23 gives [7].
		for (String part : list.split(","))
		{
			try
			{
				int value = Integer.parseInt(part.trim());
				if (value >= 0 && value <= max)
				{
					values.add(Integer.valueOf(value));
				}
			}
			catch (NumberFormatException e)
			{
				// ignore a bad entry
			}
		}
		return values;
	}

	private Calendar dayOf(long time)
	{
		// Midnight of the instant's day in this condition's time zone, not the server's.
		Calendar day = Calendar.getInstance(getTimeZone());
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private long timeOnDay(Calendar day, int minuteOfDay)
	{
		// Cloned so the day passed in stays at midnight for later calls.
		Calendar time = (Calendar)day.clone();
		time.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		time.set(Calendar.MINUTE, minuteOfDay % 60);
		return time.getTimeInMillis();
	}

	/**
	 * @return the run days from the given day on (that day included), at most max, at midnight in this
	 *         condition's time zone
	 */
	private List<Calendar> getRunDays(Calendar from, int max)
	{
		List<Calendar> days = new ArrayList<Calendar>();
		if (mRecurrence instanceof AbstractRecurrence)
		{
			for (Calendar date : ((AbstractRecurrence)mRecurrence).getNextDates(from, null, max))
			{
				Calendar day = (Calendar)from.clone();
				// Only the year, month and day are taken, set onto a clone of from, so each day
				// keeps from's time zone and midnight.
				day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
				days.add(day);
			}
		}
		else
		{
			// Without an AbstractRecurrence every day runs: from and the next max - 1 days.
			for (int i = 0; i < max; i++)
			{
				Calendar day = (Calendar)from.clone();
				day.add(Calendar.DAY_OF_MONTH, i);
				days.add(day);
			}
		}
		return days;
	}

	private boolean isRunDay(Calendar day)
	{
		if (mRecurrence instanceof AbstractRecurrence)
		{
			// A day runs if the recurrence has a date between that day and itself.
			return !((AbstractRecurrence)mRecurrence).getNextDates(day, day, 1).isEmpty();
		}
		return true;
	}

	/**
	 * @return the latest firing time not after the given time (looking back as far as the duration reaches), or null
	 */
	private Long getLatestTimeAtOrBefore(long now)
	{
		List<Integer> minutes = getMinutesOfDay();
		if (minutes.isEmpty())
		{
			return null;
		}
		// Looks at today plus daysBack earlier days, so a window opened days ago is still found.
		// Duration 60 gives daysBack 1 (today and yesterday); duration 3000 gives 3.
		int daysBack = 1 + mDuration / 1440;
		Calendar day = dayOf(now);
		for (int i = 0; i <= daysBack; i++)
		{
			if (isRunDay(day))
			{
				// Minutes are ascending, so scanning from the end gives the latest time not after
				// now on the first run day that has one.
				for (int k = minutes.size() - 1; k >= 0; k--)
				{
					long time = timeOnDay(day, minutes.get(k).intValue());
					if (time <= now)
					{
						return Long.valueOf(time);
					}
				}
			}
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		return null;
	}

	/**
	 * @return the first firing time after the given time, or null if there is none
	 */
	private Long getNextTimeAfter(long now)
	{
		List<Integer> minutes = getMinutesOfDay();
		if (minutes.isEmpty())
		{
			return null;
		}
		Calendar from = dayOf(now);
		// Two batches of up to two run days each. The first batch starts today, whose times may
		// all be past. If a batch yields no time, the next one starts the day after its last day.
		for (int attempt = 0; attempt < 2; attempt++)
		{
			List<Calendar> days = getRunDays(from, 2);
			if (days.isEmpty())
			{
				return null;
			}
			for (Calendar day : days)
			{
				for (Integer minute : minutes)
				{
					long time = timeOnDay(day, minute.intValue());
					if (time > now)
					{
						return Long.valueOf(time);
					}
				}
			}
			// Cloned so the day in the list is not moved.
			from = (Calendar)days.get(days.size() - 1).clone();
			from.add(Calendar.DAY_OF_MONTH, 1);
		}
		return null;
	}

	public RunCondition copy()
	{
		TimeDependency dep = new TimeDependency(mRecurrence != null ? mRecurrence.copy() : null, mHours, mMinutes,
				mDuration, mOccurrences, mTimeZoneID, mLogger);
		// The constructor takes no calendar ID, so it is copied here; copyFrom copies the base
		// class state.
		dep.mCalendarID = mCalendarID;
		dep.copyFrom(this);
		return dep;
	}

	public void serialize(Document doc, Node parent)
	{
		Element tag = doc.createElement(XML_TimeDependency_Tag);
		parent.appendChild(tag);
		injectXML(doc, tag);
	}

	protected void injectXML(Document doc, Element tag)
	{
		super.injectXML(doc, tag);
		tag.setAttribute(XML_Hours_Tag, mHours);
		tag.setAttribute(XML_Minutes_Tag, mMinutes);
		tag.setAttribute(XML_Duration_Tag, Integer.toString(mDuration));
		tag.setAttribute(XML_Occurrences_Tag, Integer.toString(mOccurrences));
		// The time zone is always written, empty meaning the server's zone; the calendar ID is
		// written only when set.
		tag.setAttribute(XML_TimeZone_Tag, mTimeZoneID);
		if (mCalendarID != null)
		{
			tag.setAttribute(XML_CalendarID_Tag, mCalendarID);
		}
		if (mRecurrence != null)
		{
			try
			{
				// The recurrence XML is parsed into its own document and imported, because a DOM
				// node cannot be appended to another document without importNode.
				Document recurrenceDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(mRecurrence.toXML())));
				tag.appendChild(doc.importNode(recurrenceDoc.getDocumentElement(), true));
			}
			catch (Exception e)
			{
				// On failure the element is written without a recurrence and reads back as every
				// day.
				mLogger.logMessage(Level.WARNING, e);
			}
		}
	}

	static RunCondition processTimeCondition(Node node, ClientLogger logger) throws SchedulerException
	{
		TimeDependency dependency = new TimeDependency(logger);
		NamedNodeMap attributes = node.getAttributes();
		dependency.processAttributes(attributes);

		Node attribute = attributes.getNamedItem(XML_Hours_Tag);
		if (attribute != null)
			dependency.mHours = attribute.getNodeValue();
		attribute = attributes.getNamedItem(XML_Minutes_Tag);
		if (attribute != null)
			dependency.mMinutes = attribute.getNodeValue();
		// A missing duration gives 1, and a smaller one is raised to 1, as in the constructor.
		dependency.mDuration = Math.max(1, ExecutionItem.getIntFromNodeMap(attributes, XML_Duration_Tag, 1, logger));
		dependency.mOccurrences = ExecutionItem.getIntFromNodeMap(attributes, XML_Occurrences_Tag, -1, logger);
		attribute = attributes.getNamedItem(XML_TimeZone_Tag);
		if (attribute != null)
			dependency.mTimeZoneID = attribute.getNodeValue();
		attribute = attributes.getNamedItem(XML_CalendarID_Tag);
		// Goes through the setter, so an empty attribute gives no calendar.
		if (attribute != null)
			dependency.setCalendarID(attribute.getNodeValue());

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// If there are several schedule children, the last one wins.
			if (child.getNodeName().equals(RecurrenceBaseClass.XML_Schedule_Tag))
			{
				dependency.mRecurrence = RecurrenceBaseClass.processScheduleTag(child);
			}
		}
		return dependency;
	}

	/**
	 * Adds the time dependencies found in a run condition (and its sub conditions) to a list.
	 */
	public static void findTimeDependencies(RunCondition condition, List<TimeDependency> output)
	{
		// Recurses into RunConditions; other kinds of condition add nothing.
		if (condition instanceof TimeDependency)
		{
			output.add((TimeDependency)condition);
		}
		else if (condition instanceof RunConditions)
		{
			Iterator<RunCondition> iter = ((RunConditions)condition).getSubConditions().iterator();
			while (iter.hasNext())
			{
				findTimeDependencies(iter.next(), output);
			}
		}
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof TimeDependency))
		{
			return false;
		}
		TimeDependency other = (TimeDependency)obj;
		// Compares every field, with the calendar ID and recurrence compared null-aware, then the
		// base class state.
		if (!other.mHours.equals(mHours) || !other.mMinutes.equals(mMinutes) || other.mDuration != mDuration
				|| other.mOccurrences != mOccurrences || !other.mTimeZoneID.equals(mTimeZoneID))
		{
			return false;
		}
		if (other.mCalendarID == null ? mCalendarID != null : !other.mCalendarID.equals(mCalendarID))
		{
			return false;
		}
		if (other.mRecurrence == null ? mRecurrence != null : !other.mRecurrence.equals(mRecurrence))
		{
			return false;
		}
		return super.equals(obj);
	}
}

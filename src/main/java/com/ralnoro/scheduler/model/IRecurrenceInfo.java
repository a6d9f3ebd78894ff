package com.ralnoro.scheduler.model;

/**
 * Describes on which days something recurs: the definition behind a calendar. Each kind of recurrence
 * writes itself as a <code>&lt;schedule&gt;</code> XML element and is read back by
 * {@link RecurrenceBaseClass#processScheduleTag(org.w3c.dom.Node)}.
 */
public interface IRecurrenceInfo {

	/**
	 * @return the <code>&lt;schedule&gt;</code> XML element describing this recurrence
	 */
	public String toXML();

	/**
	 * @return a deep copy of this recurrence
	 */
	public IRecurrenceInfo copy();

	/**
	 * Returns a short string that is the same for equal recurrences and differs for different ones.
	 * It is used as the name of the calendar built from this recurrence.
	 *
	 * @return the short unique string
	 */
	public String toShortUniqueString();
}

package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs on a list of single dates (no repetition).
 * <p>
 * XML: <code>&lt;schedule Type="DateList" [Start=".." End=".."]&gt;&lt;date&gt;yyyy-MM-ddTHH:mm:ss&lt;/date&gt;...&lt;/schedule&gt;</code>
 */
public class DateList extends AbstractRecurrence {

	static final String TYPE = "DateList";
	private static final String XML_Date_Tag = "date";

	private List<Calendar> m_dates = new ArrayList<Calendar>();

	/**
	 * Creates an empty date list.
	 */
	public DateList() {
	}

	/**
	 * Adds a date to run on.
	 * @param date the date (and time)
	 */
	public void addDate(Calendar date) {
		// A copy is stored, so if the caller later changes its Calendar, the run date does not
		// move.
		m_dates.add((Calendar) date.clone());
	}

	/**
	 * @return the dates to run on, in the order they were added
	 */
	public List<Calendar> getDatesToRun() {
		// This is the stored list itself, so changing it changes the recurrence.
		return m_dates;
	}

	@Override
	protected boolean isRunDay(Calendar day, Calendar anchor) {
		for (Calendar date : m_dates) {
			// Only the year and day of the year are compared. The time of day in a date and the
			// anchor play no part.
			if (date.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getTypeName() {
		return TYPE;
	}

	@Override
	protected void appendContent(StringBuffer xml) {
		for (Calendar date : m_dates) {
			xml.append('<').append(XML_Date_Tag).append('>').append(formatDate(date))
					.append("</").append(XML_Date_Tag).append('>');
		}
	}

	@Override
	protected void initFromElement(Element element) throws InvalidRecurrenceException {
		super.initFromElement(element);
		// The list is replaced, so reading again keeps no dates from an earlier read.
		m_dates = new ArrayList<Calendar>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text and comments between date elements are skipped. Any other element rejects the
			// whole list.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (!XML_Date_Tag.equals(child.getNodeName())) {
					throw new InvalidRecurrenceException("Unexpected element in a date list: " + child.getNodeName());
				}
				m_dates.add(parseDate(child.getTextContent()));
			}
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		DateList copy = (DateList) super.clone();
		// super.clone() shares the list. Rebuilding it through addDate copies each Calendar, so
		// the clones share no dates.
		copy.m_dates = new ArrayList<Calendar>();
		for (Calendar date : m_dates) {
			copy.addDate(date);
		}
		return copy;
	}
}

/*
 * Builds a bordered Swing row for choosing an hour, a minute and optionally a timezone, all from
 * combo boxes whose labels come from a resource bundle. The constructor normalizes its arguments
 * into the m_ fields, and __initialize then fills the combos from those fields, so the fields must
 * be set first. Afterwards the combo boxes hold the live selection: the getters read the selected
 * index or item back into the fields, and the setters write the fields and move the selection. The
 * timezone controls stay hidden unless a timezone was given to the constructor or setTimezone is
 * called.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.Timezone;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class TimeHourMinutePanel extends StandardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Loaded by the static block at the end of the class; static initialization runs before any
	 * instance, so field initializers such as m_timezoneLabel's can already use it.
	 */
	private static final ResourceBundle m_bundle;
	
	private int						m_hour				= 0;
	private int						m_minute			= 0;
	/**
	 * Step between minute entries; the minute combo's index times this value is the minute, e.g.
	 * with 15 index 2 means 30.
	 */
	private int						m_minuteInterval	= 1;
	/**
	 * Null means the timezone combo and label are hidden and getTimezone returns null.
	 */
	private Timezone m_timezone;
	
	private JComboBox				m_hourComboBox		= new JComboBox();
	private JComboBox				m_minuteComboBox	= new JComboBox();
	private JComboBox				m_timezoneComboBox	= new JComboBox();
	private JLabel					m_timezoneLabel		= new JLabel(m_bundle.getString("TimeHourMinutePanel.TimezoneLabel.txt"));
	
	public TimeHourMinutePanel() {
		this(0, 0, 1);
	}

	public TimeHourMinutePanel(int hour, int minute) {
		this(hour, minute, 1);
	}

	public TimeHourMinutePanel(int hour, int minute, int minuteInterval) {
		this(hour, minute, minuteInterval, null);
	}
	
	/**
	 * Minutes are wrapped into 0..59 by repeated steps of 60, e.g. 75 becomes 15 and -10 becomes
	 * 50, so the minute combo index computed in __initialize is in range.
	 */
	public TimeHourMinutePanel(int hour, int minute, int minuteInterval, String timezone) {
		super();

		// Values checks
		m_hour = hour % 24;
		boolean notDone = true;
		while (notDone) {
			if ((minute >= 0) && (minute < 60)) {
				notDone = false;
			} else if (minute > 59) {
				minute = minute - 60;
			} else if (minute < 0) {
				minute = minute + 60;
			}
		}
		m_minute = minute;
		m_minuteInterval = minuteInterval;
		if (timezone != null) {
			m_timezone = new Timezone(timezone);
		}
		else {
			m_timezone = null;
		}
		
		// Initialize panel ...
		__initialize();
	}

	public void saveSettingsAndCleanUp() {
		super.saveSettingsAndCleanUp();
	}

	public int getHour() {
		// Hour items are added in order from 0, so the selected index equals the hour.
		m_hour = m_hourComboBox.getSelectedIndex();
		return m_hour;
	}

	/**
	 * Wraps the value into 0..59 by steps of 60 and always returns true; the resulting index must
	 * exist in the hour combo or setSelectedIndex rejects it.
	 */
	public boolean setHour(int hour) {
		boolean notDone = true;
		while (notDone) {
			if ((hour >= 0) && (hour < 60)) {
				notDone = false;
			} else if (hour > 59) {
				hour = hour - 60;
			} else if (hour < 0) {
				hour = hour + 60;
			}
		}
		m_hour = hour;
		m_hourComboBox.setSelectedIndex(m_hour);
		return true;
	}

	/**
	 * Rebuilds the hour list with entries 0..limit-1 and picks the border title: the interval
	 * title for limits 1 to 23, the default title otherwise.
	 */
	public boolean setHourLimit(int limit) {

		// Set the border title
		if ((limit > 0) && (limit < 24)) {
			TitledBorder border = new TitledBorder(m_bundle
					.getString("TimeHourMinutePanel.TimeBorderTitle.Interval.txt"));
			setBorder(border);
		} else {
			TitledBorder border = new TitledBorder(m_bundle
					.getString("TimeHourMinutePanel.TimeBorderTitle.Default.txt"));
			setBorder(border);
		}

		// Reset the hour list ...
		m_hourComboBox.removeAllItems();
		String hourStr;
		for (int hour = 0; hour < limit; hour++) {
			hourStr = m_bundle.getString("TimeHourMinutePanel.Hour."
					+ String.valueOf(hour) + ".txt");
			m_hourComboBox.addItem(hourStr);
		}
		// Keeps the stored hour inside the shortened list, e.g. hour 5 with limit 4 falls back to
		// 0.
		if (m_hour >= limit) {
			m_hour = 0;
		}
		m_hourComboBox.setSelectedIndex(m_hour);

		// With a single entry there is nothing to choose, so the combo is disabled.
		if (limit == 1) {
			m_hourComboBox.setEnabled(false);
		} else {
			m_hourComboBox.setEnabled(true);
		}

		return true;
	}

	public void enableHour(boolean flag) {
		m_hourComboBox.setEnabled(flag);
	}
	
	public int getMinutes() {
		// Converts the selected index back to minutes; setMinute rounds down the same way, so with
		// interval 15 setting 40 selects index 2 and this returns 30.
		m_minute = m_minuteComboBox.getSelectedIndex() * m_minuteInterval;
		return m_minute;
	}

	public boolean setMinute(int minute) {
		boolean notDone = true;
		while (notDone) {
			if ((minute >= 0) && (minute < 60)) {
				notDone = false;
			} else if (minute > 59) {
				minute = minute - 60;
			} else if (minute < 0) {
				minute = minute + 60;
			}
		}
		m_minute = minute;
		m_minuteComboBox.setSelectedIndex(m_minute / m_minuteInterval);
		return true;
	}

	public String getTimezone() {
		if (m_timezone != null) {
			// The stored timezone is replaced by the combo's current item, so the returned ID
			// reflects the user's choice.
			m_timezone = (Timezone) m_timezoneComboBox.getSelectedItem();
			return m_timezone.getID();
		}
		else {
			return null;
		}
	}

	/**
	 * A null ID falls back to the no-argument Timezone. Selection first looks for an exact ID
	 * match in the combo's list; if none, it takes the first listed zone with the same rules.
	 * Returns whether a zone was selected, and in every case shows the timezone controls.
	 */
	public boolean setTimezone(String timezoneID) {
		if (timezoneID != null) {
			m_timezone = new Timezone(timezoneID);
		}
		else {
			m_timezone = new Timezone();
		}

		boolean found = false;
		
		String zoneStr = (m_timezone != null) ? m_timezone.getID() : "";
		String [] timezones = Timezone.getAvailableIDSASList();
		int numIds = timezones.length;
		for(int zone = 0; zone < numIds; zone++) {
			String zoneId = timezones[zone];
	        if (zoneStr.compareTo(zoneId) == 0) {
	        	m_timezoneComboBox.setSelectedIndex(zone);
	        	found = true;
	        }
		}

		if (!found && (m_timezone != null)) {
			for(int zone = 0; zone < numIds; zone++) {
				String zoneId = timezones[zone];
				Timezone timezone = new Timezone(zoneId);
	        	if (timezone.hasSameRules(m_timezone)) {
	        		m_timezoneComboBox.setSelectedIndex(zone);
		        	found = true;
		        	break;
	        	}
			}
		}
		
		m_timezoneLabel.setVisible(true);
		m_timezoneComboBox.setVisible(true);
		
		return found;
	}
	
	private void __initialize() {

		// Create enclosing titled border ...
		TitledBorder border = new TitledBorder(m_bundle
				.getString("TimeHourMinutePanel.TimeBorderTitle.Default.txt"));
		setBorder(border);

		String hourStr;
		for (int hour = 0; hour < 24; hour++) {

			// Get string from resource strings
			hourStr = m_bundle.getString("TimeHourMinutePanel.Hour."
					+ String.valueOf(hour) + ".txt");
			m_hourComboBox.addItem(hourStr);
		}
		m_hourComboBox.setSelectedIndex(m_hour);
		JLabel hourLabel = new JLabel(m_bundle
				.getString("TimeHourMinutePanel.HourLabel.txt"));
		hourLabel.setLabelFor(m_hourComboBox);

		String minuteStr;
		// Each step of the interval adds one entry, e.g. interval 15 gives four entries for 0, 15,
		// 30 and 45.
		for (int minute = 0; minute < 60; minute += m_minuteInterval) {

			// Get string from resource strings
			minuteStr = m_bundle.getString("TimeHourMinutePanel.Minute."
					+ String.valueOf(minute) + ".txt");
			m_minuteComboBox.addItem(minuteStr);
		}
		m_minuteComboBox.setSelectedIndex(m_minute / m_minuteInterval);
		JLabel minuteLabel = new JLabel(m_bundle
				.getString("TimeHourMinutePanel.MinuteLabel.txt"));
		minuteLabel.setLabelFor(m_minuteComboBox);

		// Both time combos get the larger of their preferred widths and heights so they line up at
		// the same size.
		int w = Math.max(m_hourComboBox.getPreferredSize().width,
				m_minuteComboBox.getPreferredSize().width);
		int h = Math.max(m_hourComboBox.getPreferredSize().height,
				m_minuteComboBox.getPreferredSize().height);
		Dimension dim = new Dimension(w, h);
		m_minuteComboBox.setPreferredSize(dim);
		m_hourComboBox.setPreferredSize(dim);

		// Add list of timezones
		boolean found = false;
		
		String zoneStr = (m_timezone != null) ? m_timezone.getID() : "";
		String [] timezones = Timezone.getAvailableIDSASList();
		int numIds = timezones.length;
		// Adds every available zone in order, so a combo index matches the index into timezones,
		// which setTimezone relies on.
		for(int zone = 0; zone < numIds; zone++) {
			String zoneId = timezones[zone];
			Timezone timezone = new Timezone(zoneId);
			m_timezoneComboBox.addItem(timezone);
	        if (zoneStr.compareTo(zoneId) == 0) {
	        	m_timezoneComboBox.setSelectedIndex(zone);
	        	found = true;
	        }
		}

		// Fallback when the given ID is not listed: selects the first zone whose rules match.
		if (!found && (m_timezone != null)) {
			for(int zone = 0; zone < numIds; zone++) {
				String zoneId = timezones[zone];
				Timezone timezone = new Timezone(zoneId);
	        	if (timezone.hasSameRules(m_timezone)) {
	        		m_timezoneComboBox.setSelectedIndex(zone);
		        	break;
	        	}
			}
		}
		
		// Layout the info panel
		GridBagConstraints gbc_hourLabel = new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0);
		GridBagConstraints gbc_hourComboBox = new GridBagConstraints(1, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, //top, left, bottom, right
						0, 5), 0, 0);
		GridBagConstraints gbc_minuteLabel = new GridBagConstraints(2, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 0, //top, left, bottom, right
						0, 5), 0, 0);
		GridBagConstraints gbc_minuteComboBox = new GridBagConstraints(3, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 5), 0, 0);
		GridBagConstraints gbc_timezoneLabel = new GridBagConstraints(4, 0, 1, 1,
			    1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			    new Insets(0, 0,
								0, 5), 0, 0);
		GridBagConstraints gbc_timezoneComboBox = new GridBagConstraints(5, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, //top, left, bottom, right
						0,
						5), 0, 0);
		// All six components share row 0; gridx fixes the columns hour label, hour combo, minute
		// label, minute combo, timezone label, timezone combo, so the order of the add calls below
		// does not change placement.
		setLayout(new GridBagLayout());

		add(hourLabel, gbc_hourLabel);
		add(m_hourComboBox, gbc_hourComboBox);
		add(minuteLabel, gbc_minuteLabel);
		add(m_timezoneLabel, gbc_timezoneLabel);
		add(m_timezoneComboBox, gbc_timezoneComboBox);
		add(m_minuteComboBox, gbc_minuteComboBox);
		
		if (m_timezone == null) {
			m_timezoneLabel.setVisible(false);
			m_timezoneComboBox.setVisible(false);
		}
		
	}

	static {
		// The bundle is named PropertyBundle in this class's package and resolved for the default
		// locale.
		String strClassName = TimeHourMinutePanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName
				.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

}

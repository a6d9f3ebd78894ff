/*
 * Builds a Swing panel that lets the user pick a start date and, optionally, an end date or an
 * "indefinitely" choice. The outer panel lays out two inner date pickers and a label-only panel,
 * and links the "end by" radio button to the end picker. Each picker keeps its chosen day, month
 * index and year in int fields; the combo-box listener, the calendar button and setDate all write
 * those fields. The getters build fresh calendars from those fields. The end picker reports each
 * change through one stored ActionListener, and the outer panel uses it to select the "end by"
 * option.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.swing.visuals.CalendarDialog;
import com.ralnoro.swing.visuals.CalendarPanel;
import com.ralnoro.text.NLInformats;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

//////////////////////////////////////////////////////////////////////////////
/// Contains calendar controls for date selection and viewing
//////////////////////////////////////////////////////////////////////////////

public class DateRangePanel extends StandardPanel {
	/**
	 * The outer panel's picker fields are created by __initialize, so every public getter needs a
	 * constructor to have finished first.
	 */
	private static final long serialVersionUID = 1L;

	// Resource Bundle
	private static final ResourceBundle m_bundle;

	// Local Variables
	private Frame m_frame;
	/**
	 * The end picker and the none panel stay null when the panel is built with the end section
	 * hidden, which is why the end-date methods check for null.
	 */
	private datePanel m_startDate;
	private nonePanel m_none;
	private datePanel m_endDate;
	private EtchedBorder m_focusBorder = new EtchedBorder();
	private boolean m_showEnd = true;
	private boolean m_enableEnd = true;
	/**
	 * One icon instance is shared by the calendar buttons of both pickers.
	 */
	private Icon m_calendar_icon = (Icon) IconUtil.getIcon(IconUtil.NODE_Calendar);
	/**
	 * These two radio buttons are grouped in __initialize, so exactly one is selected, and
	 * "indefinitely" starts selected.
	 */
	private JRadioButton m_indefinitely = new JRadioButton("", true);
	private JRadioButton m_endby = new JRadioButton("");
	
	static {
		// The bundle is looked up as PropertyBundle in this class's own package, using the default
		// locale, and is shared by the outer panel and both inner classes.
		String strClassName = DateRangePanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	
	public DateRangePanel(Frame frame) {
		this.m_frame = frame;
		__initialize();
	}

	/**
	 * The show flag decides whether the end-date rows are built at all, while enable only sets the
	 * enabled state of the end picker.
	 */
	public DateRangePanel(Frame frame, boolean show, boolean enable) {
		this.m_frame = frame;
		this.m_showEnd = show;
		this.m_enableEnd = enable;
		__initialize();
	}

	@Override
	public void saveSettingsAndCleanUp() {
		// The child panels are cleaned up before the references to them are dropped, so each child
		// can release its own combo boxes and listeners.
		super.saveSettingsAndCleanUp();
		if (m_startDate != null) m_startDate.saveSettingsAndCleanUp();
		if (m_endDate != null) m_endDate.saveSettingsAndCleanUp();
		if (m_none != null) m_none.saveSettingsAndCleanUp();
		m_frame = null;
		m_none = null;
		m_focusBorder = null;
		m_calendar_icon = null;
		m_indefinitely = null;
	}
	
	// Public Methods
	public Calendar getStartDate() {
		// The start date is returned at 00:00 of the chosen day.
		return m_startDate.getDate(0, 0);
	}
	
	public boolean setStartDate(Calendar date) {
		if (date != null) {
			return m_startDate.setDate(date);
		}
		return false;
	}
	
	public Calendar getEndDate() {
		// A null return means either "indefinitely" is chosen or the end section was never built;
		// otherwise the date is set to 23:59, so the whole end day is included.
		if (m_endby.isSelected() && m_endDate != null) {
			return m_endDate.getDate(23, 59);
		}
		return null;
	}

	public boolean setEndDate(Calendar date) {
		// A null date or a hidden end section leaves the picker unchanged and reports false.
		if (date != null && m_endDate != null) {
			return m_endDate.setDate(date);
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////////
	/// Checks the validity of the date range selected.
	///
	/// @return boolean indicating validity of the date range
	/////////////////////////////////////////////////////////////////////////////
	public boolean validateDate() {
		// Both sides are built at midnight, so a start and end on the same day count as valid, and
		// a missing end date always passes.
		Calendar scal = m_startDate.getDate();
		Calendar ecal = m_endDate != null && m_endby.isSelected() ? m_endDate.getDate() : null;
		if (ecal != null) {
			if (scal.after(ecal)) {
				return false;
			}
		}
		return true;
	}

	// Initialize Panel Controls
	private void __initialize() {
		TitledBorder border = null;
		// The title of the border depends on whether a range or a single date is shown.
		if (this.m_showEnd) {
			border = new TitledBorder(m_bundle.getString("DateRangePanel.DateRangeLabel.txt"));
		} else {
			border = new TitledBorder(m_bundle.getString("DateRangePanel.DateLabel.txt"));
		}
		this.setBorder(border);
		JLabel startDate = new JLabel(m_bundle.getString("DateRangePanel.startDateLabel.txt"));
		// In the grid, the start label sits in column 0 and its picker in column 1 one row lower;
		// the end rows take rows 2 to 4 below them.
		GridBagConstraints gbc_startLabel = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		GridBagConstraints gbc_startPanel = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		m_startDate = new datePanel(m_frame);
		this.setLayout(new GridBagLayout());
		this.add(startDate, gbc_startLabel);
		this.add(m_startDate, gbc_startPanel);
		if (this.m_showEnd) {
			GridBagConstraints gbc_endLabel = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
			GridBagConstraints gbc_indefinitely = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_nonePanel = new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_endby = new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_endPanel = new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
			JLabel endLabel = new JLabel(m_bundle.getString("DateRangePanel.endDateLabel.txt"));
			m_endDate = new datePanel(m_frame);
			m_none = new nonePanel(m_frame);
			// The default end date is today's day and month four years ahead at 23:59; if today is
			// the 29th of February, lenient GregorianCalendar rolls it to the 1st of March.
			GregorianCalendar currentDate = new GregorianCalendar(Locale.getDefault());
			int currentDay = currentDate.get(GregorianCalendar.DAY_OF_MONTH);
			int currentMonth = currentDate.get(GregorianCalendar.MONTH);
			int endYear = currentDate.get(GregorianCalendar.YEAR) + 4;
			GregorianCalendar endDate = new GregorianCalendar(endYear, currentMonth, currentDay, 23, 59);
			// This runs before addEndDateListener is called, so setting the default end date does
			// not switch the radio buttons away from "indefinitely".
			m_endDate.setDate(endDate);
			m_endDate.setEnabled(m_enableEnd);
			// While the "indefinitely" radio has focus, an etched border is drawn around the none
			// panel's first child (its label), giving a visible focus cue beside the button.
			FocusListener noneFocusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
					Component cmp = m_none.getComponent(0);
					if (cmp instanceof JLabel) {
						((JLabel) cmp).setBorder(m_focusBorder);
					} else {
						m_none.setBorder(m_focusBorder);
					}
				}
				public void focusLost(FocusEvent e) {
					Component cmp = m_none.getComponent(0);
					if (cmp instanceof JLabel) {
						((JLabel) cmp).setBorder(null);
					} else {
						m_none.setBorder(null);
					}
				}
			};
			m_indefinitely.addFocusListener(noneFocusListener);
			FocusListener endFocusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
					// In a picker, child 0 is the day label because it is always added first,
					// whatever its grid position.
					Component cmp = m_endDate.getComponent(0);
					if (cmp instanceof JLabel) {
						((JLabel) cmp).setBorder(m_focusBorder);
					} else {
						m_endDate.setBorder(m_focusBorder);
					}
				}
				public void focusLost(FocusEvent e) {
					Component cmp = m_endDate.getComponent(0);
					if (cmp instanceof JLabel) {
						((JLabel) cmp).setBorder(null);
					} else {
						m_endDate.setBorder(null);
					}
				}
			};
			m_endby.addFocusListener(endFocusListener);
			ButtonGroup bG = new ButtonGroup();
			bG.add(m_indefinitely);
			bG.add(m_endby);
			this.add(endLabel, gbc_endLabel);
			this.add(m_indefinitely, gbc_indefinitely);
			this.add(m_none, gbc_nonePanel);
			this.add(m_endby, gbc_endby);
			this.add(m_endDate, gbc_endPanel);
			// Changing the end date selects the "end by" option
			ActionListener endDateListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_endby.setSelected(true);
				}
			};
			// The end picker keeps a single listener slot, so a later call would replace this one.
			m_endDate.addEndDateListener(endDateListener);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	///
	/// This class implements the formatting and functionality of the 
	/// indefinitely panel if no end date is required
	/// 
	////////////////////////////////////////////////////////////////////////////////
	private class nonePanel extends StandardPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Only the resource-bundle label is built here; the frame argument is not stored.
		 */
		public nonePanel(Frame frame) {
			__myinitialize();
		}
		
		private void __myinitialize() {
			JLabel noneLabel = new JLabel(m_bundle.getString("DateRangePanel.recurrencePeriodIndefinitelyLabel.txt"));
			GridBagConstraints gbc_noneLabel = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			this.setLayout(new GridBagLayout());
			this.add(noneLabel, gbc_noneLabel);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	///
	/// This class implements the date selection controls and functionality
	/// 
	////////////////////////////////////////////////////////////////////////////////
	private class datePanel extends StandardPanel {
		private static final long serialVersionUID = 1L;

		// Local Variables
		private JComboBox mc_recurDayComboBox = new JComboBox();
		private JComboBox mc_recurMonthComboBox = new JComboBox();
		private JComboBox mc_recurYearComboBox = new JComboBox();
		private Frame mc_frame;
		private JButton mc_calendarIcon = new JButton();
		/**
		 * Month is stored as a zero-based index like Calendar.MONTH, and day is one-based, so the
		 * day combo index is day minus one.
		 */
		private int mc_currentDay = 0;
		private int mc_currentMonth = 0;
		private int mc_currentYear = 0;
		/**
		 * The year combo's first entry is this year, so a year maps to index year minus
		 * mc_initialYear; with initial year Y, index 3 means Y+3.
		 */
		private int mc_initialYear = 0;
		/**
		 * Because field initializers run before the constructor body, this is already today's date
		 * when __myinitialize reads it.
		 */
		private Calendar mc_currentDate = new GregorianCalendar(Locale.getDefault());
		private ActionListener mc_al;

		public datePanel(Frame frame) {
			// call method to set up the frame and its components
			mc_frame = frame;
			__myinitialize();
		}
		
		@Override
		public void saveSettingsAndCleanUp() {
			super.saveSettingsAndCleanUp();
			mc_recurDayComboBox = null;
			mc_recurMonthComboBox = null;
			mc_recurYearComboBox = null;
			mc_frame = null;
			mc_currentDate = null;
			mc_calendarIcon = null;
			mc_al = null;
		}

		// Public Methods
		public Calendar getDate() {
			// The picker's stored fields build a new calendar on each call, so callers may change
			// the result freely.
			GregorianCalendar calendar = new GregorianCalendar(mc_currentYear, mc_currentMonth, mc_currentDay);
			return (calendar);
		}

		public Calendar getDate(int hour, int minute) {
			GregorianCalendar calendar = new GregorianCalendar(mc_currentYear, mc_currentMonth, mc_currentDay, hour, minute);
			return (calendar);
		}

		public boolean setDate(Calendar date) {
			// setDate only copies the day, month and year; updateCal then drives the combo boxes
			// and replaces mc_currentDate with a midnight calendar.
			mc_currentDate = date;
			mc_currentDay = date.get(GregorianCalendar.DAY_OF_MONTH);
			mc_currentMonth = date.get(GregorianCalendar.MONTH);
			mc_currentYear = date.get(GregorianCalendar.YEAR);
			GregorianCalendar calendar = new GregorianCalendar(mc_currentYear, mc_currentMonth, mc_currentDay);
			updateCal(calendar);
			return true;
		}
		
		public void addEndDateListener(ActionListener al) {
			// The listener is fired by updateCal and by every combo change, passing on the combo's
			// own event.
			mc_al = al;
		}
		
		private void __myinitialize() {
			mc_currentDay = mc_currentDate.get(GregorianCalendar.DAY_OF_MONTH);
			mc_currentMonth = mc_currentDate.get(GregorianCalendar.MONTH);
			mc_currentYear = mc_currentDate.get(GregorianCalendar.YEAR);

			for (int day = 1; day < 32; day++) {
				// Each day label comes from the bundle by its number, so the bundle needs keys for
				// days 1 to 31.
				String dayStr = m_bundle.getString("DateRangePanel.dayOfMonth." + String.valueOf(day) + ".txt");
				mc_recurDayComboBox.addItem(dayStr);
			}
			mc_recurDayComboBox.setSelectedIndex(mc_currentDay - 1);
			JLabel dayLabel = new JLabel(m_bundle.getString("DateRangePanel.DayLabel.txt"));
			dayLabel.setLabelFor(mc_recurDayComboBox);

			mc_recurMonthComboBox.setMaximumRowCount(12);

			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthJanuary.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthFebruary.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthMarch.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthApril.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthMay.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthJune.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthJuly.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthAugust.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthSeptember.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthOctober.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthNovember.txt"));
			mc_recurMonthComboBox.addItem(m_bundle.getString("DateRangePanel.recurMonthDecember.txt"));

			mc_recurMonthComboBox.setSelectedIndex(mc_currentMonth);

			JLabel monthLabel = new JLabel(m_bundle.getString("DateRangePanel.MonthLabel.txt"));
			monthLabel.setLabelFor(mc_recurMonthComboBox);

			mc_recurYearComboBox.setMaximumRowCount(100);
			int maxYear = 2110;
			// The last selectable year comes from the bundle; if the key is missing or is not a
			// number, the list runs fifty years past the current one.
			try {
				maxYear = new Integer(m_bundle.getString("DateRangePanel.maxyear.lcl"));
			} catch (Exception ex) {
				maxYear = mc_currentYear + 50;
			}

			mc_initialYear = mc_currentYear;
			for (int year = mc_currentYear; year <= maxYear; year++) {
				// The bundle must hold a year key for every year in the range, or getString throws
				// during construction.
				String yearStr = m_bundle.getString("DateRangePanel.year." + String.valueOf(year) + ".txt");
				mc_recurYearComboBox.addItem(yearStr);
			}

			mc_recurYearComboBox.setSelectedIndex(mc_currentYear - mc_initialYear);
			// This second call overrides the earlier limit of 100, so the open list shows ten
			// rows.
			mc_recurYearComboBox.setMaximumRowCount(10);

			JLabel yearLabel = new JLabel(m_bundle.getString("DateRangePanel.YearLabel.txt"));
			yearLabel.setLabelFor(mc_recurYearComboBox);
			mc_calendarIcon.setIcon(m_calendar_icon);
			GridBagConstraints gbc_oneLabel = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_one = new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_twoLabel = new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_two = new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_threeLabel = new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_three = new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			GridBagConstraints gbc_cal = new GridBagConstraints(6, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			this.setLayout(new GridBagLayout());

			//Support for Various Date Styles
			String order = NLInformats.getDateStyle(Locale.getDefault());
			// The order of the characters D, M and Y in the locale's date-style string picks the
			// grid column for each field; for a string where D is at 0, M at 1 and Y at 2, day
			// goes first.
			int day = order.indexOf('D');
			int month = order.indexOf('M');
			int year = order.indexOf('Y');

			//Each of day, month and year needs a distinct position 0..2,
			//otherwise fall back to day, month, year order
			if (day < 0 || month < 0 || year < 0
					|| day == month || day == year || month == year
					|| day > 2 || month > 2 || year > 2) {
				day = 0;
				month = 1;
				year = 2;
			}
			//Assemble the Panel
			//Day
			switch (day) {
			case 1:
				this.add(dayLabel, gbc_twoLabel);
				this.add(mc_recurDayComboBox, gbc_two);
				break;
			case 2:
				this.add(dayLabel, gbc_threeLabel);
				this.add(mc_recurDayComboBox, gbc_three);
				break;
			default:
				this.add(dayLabel, gbc_oneLabel);
				this.add(mc_recurDayComboBox, gbc_one);
				break;				
			}
			//Month
			switch (month) {
			case 1:
				this.add(monthLabel, gbc_twoLabel);
				this.add(mc_recurMonthComboBox, gbc_two);
				break;
			case 2:
				this.add(monthLabel, gbc_threeLabel);
				this.add(mc_recurMonthComboBox, gbc_three);
				break;
			default:
				this.add(monthLabel, gbc_oneLabel);
				this.add(mc_recurMonthComboBox, gbc_one);
				break;				
			}
			//Year
			switch (year) {
			case 1:
				this.add(yearLabel, gbc_twoLabel);
				this.add(mc_recurYearComboBox, gbc_two);
				break;
			case 2:
				this.add(yearLabel, gbc_threeLabel);
				this.add(mc_recurYearComboBox, gbc_three);
				break;
			default:
				this.add(yearLabel, gbc_oneLabel);
				this.add(mc_recurYearComboBox, gbc_one);
				break;				
			}
			//Add Calendar Button
			this.add(mc_calendarIcon, gbc_cal);

			// One listener is shared by all three combos, so any change recomputes the day count
			// and updates all three fields.
			DayComboBoxListener dcl = new DayComboBoxListener(mc_recurDayComboBox, mc_recurMonthComboBox, mc_recurYearComboBox);
			mc_recurDayComboBox.addActionListener(dcl);
			mc_recurMonthComboBox.addActionListener(dcl);
			mc_recurYearComboBox.addActionListener(dcl);

			mc_calendarIcon.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CalendarPanel calendarPanel = new CalendarPanel();
					calendarPanel.setShowWeekdayHeaders(true);
					calendarPanel.showOKButton(true);

					// The dialog is placed at the picker's left edge, just below its bottom edge
					// on screen.
					Double dX = new Double(getLocationOnScreen().getX());
					Integer h = new Integer(getHeight());
					Double dY = new Double(getLocationOnScreen().getY() + h.doubleValue());
					String dialogTitle = m_bundle.getString("DateRangePanel.calendarLabel.txt");
					CalendarDialog dialog = new CalendarDialog(m_frame, dialogTitle, calendarPanel);

					dialog.setLocation(dX.intValue(), dY.intValue());

					// The calendar opens on the date currently chosen in the combos.
					GregorianCalendar calendar = new GregorianCalendar(mc_currentYear, mc_currentMonth, mc_currentDay);
					calendarPanel.setSelectedDate(calendar);
					
					dialog.setVisible(true);
					// The chosen date is read as soon as setVisible returns, and is applied only
					// when OK was clicked.
					if (calendarPanel.okClicked()) {
						GregorianCalendar date = calendarPanel.getSelectedDate();
						updateCal(date);
					}
				} // actionPerformed
			}); // anonymous listener
		} // __myinitialize

		/**
		 * A null date is ignored; any runtime error while applying a date is shown in an error
		 * dialog instead of being thrown.
		 */
		private void updateCal(GregorianCalendar date) {
			try {
				if (date != null) {
					mc_currentDate = date;
					// Each setSelectedIndex call fires the shared combo listener, which reloads
					// the fields from the combos; that is why each field is read again from
					// mc_currentDate right before its combo is set.
					mc_currentMonth = mc_currentDate.get(GregorianCalendar.MONTH);
					mc_recurMonthComboBox.setSelectedIndex(mc_currentMonth);

					mc_currentYear = mc_currentDate.get(GregorianCalendar.YEAR);

					// Years before the first entry in the list cannot be selected, so the user
					// sees an error and the year field is set back from the year combo's current
					// selection.
					if (mc_currentYear >= mc_initialYear) {
						mc_recurYearComboBox.setSelectedIndex(mc_currentYear - mc_initialYear);

					} else {
						MessageUtil.displayMessage(mc_frame, m_bundle.getString("DateRangePanel.errorPastDate.txt"), m_bundle.getString("Common.TimeEvent.ErrorMsg.Title.txt"), JOptionPane.ERROR_MESSAGE, -1);
						mc_currentYear = mc_recurYearComboBox.getSelectedIndex() + mc_initialYear;
						return;
					}
					// The day is set last, after month and year, so the listener has already
					// rebuilt the day list to the right length; the 29th of February in a leap
					// year can then select index 28.
					mc_currentDay = mc_currentDate.get(GregorianCalendar.DAY_OF_MONTH);
					mc_recurDayComboBox.setSelectedIndex(mc_currentDay - 1);
					if (mc_al != null) {
						ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
						mc_al.actionPerformed(e);
					}
				}
			} catch (RuntimeException ex) {
				// The error dialog falls back to the exception's toString when it has no message.
				String message = ex.getLocalizedMessage();
				if (message == null || message.length() == 0) {
					message = ex.toString();
				}
				MessageUtil.displayMessage(mc_frame, message, m_bundle.getString("Common.TimeEvent.ErrorMsg.Title.txt"), JOptionPane.ERROR_MESSAGE, -1);
			}
		}

		// Listeners
		private class DayComboBoxListener implements ActionListener {
			JComboBox mc_day = null;
			JComboBox mc_month = null;;
			JComboBox mc_year = null;;

			public DayComboBoxListener(JComboBox day, JComboBox month, JComboBox year) {
				mc_day = day;
				mc_month = month;
				mc_year = year;
			}

			public void actionPerformed(ActionEvent e) {
				// A selection index of -1 gives day 0, which the check below skips.
				mc_currentYear = mc_year.getSelectedIndex() + mc_initialYear;
				mc_currentMonth = mc_month.getSelectedIndex();
				mc_currentDay = mc_day.getSelectedIndex() + 1;

				// maxDay follows the month's length, and February uses the selected year's
				// leap-year rule.
				int month = mc_month.getSelectedIndex() + 1;
				int maxDay = 31;

				switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					maxDay = 31;
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					maxDay = 30;
					break;
				case 2:
					int year = mc_year.getSelectedIndex() + mc_initialYear;
					GregorianCalendar currentDate = new GregorianCalendar(Locale.getDefault());
					// isLeapYear does not depend on the calendar's own date, so any instance can
					// test the year chosen in the combo.
					boolean isLeap = currentDate.isLeapYear(year);
					if (isLeap) {
						maxDay = 29;
					} else {
						maxDay = 28;
					}
					break;
				}

				// The listener is detached while the list is rebuilt, because removing and adding
				// items changes the selection and would fire this method again partway through.
				if (mc_day.getItemCount() != maxDay) {
					mc_day.removeActionListener(this);
					mc_day.removeAllItems();
					for (int day = 1; day <= maxDay; day++) {
						String dayStr = m_bundle.getString("DateRangePanel.dayOfMonth." + String.valueOf(day) + ".txt");
						mc_day.addItem(dayStr);
					}
					mc_day.addActionListener(this);
				}
				// The stored day is clamped to the new month; from the 31st of January to February
				// in a common year it becomes 28, index 27.
				if (mc_currentDay > 0) {
					mc_currentDay = Math.min(mc_currentDay, maxDay);
					mc_day.setSelectedIndex(mc_currentDay - 1);
				}
				// The outer listener is notified on every combo change, including the events fired
				// by updateCal.
				if (mc_al != null) {
					mc_al.actionPerformed(e);
				}
			}
		}
	}
}

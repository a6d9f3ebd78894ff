/* Stand-in for the maker's calendar widget (com.ralnoro.swing.visuals): a month page of day buttons with previous
   and next month buttons; picking a day selects that date, and the OK button accepts it and closes the window the
   panel is in. Not the real library. */
package com.ralnoro.swing.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CalendarPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private GregorianCalendar m_selected = new GregorianCalendar();
	private GregorianCalendar m_page = new GregorianCalendar();
	private boolean m_showWeekdayHeaders = false;
	private boolean m_okClicked = false;

	private final JLabel m_monthLabel = new JLabel("", SwingConstants.CENTER);
	private final JPanel m_days = new JPanel();
	private final JButton m_okButton = new JButton("OK");

	public CalendarPanel()
	{
		super(new BorderLayout(0, 5));
		JButton previous = new JButton("<");
		previous.setName("previousMonth");
		previous.addActionListener(e -> turnPage(-1));
		JButton next = new JButton(">");
		next.setName("nextMonth");
		next.addActionListener(e -> turnPage(1));
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(m_monthLabel, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);

		m_okButton.setName("OK");
		m_okButton.setVisible(false);
		m_okButton.addActionListener(e -> {
			m_okClicked = true;
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null)
				window.dispose();
		});
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(m_okButton);

		add(header, BorderLayout.NORTH);
		add(m_days, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		m_page.set(Calendar.DAY_OF_MONTH, 1);
		showPage();
	}

	public void setShowWeekdayHeaders(boolean show)
	{
		m_showWeekdayHeaders = show;
		showPage();
	}

	public void showOKButton(boolean show)
	{
		m_okButton.setVisible(show);
	}

	/** Whether the date was accepted with the OK button. */
	public boolean okClicked()
	{
		return m_okClicked;
	}

	public void setSelectedDate(GregorianCalendar date)
	{
		m_selected = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		m_page = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
		showPage();
	}

	public GregorianCalendar getSelectedDate()
	{
		return (GregorianCalendar)m_selected.clone();
	}

	private void turnPage(int months)
	{
		m_page.add(Calendar.MONTH, months);
		showPage();
	}

	/** Lays out the day buttons of the month on the page, the selected day pressed. */
	private void showPage()
	{
		m_monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(m_page.getTime()));
		m_days.removeAll();
		m_days.setLayout(new GridLayout(0, 7, 2, 2));
		int firstDay = m_page.getFirstDayOfWeek();
		if (m_showWeekdayHeaders)
		{
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++)
				m_days.add(new JLabel(names[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		int blanks = (m_page.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		for (int i = 0; i < blanks; i++)
			m_days.add(new JLabel());
		ButtonGroup group = new ButtonGroup();
		int year = m_page.get(Calendar.YEAR);
		int month = m_page.get(Calendar.MONTH);
		for (int day = 1; day <= m_page.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
		{
			JToggleButton button = new JToggleButton(String.valueOf(day));
			button.setName("day" + day);
			button.setSelected(year == m_selected.get(Calendar.YEAR) && month == m_selected.get(Calendar.MONTH)
					&& day == m_selected.get(Calendar.DAY_OF_MONTH));
			int picked = day;
			button.addActionListener(e -> m_selected = new GregorianCalendar(year, month, picked));
			group.add(button);
			m_days.add(button);
		}
		m_days.revalidate();
		m_days.repaint();
	}
}

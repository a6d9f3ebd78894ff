package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.awt.Frame;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * A generic dialog for choosing time events.
 *
 */
public class TimeEventDialog extends StandardDialog implements TimeEventInterface
{
	private static final long serialVersionUID = 1L;
	/** The panel for time events */
	private TimeEventPanel m_timeEventPanel;
	/** The time event to update */
	private TimeEventInfo m_event;
	/** Show the timezones */
	private boolean m_showTimezones;
	/** Limit the number of skip values */
	private boolean m_limitSkips;
	// ---------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------
	/**
	 * Create a new dialog.
	 * @param frame The parent frame
	 * @param dialogTitle The title to use
	 */
	public TimeEventDialog(Frame frame, String dialogTitle)
	{
		this(frame, dialogTitle, null );
	}
	/**
	 * Create a new dialog.
	 * @param frame The parent frame
	 * @param dialogTitle The title to use
	 * @param event The event
	 */
	public TimeEventDialog(Frame frame, String dialogTitle, TimeEventInfo event)
	{
		this(frame, dialogTitle, event, false);
	}
	/**
	 * Create a new dialog.
	 * @param frame The parent frame
	 * @param dialogTitle The title to use
	 * @param event The event
	 * @param showTimeZone Whether or not to show the time zone
	 */
	public TimeEventDialog(Frame frame, String dialogTitle, TimeEventInfo event, boolean showTimeZone)
	{
		this(frame,dialogTitle,event,showTimeZone,false);
	}
	/**
	 * Create a new dialog.
	 * @param frame The parent frame
	 * @param dialogTitle The title to use
	 * @param event The event
	 * @param showTimeZone Whether or not to show the time zone
	 * @param limitSkips Whether or not limit the number of allowed skip values
	 */
	public TimeEventDialog(Frame frame, String dialogTitle, TimeEventInfo event,
						boolean showTimeZone, boolean limitSkips)
	{
		// The dialog is modal. init runs only after the superclass constructor returns, so the
		// main panel is installed afterwards.
		super(frame, dialogTitle, true); //modal
		m_event = event;
		m_showTimezones = showTimeZone;
		m_limitSkips = limitSkips;
		init();
	}
	/**
	 * Sets the Frame that is displaying this dialog
	 * @param frame The parent window
	 */
	public void setFrame(Frame frame)
	{
		// Only dialogs made later through getInstance use this frame; the existing panel keeps the
		// one it was built with.
		m_frame = frame;
	}
	/**
	 * Update the scheduler that owns this dialog.  Currently ignored.
	 * @param scheduler The scheduler to use
	 */
	public void setScheduler(SchedulerServerInfo scheduler)
	{
		// Ignored
	}
    /**
     * Release the resources needed by the dialog.
     */
	public void dispose()
	{
		// Cache the last fields we changed.
		if (m_timeEventPanel != null)
		{
			// The event is read back after cleanup, so getTimeEvent still returns the last edited
			// event once the dialog is disposed.
			m_timeEventPanel.saveSettingsAndCleanUp();
			m_event = m_timeEventPanel.getEvent();
		}
		// After dispose, setTimeEvent only stores the event, and setRecurrenceEnabled throws
		// NullPointerException.
		m_timeEventPanel = null;
		// Pass to StandardDialog
		super.dispose();
	}
	/**
	 * Create a new instance of this dialog.  A new dialog is
	 * created each time this method is called.  Call dispose() when you are
	 * finished with the dialog.
	 * @param event The initial event to use
	 * @return A newly allocated dialog
	 */
	public TimeEventInterface getInstance(TimeEventInfo event)
	{
		// The copy keeps the title and the time zone and skip options, but starts from the given
		// event.
		return new TimeEventDialog(m_frame, getTitle(), event, m_showTimezones, m_limitSkips);
	}
	/**
	 * Set the time event to be modified and view in the dialog.
	 * @param event The time event to use
	 */
	public void setTimeEvent(TimeEventInfo event)
	{
		m_event = event;
		if (m_timeEventPanel != null)
			m_timeEventPanel.setEvent(event);
	}
	/**
	 *
	 * Sets the recurrence enabled value.
	 * @param enabled
	 */
	public void setRecurrenceEnabled(boolean enabled)
	{
		// This must be called before dispose, while the panel still exists.
		m_timeEventPanel.setRecurrenceEnabled( enabled);
	}
	/**
	 * Return the time event to be modified and view in the dialog.
	 * @return TimeEvent The time even to use.
	 */
	public TimeEventInfo getTimeEvent()
	{
		return m_event;
	}
	// ---------------------------------------------------------------
	// Protected methods
	// ---------------------------------------------------------------
	/**
	 * Initialize the dialog.
	 */
	private void init()
	{
		m_timeEventPanel = new TimeEventPanel(m_frame, m_event, true, m_showTimezones, m_limitSkips);
		setMainPanel(m_timeEventPanel);
	}
	/**
	 * Validates the data in the dialog.
	 * @return boolean
	 */
	protected boolean validateData()
	{
		if (m_timeEventPanel != null)
		{
			if (m_timeEventPanel.validateData())
			{
				// m_event is replaced by the panel's event only when the panel's data is valid.
				m_event = m_timeEventPanel.getEvent();
				return true;
			}
			else
				return false;
		}
		else return true;
	}
	/**
	 * When the OK button is hit, update the data, and return true
	 * only if the update succeeded.
	 * @return boolean Whether or not the change succeeded.
	 * @throws SchedulerException on error
	 */
	protected boolean onOK() throws SchedulerException
	{
		try
		{
			if (!validateData())
			{
				// On invalid data the panel's own error message is shown and the dialog stays
				// open.
				JOptionPane.showMessageDialog(this, m_timeEventPanel.getErrorMessage(),
					getTitle(),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!super.onOK())
				return false;
			// The name is set only after the base OK succeeds. It is the event's short description
			// in the default locale.
			m_event.setName(m_event.toStringShortDesc(Locale.getDefault()));
			return true;
		}
		catch (SchedulerException ex)
		{
			throw ex;
		}
	}
}

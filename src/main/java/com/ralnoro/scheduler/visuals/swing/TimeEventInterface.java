package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.TimeEventInfo;

import java.awt.Frame;

/**
 * TimeEventInterface.
 */
public interface TimeEventInterface
{
    /**
     * Create a cloned copy of the dialog.  Call dispose() when you are finished with it.
     * @param event The event to use
     * @return TimeEventInterface The new dialog with the same look and feel.
     */
    TimeEventInterface getInstance(TimeEventInfo event);
    /**
     * Gets the value of the dialog, identifying the button that was hit.
     * @return int Returns the button hit.
     */
    int getReturnValue();
    /**
     * Get any waiting time event that might have been created.
     * @return TimeEvent The time event being edited
     */
    TimeEventInfo getTimeEvent();
    /**
     * Set the time event being displayed
     * @param event The time event
     */
    void setTimeEvent(TimeEventInfo event);
    /**
     * Sets the Frame parent that is displaying this dialog.  Use this instead of the
     * constructor when this dialog has to be created at initialization time
     * of your own dialogs.
     * @param frame The parent window
     */
    void setFrame(Frame frame);
    /**
     * Set the title to use in the dialog
     * @param title The title
     */
    void setTitle(String title);
    /**
     * Make this time event dialog visible.
     */
    void makeVisible();
}

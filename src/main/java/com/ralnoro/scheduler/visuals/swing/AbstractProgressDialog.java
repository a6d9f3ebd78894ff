package com.ralnoro.scheduler.visuals.swing;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * A base class that is designed for dialogs telling the user the state of
 * the current progress of a task.
 */
public class AbstractProgressDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /* Resource Bundle */
    private static final ResourceBundle m_bundle;
    /**
     * The bundle is resolved from this class's package, so the path here is
     * "com.ralnoro.scheduler.visuals.swing.PropertyBundle". If it is missing, getBundle throws and
     * this class cannot be initialized.
     */
    static
    {
        String strClassName = AbstractProgressDialog.class.getName();
        String strPackageName = strClassName.substring(0,
                strClassName.lastIndexOf('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }

    /** Default number of ms between calls to isComplete and update of prog. */
    private static final int DEFAULT_DELAY = 250;

    protected JProgressBar m_barProgress;
    protected JLabel m_lblText;
    protected Dimension m_dimText;

    /** Timer that makes periodic calls to isComplete and update of prog. */
    protected Timer m_timerProgress;

    /**
     * Constructor
     * 
     * @param frmOwner
     *            The Frame that owns this dialog if any.
     * @param sTitle
     *            The title for this dialog.
     * @param sText
     *            The text for this dialog.
     */
    public AbstractProgressDialog(Frame frmOwner, String sTitle, String sText)
    {
        // The dialog is always modal, and setModal below refuses any change. That keeps the
        // timer-driven polling tied to a blocking show.
        super(frmOwner, sTitle, true);
        // initialize and layoutWidgets are overridable and run inside this constructor. Subclass
        // overrides therefore run before the subclass's own field initializers.
        initialize(sText);
        layoutWidgets();
    }

    /**
     * Constructor
     * 
     * @param dlgOwner
     *            The Dialog that owns this dialog if any.
     * @param sTitle
     *            The title for this dialog.
     * @param sText
     *            The text for this dialog.
     */
    public AbstractProgressDialog(Dialog dlgOwner, String sTitle, String sText)
    {
        super(dlgOwner, sTitle, true);
        initialize(sText);
        layoutWidgets();
    }

    /**
     * Set the amount of time to wait between calls to isComplete and update of
     * progress.
     * 
     * @param msDelay
     *            The number of milliseconds between calls.
     */
    public void setDelay(int msDelay)
    {
        m_timerProgress.setDelay(msDelay);
    }

    /**
     * Retrieve the number of milliseconds between calls to isComplete and
     * update of progress.
     * 
     * @return The number of milliseconds between calls.
     */
    public int getDelay()
    {
        return m_timerProgress.getDelay();
    }

    /**
     * Modality is fixed at construction, so any call here throws, whatever the argument.
     */
    public void setModal(boolean bModal)
    {
        throw new UnsupportedOperationException(
                m_bundle.getString("ProgressIndicator.ModalError.txt"));
    }

    /**
     * The timer must start before super.setVisible(true), because showing a modal dialog blocks
     * until it is hidden. Started afterwards, it would only run once the dialog had already
     * closed.
     */
    public void setVisible(boolean value)
    {
        // Start or stop the timer depending on whether we are showing or hiding.
        if (value)
            m_timerProgress.start();
        else
            m_timerProgress.stop();
        super.setVisible(value);
    }

    /**
     * Set the value of the text to be displayed on the dialog.
     * 
     * @param sText
     *            The new value for the text.
     */
    public void setText(String sText)
    {
        m_lblText.setText(sText);
    }

    /**
     * Get the value of the text displayed on the dialog.
     * 
     * @return The text displayed.
     */
    public String getText(String sText)
    {
        return m_lblText.getText();
    }

    /**
     * Set the preferred size of the text label.
     * 
     * @param dimTextLabel
     *            The preferred size of the text label.
     */
    public void setTextPreferredSize(Dimension dimTextLabel)
    {
        m_lblText.setPreferredSize(dimTextLabel);
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Retrieve the preferred size of the text label.
     */
    public Dimension getTextPreferredSize()
    {
        return m_lblText.getPreferredSize();
    }

    /**
     * Custom subclasses must implement this method to tell the dialog when the
     * operation has been completed. When it returns true, the dialog will be
     * disposed and the operation will be considered finished.
     * 
     * @return True if the task is finished, false if it is not.
     */
    protected boolean isComplete()
    {
        // This must be overridden. It runs on the event thread from the timer, so this exception
        // surfaces there on every tick.
        throw new RuntimeException("Subclass must implement isComplete()");
    }

    /**
     * Retrieves the value of the progress bar's progress. If this is
     * indeterminate, this method must return -1.
     * 
     * The default implementation returns -1.
     * 
     * @return Current value of the progress bar or -1 if it is indeterminate
     */
    protected int getProgressValue()
    {
        return -1;
    }

    /**
     * Initializes the GUI widgets of this dialog and sets up the defaults.
     * @param sText The text for the dialog
     */
    protected void initialize(String sText)
    {
        m_lblText = new JLabel(sText);
        m_barProgress = new JProgressBar();
        // createTimerListener is overridable and is called during construction, so an override
        // must not depend on subclass fields being set.
        m_timerProgress = new Timer(DEFAULT_DELAY, createTimerListener());

        // Together with the listener below, the window close button only beeps. The dialog goes
        // away only when isComplete returns true or setVisible(false) is called.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Do nothing on close. They can't leave until the process is
                // done.
                Toolkit.getDefaultToolkit().beep();
            }
        });
    }

    /**
     * Layout the widgets of the dialog.
     */
    protected void layoutWidgets()
    {
        // This cast relies on the content pane still being the JDialog default JPanel. Replacing
        // it with another container before this runs fails here.
        JPanel pnlContents = (JPanel) getContentPane();
        pnlContents.setLayout(new GridBagLayout());
        // With weightx 1.0 and fill NONE, the label and bar keep their preferred sizes and stay
        // centered as the dialog widens.
        pnlContents.add(m_lblText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        pnlContents.add(m_barProgress, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Creates an action listener for listening to the timer. This is with its
     * own method to allow subclasses to override it.
     * 
     * @return The action listener.
     */
    protected ActionListener createTimerListener()
    {
        return new cTimerListener();
    }

    /**
     * This class is used as a listener for the Timer that this dialog uses to
     * make periodic calls to isComplete.
     */
    protected class cTimerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // This is the actual moment of truth. If they say its done then
            // stop the time and get rid of this dialog.
            if (AbstractProgressDialog.this.isComplete())
            {
                AbstractProgressDialog.this.m_timerProgress.stop();
                AbstractProgressDialog.this.dispose();
            }

            // Update progress bar
            int value = getProgressValue();
            // -1 is the sentinel for indeterminate progress, and any other value is shown as is.
            if (value != -1)
            {
                m_barProgress.setValue(value);
            }
            else
            {
                // Indeterminate mode animates by stepping 5 and wrapping to 0 past the maximum.
                // With the default 0..100 range that is 21 steps, about 5.25 s per sweep at 250
                // ms.
                value = m_barProgress.getValue();
                value += 5;
                if (value > m_barProgress.getMaximum())
                {
                    value = 0;
                }
                m_barProgress.setValue(value);
            }
        }
    }
}

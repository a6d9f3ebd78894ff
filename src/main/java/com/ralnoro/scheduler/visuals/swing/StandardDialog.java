package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * The main modal/non-modal dialog box for The Visuals. Clients typically create
 * their own dialog classes that extend this class.
 */
public class StandardDialog
        extends JDialog
        implements ActionListener
{
    /**
     * @serial
     */
    protected static final long serialVersionUID = 1L;

    private static final ResourceBundle m_bundle;
    static {
        String strClassName  = StandardDialog.class.getName();
        // Taking the text before the last '.' gives "com.ralnoro.scheduler.visuals.swing".
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";

        // The bundle is the class named PropertyBundle in this class's package, looked up for the
        // default locale. If it is missing, class initialisation fails and no dialog can be built.
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }


    /**
     *  Determines if the dialog contains a Cancel button.
     */
    private boolean m_bCancelButtonVisible;

    /**
     *  Determines if the dialog contains an Apply button.
     */
    private boolean m_bApplyButtonVisible;

    /**
     *  Determines if the dialog contains a Help button.
     */
    private boolean m_bHelpButtonVisible;


    /** Indicates the dialog box was closed by the user clicking OK. */
    public static final int OK = 1;

    /** Indicates the dialog box was closed by the user clicking CANCEL. */
    public static final int CANCEL = 2;

    /**
     *  The name of the PropertyChangeEvent that is fired when the user makes
     *  a change to the dialog box's data.
     */
    private static final String DATA_CHANGED_PROPERTY = "DataChanged";

    /** The parent frame. */
    protected Frame m_frame;

    /** The parent owner of the dialog */
    private Dialog m_dialog;

    /**
     * Indicates what user action was taken to close the dialog box. Currently
     * either OK or CANCEL.
     */
    protected int m_eReturnValue;

    /**
     * Indicates if the user has made any changes to the data displayed on
     * this dialog box. The Apply button is enabled only if this is true.
     */
    private boolean m_bDataChanged;

    /** Container that holds the dialog box buttons. */
    private JPanel m_pnlButtons;

    /** Help button. Shows the help topic for this dialog box. */
    private JButton m_btnHelp;

    /** OK button. Confirms user's choices and closes dialog box. */
    private JButton m_btnOk;

    /** Apply button. Applies data changes but doesn't close dialog box. */
    private JButton m_btnApply;

    /** Cancel button. Closes dialog box and doesn't save any changes. */
    private JButton m_btnCancel;

    /** The main panel displayed in the center of the dialog box. */
    private StandardPanel m_pnlMain;

    /**
     * Listener that enables or disables the Apply button when data is changed
     * or applied.
     */
    private PropertyChangeListener m_lsnrDataChanged;

    /**
     * Listener that forwards off PropertyChangeEvent's when data displayed by
     * the panel changes.
     */
    private PropertyChangeListener m_lsnrPanelDataChanged;

    private String m_sHelpTopic;
    private String m_sHelpProduct;
    private SASJavaHelp m_sasJH;


    /**
     * Creates a non-modal, unnamed dialog box. Clients must initialize the
     * contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Dialog dlgOwner)
    {
        // The delegated constructor already stores the owner.
        this(dlgOwner, "", false, null);
        this.m_dialog =  dlgOwner;
    }


    /**
     * Creates a unnamed dialog box with the specified modality. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Dialog dlgOwner,
                          final boolean bModal)
    {
        this(dlgOwner, "", bModal, null);
        this.m_dialog =  dlgOwner;
    }


    /**
     * Creates a non-modal dialog box with the specified title. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Dialog dlgOwner,
                          final String sTitle)
    {
        this(dlgOwner, sTitle, false, null);
        this.m_dialog =  dlgOwner;
    }


    /**
     * Creates a dialog box with the specified title and modality. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Dialog dlgOwner,
                          final String sTitle,
                          final boolean bModal)
    {
        this(dlgOwner, sTitle, bModal, null);
        this.m_dialog =  dlgOwner;
    }


    /**
     * Creates a dialog box with the specified title and modality.
     */
    public StandardDialog(final Dialog dlgOwner,
                          final String sTitle,
                          final boolean bModal,
                          final StandardPanel pnlMain)
    {
        super(dlgOwner, sTitle, bModal);

        //
        //  Save our parent window so we can access it later.
        //
        this.m_dialog = dlgOwner;

        //
        //  Set up default dialog box settings.
        //  * Non-modal dialog boxes have an Apply button
        //  * All dialog boxes have a Cancel button
        //  * All dialog boxes have a Help button
        //
        setCancelButtonVisible(true);
        // Apply is shown by default only for non-modal dialogs. A later setModal() does not change
        // this flag.
        setApplyButtonVisible(!bModal);
        setHelpButtonVisible(true);

        //
        //  Disallow resizing this dialog box.
        //
        setResizable(false);

        //
        //  Create the property-change listeners we need to keep track of
        //  when data in the dialog box is modified.
        //
        this.m_lsnrDataChanged = new cDataChangedListener();
        // Both listeners must exist before setMainPanel() below, which registers
        // m_lsnrPanelDataChanged on the panel.
        this.m_lsnrPanelDataChanged = new cPanelDataChangedListener();

        addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);

        // Initialize the main panel...
        //
        if (pnlMain != null)
        {
           setMainPanel(pnlMain);
        }
    }

    /**
     * Creates a non-modal, unnamed dialog box. Clients must initialize the
     * contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Frame frmOwner)
    {
        // The delegated constructor already stores the owner.
        this(frmOwner, "", false, null);
        this.m_frame =  frmOwner;
    }


    /**
     * Creates a unnamed dialog box with the specified modality. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Frame frmOwner,
                          final boolean bModal)
    {
        this(frmOwner, "", bModal, null);
        this.m_frame =  frmOwner;
    }


    /**
     * Creates a non-modal dialog box with the specified title. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Frame frmOwner,
                          final String sTitle)
    {
        this(frmOwner, sTitle, false, null);
        this.m_frame =  frmOwner;
    }


    /**
     * Creates a dialog box with the specified title and modality. Clients must
     * initialize the contents of the dialog box by calling setMainPanel().
     */
    public StandardDialog(final Frame frmOwner,
                          final String sTitle,
                          final boolean bModal)
    {
        this(frmOwner, sTitle, bModal, null);
        this.m_frame =  frmOwner;
    }


    /**
     * Creates a dialog box with the specified title and modality.
     */
    public StandardDialog(final Frame frmOwner,
                          final String sTitle,
                          final boolean bModal,
                          final StandardPanel pnlMain)
    {
        super(frmOwner, sTitle, bModal);

        //
        //  Save our parent window so we can access it later.
        //
        this.m_frame = frmOwner;

        //
        //  Set up default dialog box settings.
        //  * Non-modal dialog boxes have an Apply button
        //  * All dialog boxes have a Cancel button
        //  * All dialog boxes have a Help button
        //
        setCancelButtonVisible(true);
        // Apply is shown by default only for non-modal dialogs. A later setModal() does not change
        // this flag.
        setApplyButtonVisible(!bModal);
        setHelpButtonVisible(true);

        //
        //  Disallow resizing this dialog box.
        //
        setResizable(false);

        //
        //  Create the property-change listeners we need to keep track of
        //  when data in the dialog box is modified.
        //
        this.m_lsnrDataChanged = new cDataChangedListener();
        // Both listeners must exist before setMainPanel() below, which registers
        // m_lsnrPanelDataChanged on the panel.
        this.m_lsnrPanelDataChanged = new cPanelDataChangedListener();

        addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);

        //  Initialize the main panel...
        //
        if (pnlMain != null)
        {
           setMainPanel(pnlMain);
        }
    }


    /**
     * Returns true if the Cancel button is visible. You can use this method
     * to determine whether to call setCancelButtonVisible().
     */
    public boolean isCancelButtonVisible()
    {
        return this.m_bCancelButtonVisible;
    }


    /**
     * Makes the Cancel button visible or invisible. By default, the Cancel
     * button is visible in all dialog boxes.
     */
    public void setCancelButtonVisible(boolean visible)
    {
        this.m_bCancelButtonVisible = visible;
    }


    /**
     *  Returns true if the Apply button is visibile. You can use this method
     *  to determine whether to call setApplyButtonVisible().
     */
    public boolean isApplyButtonVisible()
    {
        return this.m_bApplyButtonVisible;
    }

    /**
     * Makes the Apply button visible or invisible. By default, the Apply
     * button is visible in non-modal dialog boxes.
     */
    public void setApplyButtonVisible(boolean visible)
    {
        this.m_bApplyButtonVisible = visible;
    }


    /**
     *  Returns true if the Help button is visibile.  You can use this method
     *  to determine whether to call setHelpButtonVisible().
     */
    public boolean isHelpButtonVisible()
    {
        return this.m_bHelpButtonVisible;
    }


    /**
     * Makes the Help button visible or invisible. By default, the Help button
     * is visible in all dialog boxes.
     */
    public void setHelpButtonVisible(boolean visible)
    {
        this.m_bHelpButtonVisible = visible;
    }


    /**
     * Specifies whether this dialog box is modal.  If the buttons have
     * already been created, the buttons panel is rebuilt from the current
     * button visibility settings.
     */
    public void setModal(boolean bModal)
    {
        super.setModal(bModal);

        //
        //  If the buttons haven't been created yet, they are laid out
        //  when the dialog box is realized.
        //
        if (this.m_pnlButtons != null)
        {
            updateButtonsPanel();
        }
    }


    /**
     * Returns OK, CANCEL, or 0. Clients can call this method to determine
     * what action the user performed to close the dialog box. Typically
     * called only for modal dialog boxes.
     */
    public int getReturnValue()
    {
        // This is 0 when the dialog was never closed through OK or Cancel.
        return this.m_eReturnValue;
    }


    /**
     * Specifies the main panel that is displayed in the center of the dialog
     * box. The panel must extend StandardPanel.
     */
    public void setMainPanel(StandardPanel pnlMain)
    {
        // Detach the old panel in this order: stop listening, remove it from the pane, then give
        // back its own border. That way a panel can be reused elsewhere without the extra 7-pixel
        // border.
        if (this.m_pnlMain != null)
        {
            this.m_pnlMain.removePropertyChangeListener(DATA_CHANGED_PROPERTY,
                                                        m_lsnrPanelDataChanged);
            getContentPane().remove(m_pnlMain);
            restoreMainPanelBorder();
        }

        // Passing null only detaches the current panel. Later OK or Apply then throws "MISSING
        // MAIN PANEL" from validateData().
        this.m_pnlMain = pnlMain;

        if (this.m_pnlMain != null)
        {
            getContentPane().add(m_pnlMain, BorderLayout.CENTER);
            this.m_pnlMain.addPropertyChangeListener(DATA_CHANGED_PROPERTY,
                                                     m_lsnrPanelDataChanged);
            createMainPanelBorder();
        }
    }

    /**
     * Returns the main panel that is displayed in the center of the dialog
     * box.  The panel must extend StandardPanel.
     */
    public JPanel getMainPanel()
    {
        return this.m_pnlMain;
    }


    /**
     * Sets the help topic ID for this dialog.
     */
    public void setHelpTopic(String sHelpTopic)
    {
        this.m_sHelpTopic = sHelpTopic;
    }


    /**
     * Returns the help topic ID for this dialog
     */
    public String getHelpTopic()
    {
        return this.m_sHelpTopic;
    }


    /**
     * Sets the help product topic ID for this dialog.
     */
    public void setHelpProduct(String sHelpProduct)
    {
        this.m_sHelpProduct = sHelpProduct;
    }


    /**
     * Returns the help product ID for this dialog
     */
    public String getHelpProduct()
    {
        return this.m_sHelpProduct;
    }


    /**
     * This method returns the class loader that is used to load the
     * help file.
     */
    public ClassLoader getHelpClassLoader()
    {
      // With no main panel there is no help class loader, and null is passed on to the help
      // system.
      return (m_pnlMain != null) ? m_pnlMain.getHelpClassLoader() : null;
    }


    /**
     * Indicates whether the user has made changes to the dialog box's data.
     * Clients should call this method any time the user makes a change to the
     * data displayed in the dialog box. Calling this method to make changes
     * is the only reliable way to notify the dialog box that data has changed.
     */
    public void setDataChanged(boolean bDataChanged)
    {
        // An event fires only on a real transition. That keeps the Apply button's state in step
        // with m_bDataChanged.
        if (this.m_bDataChanged != bDataChanged)
        {
            boolean bOld = this.m_bDataChanged;
            this.m_bDataChanged = bDataChanged;
            firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bDataChanged);
        }
    }

    /**
     * Updates the cursor of the dialog to show there is a action occuring.
     */
    public void setBusy(boolean flag)
    {
        if (flag)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Returns true if the user has made changes to the dialog box's data
     * that have not been applied yet.
     */
    public boolean hasDataChanged()
    {
        return this.m_bDataChanged;
    }


    /**
     * Determines which component should receive focus by default: the main
     * panel's default focus component, else the root pane's default button,
     * else the buttons panel's default focus component, else the dialog
     * itself.
     */
    public Component getDefaultFocusComponent()
    {
        // The order is the panel's own choice, then the default button (null until makeVisible()
        // has run updateButtonsPanel()), then the buttons panel, then the dialog.
        Component cmp = null;
        if (m_pnlMain != null)
        {
            cmp = CustomLayoutFocusTraversalPolicy
                    .getDefaultFocusComponent(m_pnlMain);
        }

        if (cmp == null)
        {
            cmp = getRootPane().getDefaultButton();
        }


        if (cmp == null && m_pnlButtons != null)
        {
            cmp = CustomLayoutFocusTraversalPolicy
                    .getDefaultFocusComponent(m_pnlButtons);
        }

        return (cmp != null) ? cmp : this;
    }



    public void makeVisible()
    {
        // The order matters. Buttons must exist before layout, and pack() must size the dialog
        // before center() reads its preferred size. pack() runs before onShow() loads data into
        // the view, so the size comes from the panel's state before moveDataToView(). Each call
        // adds another window listener and a new set of buttons.
        _initialize();
        _layoutWidgets();
        pack();
        onShow();
        center();
        getDefaultFocusComponent().requestFocus();
        setVisible(true);
    }


    /**
     * Adds an empty seven-pixel wide compound border around the main panel.
     */
    private void createMainPanelBorder()
    {
        final Border brdrOuter = BorderFactory.createEmptyBorder(7,7,7,7);
        // The inner border may be null, and restoreMainPanelBorder() then puts null back. With an
        // empty inner border, the panel gets 7 pixels of padding on each side.
        final Border brdrInner = this.m_pnlMain.getBorder();

        this.m_pnlMain.setBorder(BorderFactory.createCompoundBorder(brdrOuter,
                                                                    brdrInner));
    }


    /**
     * Puts back the main panel's own border, which createMainPanelBorder()
     * wrapped as the inside of a compound border.
     */
    private void restoreMainPanelBorder()
    {
        CompoundBorder brdrCompound;

        // The cast assumes the border is still the compound border that createMainPanelBorder()
        // installed. If the panel's border was replaced in the meantime, this throws
        // ClassCastException.
        brdrCompound = (CompoundBorder) this.m_pnlMain.getBorder();

        this.m_pnlMain.setBorder(brdrCompound.getInsideBorder());
    }



    /**
     * Responds to clicks on the OK, Cancel, Apply and Help buttons.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            final Object src = e.getSource();

            // A button callback that returns false, or throws, leaves the dialog open. Only a true
            // result disposes it.
            if (src == this.m_btnOk)
            {
                if (onOK())
                {
                    dispose();
                }
            }
            else if (src == this.m_btnCancel)
            {
                if (onCancel())
                {
                    dispose();
                }
            }
            else if (src == this.m_btnApply)
            {
                onApply();
            }
            else if (src == this.m_btnHelp)
            {
                onHelp();
            }
        }
        catch (SchedulerException ex)
        {
            // A SchedulerException from any button is shown to the user here rather than
            // propagated.
            JOptionPane.showMessageDialog(this
                                          , ex.getMessage()
                                          , m_bundle.getString("StandardDialog.ErrorMessage.Title.txt")
                                          , JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Callback executed whenever the dialog box is about to be displayed.
     */
    protected void onShow()
    {
        if (this.m_pnlMain != null)
        {
            this.m_pnlMain.moveDataToView();
        }
    }


    /**
     * Callback executed whenever the Ok button is pressed.  Returns true
     * to signal that the dialog box should close.  Returns false to signal
     * that the dialog box should remain open (e.g. if the data wasn't valid.)
     */
    protected boolean onOK() throws SchedulerException
    {
        try
        {
            if (!validateData())
            {
                return false;
            }

            // m_pnlMain is non-null here, because validateData() throws when there is no main
            // panel. m_eReturnValue changes only on a successful save.
            if (this.m_pnlMain.moveViewToData())
            {
                this.m_eReturnValue = OK;
                return true;
            }
            else
            {
                JOptionPane.showMessageDialog(this
                                              , m_bundle.getString("StandardDialog.ErrorMessage.UnableToSaveContents.txt")
                                              , m_bundle.getString("StandardDialog.ErrorMessage.Title.txt")
                                              , JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch (SchedulerException ex)
        {
            throw ex;
        }
    }


    /**
     * Callback executed whenever the Cancel button is pressed. Returns true
     * to signal that the dialog is cancelling.  Returns false to signal
     * that the dialog should remain open (e.g. if the save changes prompt
     * was canceled).
     */
    protected boolean onCancel() throws SchedulerException
    {
        if (hasDataChanged())
        {
            String sMessage;
            Object oaMessage[];
            String sCaption;
            int    iAnswer;

            sMessage  = m_bundle.getString("Common.SaveChangesToData.txt");
            // The trailing " " element adds an extra line beneath the message in the option pane.
            oaMessage = new Object[] { sMessage, " " };

            sCaption  = getTitle();
            // Only one of m_frame and m_dialog is set, depending on which constructor family built
            // the dialog. The prompt is owned by whichever is present.
            if(m_frame!=null)
            {
              iAnswer = JOptionPane.showConfirmDialog(m_frame, oaMessage, sCaption, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            }
            else
             {
                iAnswer = JOptionPane.showConfirmDialog(m_dialog, oaMessage, sCaption, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            }

            switch (iAnswer)
            {
                // "No" falls through and discards the changes as a plain cancel.
                case JOptionPane.NO_OPTION:
                   break;

                case JOptionPane.CANCEL_OPTION:
                   return false;

                case JOptionPane.CLOSED_OPTION:
                   return false;

                // Saving on "Yes" goes through onOK(), so the return value becomes OK, not CANCEL.
                // If the save fails, the dialog stays open.
                case JOptionPane.YES_OPTION:
                   return onOK();
            }
        }

        this.m_eReturnValue = CANCEL;
        return true;
    }

    /**
     * Callback executed whenever the Apply button is pressed.  Returns true
     * if the changes were applied.  Returns false if the data wasn't valid.
     */
    protected boolean onApply() throws SchedulerException
    {
        if (validateData())
        {
            // m_pnlMain is non-null here, because validateData() throws when there is no main
            // panel.
            if (!this.m_pnlMain.moveViewToData())
            {
                JOptionPane.showMessageDialog(this
                                              , m_bundle.getString("StandardDialog.ErrorMessage.UnableToSaveContents.txt")
                                              , m_bundle.getString("StandardDialog.ErrorMessage.Title.txt")
                                              , JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Clearing the flag fires DataChanged(false), which disables the Apply button until
            // the next edit.
            setDataChanged(false);
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Method that calls the showHelp().
     */
    protected void onHelp() throws SchedulerException
    {
        showHelp(getHelpProduct(), getHelpTopic(), this, getHelpClassLoader());
    }

    /**
     * This method will try to show the help topic specified by the
     * parameters.  If the topic cannot be shown an error message is
     * presented to the user and a SchedulerException is thrown.
     *
     * Currently this is largely a wrapper for SASJavaHelp.showContext() method.
     */
    public void showHelp(String sHelpProduct,
                         String sHelpTopic,
                         Window wnd,
                         ClassLoader helpLoader) throws SchedulerException
    {
      try
      {
        // A null product falls back to "scheduler".
        if(sHelpProduct == null)
          sHelpProduct = "scheduler";

        // Help product strings are compared by reference, so an equal but separately built string
        // also creates a new helper. m_sHelpProduct is the same field that setHelpProduct() fills,
        // so a null product here leaves getHelpProduct() returning "scheduler" afterwards.
        if (m_sasJH == null ||
            m_sHelpProduct != sHelpProduct)
        {
          m_sasJH = new SASJavaHelp();
          m_sHelpProduct = sHelpProduct;
        }
        // The loader and activation window are set on every call, because a cached helper may have
        // been set up for another window.
        m_sasJH.setDefaultClassLoader(helpLoader);
        m_sasJH.getHelpSet(sHelpProduct);
        // Ensure activation is relative to specifed window
        m_sasJH.setActivationWindow( wnd);
        m_sasJH.showContext( sHelpTopic);
      }
      catch(IllegalArgumentException iae)
      {
        Object args[] =
        {
          sHelpProduct, sHelpTopic
        };
        MessageUtil.displayMessage(m_frame,
            MessageFormat.format(
                m_bundle.getString("StandardDialog.HelpTopicNotFound.fmt"),
                args), "", JOptionPane.ERROR_MESSAGE);
        // The rethrown SchedulerException reaches actionPerformed() when help was opened from the
        // Help button, which then shows its own error box after this one.
        SchedulerException ex = new SchedulerException(iae.toString());
        throw ex;
      }
      catch(Exception bie)
      {
        Object args[] =
        {
          sHelpProduct, sHelpTopic
        };
        MessageUtil.displayMessage(m_frame,
            MessageFormat.format(
                m_bundle.getString("StandardDialog.HelpTopicNotFound.fmt"),
                args), "", JOptionPane.ERROR_MESSAGE);
        SchedulerException ex = new SchedulerException(bie.toString());
        throw ex;
      }
    }


    /**
     * Validates the main panel's data.  Returns true if the validation
     * was successful, false if it failed.  Throws if there is no main panel.
     */
    protected boolean validateData()
            throws SchedulerException
    {
        if (m_pnlMain != null)
        {
           return m_pnlMain.validateData();
        }
        else
        {
            throw new SchedulerException("MISSING MAIN PANEL");
        }
    }

    /**
     * Initialize the elements of the dialog.
     */
    private void _initialize()
    {
        //
        //  Clicking the Close window emulates clicking the Cancel button
        //
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the window closes only if onCancel() agrees, matching the
        // Cancel button including the save-changes prompt.
        addWindowListener
        (
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    try
        {
          if (onCancel())
          {
            dispose();
                    }
          }
                    catch (SchedulerException ex)
        {
          // Unlike a button click, a SchedulerException while closing the window still disposes
          // the dialog instead of keeping it open.
          dispose();
        }
      }
      }
        );

        //
        //  Create buttons.
        //
        String okText = m_bundle.getString("Common.OK.txt");
        String cancelText = m_bundle.getString("Common.Cancel.txt");
        String applyText = m_bundle.getString("Common.Apply.txt");
        String helpText = m_bundle.getString("Common.Help.txt");

        this.m_pnlButtons = new JPanel();
        // OK and Cancel get their labels without any mnemonic; only Apply and Help get a mnemonic
        // set below.
        this.m_btnOk = new JButton(Util.getLabelWithoutMnemonic(okText));
        this.m_btnCancel = new JButton(Util.getLabelWithoutMnemonic(cancelText));
        this.m_btnApply = new JButton(Util.getLabelWithoutMnemonic(applyText));
        this.m_btnHelp = new JButton(Util.getLabelWithoutMnemonic(helpText));

        // These component names are fixed and do not depend on the bundle's locale text.
        this.m_btnOk.setName("OK");
        this.m_btnCancel.setName("Cancel");
        this.m_btnApply.setName("Apply");
        this.m_btnHelp.setName("Help");

        this.m_btnApply.setMnemonic(Util.getDisplayedMnemonic(applyText));
        this.m_btnApply.setDisplayedMnemonicIndex(
            Util.getDisplayedMnemonicIndex(applyText));
        this.m_btnHelp.setMnemonic(Util.getDisplayedMnemonic(helpText));
        this.m_btnHelp.setDisplayedMnemonicIndex(
            Util.getDisplayedMnemonicIndex(helpText));

        this.m_btnOk.addActionListener(this);
        this.m_btnCancel.addActionListener(this);
        this.m_btnHelp.addActionListener(this);
        this.m_btnApply.addActionListener(this);

        //
        //  Disable the Apply button until the user makes a change to the
        //  data displayed in this window.
        //
        this.m_btnApply.setEnabled(false);
    }


    private void _layoutWidgets()
    {
        this.m_pnlButtons.setBorder(BorderFactory.createEmptyBorder(3, 7, 7, 7));

        Container paneContents = getContentPane();

        //
        //  Add the main panel.
        //
        if (this.m_pnlMain != null)
        {
            // The same panel was already added at CENTER by setMainPanel(). Adding it again keeps
            // it in that single slot.
            paneContents.add(this.m_pnlMain, BorderLayout.CENTER);
        }

        //
        //  Add the buttons panel.
        //
        updateButtonsPanel();
        // The buttons sit in the SOUTH slot, below the main panel.
        paneContents.add(this.m_pnlButtons, BorderLayout.SOUTH);
    }


    /**
     * Sets up the buttons panel based on whether the Cancel, Apply and Help
     * buttons are visible.
     */
    private void updateButtonsPanel()
    {
        // removeAll() comes first so a rebuild does not add the buttons twice. The order is always
        // OK, Cancel, Apply, Help.
        this.m_pnlButtons.removeAll();
        this.m_pnlButtons.setLayout(new ButtonsLayout());

        this.m_pnlButtons.add(this.m_btnOk);

        if (isCancelButtonVisible())
        {
            this.m_pnlButtons.add(this.m_btnCancel);
        }

        if (isApplyButtonVisible())
        {
            this.m_pnlButtons.add(this.m_btnApply);
        }

        if (isHelpButtonVisible())
        {
            this.m_pnlButtons.add(this.m_btnHelp);
        }

        // OK is always present and is the default button, so Enter triggers OK.
        getRootPane().setDefaultButton(this.m_btnOk);
    }


    /**
     * Closes the dialog box.
     */
    public void dispose()
    {
        // Panel cleanup happens only once. After this m_pnlMain is null, so a second dispose()
        // skips it, and getHelpClassLoader() returns null.
        if (this.m_pnlMain != null)
        {
            this.m_pnlMain.saveSettingsAndCleanUp();
        }

        this.m_pnlMain = null;

        super.dispose();

        // The root pane's focused-window input map is cleared only after the window is disposed.
        SwingUtilities.replaceUIInputMap(getRootPane(),
                                         JComponent.WHEN_IN_FOCUSED_WINDOW,
                                         null);
    }


    private void center()
    {
        Dimension szDialog;
        Dimension szParent;
        Dimension szScreen;

        Point ptParent;

        //
        //  Get the dimensions of the dialog box, this parent component
        //  (or the window the parent is in, and the screen.)
        //
        szDialog = getPreferredSize();
        // For a dialog, getParent() is its owner window. getLocationOnScreen() below requires that
        // owner to be showing on screen.
        szParent = getParent().getSize();
        szScreen = getToolkit().getScreenSize();

        //
        //  Next we get the location of the parent on the screen.
        //
        ptParent = getParent().getLocationOnScreen();

        //
        //  Now position the dialog box to be centered on the parent.
        //
        int x = ptParent.x + (szParent.width  - szDialog.width) / 2;
        int y = ptParent.y + (szParent.height - szDialog.height) / 2;

        //
        //  If portions of the can now go offscreen, shift the dialog
        //  box back over so it remains completely on the screen.
        //
        x = Math.max(0, Math.min(x, szScreen.width  - szDialog.width));
        y = Math.max(0, Math.min(y, szScreen.height - szDialog.height));

        setLocation(x, y);
    }



    /**
     * Specifically registered to respond to the DATA_CHANGED_PROPERTY property-change
     * event, which is fired whenever the user changes the data displayed in
     * the dialog box or applies those changes. Enables the Apply button when
     * data has been changed, and disables the Apply button when changes have
     * been applied.
     */
    private class cDataChangedListener
            implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // The event's new value must be a Boolean; a null or other type fails here. Buttons
            // are null until makeVisible(), because setDataChanged() can fire earlier.
            boolean bEnable = ((Boolean) e.getNewValue()).booleanValue();

            if (StandardDialog.this.m_btnApply != null)
            {
                StandardDialog.this.m_btnApply.setEnabled(bEnable);
            }
        }
    }

    /**
     * Specifically registered to respond to PropertyChangeEvents generated by
     * the main panel. This class pipes all its events through to the dialog's
     * setDataChanged() method.
     */
    private class cPanelDataChangedListener
            implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // The panel must fire DataChanged with a Boolean new value. This forwards it into the
            // dialog's own DataChanged property, which drives the Apply button.
            setDataChanged(((Boolean) e.getNewValue()).booleanValue());
        }
    }
}

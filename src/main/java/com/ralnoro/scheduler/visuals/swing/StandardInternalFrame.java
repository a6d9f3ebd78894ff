package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A basic implementation of an internal frame.  Standard buttons (OK, Cancel, Apply, Help) are included.  Buttons panel
 * is right aligned.  The main panel can be specified.  An empty border is placed around the main panel
 * so it is inset from the in-frame buttons.
 *
 */
public class StandardInternalFrame extends JInternalFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * The resource bundle containing the language specific text
	 */
	private static final ResourceBundle m_bundle;
	static
	{
		// The bundle is looked up in this class's own package, so a PropertyBundle resource must
		// sit beside this class. If it is missing, getBundle throws during class initialization
		// and the class cannot be used at all.
		String strClassName = StandardInternalFrame.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + "." + "PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	/** DATA_CHANGED_PROPERTY is a constant used to identify the bound property of whether the data of the
	 * internal frame has changed or not.  The default value of this property is false.  The property
	 * is reset to false when an apply operation has successfully been performed.
	 */
	protected static final String DATA_CHANGED_PROPERTY = "DataChanged";
	/**
	 * A property name to get or set whether when data changes in the internal frame,
	 * the user will be prompted with a modal dialog about applying the changes.
	 */
	public final static String DataChangedPromptProperty = "PromptAboutDataChanged"; //$NON-NLS-1$

	/** The "real" title of the dialog.  Some internal frames hide the original value for titles. */
	protected String m_sRealTitle;
	/** The topic to display */
	protected String m_sHelpTopic;
	/** The product for WebHelp to display */
	protected String m_sHelpProduct;
	/** @serial whether or not internal frame is initialized */
	protected boolean m_bInitialized = false;

	/** The return value to use.  @see getReturnValue */
	protected int m_eReturnValue;
	// ---------------------------------------------------------------
	// Protected Components
	// ---------------------------------------------------------------
	/** A flag with the last known state of data staleness.  Has nothing
	 * to do with the doc listeners of text fields etc in the main panel. */
	protected boolean m_bDataChanged;
	/** The panel containing the buttons */
	protected JPanel m_pnlButtons;
	/** The Help button */
	protected JButton m_btnHelp;
	/** The OK button */
	protected JButton m_btnOk;
	/** The Apply button */
	protected JButton m_btnApply;
	/** The Cancel button */
	protected JButton m_btnCancel;
	// ---------------------------------------------------------------
	// Protected Data and Listeners
	// ---------------------------------------------------------------
	/** The instance of StandardPanel in the internal frame */
	protected StandardPanel m_pnlMain;
	/** The property change listener to use for the internal frame */
	protected PropertyChangeListener m_lsnrDataChanged = new cDataChangedListener();
	/**
	 * The property change listener that will be on the main panel.
	 * When the data in the main panel has changed, we get told about it, and set
	 * the data changed bit accordingly.
	 */
	protected PropertyChangeListener m_lsnrPanelDataChanged = new cPanelDataChangedListener();

	// ---------------------------------------------------------------
	// Public Methods
	// ---------------------------------------------------------------
	/**
	 * Construct a new modeless internal frame, with the specified title and no main panel.
	 * @param sTitle The dialog title to use.
	 */
	public StandardInternalFrame(String sTitle)
	{
		// This passes a null panel on. The two-argument constructor skips setMainPanel for null,
		// so the frame starts with no main panel.
		this(sTitle, null);
	}
	/**
	 * Construct a new modeless internal frame, with the specified title and main panel.
	 * @param sTitle The dialog title to use.
	 * @param pnlMain (<b>may be null</b>) The main panel to use.
	 */
	public StandardInternalFrame(String sTitle, StandardPanel pnlMain)
	{
		// Always modeless
		super(sTitle, true, true, true, true);
		// Register the property change listener
		addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrDataChanged);
		// Create the UI
		setBackground(SystemColor.control);
		// The explicit call goes through the override below so that m_sRealTitle is recorded for
		// the initial title.
		setTitle(sTitle);
		// Set the main panel if specified.
		if (pnlMain != null)
			setMainPanel(pnlMain);
	}
	/**
	 * Gets the value of the dialog.
	 * When OK is hit, the return value is set to 1.
	 * When Cancel is hit, the return value is set to 2.
	 * @return int Returns the button hit.
	 */
	public int getReturnValue()
	{
		return m_eReturnValue;
	}
	/**
	 * Set the main panel to use in the dialog.
	 * @param pnlMain (<b>may be null</b>) The main panel to use.
	 */
	public void setMainPanel(StandardPanel pnlMain)
	{
		// Remove old panel
		if (m_pnlMain != null)
		{
			// The old panel's listener is detached before it is replaced, so that panel can no
			// longer flip this frame's data-changed state or the Apply button.
			m_pnlMain.removePropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrPanelDataChanged);
			getContentPane().remove(m_pnlMain);
			// restoreMainPanelBorder casts the border to CompoundBorder. It relies on
			// createMainPanelBorder having wrapped it when this panel was added, and on nothing
			// having replaced it since.
			restoreMainPanelBorder();
		}
		// Set the new one
		m_pnlMain = pnlMain;
		if (m_pnlMain != null)
		{
			// BorderLayout.CENTER holds a single component, so adding here displaces whatever was
			// in the center.
			getContentPane().add(m_pnlMain, BorderLayout.CENTER);
			// The panel's DataChanged events are forwarded to setDataChanged, which enables or
			// disables Apply.
			m_pnlMain.addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_lsnrPanelDataChanged);
			// create empty border around the main panel
			createMainPanelBorder();
		}
	}
	/**
	 * Get the main panel used in the dialog.
	 * @return StandardPanel the main panel installed.
	 */
	public StandardPanel getMainPanel()
	{
		return m_pnlMain;
	}
	/**
	 * Set the title to be used in the dialog.
	 * @param sTitle (<b>may be null</b>) The title to use.
	 */
	public void setTitle(String sTitle)
	{
		m_sRealTitle = sTitle;
		super.setTitle(sTitle);
	}
	/**
	 * Set the HTML topic to use in a WebHelp dialog.
	 * @param sHelpTopic (<b>may be null</b>) The topic to use.
	 */
	public void setHelpTopic(String sHelpTopic)
	{
		m_sHelpTopic = sHelpTopic;
	}
	/**
	 * Get the HTML topic to use in a WebHelp dialog.
	 * @return String The topic to use.
	 */
	public String getHelpTopic()
	{
		return m_sHelpTopic;
	}
	/**
	 * Set the WebHelp product to use in the dialog.
	 * @param sHelpProduct (<b>may be null</b>) The product to use.
	 */
	public void setHelpProduct(String sHelpProduct)
	{
		m_sHelpProduct = sHelpProduct;
	}
	/**
	 * Get the WebHelp product to use in a WebHelp dialog.
	 * @return String The product to use.
	 */
	public String getHelpProduct()
	{
		return m_sHelpProduct;
	}
	/**
	 * The data in the dialog has changed.  This causes the Apply button to become enabled.
	 * @param b Whether or not the data has changed or not
	 */
	public void setDataChanged(boolean b)
	{
		// The event fires only on a transition, so listeners see each false-to-true and
		// true-to-false change exactly once.
		if (m_bDataChanged != b)
		{
			boolean bOld = m_bDataChanged;
			m_bDataChanged = b;
			firePropertyChange(DATA_CHANGED_PROPERTY, bOld, b);
		}
	}
	/**
	 * Return true if the data in the dialog has changed.
	 * @return boolean Whether or not the data has changed or not
	 */
	public boolean isDataChanged()
	{
		return m_bDataChanged;
	}
	/**
	 * Return the component that should be focused when the dialog is first shown.
	 * This implementation returns the internal frame itself.
	 * @return Component The component to request focus on
	 */
	public Component getDefaultFocusComponent()
	{
		return this;
	}
	/**
	 * Internal: Packs the dialog by initializing and laying out the
	 * components then calling pack() of the superclass.
	 */
	public void pack()
	{
		// initialize and layoutWidgets run only on the first pack. Until then the buttons and the
		// close veto do not exist. Later calls, including the one in every show, only re-pack.
		if (!m_bInitialized)
		{
			initialize();
			layoutWidgets();
			m_bInitialized = true;
		}

		// Call base class
		super.pack();
	}
	/**
	 * Shows the internal frame.  The internal frame is packed first
	 * (which initializes it if not already done), the main panel data is moved
	 * to the view, and the default focus component receives focus.
	 */
	public void show()
	{
		// Pack the dialog if not already done
		pack();
		// Init the view of the frame
		onShow();

		// Now bring up the frame
		super.show();

		// We MUST update the default button since the last focused
		// button may have been "oBtnApply" which is now disabled.
		JRootPane root = getRootPane();
		// The frame's own pack has already run, so the buttons exist and onShow has moved the data
		// into the controls before the frame appears.
		root.setDefaultButton(root.getDefaultButton());
		// By default this is the frame itself. Subclasses can override getDefaultFocusComponent to
		// aim at a field instead.
		getDefaultFocusComponent().requestFocus();
	}
	/**
	 * We override move to front so we can set the default button.
	 */
	public void moveToFront()
	{
		super.moveToFront();
		JRootPane root = getRootPane();
		// The default button is re-asserted each time the frame comes to the front, as in show.
		root.setDefaultButton(root.getDefaultButton());
	}
	// ---------------------------------------------------------------
	// Protected Methods
	// ---------------------------------------------------------------
	/**
	 * Creates the border around the main panel.
	 */
	protected void createMainPanelBorder()
	{
		// This adds a 7-pixel empty margin on every side. The panel's existing border, possibly
		// null, becomes the inner part, so the panel keeps its own look inside the margin.
		Border brdrOuter = BorderFactory.createEmptyBorder(7,7,7,7);
		Border brdrInner = m_pnlMain.getBorder();
		m_pnlMain.setBorder(BorderFactory.createCompoundBorder(brdrOuter, brdrInner));
	}
	/**
	 * Restores the border back to the outside part of the compound border.
	 */
	protected void restoreMainPanelBorder()
	{
		// This throws ClassCastException if the panel's border is no longer a CompoundBorder.
		CompoundBorder brdrCompound = (CompoundBorder)m_pnlMain.getBorder();
		m_pnlMain.setBorder(brdrCompound.getOutsideBorder());
	}
	/**
	 * Close (may be faked) this internal frame.
	 */
	public void close()
	{
		// This is a plain property change, not a vetoable one, so the veto listener from
		// initialize does not run and no save prompt appears. OK and Cancel have already run their
		// checks before calling close.
		firePropertyChange("closed", Boolean.FALSE, Boolean.TRUE);
		dispose();
	}
	/**
	 * Called for the standard buttons.
	 * @param e This event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Buttons are matched by identity. OK and Cancel close only when their handler returns
		// true; Apply and Help never close the frame.
		Object src = e.getSource();
		if (src == m_btnOk)
		{
			if (onOK())
				close();
		}
		else if (src == m_btnCancel)
		{
			if (onCancel())
				close();
		}
		else if (src == m_btnApply)
			onApply();
		else if (src == m_btnHelp)
			onHelp();
	}
	/**
	 * The internal frame is about to become visible.
	 */
	protected void onShow()
	{
		// The main panel is responsible for moving it's data to the GUI controls
		if (m_pnlMain != null)
			m_pnlMain.moveDataToView();
	}
	/**
	 * Called when the OK button is hit.
	 *  @return boolean Whether or not the command can proceed.
	 */
	protected boolean onOK()
	{
		// The main panel is responsible for moving it's view into it's data
		if (m_pnlMain != null && !m_pnlMain.canClose())
			return false;
		// Validation runs first, and the short-circuit means nothing moves into the data if it
		// fails. A null main panel counts as a successful move.
		if (validateData() && (m_pnlMain == null || m_pnlMain.moveViewToData()))
		{
			// 1 is the OK code reported by getReturnValue. The result of onParentOK is not
			// checked.
			m_eReturnValue = 1;
			if (m_pnlMain != null)
				m_pnlMain.onParentOK();
			return true;
		}
		else
			return false;
	}
	/**
	 * Called when the Cancel button is hit or the internal frame is being closed,
	 * to determine if the internal frame can close or not.
	 * @return boolean True to signal to close the internal frame, false not to.
	 */
	protected boolean onCancel()
	{
		// canClose is checked before the dirty-data prompt, so a panel that refuses to close is
		// never asked about saving.
		if (m_pnlMain != null && !m_pnlMain.canClose())
			return false;
		// Check for dirty data
		if (isDataChanged())
		{
			JCheckBox ckbShow = null;
			// Show continue showing?
			String ckbText = m_bundle.getString("Common.ContinueShowingPrompt.txt");
			ckbShow = new JCheckBox(Util.getLabelWithoutMnemonic(ckbText), true);
			ckbShow.setMnemonic(Util.getDisplayedMnemonic(ckbText));
			ckbShow.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(ckbText));
			// Prompt for save
			String sMessage = m_bundle.getString("Common.SaveChangesToData.txt");
			// JOptionPane stacks the array elements vertically: the message, a blank spacer line,
			// then the checkbox.
			Object[] oaMessage = {sMessage, " ", ckbShow};
			int iAnswer = JOptionPane.showConfirmDialog(this, oaMessage, getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Act on the user response
			switch (iAnswer)
			{
				// Closing the prompt window counts as Cancel, and the frame stays open.
				case JOptionPane.CLOSED_OPTION:
					return false;
				// Yes saves through onOK. The return value then becomes 1 rather than 2, and
				// onParentCancel is not called.
				case JOptionPane.YES_OPTION:
					// Try again: validate, update, and set flag that
					// we hit OK.  If fails, return false   And
					// do nothing.
					return onOK();
				// No discards the changes: execution continues below to set 2 and call
				// onParentCancel.
				case JOptionPane.NO_OPTION:
					// No option: do nothing.
					break;
				case JOptionPane.CANCEL_OPTION:
					// Do nothing, cancel the close.
					return false;
			}
		}

		// Set the return value and close the dialog.
		m_eReturnValue = 2;
		// 2 is the Cancel code reported by getReturnValue.
		if (m_pnlMain != null)
			m_pnlMain.onParentCancel();

		return true;
	}
	/**
	 * Called to apply changes without closing the dialog.
	 * @return boolean true if the function succeeded, false otherwise.
	 */
	protected boolean onApply()
	{
		// Validate the data, and immediately update the external conditions.  If it
		// fails validation, return false.  It's "if" because this method can be called
		// via the actionPerformed() method from the button.
		if (validateData())
		{
			// Move the view into the data and keep the dialog open.
			if (m_pnlMain != null && !m_pnlMain.moveViewToData())
				return false;
			// Reset the data changed flag and make the apply button go false
			setDataChanged(false);
			// setDataChanged(false) above disables Apply through cDataChangedListener. It is
			// reached only after both validation and moveViewToData succeed, so a failed apply
			// leaves Apply enabled.
			if (m_pnlMain != null)
				m_pnlMain.onParentApply();

			return true;
		}
		else
			return false;
	}
	/**
	 * Called when the Help button is hit.  Does nothing by default.
	 */
	protected void onHelp()
	{
	}
	/**
	 * Be sure to pass this message onto the main panel.
	 */
	public void updateWorkspaceUIComponents()
	{
	}
	/**
	 * Allows you to refresh the GUI without closing a dialog.  This will reset the data
	 * bit to make the apply button grey again.
	 */
	public void refresh()
	{
		// The flag is reset only when a main panel is installed. Without one it is left as it is.
		if (m_pnlMain != null)
		{
			setDataChanged(false);
		}
	}
	/**
	 * Validates the data in the dialog.
	 * @return boolean
	 */
	protected boolean validateData()
	{
		// With no main panel there is nothing to validate, so the data always passes.
		if (m_pnlMain != null)
			return m_pnlMain.validateData();
		else
			return true;
	}
	/**
	 * Creates a new root pane.
	 */
	protected JRootPane createRootPane()
	{
		return new JRootPane();
	}
	/**
	 * Initialize the dialog components.
	 */
	protected void initialize()
	{
		// Install the veto
		addVetoableChangeListener(new VetoableChangeListener() 
		{
			// setClosed(true), for example from the frame's close icon, fires a vetoable "closed"
			// change. onCancel decides the outcome, and throwing the veto keeps the frame open.
			public void vetoableChange(PropertyChangeEvent e)
			throws PropertyVetoException
			{
				String sProperty = e.getPropertyName();
				if (sProperty.equals("closed"))
				{
					boolean bOld = (Boolean)e.getOldValue();
					boolean bNew = (Boolean)e.getNewValue();
					// Only a false-to-true transition is checked. Because Yes in the prompt runs
					// onOK, closing through the icon can still save.
					if (!bOld && bNew && !onCancel())
						throw new PropertyVetoException("close cancelled", e);
				}
			}
		}
		);

		// ------------------------------------------
		// Create the buttons
		// ------------------------------------------
		// Create the panel for the buttons
		m_pnlButtons = new JPanel();
		// Get the button names
		String okText = m_bundle.getString("Common.OK.txt");
		String cancelText = m_bundle.getString("Common.Cancel.txt");
		String applyText = m_bundle.getString("Common.Apply.txt");
		String helpText = m_bundle.getString("Common.Help.txt");
		// Create the buttons themselves
		m_btnOk = new JButton(Util.getLabelWithoutMnemonic(okText));
		m_btnCancel = new JButton(Util.getLabelWithoutMnemonic(cancelText));
		m_btnApply = new JButton(Util.getLabelWithoutMnemonic(applyText));
		m_btnHelp = new JButton(Util.getLabelWithoutMnemonic(helpText));
		// Component names stay fixed whatever language the bundle supplies for the labels.
		m_btnOk.setName("OK");
		m_btnCancel.setName("Cancel");
		m_btnApply.setName("Apply");
		m_btnHelp.setName("Help");
		// Set the mnemonics for some of the buttons
		m_btnApply.setMnemonic(Util.getDisplayedMnemonic(applyText));
		m_btnApply.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(applyText));
		m_btnHelp.setMnemonic(Util.getDisplayedMnemonic(helpText));
		m_btnHelp.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(helpText));
		// Add the action listeners
		m_btnOk.addActionListener(this);
		m_btnCancel.addActionListener(this);
		m_btnHelp.addActionListener(this);
		// Apply starts disabled and is enabled only when DataChanged becomes true.
		m_btnApply.addActionListener(this);
		// Disable the apply button initially
		m_btnApply.setEnabled(false);
	}
	/**
	 * Perform the layout of all the components in the dialog. Implementation class
	 * overrides this method to layout on the dialog.
	 */
	protected void layoutWidgets()
	{
		// Add border to buttons area
		m_pnlButtons.setBorder(BorderFactory.createEmptyBorder(3, 7, 7, 7));

		// If setMainPanel already added the panel, adding it again is harmless: a component
		// already in this container is removed before being re-added.
		Container paneContents = getContentPane();
		// Add the main panel if any
		if (m_pnlMain != null)
			paneContents.add(m_pnlMain, BorderLayout.CENTER);

		// Add the standard buttons
		updateButtonsPanel();
		// A right-aligned FlowLayout with zero gaps pushes the button grid to the right edge at
		// its preferred width.
		JPanel pnlRightAligned = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		pnlRightAligned.add(m_pnlButtons);
		paneContents.add(pnlRightAligned, BorderLayout.SOUTH);
	}
	/**
	 * Rebuilds the buttons panel.  The subclass can override to completely
	 * control the buttons panel.  Will reset the default button to be
	 * the OK button.
	 */
	protected void updateButtonsPanel()
	{
		// Clearing first lets this be called again without duplicating the buttons.
		m_pnlButtons.removeAll();
		int nNumCols = 4;
		// GridLayout gives all four buttons the same width, that of the widest label, with 5
		// pixels between them.
		m_pnlButtons.setLayout(new GridLayout(1, nNumCols, 5, 0));
		// Add the standard buttons in
		m_pnlButtons.add(m_btnOk);
		m_pnlButtons.add(m_btnCancel);
		m_pnlButtons.add(m_btnApply);
		m_pnlButtons.add(m_btnHelp);

		// Set the default button too
		getRootPane().setDefaultButton(m_btnOk);
	}
	/**
	 * When the DataChanged property is fired, this listener
	 * will be updated with a proper value.  It enables or
	 * disables the Apply button.  If the value is true,
	 * the Apply button gets enabled.  If false, the
	 * button gets disabled.
	 */
	protected class cDataChangedListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// The new value must be a non-null Boolean. Events fired before the first pack find no
			// button and are dropped, and Apply is then created disabled.
			boolean bEnable = (Boolean)e.getNewValue();
			if (m_btnApply != null)
				m_btnApply.setEnabled(bEnable);
		}
	}
	/**
	 * When the main panel fires {@link StandardPanel#DATA_CHANGED_PROPERTY},
	 * this listener receives it, and sets the data changed status
	 * in the internal frame.
	 */
	protected class cPanelDataChangedListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// Both true and false from the panel are copied into this frame's flag.
			setDataChanged((Boolean)e.getNewValue());
		}
	}
	/**
	 * Releases the resources used by the internal frame.
	 */
	public void dispose()
	{
		super.dispose();
	}
}

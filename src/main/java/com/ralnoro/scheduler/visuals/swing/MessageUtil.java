package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A central utility class for displaying all message boxes. The methods are thread-safe so javax.swing.SwingUtilities.invokeLater() need not be called prior to invoking the
 * displayXXXMessage methods.
 * displayListMessage displays a scrollable JList as part of the message display. displayScrollableMessage displays a scrollable panel when
 * the text message is particularly long. displayMetadataExceptionMessage will handle the display of the metadata-specific error information.
 * 
 */
public class MessageUtil
{

	/* Resource bundle which hold the message text (+ formatting) for this module */
	private static final ResourceBundle m_bundle;

	// Loads the resource bundle from this class's package.
	static
	{
		String strClassName = MessageUtil.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		// The bundle name comes from this class's package, for example
		// com.ralnoro.scheduler.visuals.swing.PropertyBundle. If the bundle is missing, getBundle
		// throws during class initialization and no method of this class can be used.
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

// Private constructor to prevent instantiation
	private MessageUtil()
	{
	}

	/**
	 * Number used to specify the message icon to be displayed on a dialog. This is passed as the eType argument to the various showXXXMessageDialog methods.
	 */
	public static final int INFORMATION_MESSAGE = 1;

	/**
	 * Number used to specify the message icon to be displayed on a dialog. This is passed as the eType argument to the various showXXXMessageDialog methods.
	 */
	public static final int WARNING_MESSAGE = 2;

	/**
	 * Number used to specify the message icon to be displayed on a dialog. This is passed as the eType argument to the various showXXXMessageDialog methods.
	 */
	public static final int ERROR_MESSAGE = 0;

	/**
	 * Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods.
	 */
	public static final int DEFAULT_OPTION = -1;
	
	/**
	 * Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods.
	 * Non-default meaning is the same as DEFAULT_OPTION
	 */
	public static final int OK_OPTION = -1;

	/**
	 * Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods.
	 */
	public static final int YES_NO_OPTION = 0;

	/**
	 * Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods.
	 */
	public static final int YES_NO_CANCEL_OPTION = 1;

	/**
	 * Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods.
	 */
	public static final int OK_CANCEL_OPTION = 2;

	/**
	 * Number used to specify which button was selected.. This is returned from all the displayMessage methods, indicating which button was selected by the user.
	 */
	public static final int YES_OPTION_BUTTON = 1;

	/**
	 * Number used to specify which button was selected.. This is returned from all the displayMessage methods, indicating which button was selected by the user.
	 */
	public static final int NO_OPTION_BUTTON = 0;

	/**
	 * Number used to specify which button was selected.. This is returned from all the displayMessage methods, indicating which button was selected by the user.
	 */
	public static final int CANCEL_OPTION_BUTTON = -1;

	/**
	 * Number used to specify which button was selected.. This is returned from all the displayMessage methods, indicating which button was selected by the user.
	 */
	public static final int OK_OPTION_BUTTON = 2;

	/**
	 * Number used to specify which button was selected.. This is returned from all the displayMessage methods, indicating which button was selected by the user.
	 */
	public static final int CLOSED_OPTION_BUTTON = -2;

	/**
	 * A constant (maps to = 0) specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int ACCESSING = 0;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int CREATING = 1;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int READING = 2;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int WRITING = 3;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int DELETING = 4;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int CHECKING_OUT = 5;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int CHECKING_IN = 6;

	/**
	 * A constant specifying the type of metadata access associated with a metadata error. This is a parameter into the displayMetadataExceptionMessage.
	 */
	public static final int FETCHING = 7;

	/**
	 * Displays the specified message in a dialog.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType int to specify the type of icon to display in the dialog
	 */
	public static void displayMessage(Frame frame, String sMessage, String sTitle, int eType)
	{
		// Shows a single OK button and discards the selected code.
		displayMessage(frame, sMessage, sTitle, eType, OK_OPTION);
	}

	/**
	 * Displays the specified message in a dialog.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType int to specify the type of icon to display in the dialog
	 * @param eOptions int to specify the options
	 * @return an int specifying which option was selected.
	 */
	public static int displayMessage(Frame frame, String sMessage, String sTitle, int eType, int eOptions)
	{

		cDisplayMessageRunnable run = new cDisplayMessageRunnable(frame, sMessage, sTitle, eType, eOptions, false);

		// On the event dispatch thread the dialog runs in place, because
		// SwingUtilities.invokeAndWait throws an Error when called from that thread. From any
		// other thread the caller blocks until the modal dialog has been closed.
		if (SwingUtilities.isEventDispatchThread())
		{
			run.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(run);
			}
			catch (InvocationTargetException ex)
			{
				// After either failure the dialog may not have run, so getReturnCode gives the
				// field's default 0, which equals NO_OPTION_BUTTON.
				ex.printStackTrace();
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}//try
		}//else
		return run.getReturnCode();
	}//displayMessage

	/**
	 * Displays a list of objects in the specified message dialog.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param lValues a list of values to display in a private list in the dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType int to specify the type of icon to display in the dialog.
	 */
	public static void displayListMessage(Frame frame, String sMessage, List<?> lValues, String sTitle, int eType)
	{
		displayListMessage(frame, sMessage, lValues, sTitle, eType, OK_OPTION);
	}

	/**
	 * Displays a list of objects in the specified message dialog.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param lValues a list of values to display in a private list in the dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType int to specify the type of icon to display in the dialog.
	 * @param eOptions int to specify the options
	 */
	public static int displayListMessage(Frame frame, String sMessage, List<?> lValues, String sTitle, int eType, int eOptions)
	{

		cDisplayMessageRunnable run = new cDisplayMessageRunnable(frame, sMessage, lValues, sTitle, eType, eOptions);

		if (SwingUtilities.isEventDispatchThread())
		{
			run.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(run);
			}
			catch (InvocationTargetException ex)
			{
				ex.printStackTrace();
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}//try
		}//else
		return run.getReturnCode();
	}//displayListMessage

	/**
	 * Displays the specified message in a dialog with a scrollable pane.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @return an int specifying which option was selected.
	 */
	public static int displayScrollableMessage(Frame frame, String sMessage, String sTitle)
	{
		// Uses the information icon with a single OK button.
		return displayScrollableMessage(frame, sMessage, sTitle, INFORMATION_MESSAGE, OK_OPTION);
	}

	/**
	 * Displays the specified message in a dialog with a scrollable pane.
	 *
	 * @param frame parent frame of the message dialog
	 * @param sMessage a text message to display in a dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType int to specify the type of icon to display in the dialog
	 * @param eOptions int to specify the options
	 * @return an int specifying which option was selected.
	 */
	public static int displayScrollableMessage(Frame frame, String sMessage, String sTitle, int eType, int eOptions)
	{
		cDisplayMessageRunnable run = new cDisplayMessageRunnable(frame, sMessage, sTitle, eType, eOptions, true);

		if (SwingUtilities.isEventDispatchThread())
		{
			run.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(run);
			}
			catch (InvocationTargetException ex)
			{
				ex.printStackTrace();
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}//try
		}//else
		return run.getReturnCode();
	}//displayMessage

	/**
	 * Displays a dialog with the specified exception's message and type.
	 *
	 * @param e the exception encounterred during the referenced operation. Only MdException instances are displayed.
	 * @param sTitle a string that specifies the dialog title.
	 * @param sAccess The type of access that was taking place when the exception occurred.
	 */
	public static void displayMetadataExceptionMessage(final Exception e, final String sTitle, final int sAccess)
	{

		// Any exception that is not an MdException, including null, returns without showing
		// anything.
		if (!(e instanceof MdException))
		{
			return;
		}//if

		Runnable runDisplayMessage = new Runnable()
		{
			public void run()
			{
				String exceptionMessage;
				if (e.getLocalizedMessage() == null)
				{
					exceptionMessage = m_bundle.getString("MessageUtil.ErrorNullException.txt");
				}
				else
				{
					exceptionMessage = e.getLocalizedMessage();
				}
				String sText = null;
				Object[] obj =
				{
					exceptionMessage
				};

				// Only ACCESSING through FETCHING (0 to 7) pick a pattern. Any other value matches
				// no case, so sText stays null when passed on.
				switch (sAccess)
				{
					case ACCESSING:
						// Each pattern gets one argument, {0}, holding the exception text.
						// MessageFormat treats single quotes in the bundle pattern as quoting
						// characters.
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorAccessingMetadata.fmt"), obj);
						break;
					case CREATING:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorCreatingMetadata.fmt"), obj);
						break;
					case READING:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorReadingMetadata.fmt"), obj);
						break;
					case WRITING:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorWritingMetadata.fmt"), obj);
						break;
					case DELETING:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorDeletingMetadata.fmt"), obj);
						break;
					case CHECKING_OUT:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorCheckingoutMetadata.fmt"), obj);
						break;
					case CHECKING_IN:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorCheckinginMetadata.fmt"), obj);
						break;
					case FETCHING:
						sText = MessageFormat.format(m_bundle.getString("MessageUtil.ErrorFetchingMetadata.fmt"), obj);
						break;
				}//switch
				// A null frame makes centerOver use its no-parent branch. This code already runs
				// on the event dispatch thread, so displayMessage shows the dialog directly.
				displayMessage(null, sText, sTitle, ERROR_MESSAGE, OK_OPTION);
			}//run
		};
		// Unlike the displayXXXMessage methods, a caller off the event dispatch thread gets no
		// waiting here: invokeLater queues the dialog and this method returns at once.
		if (SwingUtilities.isEventDispatchThread())
		{
			runDisplayMessage.run();
		}
		else
		{
			SwingUtilities.invokeLater(runDisplayMessage);
		}
	}//displayMetadataExceptionMessage

	/**
	 * Shows a long-message dialog with options specified. This method must be called on the EDT.
	 *
	 * @param frame the frame to use as the parent of this message dialog
	 * @param sMessage a text message to display in the dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType Number used to specify the message icon to be displayed on a dialog. This is passed as the eType argument to the various showXXXMessageDialog methods.
	 * @param eOptions Number used to specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods
	 */
	protected static int showLongMessageDialog(Frame frame, String sMessage, String sTitle, int eType, int eOptions)
	{
		// The steps run in this order: pack gives the dialog its real size, centerOver needs that
		// size, and setVisible blocks until a button, Escape or the close control disposes the
		// dialog.
		cMessageDialog dialog = new cMessageDialog(frame, sMessage, sTitle, eType, eOptions);
		dialog.pack();
		centerOver(dialog, frame);
		dialog.setVisible(true);
		return dialog.getReturn();
	}//showLongMessageDialog

	/**
	 * Shows a long-message, list dialog with options specified. This method must be called on the EDT.
	 *
	 * @param frame the frame to use as the parent of this message dialog
	 * @param sMessage a text message to display in the dialog.
	 * @param lValues the list of values to show with the dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType Number used to specify the message icon to be displayed on a dialog. This is passed as the eType argument to the various showXXXMessageDialog methods.
	 * @param eOptions Number used specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods
	 */
	protected static int showListMessageDialog(Frame frame, String sMessage, List<?> lValues, String sTitle, int eType, int eOptions)
	{
		cMessageDialog dialog = new cMessageDialog(frame, sMessage, lValues, sTitle, eType, eOptions);
		dialog.pack();
		centerOver(dialog, frame);
		dialog.setVisible(true);
		return dialog.getReturn();
	}//showListMessageDialog

	/**
	 * Shows a message dialog with a scrollable pane with the specified message and options. This method must be called on the EDT.
	 *
	 * @param frame the frame to use as the parent of this message dialog
	 * @param sMessage a text message to display in the dialog.
	 * @param sTitle a string that specifies the dialog title.
	 * @param eType an Number used to specify the type of icon to display in the dialog
	 * @param eOption Number used specify the buttons to be displayed on a dialog. This is passed as the eOptions argument to the various showXXXMessageDialog methods
	 */
	protected static int showDetailsMessageDialog(Frame frame, String sMessage, String sTitle, int eType, int eOption)
	{
		cMessageDialog dialog = new cMessageDialog(frame, sMessage, eType, eOption, sTitle);
		dialog.pack();
		centerOver(dialog, frame);
		dialog.setVisible(true);
		return dialog.getReturn();
	}//showDetailsMessageDialog

	/*****************************************************************************/
	/*
			 * ---------------------------------------------------------
			 * Private Helper Classes
			 * ---------------------------------------------------------
			 */
	/*****************************************************************************/

	private static class cMessageDialog extends JDialog
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Stays CLOSED_OPTION_BUTTON (-2) when the dialog is closed by the window's close control
		 * or by Escape, since only an option button changes it.
		 */
		private int m_eReturn = CLOSED_OPTION_BUTTON;
		private JTextArea m_txtMessage;
		private JLabel m_lblIcon;
		private JPanel m_pnlButtons;
		private JList m_lstValues;
		private JScrollPane m_scrValues;

		private static final int PANE_WIDTH = 550;
		private static final int PANE_HEIGHT = 300;

		public cMessageDialog(Frame frmParent, String sMessage, String sTitle, int eType, int eOptions)
		{
			// Modal, so setVisible(true) in the showXXX methods does not return until the dialog
			// is disposed.
			super(frmParent, sTitle, true);

			setResizable(false);
			// Disposing on close ends the modal wait in setVisible, the same way a button press
			// does.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			addCloseAction();

			m_txtMessage = createMessageText(sMessage);

			m_lblIcon = createIconLabel(eType);
			m_pnlButtons = createButtonsPanel(eOptions);

			layoutComponents();
		}//Constructor

		public cMessageDialog(Frame frmParent, String sMessage, List<?> lValues, String sTitle, int eType, int eOptions)
		{
			super(frmParent, sTitle, true);

			setResizable(false);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			addCloseAction();

			m_txtMessage = createMessageText(sMessage);
			m_lstValues = createValuesList(lValues);
			m_scrValues = new JScrollPane(m_lstValues);
			m_lblIcon = createIconLabel(eType);
			m_pnlButtons = createButtonsPanel(eOptions);

			layoutComponents();
		}//Constructor

		public cMessageDialog(Frame frmParent, String sMessage, int eType, int eOptions, String sTitle)
		{
			super(frmParent, sTitle, true);

			setResizable(false);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			addCloseAction();

			// A null m_txtMessage tells layoutComponents to put the scroll pane in the message
			// cell instead of below the text.
			m_txtMessage = null;
			JTextArea text = createMessageText(sMessage);
			// With horizontal scrolling off and line wrap on in the text area, long lines wrap at
			// the pane width and only vertical scrolling appears.
			m_scrValues = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Fixed at 550 x 300, so the details dialog keeps this size however long the text is.
			m_scrValues.setPreferredSize(new Dimension(PANE_WIDTH, PANE_HEIGHT));

			m_lblIcon = createIconLabel(eType);
			m_pnlButtons = createButtonsPanel(eOptions);

			layoutComponents();
		}//Constructor

		public int getReturn()
		{
			return m_eReturn;
		}//getReturn

		public void setReturn(int eReturn)
		{
			m_eReturn = eReturn;
		}//setReturn

		protected JTextArea createMessageText(String sMessage)
		{

			JTextArea txtMessage = new JTextArea();

			Font fnt = getFont();
			txtMessage.setFont(new Font("Dialog", fnt.getStyle(), fnt.getSize()));
			// Thirty columns set the preferred width. With line wrap on, longer text adds rows
			// instead of widening the dialog.
			txtMessage.setColumns(30);
			txtMessage.setText(sMessage);

			// Uses the control background and no editing, so the text reads like a label but can
			// still be selected.
			txtMessage.setBackground(SystemColor.control);
			txtMessage.setWrapStyleWord(true);
			txtMessage.setLineWrap(true);
			txtMessage.setEditable(false);

			return txtMessage;
		}//createMessageText

		protected JLabel createIconLabel(int eType)
		{

			String sIconRes;
			switch (eType)
			{
				case ERROR_MESSAGE:
					{
						sIconRes = "OptionPane.errorIcon";
						break;
					}
				case WARNING_MESSAGE:
					{
						sIconRes = "OptionPane.warningIcon";
						break;
					}
				// Every type other than ERROR_MESSAGE and WARNING_MESSAGE, including unknown
				// values, gets the information icon.
				default:
					{
						sIconRes = "OptionPane.informationIcon";
						break;
					}
			}//switch

			// Icons come from the current look and feel's defaults. UIManager returns null for a
			// missing key, which gives a label with no icon.
			return new JLabel(UIManager.getDefaults().getIcon(sIconRes));
		}//createIconLabel

		protected JList createValuesList(List<?> lValues)
		{
			// Reached only through the list constructor, which cMessageDialog builds only when
			// cDisplayMessageRunnable saw a non-null list.
			return new JList(lValues.toArray());
		}//createValuesList

		protected JPanel createButtonsPanel(int eOptions)
		{

			JPanel pnlButtons = new JPanel(new ButtonsLayout());

			// Any value other than YES_NO_OPTION, YES_NO_CANCEL_OPTION or OK_CANCEL_OPTION,
			// including DEFAULT_OPTION and OK_OPTION (-1), falls to the single OK button.
			switch (eOptions)
			{
				case YES_NO_OPTION:
					{
						pnlButtons.add(new cOptionButton(this, YES_OPTION_BUTTON));
						pnlButtons.add(new cOptionButton(this, NO_OPTION_BUTTON));
						break;
					}
				case YES_NO_CANCEL_OPTION:
					{
						pnlButtons.add(new cOptionButton(this, YES_OPTION_BUTTON));
						pnlButtons.add(new cOptionButton(this, NO_OPTION_BUTTON));
						pnlButtons.add(new cOptionButton(this, CANCEL_OPTION_BUTTON));
						break;
					}
				case OK_CANCEL_OPTION:
					{
						pnlButtons.add(new cOptionButton(this, OK_OPTION_BUTTON));
						pnlButtons.add(new cOptionButton(this, CANCEL_OPTION_BUTTON));
						break;
					}
				default:
					{
						pnlButtons.add(new cOptionButton(this, OK_OPTION_BUTTON));
						break;
					}
			}//switch

			// Every branch above adds at least one button, so index 0 always exists. The first
			// button (Yes or OK) becomes the Enter-key default.
			JButton btnDefault = (JButton) pnlButtons.getComponents()[0];
			getRootPane().setDefaultButton(btnDefault);

			return pnlButtons;
		}//createButtonsPanel

		protected void layoutComponents()
		{

			Container pnlContents = getContentPane();
			pnlContents.setLayout(new GridBagLayout());

			pnlContents.add(m_lblIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(7, 7, 7, 7),
					0, 0));

			// Only the details constructor leaves m_txtMessage null while setting m_scrValues.
			if (m_txtMessage == null && m_scrValues != null)
			{
				// if there is a scroll box, no message and no list
				pnlContents.add(m_scrValues, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 7,
						7, 7), 0, 0));
			}
			else
			{
				// there is a message; is there also a list?
				pnlContents.add(
						m_txtMessage,
						new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0,
								0));
				if (m_scrValues != null)
				{
					// yes, there is a list
					pnlContents.add(m_scrValues, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 7,
							7, 7), 0, 0));
				}
			}//else
			// Buttons take row 2 across both columns. When there is no list, row 1 is empty and
			// GridBagLayout gives it no height.
			pnlContents.add(m_pnlButtons, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(7, 0, 7, 0), 0,
					0));

			pack();

		}//layoutComponents

		protected void addCloseAction()
		{
			// Escape anywhere in the focused dialog disposes it without setting a return code, so
			// the caller gets CLOSED_OPTION_BUTTON.
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
			getRootPane().getActionMap().put("close", new cCloseAction());
		}//addCloseAction

		protected class cCloseAction extends AbstractAction
		{

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ev)
			{
				// Disposes the enclosing cMessageDialog, since this inner class is not static.
				dispose();
			} //actionPerformed
		} //cCloseAction

		@Override
		public void dispose()
		{
			super.dispose();
		}//dispose

	} //cMessageDialog

	/**
	 * Push button that reports its return code (YES, NO, OK or CANCEL) to the parent dialog when pressed.
	 */
	private static class cOptionButton extends JButton implements ActionListener
	{

		private static final long serialVersionUID = 1L;
		private cMessageDialog m_dlgParent;
		private int m_eReturnCode;

		public cOptionButton(cMessageDialog dlgParent, int eReturnCode)
		{

			// Yes, No, Cancel and OK each take their label, mnemonic key and underline index from
			// a single bundle string. Any other code leaves the button without text.
			switch (eReturnCode)
			{
				case YES_OPTION_BUTTON:
					{
						// set the button text with mnemonic
						String yesText = m_bundle.getString("MessageUtil.Button.Yes.txt");
						setText(Util.getLabelWithoutMnemonic(yesText));
						setMnemonic(Util.getDisplayedMnemonic(yesText));
						setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(yesText));
						break;
					} //case YES

				case NO_OPTION_BUTTON:
					{
						// set the button text with mnemonic
						String noText = m_bundle.getString("MessageUtil.Button.No.txt");
						setText(Util.getLabelWithoutMnemonic(noText));
						setMnemonic(Util.getDisplayedMnemonic(noText));
						setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(noText));
						break;
					} //case NO

				case CANCEL_OPTION_BUTTON:
					{
						// set the button text with mnemonic
						String cancelText = m_bundle.getString("MessageUtil.Button.Cancel.txt");
						setText(Util.getLabelWithoutMnemonic(cancelText));
						setMnemonic(Util.getDisplayedMnemonic(cancelText));
						setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(cancelText));
						break;
					} //case CANCEL

				case OK_OPTION_BUTTON:
					{
						// set the button text with mnemonic
						String okText = m_bundle.getString("MessageUtil.Button.OK.txt");
						setText(Util.getLabelWithoutMnemonic(okText));
						setMnemonic(Util.getDisplayedMnemonic(okText));
						setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(okText));
						break;
					} //case OK

			} //switch

			m_dlgParent = dlgParent;
			m_eReturnCode = eReturnCode;
			addActionListener(this);

		}//constructor

		public void actionPerformed(ActionEvent event)
		{
			// The return code must be stored before dispose, because dispose ends the modal
			// setVisible call and the caller reads getReturn right after it.
			m_dlgParent.setReturn(m_eReturnCode);
			m_dlgParent.dispose();
		}//actionPerformed

	} //cOptionButton

	/**
	 * Unifies the execution of the various showXXXMessageDialog calls in displayXXXMessage methods and keeps the selected return code.
	 */
	private static class cDisplayMessageRunnable implements Runnable
	{
		private Frame m_frame;
		private String m_sTitle;
		private List<?> m_lValues;
		private String m_sMessage;
		private int m_eType;
		private int m_eOptions;
		/**
		 * Only the text constructor sets this flag. The list constructor leaves it false.
		 */
		private boolean m_scrollbars = false;
		/**
		 * Written by run on the event dispatch thread and read after run returns or after
		 * invokeAndWait has finished.
		 */
		private int m_eReturnCode;

		public cDisplayMessageRunnable(Frame frame, String sMessage, List<?> lValues, String sTitle, int eType, int eOptions)
		{

			m_frame = frame;
			m_sMessage = sMessage;
			m_lValues = lValues;
			m_sTitle = sTitle;
			m_eType = eType;
			m_eOptions = eOptions;

		}//constructor

		public cDisplayMessageRunnable(Frame frame, String sMessage, String sTitle, int eType, int eOptions, boolean scrollbars)
		{

			m_frame = frame;
			m_sMessage = sMessage;
			m_sTitle = sTitle;
			m_eType = eType;
			m_eOptions = eOptions;
			m_scrollbars = scrollbars;

		}//constructor

		public void run()
		{

			// A list takes priority over the scrollbars flag. A null list passed to
			// displayListMessage falls through to the plain dialog, because that constructor
			// leaves m_scrollbars false.
			if (m_lValues != null)
			{
				m_eReturnCode = showListMessageDialog(m_frame, m_sMessage, m_lValues, m_sTitle, m_eType, m_eOptions);
			}
			else if (m_scrollbars)
			{
				m_eReturnCode = showDetailsMessageDialog(m_frame, m_sMessage, m_sTitle, m_eType, m_eOptions);
			}
			else
			{
				m_eReturnCode = showLongMessageDialog(m_frame, m_sMessage, m_sTitle, m_eType, m_eOptions);
			}
		}//run

		public int getReturnCode()
		{
			return m_eReturnCode;
		}//getReturnCode

	}//cDisplayMessageRunnable

	/*
	 * centerOver
	 * 
	 * Allows the display of a window over a parent component, keeping it on screen.
	 */
	private static void centerOver(Window window, Component component)
	{
		Dimension size = window.getSize();
		int x = 0;
		int y = 0;

		if (component != null)
		{
			// getLocationOnScreen throws IllegalComponentStateException unless the parent is
			// showing on screen.
			Point location = component.getLocationOnScreen();
			Dimension componentSize = component.getSize();

			location.x += componentSize.width / 2;
			location.y += componentSize.height / 2;

			// The dialog's center is placed on the parent's center. For example, a parent at
			// (100,100) sized 800x600 has its center at (500,400), so a 400x200 dialog goes to
			// (300,300).
			x = location.x - size.width / 2;
			y = location.y - size.height / 2;
		}
		else
		{
			// With no parent, the position is half the dialog's own size. For example, a 400x200
			// dialog goes to (200,100).
			x = size.width / 2;
			y = size.height / 2;
		}

		// Positions are checked only against the toolkit's screen size, whose origin is (0,0).
		Dimension screenSize = window.getToolkit().getScreenSize();

		if ((x + size.width) > screenSize.width)
		{
			int amountOver = x + size.width - screenSize.width;
			// The dialog is shifted left only if x stays above 0. For example, on a 1920-wide
			// screen, x=1700 with width 400 is 180 over, so x becomes 1520. If the shift would
			// reach 0 or below, x is left as is.
			if (amountOver > 0 && x - amountOver > 0)
				x -= amountOver;
		}

		if ((y + size.height) > screenSize.height)
		{
			int amountOver = y + size.height - screenSize.height;
			if (amountOver > 0 && y - amountOver > 0)
				y -= amountOver;
		}

		// Clamping to 0 keeps the top-left corner on screen when the parent sits near the left or
		// top edge.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		window.setLocation(x, y);
	}//centerOver

	/*
	 * Various convenience functions to substitute values into REQ and ERR strings from the property files.
	 */

	public static String messageString(String pattern, Object parm1)
	{
		// Arguments are turned into strings before formatting, so MessageFormat applies no number
		// or date formatting. For example, 1234 shows as "1234", not "1,234". In the one- to
		// four-argument versions a null argument throws NullPointerException.
		Object[] args =
		{
			parm1.toString()
		};
		return MessageFormat.format(pattern, args);
	}//messageString
	
	public static String messageString(String pattern, Object parm1, Object parm2)
	{	Object[] args = { parm1.toString(), parm2.toString() };
		return MessageFormat.format(pattern, args); }
	
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3)
	{	Object[] args = { parm1.toString(), parm2.toString(), parm3.toString() };
		return MessageFormat.format(pattern, args); }
	
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4)
	{	Object[] args = { parm1.toString(), parm2.toString(), parm3.toString(), parm4.toString() };
		return MessageFormat.format(pattern, args); }
	
	/**
	 * Unlike the shorter overloads, these five- and six-argument versions substitute an empty
	 * string for a null argument.
	 */
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5)
	{	Object[] args = { (parm1!=null) ? parm1.toString() : "",
	                      (parm2!=null) ? parm2.toString() : "",
	                      (parm3!=null) ? parm3.toString() : "",
	                      (parm4!=null) ? parm4.toString() : "",
	                      (parm5!=null) ? parm5.toString() : ""};
		return MessageFormat.format(pattern, args); }
	
	public static String messageString(String pattern, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5, Object parm6)
	{	
		Object[] args = { (parm1!=null) ? parm1.toString() : "",
                          (parm2!=null) ? parm2.toString() : "",
                          (parm3!=null) ? parm3.toString() : "",
                          (parm4!=null) ? parm4.toString() : "",
                          (parm5!=null) ? parm5.toString() : "",
                          (parm6!=null) ? parm6.toString() : "" };
		return MessageFormat.format(pattern, args); }
	

}//MessageUtil

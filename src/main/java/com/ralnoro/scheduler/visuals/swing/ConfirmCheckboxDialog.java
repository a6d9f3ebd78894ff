/*
 * Shows a modal dialog with a wrapped, read-only message above a checkbox whose label comes from
 * the package's PropertyBundle resource. The nested panel owns both widgets. The dialog copies the
 * checkbox state into m_selected whenever stillConfirm is called, and again in dispose before
 * dropping the panel, so stillConfirm still answers after the dialog is closed. setMessage needs
 * the panel, so it works only before dispose.
 */
package com.ralnoro.scheduler.visuals.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

public class ConfirmCheckboxDialog extends StandardDialog
{

	// Constants
	private static final long serialVersionUID = 1L;

	// Statics
	private final static ResourceBundle m_bundle;
	static {
		String strClassName = ConfirmCheckboxDialog.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		// The bundle name is derived from this class's package plus ".PropertyBundle" and loaded
		// once at class initialisation for the default locale; if no such bundle exists,
		// ResourceBundle throws and the class fails to initialise.
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	// Members
	private ConfirmCheckboxPanel m_panel;
	/**
	 * Last checkbox state copied from the panel; it stays false if no copy was ever taken.
	 */
	private boolean m_selected = false;

	// Constructors
	public ConfirmCheckboxDialog(final Frame owner, final String title)
	{
		super(owner, title, true);
		m_panel = new ConfirmCheckboxPanel();
		setMainPanel(m_panel);
	}

	public ConfirmCheckboxDialog(final Frame owner, final String title, final String message)
	{
		super(owner, title, true);
		m_panel = new ConfirmCheckboxPanel(message);
		setMainPanel(m_panel);
	}

	public void dispose()
	{
		if (m_panel != null) {
			// The state must be read before the panel reference is cleared below, or later
			// stillConfirm calls would lose it.
			m_selected = m_panel.checkboxSelected();
		}
		super.dispose();
		m_panel = null;
	}

	// ------------------------------- Methods -----------------------------------

	public void setMessage(final String message)
	{
		m_panel.setMessage(message);
	}

	public boolean stillConfirm()
	{
		if (m_panel != null) {
			m_selected = m_panel.checkboxSelected();
		}
		// The result is inverted: a ticked checkbox means the confirmation should stop, so this
		// returns false.
		return !m_selected;
	}

	// -------------------------------------------------------------------------
	private static class ConfirmCheckboxPanel extends StandardPanel
	{

		// Constants
		private static final long serialVersionUID = 1L;
		
		// Members
		private JTextArea mc_messageText = new JTextArea();
		private JCheckBox mc_checkbox = null;
		
		// -----------------------------------------------------------------------

		public ConfirmCheckboxPanel()
		{
			_initialize("");
		}

		public ConfirmCheckboxPanel(final String message)
		{
			_initialize(message);
		}

		// ---------------------- StandardPanel Overrides -------------------------
		public void saveSettingsAndCleanUp()
		{
			// Once these are cleared, checkboxSelected reports false and setMessage can no longer
			// be used.
			mc_messageText = null;
			mc_checkbox = null;
		}

		// -------------------------- Public Methods ------------------------------
		public void setMessage(final String message)
		{
			mc_messageText.setText(message);
		}

		public boolean checkboxSelected()
		{
			// The null check covers the cleared state left by saveSettingsAndCleanUp.
			return (mc_checkbox != null) ? mc_checkbox.isSelected() : false;
		}

		// -------------------------- Private Methods -----------------------------
		private void _initialize(final String message)
		{
			mc_messageText = new JTextArea();
			Font fnt = getFont();
			// Keeps the panel font's style and size but switches to the logical "Dialog" family.
			mc_messageText.setFont(new Font("Dialog", fnt.getStyle(), fnt.getSize()));
			mc_messageText.setColumns(30);
			mc_messageText.setText(message);
			// Using the control background colour with editing off makes the text area read like a
			// wrapped label.
			mc_messageText.setBackground(SystemColor.control);
			mc_messageText.setWrapStyleWord(true);
			mc_messageText.setLineWrap(true);
			mc_messageText.setEditable(false);

			String confirmationMsg = m_bundle.getString("ConfirmCheckboxPanel.Checkbox.Suppress.Msg.txt");
			mc_checkbox = new JCheckBox(confirmationMsg);

			// The message sits in grid row 0 and stretches horizontally, while the checkbox is
			// placed in row 2 and fills both directions; both rows have weight 1.0.
			GridBagConstraints gbc_message = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 0), 0, 0);
			GridBagConstraints gbc_checkbox = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 0, 0), 0, 0);

			setLayout(new GridBagLayout());
			// A fixed preferred size of 350 by 150 sets the dialog's content size, whatever the
			// message length.
			setPreferredSize(new Dimension(350, 150));
			add(mc_messageText, gbc_message);
			add(mc_checkbox, gbc_checkbox);

		}
	} // ====================================================================
}

// =================================================================================================

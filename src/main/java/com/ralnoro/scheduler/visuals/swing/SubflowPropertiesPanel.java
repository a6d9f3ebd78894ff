package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class SubflowPropertiesPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	// The resource bundle containing the language specific text
	private static final ResourceBundle m_bundle;
	static
	{
		// The bundle is looked up beside this class, as in StandardInternalFrame. It must contain
		// both label keys used in initialize.
		String strClassName = SubflowPropertiesPanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + "." + "PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	/**
	 * The constructor's initialize call reads this, so info must be non-null.
	 */
	private JobInfo m_info = null;
	private JTextField m_name = new JTextField();
	private JTextField m_description = new JTextField();
	private boolean m_editable = true;
	/**
	 * Create a SubflowPropertiesPanel
	 * @param info The JobInfo instance to base this panel off of
	 *
	 */
	public SubflowPropertiesPanel(JobInfo  info)
	{
		super();
		m_info = info;
		initialize();
	}
	/**
	 * Gets the (Flow) name of the object being edited
	 *
	 * @return the name
	 */
	public String getName()
	{
		// This overrides Component.getName, so the component's name is the job name rather than a
		// separately stored value.
		return m_info.getName();
	}


	/**
	 * Sets the (Flow) name of the object being edited
	 * @param text the name
	 */
	public void setName(String text)
	{
		// This writes both the model and the text field, keeping them in step.
		m_info.setName(text);
		m_name.setText(text);
	}


	/**
	 * Gets the description of the object being edited
	 * @return the description
	 *
	 */
	public String getDescription()
	{
		return m_info.getDescription();
	}


	/**
	 * Sets the description of the object being edited
	 * @param text the description
	 * @return always true
	 */
	public boolean setDescription(String text)
	{
		m_info.setDescription(text);
		m_description.setText(text);
		return true;
	}


	/**
	 * Checks if the name field is editable.
	 *
	 * @return true if editable false otherwise
	 */
	public boolean isNameEditable()
	{
		return m_editable;
	}


	/**
	 * Sets the option for allowing the name field to be editable.
	 *
	 * @param flag true to allow editing, false to disallow
	 */
	public void setNameEditable(boolean flag)
	{
		m_editable = flag;
		m_name.setEditable(m_editable);
	}


	/**
	 * lay out the panel by creating the necessary fields and creating
	 * any necessary labels.
	 */
	private void initialize()
	{
		JLabel namelabel, desclabel;
		String nameText, descText;

		nameText = m_bundle.getString("SubflowPropertiesPanel.NameLabel.txt");
		namelabel = new JLabel(Util.getLabelWithoutMnemonic(nameText));
		namelabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(nameText));
		namelabel.setLabelFor(m_name);


		descText = m_bundle.getString("SubflowPropertiesPanel.DescLabel.txt");
		desclabel = new JLabel(Util.getLabelWithoutMnemonic(descText));
		desclabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(descText));
		desclabel.setLabelFor(m_description);

		// The label goes in column 0. The field spans 10 columns from column 1 and stretches
		// horizontally; both carry a weight of 1.0.
		GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gbc2 = new GridBagConstraints(1, 0, 10, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0), 0, 0);

		setLayout(new GridBagLayout());

		// Each field prefers a fixed size of 300 by 20 pixels.
		m_name.setPreferredSize(new Dimension(300, 20));
		m_name.setText(m_info.getName());

		m_description.setPreferredSize(new Dimension(300, 20));
		m_description.setText(m_info.getDescription());

		add(namelabel, gbc1);
		add(m_name, gbc2);

		// GridBagLayout copies the constraints on add, so reusing the same objects with gridy
		// raised to 1 places the description row under the name row.
		gbc1.gridy++;
		gbc2.gridy++;

		add(desclabel, gbc1);
		add(m_description, gbc2);
	}
	/**
	 * The user pressed on OK or Apply on a dialog that
	 * owns us.  Validate the data in this dialog, return false
	 * if fails validation.
	 * @see StandardPanel#validateData
	 * @return boolean
	 */
	public boolean validateData()
	{
		// When the name is not editable, the field text is not written back and the model keeps
		// its name.
		if (m_editable)
		{
			m_info.setName(m_name.getText());
		}

		// Validation writes the field values into m_info. They stay in the model even if the
		// owning dialog is later cancelled.
		if (m_info.setDescription(m_description.getText()))
			return true;

		return false;
	}
}

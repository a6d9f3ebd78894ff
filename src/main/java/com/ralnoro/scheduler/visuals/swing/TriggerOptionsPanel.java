/*
 * Shows a flow's trigger events in a single-selection list next to a column of action buttons, all
 * labelled from a resource bundle. The constructor builds the layout once. Callers then attach
 * listeners to the buttons, rebuild the list through updateTriggerEventList after changes, and
 * read or set the selected trigger. Edit and Delete are enabled only while a trigger is selected.
 * The button for new file events exists only when the flow's scheduler supports file events as
 * triggers.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TriggerOptionsPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;

	/**
	 * The bundle is looked up in this class's own package, so here it resolves to
	 * com.ralnoro.scheduler.visuals.swing.PropertyBundle for the default locale.
	 */
	static
	{
		String strClassName = TriggerOptionsPanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	private FlowInfo m_flow;
	private JList m_list = null;
	private JScrollPane m_triggers = null;
	private GridBagConstraints m_gbc_triggers = null;
	/**
	 * The buttons are created in field initializers so they already exist when the constructor's
	 * layout pass enables or disables them.
	 */
	private JButton m_newtime = new JButton(m_bundle.getString("TriggerOptionsPanel.Button.NewTimeEvent.txt")); //$NON-NLS-1$
	private JButton m_newfile = null;
	private JButton m_edit = new JButton(m_bundle.getString("TriggerOptionsPanel.Button.Edit.txt")); //$NON-NLS-1$
	private JButton m_delete = new JButton(m_bundle.getString("TriggerOptionsPanel.Button.Delete.txt")); //$NON-NLS-1$

	public TriggerOptionsPanel(FlowInfo flow)
	{
		m_flow = flow;
		__initialize();
	}

	/**
	 * This drops every component reference, so it must be the last call made on the panel.
	 */
	@Override
	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();
		m_flow = null;
		m_triggers = null;
		m_gbc_triggers = null;
		m_newtime = null;
		m_newfile = null;
		m_edit = null;
		m_delete = null;
	}

	public void addNewTimeEventListener(ActionListener al)
	{
		m_newtime.addActionListener(al);
		m_newtime.setVisible(true);
		invalidate();
	}

	/**
	 * Returns false without registering anything when the scheduler did not support file events at
	 * construction time, because the button was never created.
	 */
	public boolean addNewFileEventListener(ActionListener al)
	{
		if (m_newfile != null)
		{
			m_newfile.addActionListener(al);
			m_newfile.setVisible(true);
			invalidate();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void addEditEventListener(ActionListener al)
	{
		m_edit.addActionListener(al);
		m_edit.setVisible(true);
		invalidate();
	}

	public void addDeleteEventListener(ActionListener al)
	{
		m_delete.addActionListener(al);
		m_delete.setVisible(true);
		invalidate();
	}

	/**
	 * Replaces the scroll pane wholesale rather than updating the model. The new one is added with
	 * the stored constraints so it takes the same grid cell.
	 */
	public boolean updateTriggerEventList(FlowInfo finfo)
	{
		if (m_triggers != null)
		{
			remove(m_triggers);
			m_list = null;
			m_triggers = null;
		}

		m_list = new JList();
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		List<TriggerEventInfo> triggerList = finfo.getFlowTriggerEvents("Event");
		m_list.setListData(new Vector(triggerList));

		// When the panel's own flow is passed, the first row is selected. On an empty list,
		// setSelectedIndex(0) is ignored, so nothing is selected and Edit/Delete end up disabled.
		if (finfo == m_flow)
		{
			m_list.setSelectedIndex(0);
		}
		else
		{
			m_list.setSelectedIndex(m_list.getMaxSelectionIndex());
		}

		// Fixed preferred size of 350 by 200 pixels, so the grid cell does not shrink or grow with
		// the number of triggers.
		m_triggers = new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_triggers.setPreferredSize(new Dimension(350, 200));

		add(m_triggers, m_gbc_triggers);
		revalidate();
		repaint();

		if (m_list.isSelectionEmpty())
		{
			m_edit.setEnabled(false);
			m_delete.setEnabled(false);
		}
		else
		{
			m_edit.setEnabled(true);
			m_delete.setEnabled(true);
		}

		return true;
	}

	public TriggerEventInfo getSelected()
	{
		return (TriggerEventInfo) m_list.getSelectedValue();
	}

	/**
	 * The list scrolls to the chosen trigger, and the Edit and Delete buttons follow whatever
	 * selection results.
	 */
	public void setSelected(TriggerEventInfo trigger)
	{
		m_list.setSelectedValue(trigger, true);

		if (m_list.isSelectionEmpty())
		{
			m_edit.setEnabled(false);
			m_delete.setEnabled(false);
		}
		else
		{
			m_edit.setEnabled(true);
			m_delete.setEnabled(true);
		}
	}

	private void __initialize()
	{
		GridBagConstraints gbc_label;
		GridBagConstraints gbc_buttons;
		JLabel label = new JLabel(MessageFormat.format(m_bundle.getString("TriggerOptionsPanel.Description.fmt"), m_flow.getName()));
		// Runs before the layout and m_gbc_triggers are set up. The pane added here is added again
		// further down, and AWT removes an existing child before re-adding it, so it ends up with
		// the grid constraints.
		updateTriggerEventList(m_flow);
		StandardPanel pnlButtons = new StandardPanel();
		pnlButtons.setLayout(new ButtonsLayout(1, 1));
		pnlButtons.add(m_newtime);
		if (m_flow.getScheduler().isFileEventSupportedAsTriggers())
		{
			m_newfile = new JButton(m_bundle.getString("TriggerOptionsPanel.Button.NewFileEvent.txt"));
			pnlButtons.add(m_newfile);
		}
		pnlButtons.add(m_edit);
		pnlButtons.add(m_delete);
		// The description spans row 0. The list sits under it, stretched horizontally, and the
		// buttons fill column 1 of the same row, stretched vertically.
		gbc_label = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
		m_gbc_triggers = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0);
		gbc_buttons = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0);

		this.setLayout(new GridBagLayout());
		this.add(label, gbc_label);
		this.add(m_triggers, m_gbc_triggers);
		this.add(pnlButtons, gbc_buttons);

	}
}

/* Stand-in for the maker's dual list selector widget (com.ralnoro.swing.visuals.dualselector): an "available" list
   and a "selected" list with buttons moving the chosen or all items from one to the other; the lists' models are
   CollectionToListModelAdapters, so moving changes the caller's collections. No drag and drop, no reordering
   controls and one button style here. Not the real library. */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.swing.models.CollectionToListModelAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DualListSelector extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected JLabel sourceLabel = new JLabel();
	protected JLabel targetLabel = new JLabel();
	protected JButton rightButton = new JButton(">");
	protected JButton allRightButton = new JButton(">>");
	protected JButton leftButton = new JButton("<");
	protected JButton allLeftButton = new JButton("<<");

	private CollectionToListModelAdapter m_sourceModel = new CollectionToListModelAdapter();
	private CollectionToListModelAdapter m_targetModel = new CollectionToListModelAdapter();
	private JList<Object> m_sourceList = new JList<Object>(m_sourceModel);
	private JList<Object> m_targetList = new JList<Object>(m_targetModel);

	public DualListSelector()
	{
		sourceLabel.setLabelFor(m_sourceList);
		targetLabel.setLabelFor(m_targetList);
		rightButton.setName("right");
		allRightButton.setName("allRight");
		leftButton.setName("left");
		allLeftButton.setName("allLeft");
		rightButton.addActionListener(e -> move(m_sourceList.getSelectedValuesList(), m_sourceModel, m_targetModel));
		allRightButton.addActionListener(e -> move(new ArrayList<Object>(m_sourceModel.getModel()), m_sourceModel, m_targetModel));
		leftButton.addActionListener(e -> move(m_targetList.getSelectedValuesList(), m_targetModel, m_sourceModel));
		allLeftButton.addActionListener(e -> move(new ArrayList<Object>(m_targetModel.getModel()), m_targetModel, m_sourceModel));

		JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
		buttons.add(rightButton);
		buttons.add(allRightButton);
		buttons.add(leftButton);
		buttons.add(allLeftButton);

		setLayout(new GridBagLayout());
		Insets gap = new Insets(2, 2, 2, 2);
		add(sourceLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, gap, 0, 0));
		add(targetLabel, new GridBagConstraints(2, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, gap, 0, 0));
		add(new JScrollPane(m_sourceList), new GridBagConstraints(0, 1, 1, 1, 0.5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, gap, 0, 0));
		add(buttons, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 8, 2, 8), 0, 0));
		add(new JScrollPane(m_targetList), new GridBagConstraints(2, 1, 1, 1, 0.5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, gap, 0, 0));
	}

	/** Moves the items from one model (and its collection) to the other. */
	private void move(List<Object> items, CollectionToListModelAdapter from, CollectionToListModelAdapter to)
	{
		for (Object item : items)
		{
			from.remove(item);
			to.add(item);
		}
		m_sourceList.clearSelection();
		m_targetList.clearSelection();
	}

	/** Sets the model of the available (source) list. */
	public void setModel(CollectionToListModelAdapter model)
	{
		m_sourceModel = model;
		m_sourceList.setModel(model);
	}

	/** Sets the model of the selected (target) list. */
	public void setTargetModel(CollectionToListModelAdapter model)
	{
		m_targetModel = model;
		m_targetList.setModel(model);
	}

	/** The available (source) list. */
	public JComponent getSourceComponent()
	{
		return m_sourceList;
	}

	/** The selected (target) list. */
	public JComponent getTargetComponent()
	{
		return m_targetList;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (JComponent c : new JComponent[] { sourceLabel, targetLabel, m_sourceList, m_targetList,
				rightButton, allRightButton, leftButton, allLeftButton })
			c.setEnabled(enabled);
	}

	/** This stand-in has no reordering controls for the selected list: nothing to show or hide. */
	public void setTargetControlsVisible(boolean visible)
	{
	}

	/** This stand-in moves items by its buttons only: there is no drag and drop to turn on or off. */
	public void setDragAndDropEnabled(boolean enabled)
	{
	}

	/** This stand-in has one button style. */
	public void setAlternatingSingleButtonStyle(boolean alternating)
	{
	}

	/** This stand-in has one button style. */
	public void setAlternatingMultipleButtonStyle(boolean alternating)
	{
	}
}

package com.ralnoro.scheduler.visuals.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * StandardPanel. It is used for dialog content pane.
 */
public class StandardPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	// ---------------------------------------------------------------
	// Statics
	// ---------------------------------------------------------------
	/** DATA_CHANGED_PROPERTY is a constant used to identify the bound property of Change in data of the dialog.*/
	public static final String DATA_CHANGED_PROPERTY = "DataChanged";
	// ---------------------------------------------------------------
	// Private members
	// ---------------------------------------------------------------
	/** Whether or not the panel should listen for document changes or not */
	private boolean m_bListeningForChanges = true;
	/** @see hasDataChanged */
	private boolean m_bDataChanged = false;
	/** The listener to be used to determine when item state changes
	occur */
	private cItemListener m_ItemListener = new cItemListener();
	/** The listener to be used to determine when list changes
	occur */
	private cListListener m_ListListener = new cListListener();
	/** The listener to be used to determine when document changes
	occur */
	private cDocListener m_DocListener = new cDocListener();
	/** The property listener to determine when property changes
	occur */
	private cPanelListener m_PanelListener = new cPanelListener();
	// ---------------------------------------------------------------
	// Public Creation/Setup methods
	// ---------------------------------------------------------------
	public StandardPanel()
	{
		super();
	}
	public StandardPanel (ButtonsLayout layout)
	{
		super(layout);
	}
	/**
	 * The dialog sends us this message when we need to save fields
	 * we've gathered data for, but don't need to store permanently.
	 * We also need to cleanup any references that might cause recursion
	 * or memory leaks on subsequent calls to show().
	 */
	public void saveSettingsAndCleanUp()
	{
		// Null out references
		m_ItemListener = null;
		// Call this only when the panel is finished. Afterwards the listen and stop-listening
		// methods pass null to the components, and listeners already attached can no longer be
		// removed through them.
		m_ListListener = null;
		m_DocListener = null;
		m_PanelListener = null;
	}
	// ---------------------------------------------------------------
	// Public ADO methods.
	// ---------------------------------------------------------------
	/**
	 * Move all the data of the panel underlying objects onto the GUI controls.
	 */
	public boolean moveDataToView()
	{
		// This returns true by default. The frame ignores the result in onShow.
		return true;
	}

	/**
	 * Move all the data out of the GUI controls and into underlying
	 * scheduler objects.
	 */
	public boolean moveViewToData()
	{
		// An override returning false stops OK and Apply in the owning frame, which then stays
		// open with its data-changed state unchanged.
		return true;
	}
	/**
	 * Set whether or not the panel should listen for data change
	 * events or not.  By default, the panel listens for data
	 * changes.
	 * @param b Whether or not the panel listens for data change
	 *  events or not
	 *
	 */
	public void setListeningForChanges(boolean b)
	{
		// This gates only the built-in listeners; a direct setDataChanged call still fires.
		// Switching it off while code fills the controls keeps those updates from marking the
		// panel dirty.
		m_bListeningForChanges = b;
	}
	/**
	 * @return boolean Returns whether the panel is listening for data
	 *  changes or not.
	 */
	public boolean isListeningForChanges()
	{
		return m_bListeningForChanges;
	}
	/**
	 * Set the data changed flag to be true or false.  If any of the data changed
	 * listeners get any change notification, they should call this.
	 * @param b Whether or not data changed or not
	 */
	public void setDataChanged(boolean b)
	{
		// The event fires only on a transition, so repeated edits produce one event until the flag
		// is reset.
		if (m_bDataChanged != b)
		{
			boolean bOld = m_bDataChanged;
			m_bDataChanged = b;
			firePropertyChange(DATA_CHANGED_PROPERTY, bOld, b);
		}
	}
	/**
	 * Return the data changed flag.  A panel should return true to this method only
	 * when it has fired the data changed event.
	 * @return boolean Whether or not the data has changed within the dialog
	 */
	public boolean hasDataChanged()
	{
		return m_bDataChanged;
	}
	// ---------------------------------------------------------------
	// Protected Listener Management
	// ---------------------------------------------------------------
	/**
	 * Attach the standard change listener to the check box. It will cause the setDataChanged
	 * bound property to fire true when the check state has changed.
	 * @param cmp The check box to attach to
	 */
	protected void listenForDataChangesTo(JCheckBox cmp)
	{
		// One listener instance serves every component. Extra item events are harmless because
		// setDataChanged ignores a repeated true.
		cmp.addItemListener(m_ItemListener);
	}
	/**
	 * Attach the standard change listener to the radio button. It will cause the setDataChanged
	 * bound property to fire true when the check state has changed.
	 * @param cmp The radio button to attach to
	 */
	protected void listenForDataChangesTo(JRadioButton cmp)
	{
		cmp.addItemListener(m_ItemListener);
	}
	/**
	 * Attach the standard change listener to the list. It will cause the setDataChanged
	 * bound property to fire true when the selection has changed.
	 * @param cmp The list to attach to
	 */
	protected void listenForDataChangesTo(JList cmp)
	{
		cmp.addListSelectionListener(m_ListListener);
	}
	/**
	 * Attach the standard change listener to the combo box. It will cause the setDataChanged
	 * bound property to fire true when the selected item has changed.
	 * @param cmp The combo box to attach to
	 */
	protected void listenForDataChangesTo(JComboBox cmp)
	{
		cmp.addItemListener(m_ItemListener);
	}
	/**
	 * Attach the standard change listener to the text component. It will cause the setDataChanged
	 * bound property to fire true when the text has changed.
	 * @param cmp The text component to attach to
	 */
	protected void listenForDataChangesTo(JTextComponent cmp)
	{

		// The listener is attached to the document present now. If the component later gets a new
		// document, edits to it are not seen.
		cmp.getDocument().addDocumentListener(m_DocListener);
	}

	/**
	 * Listens for the data changed property on a panel and listens for it, and sets this panel's
	 * data changed property if the child panels has changed too.
	 * @param cmp The panel to attach to
	 */
	protected void listenForDataChangesTo(JPanel cmp)
	{
		// Only the "DataChanged" property is observed, so the child must fire exactly that name.
		cmp.addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_PanelListener);
	}
	/**
	 * Remove the standard change listener from the check box.
	 * @param cmp The check box to remove from
	 */
	protected void stopListeningForDataChangesTo(JCheckBox cmp)
	{
		cmp.removeItemListener(m_ItemListener);
	}
	/**
	 * Remove the standard change listener from the radio button.
	 * @param cmp The radio button to remove from
	 */
	protected void stopListeningForDataChangesTo(JRadioButton cmp)
	{
		cmp.removeItemListener(m_ItemListener);
	}
	/**
	 * Remove the standard change listener from the list.
	 * @param cmp The list to remove from
	 */
	protected void stopListeningForDataChangesTo(JList cmp)
	{
		cmp.removeListSelectionListener(m_ListListener);
	}
	/**
	 * Remove the standard change listener from the combo box.
	 * @param cmp The combo box to remove from
	 */
	protected void stopListeningForDataChangesTo(JComboBox cmp)
	{
		cmp.removeItemListener(m_ItemListener);
	}
	/**
	 * Remove the standard change listener from the text component.
	 * @param cmp The text component to remove from
	 *
	 */
	protected void stopListeningForDataChangesTo(JTextComponent cmp)
	{
		cmp.getDocument().removeDocumentListener(m_DocListener);
	}
	/**
	 * Stop listening for the data changed property on a panel. If you remove listeners
	 * from child panels, you will need to redraw the state of the data changed property
	 * yourself.
	 *
	 * This method does not change the state of the this panel's data changed property.  If
	 * you have listeners, the property may change again.  If you strip them, the property
	 * may change to the non-changed state.  Doing this for one panel, but not another, can
	 * result in the data changed property not reflecting the dirty state of all panels.
	 *
	 * You may need to adjust the data changed state yourself.
	 *
	 * @param cmp The panel to detach from
	 */
	protected void stopListeningForDataChangesTo(JPanel cmp)
	{
		cmp.removePropertyChangeListener(DATA_CHANGED_PROPERTY, m_PanelListener);
	}
	// ---------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------
	/**
	 * Validates the data in the dialog.
	 * @return boolean
	 */
	public boolean validateData()
	{
		return true;
	}
	/**
	 * Get a class loader that can be used to get help-related classes
	 * and resources.
	 * @return ClassLoader The class loader.
	 */
	public ClassLoader getHelpClassLoader()
	{
		return HelpClassLoader.getInstance(getClass());
	}

	/**
	 * @return The component to set the focus to initially in this panel. By
	 * default this returns null.
	 */
	public Component getDefaultFocusComponent()
	{
		// The derived class will provide focus component if it needs to.
		// return null by default.
		return null;
	}

	/**
	 * Overrides requestFocus to pass the focus on to the panel's default
	 * focus component, if there is one.
	 * @see getDefaultFocusComponent
	 */
	public void requestFocus ()
	{
		// When no focus component is found, the request is dropped and the panel itself does not
		// take focus.
		Component cmp = CustomLayoutFocusTraversalPolicy.getDefaultFocusComponent(this);
		if (cmp != null)
		{
			cmp.requestFocus();
		}
	}
	/**
	 * Return whether or not the main panel can be closed.  Override
	 * as necessary to do your own cancel-time checks.
	 * @return boolean true if the dialog will be allowed to close itself, false otherwise.
	 */
	public boolean canClose()
	{
		// Returning false blocks both OK and Cancel in the owning frame before any save prompt
		// appears.
		return true;
	}
	/**
	 * Called when the parent dialog has OK hit.
	 * @return boolean Whether or not the command can proceed.
	 */
	public boolean onParentOK()
	{
		// Derived class can strip listeners etc in here
		return true;
	}
	/**
	 * Called when the parent dialog has Apply hit.
	 * @return boolean Whether or not the command can proceed.
	 */
	public boolean onParentApply()
	{
		return true;
	}
	/**
	 * Called when the parent dialog has Cancel hit.
	 * @return boolean Whether or not the command can proceed.
	 */
	public boolean onParentCancel()
	{
		// Derived class can strip listeners etc in here
		return true;
	}

	/**
	 * A change listener for checkboxes, radio buttons and
	 * combo boxes. It will cause the setDataChanged bound
	 * property to fire.
	 */
	private class cItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// Every item event counts, including the deselect event that accompanies a selection
			// in a combo box or radio group; the repeat true is ignored.
			if (isListeningForChanges())
				setDataChanged(true);
		}
	}

	/**
	 * A change listener for list boxes. It will
	 * cause the setDataChanged bound property to fire.
	 */
	private class cListListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// This also fires for each adjusting step while a selection is dragged. Only the first
			// step changes the flag.
			if (isListeningForChanges())
				setDataChanged(true);
		}
	}

	/**
	 * A document listener for text components. It
	 * will cause the setDataChanged bound property to fire.
	 */
	private class cDocListener implements DocumentListener
	{

		public void changedUpdate(DocumentEvent e)
		{
			// Attribute-only changes also mark the panel dirty.
			if (isListeningForChanges())
				setDataChanged(true);
		}

		public void insertUpdate(DocumentEvent e)
		{
			if (isListeningForChanges())
				setDataChanged(true);
		}

		public void removeUpdate(DocumentEvent e)
		{
			if (isListeningForChanges())
				setDataChanged(true);
		}
	}
	/**
	 * A property listener for child panels. It
	 * will cause the setDataChanged bound property to fire if
	 * any of the sub panels' data changed status get set.
	 */

	private class cPanelListener implements PropertyChangeListener
	{

		public void propertyChange(PropertyChangeEvent e)
		{
			// Only true propagates. A child going clean never clears this panel, since another
			// child may still be dirty.
			if (isListeningForChanges() && (Boolean)e.getNewValue())
				setDataChanged(true);
		}
	}
}

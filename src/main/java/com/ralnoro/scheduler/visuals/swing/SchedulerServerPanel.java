package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * SchedulerServerPanel provides a series of methods and UI components which will allow
 * the caller to display one or more scheduling servers in a JComboBox and anytime there is 
 * a change mark the panel's data as changed.
 */
public class SchedulerServerPanel extends StandardPanel
{
        private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;
	/**
	 * UI Components
	 */
	private JComboBox m_cmbServerList;
	private JButton   m_btnNewServer;
	/**
	 * The New button stays hidden and disabled until a listener is added through
	 * addNewButtonListener.
	 */
	private boolean   m_enableNewButton = false;

	static
	{
		String strClassName = SchedulerServerPanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	
	/**
	 * Constructor
	 */
	public SchedulerServerPanel(List<?> listOfSchedulers, SchedulerServerInfo defaultsch)
	{
		// toArray gives a new array, so the sort below never reorders the caller's list.
		__initialize(listOfSchedulers.toArray(), defaultsch);
	}

	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();
		m_cmbServerList = null;
		m_btnNewServer = null;
	}
	
	/**
	 * Enable or disable the server panel.
	 * 
	 *@param enabled boolean.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_cmbServerList.setEnabled(enabled);
		// Re-enabling restores the New button only if a listener has made it active.
		if (enabled)
		{
			m_btnNewServer.setEnabled(m_enableNewButton);
		}
		else
			m_btnNewServer.setEnabled(false);
	}
	

	/**
	 * Method to initialize major UI components
	 */
	public void __initialize(Object[] schedulers, SchedulerServerInfo defaultsch)
	{
		ComboItemChangedListener comboListener = new ComboItemChangedListener();

		m_cmbServerList = new JComboBox();
		m_cmbServerList.setModel(new DefaultComboBoxModel(schedulers));
		m_cmbServerList.setToolTipText(m_bundle.getString("SchedulerServerPanel.SchedulingServer.ToolTip.txt"));
		m_cmbServerList.addActionListener(comboListener);

		// Label with mnemonic for the server combo box
		String labelText = m_bundle.getString("SchedulerServerPanel.SchedulingServer.txt");
		JLabel lblschedulingServer = new JLabel(Util.getLabelWithoutMnemonic(labelText));
		lblschedulingServer.setDisplayedMnemonic(Util.getDisplayedMnemonic(labelText));
		lblschedulingServer.setLabelFor(m_cmbServerList);

		String newText = m_bundle.getString("SchedulerServerPanel.NewButton.txt");
		m_btnNewServer = new JButton(Util.getLabelWithoutMnemonic(newText));
		m_btnNewServer.setMnemonic(Util.getDisplayedMnemonic(newText));
		m_btnNewServer.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(newText));
		m_btnNewServer.setToolTipText(m_bundle.getString("SchedulerServerPanel.NewButton.ToolTip.txt"));
		m_btnNewServer.setVisible(m_enableNewButton);

		// Sort list of schedulers
		for (int i = 0; i < schedulers.length-1; i++)
		{
			for (int j = 0; j < schedulers.length-1 - i; j++)
			{
				String name1 = ((SchedulerServerInfo)schedulers[j]).getName();
				String name2 = ((SchedulerServerInfo)schedulers[j+1]).getName();
				if (name2.compareToIgnoreCase(name1) < 0)
				{
					SchedulerServerInfo temp = (SchedulerServerInfo)schedulers[j];
					schedulers[j] = schedulers[j+1];
					schedulers[j+1] = temp;
				}
			}
		}
		
		m_cmbServerList.setModel(new DefaultComboBoxModel(schedulers));

			
		// The default is matched by id, not identity. If no id matches, the model's own initial
		// selection, the first item, stays.
		if (defaultsch != null)
		{
			for (int i = 0; i < schedulers.length; i++)
			{
                            String id = ((SchedulerServerInfo)schedulers[i]).getId();
                            if (id != null && id.equals(defaultsch.getId()))
                            {
                                m_cmbServerList.setSelectedIndex(i);
                                break;
                            }
                            
			}
		}
		else
		{
			// An empty list leaves no selection, so getSelectedServer returns null.
			if (m_cmbServerList.getItemCount() != 0)
				m_cmbServerList.setSelectedIndex(0);
		}

		setListeningForChanges(false);
		addComboListener(comboListener);
		setListeningForChanges(true);

		setLayout(new GridBagLayout());
		add(lblschedulingServer, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,0,0),0,0));
		add(m_cmbServerList, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,0));
		add(m_btnNewServer, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
	}

	public Dimension getServerFieldDim()
	{
		return m_cmbServerList.getPreferredSize();
	}

	public void setServerFieldDim(Dimension dim)
	{
		 m_cmbServerList.setPreferredSize(dim);
	}

	public Dimension getServerButtonDim()
	{
		return m_btnNewServer.getPreferredSize();
	}

	public void setServerButtonDim(Dimension dim)
	{
		 m_btnNewServer.setPreferredSize(dim);
	}
	
	/**
	 * Appends without sorting or a duplicate check, then selects the new entry, which marks the
	 * data changed.
	 */
	public boolean addServer(SchedulerServerInfo sinfo)
	{
		m_cmbServerList.addItem(sinfo);
		m_cmbServerList.setSelectedItem(sinfo);
		return true;
	}
	
	public SchedulerServerInfo getSelectedServer()
	{
		return (SchedulerServerInfo)m_cmbServerList.getSelectedItem();
	}

	public List<SchedulerServerInfo> getSchedulerServerList()
	{
		List<SchedulerServerInfo> list = new ArrayList<SchedulerServerInfo>();
		int count = m_cmbServerList.getItemCount();
		for (int x = 0; x < count; x++)
			list.add((SchedulerServerInfo)m_cmbServerList.getItemAt(x));
		return list;
	}
	
	/**
	 * For a non-editable combo, a server not in the list leaves the selection unchanged.
	 */
	public void setSelectedServer(SchedulerServerInfo server)
	{
		m_cmbServerList.setSelectedItem(server);
	}
	
	/**
	 * Method used to add a listener for changes to the combo box
	 * @param acl
	 */
	public void addComboListener(ActionListener acl)
	{
		m_cmbServerList.addActionListener(acl);
	}

	/**
	 * Method used to remove listeners for changes to the combo box
	 * @param acl
	 */
	public void removeComboListener(ActionListener acl)
	{
		m_cmbServerList.removeActionListener(acl);
	}

	/**
	 * Method used to add a listener for the New server button and show the button
	 * @param acl
	 */
	public void addNewButtonListener(ActionListener acl)
	{
		// The first listener added shows the button. invalidate makes the layout account for it.
		m_btnNewServer.addActionListener(acl);
		if (!m_enableNewButton)
		{
			m_enableNewButton = true;
			m_btnNewServer.setVisible(true);
			invalidate();
		}
	}

	/**
	 * Method used to remove a listener for the New server button and hide the button
	 * @param acl
	 */
	public void removeNewButtonListener(ActionListener acl)
	{
		// Removing any listener hides the button, even if other listeners remain.
		m_btnNewServer.removeActionListener(acl);
		if (m_enableNewButton)
		{
			m_enableNewButton = false;
			m_btnNewServer.setVisible(false);
			invalidate();
		}
	}
	
	/**
	 * ComboItemChangedListener is the listener for the JComboBox controls
	 * on the panel.
	 */
	private class ComboItemChangedListener implements java.awt.event.ActionListener
	{
		// implements java.awt.event.ActionListener
		public void actionPerformed(ActionEvent event)
		{
			// Any combo action counts as a change, including programmatic selection.
			setDataChanged(true);
		}
	}


}

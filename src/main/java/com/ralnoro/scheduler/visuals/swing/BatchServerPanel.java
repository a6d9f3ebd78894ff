package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.BatchServerInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Provides UI elements so that a BatchServer can be selected,
 * as well as a new one added.
 */
public class BatchServerPanel extends StandardPanel {

    private static final long serialVersionUID = 1L;
	// Resource Bundle
    private static final ResourceBundle m_bundle;
    static {
        String strClassName =  BatchServerPanel.class.getName();
        String strPackageName = strClassName.substring (0, strClassName.lastIndexOf ('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        m_bundle = ResourceBundle.getBundle (strBundlePath, Locale.getDefault ());
    }
    
    private JLabel m_lblBatchServer;
    private JComboBox m_cmbServerList;
    private JButton m_btnNewServer;
    private ComboItemChangedListener m_comboListener;
    private Object[] m_arr;
    private BatchServerInfo m_defaultserver;
    
    
    /**
     * Constructor
     * @param listOfServers The list of servers.
     * @param defaultserver The initial server selected.
     */
    public BatchServerPanel(List<?> listOfServers, BatchServerInfo defaultserver) {
        // toArray gives a new array, so the in-place sort below never reorders the caller's list.
        m_arr = listOfServers.toArray();
        m_defaultserver = defaultserver;
        
        __initialize();
    }
    
    /** Releases the references held by this panel. */
    public void saveSettingsAndCleanUp() {
        super.saveSettingsAndCleanUp();
        m_lblBatchServer = null;
        m_btnNewServer = null;
        m_comboListener = null;
        m_arr = null;
        m_defaultserver = null;
    }


    /**
     * Intializes all of the widgets in this panel, sorting the servers by name
     * and selecting the default server.
     */
    public void __initialize() {

        m_comboListener = new ComboItemChangedListener();
        
        //
        // Create Sub Panels
        //
        m_cmbServerList = new JComboBox ();
        
        m_cmbServerList.setModel (new DefaultComboBoxModel (m_arr));
        m_cmbServerList.setToolTipText (m_bundle.getString ("BatchServerPanel.BatchServer.ToolTip.txt"));
        m_cmbServerList.addActionListener(m_comboListener);
        
        String batchserverText = m_bundle.getString ("BatchServerPanel.BatchServer.txt");
        m_lblBatchServer = new JLabel (com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(batchserverText));
        m_lblBatchServer.setDisplayedMnemonic (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(batchserverText));
        m_lblBatchServer.setDisplayedMnemonicIndex (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonicIndex(batchserverText));
        m_lblBatchServer.setLabelFor(m_cmbServerList);
        
        String newbuttonString = m_bundle.getString ("BatchServerPanel.NewButton.txt");
        m_btnNewServer = new JButton(com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(newbuttonString));
        m_btnNewServer.setMnemonic (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(newbuttonString));
        m_btnNewServer.setDisplayedMnemonicIndex (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonicIndex(newbuttonString));
        m_btnNewServer.setToolTipText (m_bundle.getString ("BatchServerPanel.NewButton.ToolTip.txt"));
        
        
        //sort the servers
        for(int i=0;i<m_arr.length-1;i++) {
            for(int j=0;j<m_arr.length-1-i;j++) {
                BatchServerInfo sa = (BatchServerInfo)m_arr[j];
                String name1 = sa.getName();
                BatchServerInfo sb = (BatchServerInfo)m_arr[j+1];
                String name2 = sb.getName();
                if(name2.compareToIgnoreCase(name1) < 0) {
                    BatchServerInfo sc = (BatchServerInfo)m_arr[j];
                    m_arr[j] = m_arr[j+1];
                    m_arr[j+1] = sc;
                }
            }
        }

        // The model is rebuilt so the combo shows the sorted order instead of the order set above.
        m_cmbServerList.setModel(new DefaultComboBoxModel(m_arr));
        
        // The default is matched by id rather than by name. If no id matches, or the list is
        // empty, no index is selected here.
        if (m_defaultserver != null) {
            for (int i=0; i<m_arr.length;i++) {
                BatchServerInfo sinfo = (BatchServerInfo)m_arr[i];
                String name = sinfo.getId();
                if (name != null && name.equals(m_defaultserver.getId())) {
                    m_cmbServerList.setSelectedIndex(i);
                    break;
                }
            }
        }
        else if (m_cmbServerList.getItemCount () != 0) {
            m_cmbServerList.setSelectedIndex (0);
        }
        
        //
        // Start listening for changes since all of the setup is complete
        //
        super.setListeningForChanges(false);
        addComboListener(m_comboListener);
        super.setListeningForChanges(true);
        
        
        //
        // Initialize layout manager for this panel, and add the above
        // components.
        //
        setLayout(new GridBagLayout ());
        add (m_lblBatchServer, new GridBagConstraints (
            0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets (5,0,0,0), 0, 0));
        add (m_cmbServerList, new GridBagConstraints (
            1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets (5,5,0,0), 0, 0));
        add (m_btnNewServer, new GridBagConstraints (
            2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets (5,5,0,0), 0, 0));
    }
    
    /**
     * Adds a newly created server to the list of servers.
     * @param sinfo The newly created server.
     * @return True if it was added.
     */
    public boolean addServer(BatchServerInfo sinfo) {
        // A new server is appended at the end, not placed in sorted order, and becomes the
        // selection.
        this.m_cmbServerList.addItem(sinfo);
        m_cmbServerList.setSelectedItem(sinfo);
        return true;
    }
    
    /**
     * Gets the server that is currently selected.
     * @return The currently selected server.
     */
    public BatchServerInfo getSelectedServer() {
        // The cast relies on every item being a BatchServerInfo. It returns null when nothing is
        // selected.
        return (BatchServerInfo)m_cmbServerList.getSelectedItem();
    }
    
    /**
     * Sets the server which will be preselected as default.
     * @param server The server to select.
     */
    public void setSelectedServer(BatchServerInfo server) {
        this.m_cmbServerList.setSelectedItem(server);
    }
    
    /**
     * Adds an ActionListener to the combobox of batch servers 
     * to listen for selection changes. 
     * @param acl
     */
    public void addComboListener(ActionListener acl) {
        this.m_cmbServerList.addActionListener(acl);
    }
    
    /**
     * Removes an Action listener that is listening for selection changes to 
     * the list of batch servers.
     * @param acl
     */
    public void removeComboListener(ActionListener acl) {
        this.m_cmbServerList.removeActionListener(acl);
    }
    
    
    public void addNewButtonListener(ActionListener acl) {
        this.m_btnNewServer.addActionListener(acl);
    }
    
    public void removeNewButtonListener(ActionListener acl) {
        this.m_btnNewServer.removeActionListener(acl);
    }
    
    /**
     * Listens for changes of the server list.
     *
     */
    private class ComboItemChangedListener implements ActionListener {
        ComboItemChangedListener() {
            
        }
        public void actionPerformed(ActionEvent it) {
            // Any selection change marks the panel's data as changed.
            setDataChanged(true);
        }
    }
    
}

/*
 * Builds the form for defining a new flow: a name field, a read-only folder field with a select
 * button, a scheduler-server sub-panel, a job-selection sub-panel and a job-properties button, all
 * in one GridBagLayout. The constructor stores the frame and then builds every component. Callers
 * add behaviour by attaching ActionListeners to the buttons. Server and job state live in the two
 * sub-panels, and the getters and the validate and move methods delegate to them, asking the
 * server panel before the job panel.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class NewFlowPanel extends StandardPanel 
{
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;
	private JTextField m_txtName;
	private SchedulerServerPanel m_pnlSchedulerServerPanel;
	private JTextField m_txtFolder;
	private JButton	m_btnSelectFolder;
	private JobSelectionPanel m_pnljobSelection;
	private Frame m_frame;
	private JButton m_btnProperties; 
	static{
		// The bundle base name is this class's package plus PropertyBundle, which here is
		// com.ralnoro.scheduler.visuals.swing.PropertyBundle, loaded for the default locale.
		String strClassName = NewFlowPanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	public NewFlowPanel(Frame frame,List<JobInfo> joblist,List<SchedulerServerInfo> schedulerlist){
		super();
		// The frame must be stored before the components are built, because the job-selection
		// panel is created with it.
		m_frame = frame;
		// The lists are copied into fresh ArrayLists, so later adds or removes on the caller's
		// lists do not affect what is passed on. The widening to DisplayInfo compiles only because
		// JobInfo is a DisplayInfo.
		__initialize(new ArrayList<DisplayInfo>(joblist),new ArrayList<SchedulerServerInfo>(schedulerlist));
	}
	/**
	* Place to save settings and remove references
	*/
	public void saveSettingsAndCleanUp(){
		super.saveSettingsAndCleanUp();	
		// Drops the references to the frame and the two buttons. The select-folder and
		// job-property listener methods dereference those buttons, so detach any listeners before
		// calling this.
		m_frame = null;
	   	m_btnSelectFolder = null;
	   	m_btnProperties = null;
	}
	/**
	 * Creates the components, gives shared preferred sizes to matching parts of this panel and the
	 * server sub-panel, and then places everything on a four-column grid.
	 */
	public void __initialize(List<DisplayInfo> jobList, List<SchedulerServerInfo> schedulerList){
		m_txtName = new JTextField(); 
		m_txtName.setToolTipText(m_bundle.getString("NewFlowPanel.Name.ToolTip.txt"));
		String nameText = m_bundle.getString("NewFlowPanel.Name.txt");
		JLabel lblName = new JLabel(Util.getLabelWithoutMnemonic(nameText));
		lblName.setDisplayedMnemonic(Util.getDisplayedMnemonic(nameText));
		lblName.setLabelFor(m_txtName);
		m_pnlSchedulerServerPanel = new SchedulerServerPanel(schedulerList,null);
		m_txtFolder = new JTextField(); 
		// The folder cannot be typed into; its text is set through setFolder.
		m_txtFolder.setEditable(false);
		m_txtName.setToolTipText(m_bundle.getString("NewFlowPanel.Name.ToolTip.txt"));
		String folderText = m_bundle.getString("NewFlowPanel.FolderLabel.txt");
		JLabel folderlabel = new JLabel(Util.getLabelWithoutMnemonic(folderText));
		folderlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(folderText));
		folderlabel.setLabelFor(m_txtFolder);
		String selectText = m_bundle.getString("NewFlowPanel.Select.txt");
		m_btnSelectFolder = new JButton(Util.getLabelWithoutMnemonic(selectText));
		m_btnSelectFolder.setMnemonic(Util.getDisplayedMnemonic(selectText));
		m_btnSelectFolder.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(selectText));
		m_btnSelectFolder.setToolTipText(m_bundle.getString("NewFlowPanel.Select.ToolTip.txt"));
		JLabel lblSeperator1 = new JLabel();
		lblSeperator1.setBorder(new EtchedBorder());
		m_pnljobSelection = new JobSelectionPanel(m_frame,jobList);
		JLabel lblSeperator2 = new JLabel();
		lblSeperator2.setBorder(new EtchedBorder());
		String propertiesText = m_bundle.getString("NewFlowPanel.JobProperties.txt");
		m_btnProperties = new JButton(Util.getLabelWithoutMnemonic(propertiesText));
		m_btnProperties.setMnemonic(Util.getDisplayedMnemonic(propertiesText));
		m_btnProperties.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(propertiesText));
		m_btnProperties.setToolTipText(m_bundle.getString("NewFlowPanel.JobProperties.ToolTip.txt"));
		JLabel lblSeperator3 = new JLabel();
		lblSeperator3.setBorder(new EtchedBorder());
		// One MaxDimension is given the select-folder button's size and the server panel's button
		// size, then set on both, so those buttons share a preferred size. A second one does the
		// same for the three text fields below.
		MaxDimension dim = new MaxDimension(0,0);
		dim.max(m_btnSelectFolder.getPreferredSize());
		dim.max(m_pnlSchedulerServerPanel.getServerButtonDim());
		m_btnSelectFolder.setPreferredSize(dim);
		m_pnlSchedulerServerPanel.setServerButtonDim(dim);
		dim = new MaxDimension(0,0);
		dim.max(m_txtName.getPreferredSize());
		dim.max(m_txtFolder.getPreferredSize());
		dim.max(m_pnlSchedulerServerPanel.getServerFieldDim());
		m_txtName.setPreferredSize(dim);
		m_txtFolder.setPreferredSize(dim);
		m_pnlSchedulerServerPanel.setServerFieldDim(dim);
		this.setLayout(new GridBagLayout());
		// Grid rows are: 0 name, 1 folder with its button in column 3, 3 server panel, 4
		// separator, 5 job list, 6 properties button and 7 separator. The full-width rows span all
		// four columns.
		this.add(lblName,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
		this.add(m_txtName,new GridBagConstraints(1,0,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,0));
		this.add(folderlabel,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
		this.add(m_txtFolder,new GridBagConstraints(1,1,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,0));
		this.add(m_btnSelectFolder,new GridBagConstraints(3,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
		this.add(m_pnlSchedulerServerPanel,new GridBagConstraints(0,3,4,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,0));
		// An ipady of -2 takes two pixels off the separator's height, so the etched border shows
		// as a thin line.
		this.add(lblSeperator2,new GridBagConstraints(0,4,4,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,-2));
		// The job list is the only component that fills its cell vertically as well as
		// horizontally, and it has no left inset.
		this.add(m_pnljobSelection,new GridBagConstraints(0,5,4,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(10,0,0,0),0,0));
		this.add(m_btnProperties,new GridBagConstraints(0,6,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,20,0,0),0,0));
		this.add(lblSeperator3,new GridBagConstraints(0,7,4,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,0),0,-2));
	}
											  
	public String getFlowName(){
		return m_txtName.getText();
	}
	
	public SchedulerServerInfo getServer(){
		return this.m_pnlSchedulerServerPanel.getSelectedServer();
	}
	/**
	 * Set the server
	 * @param id
	 * @return boolean true = success,false = failure
	 */
	public boolean setServer(String id){
		// Matches by exact string comparison of getId against id over the server panel's list and
		// selects the first match. A null id, null entries and entries with a null id never match,
		// and false means nothing was selected.
		if(id == null)return false;
		Iterator i = this.m_pnlSchedulerServerPanel.getSchedulerServerList().iterator();
		String temp = null;
		SchedulerServerInfo ssi = null;
		while(i.hasNext()){
			Object obj = i.next();
			ssi = obj != null ? (SchedulerServerInfo)obj : null;
			temp = ssi != null ? ssi.getId() : null;
			if(temp!=null)if(temp.compareTo(id)==0){
				this.m_pnlSchedulerServerPanel.setSelectedServer(ssi);
				return true;
			}
		}
		return false;
	}
	/**
	 * Add a new server to the list
	 * @param sinfo
	 * @return boolean true = success,false = failure
	 */
	public boolean addServer(SchedulerServerInfo sinfo){
		return this.m_pnlSchedulerServerPanel.addServer(sinfo);
	}
	/**
	* Add listener for the New Server Button
	* @param ActionListener
	*/
	public void addNewServerButtonListener(ActionListener acl){
		this.m_pnlSchedulerServerPanel.addNewButtonListener(acl);
	}
	/**
	* Remove listener for the New Server Button
	@param ActionListener
	*/
	public void removeNewServerButtonListener(ActionListener acl){
		this.m_pnlSchedulerServerPanel.removeNewButtonListener(acl);
	}
	
	public String getFolder(){
		return this.m_txtFolder.getText();
	}
	/**
	 * Set the folder
	 * @param String
	 * @return boolean
	 */
	public boolean setFolder(String name){
		// A null name sets the text to null and returns at once, leaving the tooltip unchanged and
		// firing no property-change event.
		if(name == null){
			this.m_txtFolder.setText(name);
			return true;
		}
		// Only the last path segment is shown, and the full name goes into the tooltip. For
		// example, a/b/flows shows flows, a name without a slash shows as-is, and a/b/ shows
		// empty.
		int lastslash = name.lastIndexOf("/");
		if(lastslash > -1) {
			this.m_txtFolder.setText(name.substring(lastslash + 1));
		}
		else {
			this.m_txtFolder.setText(name);	
		}
		this.m_txtFolder.setToolTipText(name);
		// Fires a setText property change from false to true so that listeners on the folder field
		// learn the value changed.
		this.m_txtFolder.firePropertyChange("setText",false,true);
		return true;
	}	
	/**
	* Add listener for the Select Folder Button
	* @param ActionListener
	*/
	public void addSelectFolderButtonListener(ActionListener acl){
		m_btnSelectFolder.addActionListener(acl);
	}	
	/**
	* Remove listener for the Select Folder Button
	@param ActionListener
	*/
	public void removeSelectFolderButtonListener(ActionListener acl){
		m_btnSelectFolder.removeActionListener(acl);
	}
	
	/**
	* Add listener for the JobPropertyButton
	* @param ActionListener
	*/
	public void addJobPropertyButtonListener(ActionListener acl){
		m_btnProperties.addActionListener(acl);
	}	
	/**
	* Remove listener for the JobPropertyButton
	@param ActionListener
	*/
	public void removeJobPropertyButtonListener(ActionListener acl){
		m_btnProperties.removeActionListener(acl);
	}
	
	/***
	 * Get the selected job
	 * @return DisplayInfo null invalid
	 */
	public DisplayInfo getSelectedJob(){
		return m_pnljobSelection.getSelectedJob();
	}
	/**
	* Returns the selected jobs table
	* @return TreeSet
	*/
	public TreeSet<DisplayInfo> getJobs(){
		return m_pnljobSelection.getSelectedJobList();	
	}
	/**
	 * The job panel is validated only when the server panel passes, so a failing server panel
	 * returns false without checking jobs.
	 */
	public boolean validateData(){
		if(m_pnlSchedulerServerPanel.validateData()){
			return m_pnljobSelection.validateData();
		}
		return false;
	}
	/**
	 * Uses the same order as validateData: the job panel is filled only if the server panel
	 * succeeds.
	 */
	public boolean moveDataToView(){
		if(m_pnlSchedulerServerPanel.moveDataToView()){
			return m_pnljobSelection.moveDataToView();	
		}
		return false;
	}
	/**
	 * Copies view state into the data server-first; a server failure leaves the job panel's data
	 * untouched.
	 */
	public boolean moveViewToData(){
		if(m_pnlSchedulerServerPanel.moveViewToData()){
			return m_pnljobSelection.moveViewToData();
		}
		return false;		
	}
}

package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Panel around a dual list selector. The source set is rebuilt from the job list on every
 * moveDataToView() call. The target set stays in place until the two-list overload replaces it.
 */
public class JobSelectionPanel extends StandardPanel {
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle m_bundle;
	private JLabel m_lblDescription;
	private ListSelector m_dualJobList;

    // Sets (TreeSet) of the available and selected jobs, sorted by the CompareDisplayInfoObjects comparator
    private TreeSet<DisplayInfo> m_sourceJobList = null;
    /**
     * Private copy of the constructor's list, so later changes to the caller's list do not show
     * here. moveDataToView() refills the source set from this copy.
     */
    private ArrayList<DisplayInfo>  m_joblist = null;
    /**
     * Starts empty. The no-argument moveDataToView() keeps this instance, so selections carry over
     * between calls.
     */
    private TreeSet<DisplayInfo> m_targetJobList = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
    
    // List models for available and selected jobs
	private CollectionToListModelAdapter m_sourceModel = new CollectionToListModelAdapter();
	private CollectionToListModelAdapter m_targetModel  = new CollectionToListModelAdapter();
	private Frame m_frame;
    
	// Pointer to the Application resource bundle
	static
	{
		String strClassName = JobSelectionPanel.class.getName();
		String strPackageName = strClassName.substring(0,strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		// Loads PropertyBundle from this class's package for the default locale. If the bundle is
		// missing, getBundle throws and the class fails to initialize.
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	/**
	 * Panel used to manage the currently-selected jobs and display jobs available for selection.
	 * 
	 * @param frame Frame to use as the parent for dialog messages
	 * @param headerText Instructions for job selection
	 * @param jobs List of available jobs to display and select from
	 */
    public JobSelectionPanel(Frame frame, String headerText, List<DisplayInfo> jobs)
    {
    	// Unlike the other constructor, a null jobs list is not turned into an empty one here.
    	// Copying a null list into the ArrayList throws NullPointerException.
    	m_frame = frame;
    	
    	// Keep a link to the list of available jobs
    	m_joblist = new ArrayList<DisplayInfo>(jobs);
    	
        // Initialize the panel
    	__initialize(headerText);
    }
    
	/**
	 * Panel used to manage the currently-selected jobs and display jobs available for selection.
	 * 
	 * @param frame Frame to use as the parent for dialog messages
	 * @param jobs List of available jobs to display and select from
	 */
    public JobSelectionPanel(Frame frame, List<DisplayInfo> jobs)
    {
    	m_frame = frame;
    	
    	// Keep a link to the list of available jobs
    	if (jobs != null)
    		m_joblist = new ArrayList<DisplayInfo>(jobs);
    	else
    		m_joblist = new ArrayList<DisplayInfo>();
    	
    	// Initialize the panel
    	__initialize(m_bundle.getString("JobSelectionPanel.Description.txt"));
    }
    
    @Override
	public void saveSettingsAndCleanUp()
	{
    	// Once these fields are cleared, setEnabled() and moveDataToView() throw
    	// NullPointerException. The panel must not be shown again after this call.
    	m_lblDescription = null;
    	m_joblist = null;
    	m_sourceModel = null;
    	m_targetModel = null;
    	m_frame = null;
	}
	
    /**
     * Initialize the widgets contained by the job selection panel
     * @param headerText headerText to use at the top of the panel
     */
    protected void __initialize(String headerText)
    {
    	int m_width;
    	int m_height;
    	
		// Create the selection panel label
    	m_lblDescription  = new JLabel(headerText);
    	
        m_dualJobList = new ListSelector();
        m_dualJobList.setTargetControlsVisible(false);
        m_dualJobList.setDragAndDropEnabled(false);
        m_dualJobList.setAlternatingSingleButtonStyle(false);
        m_dualJobList.setAlternatingMultipleButtonStyle(false);
        
        setLayout(new GridBagLayout());
        
        // Determine the width and height of the list
        try  {
        	// A non-numeric value falls back to 600 x 300. A missing key throws
        	// MissingResourceException, which this catch does not handle.
        	m_width = Integer.valueOf(m_bundle.getString("JobSelectionPanel.width.txt"));
        	m_height = Integer.valueOf(m_bundle.getString("JobSelectionPanel.height.txt"));
        } catch (NumberFormatException ex) {
        	m_width = 600;
        	m_height = 300;
        }
        
        // Size the list using the specified height and width
        m_dualJobList.setPreferredSize(new Dimension(m_width,m_height));

    	// Lay out the target job selection panel label
        add(m_lblDescription,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
        	GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 0), 0, 0));
    	// Add the list component to the main panel
        add(m_dualJobList,new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, 
        	GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(20, 20, 15, 0), 0, 0));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
    	m_lblDescription.setEnabled(enabled);
    	m_dualJobList.setEnabled(enabled);
    }
//To move this panel into view and set the model.
    @Override
    public boolean moveDataToView()
    {
		// Add all of the available jobs to the main available list
		m_sourceJobList = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
		// The TreeSet keeps only one of any jobs its comparator treats as equal, so duplicates
		// under that ordering drop out silently.
		m_sourceJobList.addAll(m_joblist);
    	
		// Save the models
    	m_sourceModel.setModel(m_sourceJobList);
    	// The target model is bound to the same set that getSelectedJobList() returns.
    	m_targetModel.setModel(m_targetJobList);
    	
    	// Initialize the list models
    	m_dualJobList.setModel(m_sourceModel);
    	m_dualJobList.setTargetModel(m_targetModel);
    	
    	return true;
    }

//To move this panel into view and set the model.
    public boolean moveDataToView(List<DisplayInfo> availableList, List<DisplayInfo> selectedJobList)
    {
		// Add all of the available jobs to the main available list
		m_sourceJobList = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
		// A null list throws NullPointerException here; unlike the two-argument constructor, null
		// is not treated as empty.
		m_sourceJobList.addAll(availableList);

		// Add all of the selected jobs to the select job list
		m_targetJobList = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());
		// This is a new set. References taken earlier from getSelectedJobList() still point at the
		// old set and no longer match the panel.
		m_targetJobList.addAll(selectedJobList);
    	
		// Save the models
    	m_sourceModel.setModel(m_sourceJobList);
    	m_targetModel.setModel(m_targetJobList);
    	
    	// Initialize the list models
    	m_dualJobList.setModel(m_sourceModel);
    	m_dualJobList.setTargetModel(m_targetModel);
    	
    	return true;
    }
    /**
     * Retrieve the set of available jobs shown in the source list.
     * @return available job set
     */
    public TreeSet<DisplayInfo> getAvailableJobList() {
    	// Returns the live set, not a copy. It is null until moveDataToView() has run.
    	return m_sourceJobList;
    	
    }
    /**
     * Retrieve the job currently selected in either list.
     * @return selected job, or null if none is selected
     */
    public DisplayInfo getSelectedJob() {
    	return m_dualJobList.getSelected();
    	
    }
    /**
     * Retrieve the selected jobs in the dual list panel.
     * This is the set of currently selected jobs in the target
     * model.
     * 
     * @return selected job list
     */
    public TreeSet<DisplayInfo> getSelectedJobList()
    {
    	// Returns the live set, not a copy, so changes made by callers change the panel's target
    	// data.
    	return m_targetJobList;
    }
    
	@Override
	public boolean validateData()
    {
    	// Names are checked apart from the set's ordering, since entries the comparator keeps
    	// apart can still share a name. Only the first repeat is reported. An empty selection
    	// passes.
    	ArrayList<String> jobsProcessed = new ArrayList<String>();
    	
    	// Perform some level of data validation in order to ensure a reasonable parameter list
    	Iterator<DisplayInfo> jobIterator = m_targetJobList.iterator();
    	while (jobIterator.hasNext())
    	{
    		// Check for jobname duplication and alert the user
    		DisplayInfo job = jobIterator.next();
    		String jobname = job.getName();
    		
    		if (jobsProcessed.contains(jobname))
    		{
    			// The repeated name fills argument {0} of the bundle's message pattern.
    			String strErrorMessage = MessageFormat.format(m_bundle.getString("JobSelectionPanel.DuplicateJobname.Message.fmt"),new Object[]{jobname});
    			MessageUtil.displayMessage(m_frame, strErrorMessage, m_bundle.getString("JobSelectionPanel.Title.txt"),JOptionPane.ERROR_MESSAGE);
    			
        		return false;
    		} else {
        		jobsProcessed.add(jobname);
    		}
    	}

    	return true;
    }
    
    
    /**
     * Applies bundle text to the selector's labels and buttons, and keeps typed references to its
     * lists for getSelected().
     */
    protected class ListSelector extends DualListSelector {
		private static final long serialVersionUID = 1L;
		JList m_sourceList;
    	JList m_targetList;

    	/**
    	 * Dual list selector with the available (source) and selected (target) job lists.
    	 */
        public ListSelector() {
    		
    		String sourceLabel = m_bundle.getString("JobSelectionPanel.SourceLabel.txt");
    		// One bundle string feeds both the label text and its displayed mnemonic.
    		this.sourceLabel.setText(Util.getLabelWithoutMnemonic(sourceLabel));
    		this.sourceLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(sourceLabel));
    		
    		String targetLabel = m_bundle.getString("JobSelectionPanel.TargetLabel.txt");
    		this.targetLabel.setText(Util.getLabelWithoutMnemonic(targetLabel));
    		this.targetLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(targetLabel));
    		
    		this.rightButton.setToolTipText(m_bundle.getString("JobSelectionPanel.RightButton.ToolTip.txt"));
    		this.allRightButton.setToolTipText(m_bundle.getString("JobSelectionPanel.AllRightButton.ToolTip.txt"));
    		this.leftButton.setToolTipText(m_bundle.getString("JobSelectionPanel.LeftButton.ToolTip.txt"));
    		this.allLeftButton.setToolTipText(m_bundle.getString("JobSelectionPanel.AllLeftButton.ToolTip.txt"));
    		
    		getSourceComponent().setToolTipText(m_bundle.getString("JobSelectionPanel.SourceList.ToolTip.txt"));
    		getTargetComponent().setToolTipText(m_bundle.getString("JobSelectionPanel.TargetList.ToolTip.txt"));
    		
    		// Runs after the labels and tooltips are set, so the components it stores are the same
    		// ones configured above.
    		__initialize();
    	}

        /**
         * What was selected, from either list.  If nothing selected, return null.
         * If both lists have selections, the source list has precedence. 
         * @return Either the currently-selected item from the source list or target list (in that order), or Null if none is selected
         */
        public DisplayInfo getSelected() {
        	Object o = null;
        	
    		// If either component is not a JList, the reference stays null and this method always
    		// returns null.
    		if (m_sourceList != null && m_targetList != null){
    	    	// Test the source list first
    			if (m_sourceModel.getSize() > 0 &&
    				m_sourceList.getSelectedIndex() >=0)
    			{
    				// The source list wins when both lists have a selection.
    				o = m_sourceList.getSelectedValue();
    		    	
    		    // Test the target list second
    			} else if (m_targetModel.getSize() > 0 &&
    					   m_targetList.getSelectedIndex() >= 0)
    			{
    				o = m_targetList.getSelectedValue();
    			}
    		}
    		
        	// Throws ClassCastException if the selected value is not a DisplayInfo.
        	return (DisplayInfo)o;
        }
    	
        /** Keeps references to the source and target components when they are lists */
    	public void __initialize(){
    		// set up the lists
        	Component c = getSourceComponent();
    		// Anything other than a JList leaves the field null.
    		if (c instanceof JList)
    			m_sourceList = (JList)c;
    		
    		c = getTargetComponent();
    		if (c instanceof JList)
    			m_targetList = (JList)c;
    	}
    }
}

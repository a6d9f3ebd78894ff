package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;

/** 
 * This panel is used to prompt the user for the jobs that they would like to
 * add to a flow.
 */
public class AddJobPanel extends StandardPanel  {
    private static final long serialVersionUID = 1L;
	// Resource Bundle
    private static final ResourceBundle m_bundle;
    static {
        String strClassName =  AddJobPanel.class.getName();
        String strPackageName = strClassName.substring (0, strClassName.lastIndexOf ('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        m_bundle = ResourceBundle.getBundle (strBundlePath, Locale.getDefault ());
    }

    private JobSelectionPanel m_pnljobSelection;
    private JButton m_btnProperties;
    private Frame m_frame;
    private FlowInfo m_flow;
    private ArrayList m_addedJobs;
    
    /**
     * Stays null unless setPropertiesListener is called. While null, the properties button falls
     * back to the built-in dialog or a message.
     */
    private ActionListener m_jobPropertiesListener = null;

    /**
     * Constructor<p>
     * 
     * Intializes the panel with a properties button that allows viewing
     * the properties of the currently selected job.
     */
    public AddJobPanel(Frame frame, FlowInfo flow, List jobList) {
        m_frame = frame;
        m_flow = flow;
        // This constructor always adds the properties button.
        __initialize(jobList, true);
    }
    /**
     * Constructor<p>
     * 
     * Intializes the panel.
     * 
     * @param allowViewProperties - If true there will be a properties button that 
     * will allow viewing of the properties for the currently selected job.
     * 
     */
    public AddJobPanel(Frame frame, FlowInfo flow, List jobList, boolean allowViewProperties) {
        m_frame = frame;
        m_flow = flow;
        __initialize(jobList, allowViewProperties);
    }
    

    /** 
    * Releases the references held by this panel. 
    */
    public void saveSettingsAndCleanUp() {
        // m_addedJobs is not cleared here, so getAddedJobs still returns the last selection after
        // cleanup.
        m_pnljobSelection = null;
        m_btnProperties = null;
        m_flow = null;
        m_frame = null;
    }

    /** 
    * Intializes all of the widgets in the panel. 
    */
    private void __initialize(List jobList, boolean allowViewProperties) {
        
        m_pnljobSelection = new JobSelectionPanel(m_frame, jobList);
        
        // Initialize layout manager for this panel and add the above
        // components to the panel.
        setLayout(new GridBagLayout());
        
        add(m_pnljobSelection, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        
        // When false, m_btnProperties stays null and only the job selection panel is laid out.
        if (allowViewProperties) {
            String propertiesString = m_bundle.getString ("AddJobPanel.JobProperties.txt");
            m_btnProperties = new JButton (com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(propertiesString));
            m_btnProperties.setMnemonic (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(propertiesString));
            m_btnProperties.setDisplayedMnemonicIndex (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonicIndex(propertiesString));
            m_btnProperties.setToolTipText (m_bundle.getString ("AddJobPanel.JobProperties.ToolTip.txt"));    
            m_btnProperties.addActionListener (
                new ActionListener() {
                    public void actionPerformed (ActionEvent e) {
                        btnPropertiesOnclicked ();
                    }
                });
            add(m_btnProperties,new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,20,0,0), 0, 0));
        }
        
    }
    /**
     * Retrieves the list of jobs that the user has specified in this AddJobPanel
     * @return List - list of the selected jobs
     */
    public List getAddedJobs() {
        // Null until moveViewToData has run once.
        return m_addedJobs;
    }
    
    /** 
    * Tells the View to move the Model data to screen. 
    * @return <code>boolean</code>  True if the data was moved to the screen 
    */
    public boolean moveDataToView() {
        
        // note that we are about to start listening for data changes
        setListeningForChanges(true);
        
        //get the job data
        return m_pnljobSelection.moveDataToView();
        
    }
    
    /** 
    * Tells the View to save the data to the Model. 
    * @return boolean - true if the data was moved successfully
    */
    public boolean moveViewToData() {
        //
        // populate addedJobs List by retrieving the selected jobs
        //
        m_addedJobs = new ArrayList(m_pnljobSelection.getSelectedJobList());
        // An empty selection returns false and leaves the flow's jobs untouched, though
        // m_addedJobs is still replaced with the empty copy.
        if(m_addedJobs.size() == 0) {
            return false;
        }
        // The selection is appended to the list that m_flow.getJobs() returns, with no check for
        // jobs already in the flow. The result is whatever addAll reports.
        List existingJobs = m_flow.getJobs();
        return existingJobs.addAll(m_addedJobs);
    }
    
    /** 
    * Validates data contained on the panel. By returning false this panel 
    * is signifying that it is in an invalid state.
    */
    public boolean validateData() {
        return m_pnljobSelection.validateData();
    }

    /**
     * Sets the listener that will be notified when the properties of a given
     * job need to be displayed.
     * Note that if the selected job is not an instance of JobInfo, this panel 
     * will not be able to display the properties, so setting a listener is 
     * needed for displaying the properties of such jobs.
     * @param actL The ActionListener to notify when properties should be 
     * displayed for a job.
     */
    public void setPropertiesListener(ActionListener actL) {
        m_jobPropertiesListener = actL;
    }
    
    
    /**
     * Called when the Properties... button is pushed. Displays the properties
     * of the selected job.
     */
    private void btnPropertiesOnclicked () {
        DisplayInfo info = m_pnljobSelection.getSelectedJob();
        // The title is built before choosing a path, because all three branches use it.
        String title = MessageFormat.format(m_bundle.getString ("AddJobPanel.JobProperties.Title.fmt"),new Object[] {info.getName()});
        
        if(m_jobPropertiesListener != null) {
            // they expect someone else to show the properties to the user
            try {
                // The listener receives the selected DisplayInfo as the event source, with a null
                // command string.
                m_jobPropertiesListener.actionPerformed(new ActionEvent(info,ActionEvent.ACTION_PERFORMED,null));
            }
            catch(RuntimeException rte) { // catch runtime errors so that they are well formed
                // If the exception has no localized message, toString() is shown instead, which
                // includes at least the exception class name.
                String message = rte.getLocalizedMessage();
                if(message == null || message.length() == 0) {
                    message = rte.toString();
                }
                MessageUtil.displayMessage(m_frame,message,
                        title,1,-1);
            }
        }
        else if (info instanceof JobInfo) {
            JobInfo jinfo = (JobInfo)info;
            // show that properties dialog
            JobPropertiesPanel panel = new JobPropertiesPanel(jinfo);
            StandardDialog dlg = new StandardDialog(m_frame, title, true);
            dlg.setMainPanel(panel);
            dlg.setHelpProduct("scheduler");
            dlg.setHelpTopic("window_job_properties");
            dlg.makeVisible();
        }
        else { // otherwise it isn't a simple jobinfo, and something else should listen...
            String message = m_bundle.getString("AddJobPanel.JobProperties.NotAvailable.txt");
            MessageUtil.displayMessage(m_frame,message,
                    title, 1, -1);
        }
    }
}

package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DisplayInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The AssociatedJobPanel is responsible for determining which job should be
 * associated with the event that has been created on the view.
 */
public class AssociatedJobPanel extends StandardPanel {

    private static final long serialVersionUID = 1L;
	// Resource Bundle
    private static final ResourceBundle m_bundle;
    static {
        // Only the package part of this class name is used, so this resolves the same
        // PropertyBundle as the other panels in this package.
        String strClassName =  JobEventPanel.class.getName();
        String strPackageName = strClassName.substring (0, strClassName.lastIndexOf ('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        m_bundle = ResourceBundle.getBundle (strBundlePath, Locale.getDefault ());
    }
    
    private JLabel m_lblJob;
    private JComboBox m_cmbJobList;
    private Frame m_frame;
    
    
    /**
     * Constructor
     * @param frame The parent frame of this panel
     * @param listOfJobs The list of jobs that are associated with the
     * node that this event is associated with.
     * @param defaultjob the default job that should be selected.
     */
    public AssociatedJobPanel(Frame frame, List listOfJobs, DisplayInfo defaultjob) {
        m_frame = frame;
        __initialize(listOfJobs, (defaultjob != null ? defaultjob.getName() : null));
    }
    
    /** Releases the references held by this panel. */
    public void saveSettingsAndCleanUp() {
        super.saveSettingsAndCleanUp();
        m_lblJob = null;
    }


    /**
     * Intializes all of the widgets in this panel.
     * @param jobs The list of jobs that the user should be able to choose from.
     * @param defaultjob The name of the default job to select.
     */
    public void __initialize(List jobs, String defaultjob) {

        //
        // Create Sub Panels
        //
        m_cmbJobList = new JComboBox ();

        //
        // Create list of Jobs for Combo box, including a "Select One" option.
        //
        ArrayList arr = new ArrayList(jobs.size()+1);
        // Index 0 is always the placeholder string, so the combo is never empty and every real job
        // sits at index 1 or later.
        arr.add(0,m_bundle.getString("AssociatedJobPanel.SelectOne.txt"));
        arr.addAll(1,jobs);
        m_cmbJobList.setModel (new DefaultComboBoxModel (arr.toArray ()));
        m_cmbJobList.setToolTipText (m_bundle.getString ("AssociatedJobPanel.Jobs.ToolTip.txt"));
        String jobString = m_bundle.getString ("AssociatedJobPanel.Jobs.txt");
        m_lblJob = new JLabel (com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(jobString));
        m_lblJob.setDisplayedMnemonic (com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(jobString));
        m_lblJob.setLabelFor(m_cmbJobList);

        if (defaultjob != null) {
            //
            // Select correct job based on name
            //
            // start at 1, since it includes a "Select One" options at 0
            for (int i=1; i<arr.size();i++) {
                DisplayInfo dinfo = (DisplayInfo)arr.get(i);
                String name = dinfo.getName();
                // Jobs are matched by name, and the first match wins. Jobs with null names are
                // skipped, and if nothing matches, the combo keeps its initial selection.
                if (name != null && name.equals(defaultjob)) {
                    m_cmbJobList.setSelectedIndex(i);
                    break;
                }
            }
        }
        else if (m_cmbJobList.getItemCount () != 0) {
            m_cmbJobList.setSelectedIndex (0);
        }

        //
        // Initialize layout manager for this panel, and add the above
        // components.
        //
        setLayout(new GridBagLayout ());
        add (m_lblJob, new GridBagConstraints (
            0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets (5,0,0,0), 0, 0));
        add (m_cmbJobList, new GridBagConstraints (
            1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets (5,5,0,0), 0, 0));
    }
    
    
    /**
     * Returns the job that has been selected by the user in this panel.
     * 
     * @return The selected DisplayInfo, or null if no job is selected. 
     */
    public DisplayInfo getSelectedJob() {
        // Returns null when the placeholder is selected, because it is a String. That is how
        // validateData detects that no job was chosen.
        Object obj = m_cmbJobList.getSelectedItem();
        if(obj instanceof DisplayInfo) {
            return (DisplayInfo)obj;
        }
        return null;
    }
    
    /**
     * Checks that a job has been selected, telling the user otherwise.  
     * 
     * @return True if a job is selected.
     */
    public boolean validateData() {

        DisplayInfo job = getSelectedJob();
        if (job == null) {
            MessageUtil.displayMessage(m_frame, m_bundle.getString("AssociatedJobPanel.NoJob.Msg.txt"), m_bundle.getString("AssociatedJobPanel.Title.txt"), 0, -1 );
            return false;
        }

        return true;
    }
    
    
}

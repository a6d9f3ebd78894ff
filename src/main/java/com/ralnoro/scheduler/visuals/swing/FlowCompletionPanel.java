/*
 * Edits a flow's completion settings in a bordered form: which jobs must finish (default, all
 * selected, any selected), what happens after completion (stop, change state, continue) and how
 * the flow's exit code is formed (last job or sum). moveDataToView copies the FlowInfo's numeric
 * codes into the radio buttons and splits the flow's jobs into available and selected lists for
 * the embedded JobSelectionPanel. moveViewToData reads the buttons back into codes and job names
 * and writes them to the same FlowInfo. setWidgets enables the job selection panel only for
 * criteria codes 2 and 3, and is called from the radio listeners, setEnabled and moveDataToView.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

public class FlowCompletionPanel extends StandardPanel
{
    private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and loaded once in the static initializer; every label, tooltip and
	 * message text in this panel comes from it.
	 */
	private static final ResourceBundle m_bundle;
    /**
     * Parent window, passed to the JobSelectionPanel and used as owner of the validation message.
     */
    private Frame               m_frame;
    /**
     * Model read by moveDataToView and written in place by moveViewToData; getInfo returns this
     * same object.
     */
    private FlowInfo            m_flow;
    /**
     * Embedded list editor built from m_flow.getJobs(); its selected list supplies the job names
     * for criteria codes 2 and 3.
     */
    private JobSelectionPanel   m_jobSelectionPanel;
    private JLabel              m_labelCriteria;
    /**
     * Criteria radios map to completion codes 1, 2 and 3 in that order; a ButtonGroup keeps at
     * most one selected.
     */
    private JRadioButton        m_criteria_default;
    private JRadioButton        m_criteria_allSelected;
    private JRadioButton        m_criteria_anySelected;
    private JLabel              m_labelAfterState;
    /**
     * After-state radios map to end-behaviour codes 1, 2 and 3 in that order.
     */
    private JRadioButton        m_afterState_stop;
    private JRadioButton        m_afterState_change;
    private JRadioButton        m_afterState_continue;   
    private JLabel              m_labelFlowExit;
    /**
     * Exit-code radios map to codes 1 (last job) and 2 (sum).
     */
    private JRadioButton        m_flowExit_last;
    private JRadioButton        m_flowExit_sum;    
    
    static {
        // Builds the bundle name from this class's package, e.g.
        // com.ralnoro.scheduler.visuals.swing.FlowCompletionPanel gives
        // com.ralnoro.scheduler.visuals.swing.PropertyBundle; getBundle throws
        // MissingResourceException if it is absent, which makes the class fail to initialise.
        String strClassName   = FlowCompletionPanel.class.getName();
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String strBundlePath  = strPackageName + ".PropertyBundle";
        m_bundle              = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }
    
    public FlowCompletionPanel(Frame frame, FlowInfo flow)
    {
        m_frame = frame;
        m_flow  = flow;        
        // All widgets are created here, so the other methods may rely on non-null fields until
        // saveSettingsAndCleanUp runs.
        __initialize();
    }
    
    public void saveSettingsAndCleanUp()
    {
        // After this the widget fields are null, so setEnabled, moveDataToView, moveViewToData and
        // validateData would throw NullPointerException; m_jobSelectionPanel, m_frame and m_flow
        // stay set.
        super.saveSettingsAndCleanUp();
        
        m_labelCriteria      = null;
        m_criteria_default   = null;
        m_criteria_allSelected = null;
        m_criteria_anySelected = null;
        m_labelAfterState   = null;        
        m_afterState_stop     = null;
        m_afterState_change   = null;
        m_afterState_continue = null;
        m_labelFlowExit = null;
        m_flowExit_last = null;
        m_flowExit_sum = null;        
    
    }
    
    private void __initialize()
    {                                
        //*****************************
        //  Widget Creation
        //*****************************
        setLayout(new GridBagLayout());
        
        m_labelCriteria      = new JLabel(m_bundle.getString("FlowCompletionPanel.Criteria.Label.txt"));
        m_labelCriteria.setToolTipText(m_bundle.getString("FlowCompletionPanel.Criteria.ToolTip.txt"));
        
        m_criteria_default   = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.Default.txt"));
        m_criteria_allSelected = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.AllSelected.txt"));        
        m_criteria_anySelected = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.AnySelected.txt"));
        
        // Grouping makes the three buttons mutually exclusive; moveDataToView still sets each one
        // explicitly.
        ButtonGroup criteriaGroup = new ButtonGroup();
        criteriaGroup.add(m_criteria_default);
        criteriaGroup.add(m_criteria_allSelected);        
        criteriaGroup.add(m_criteria_anySelected);
                        
        // completion levels: 1 = default, 2 = all selected jobs, 3 = any selected job
        m_criteria_default.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setWidgets(1); }});
        // Each listener passes its own code to setWidgets, so the job panel becomes usable as soon
        // as the user picks all or any selected, before anything is written to the model.
        m_criteria_allSelected.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setWidgets(2); }});        
        m_criteria_anySelected.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setWidgets(3); }});

        m_labelAfterState   = new JLabel(m_bundle.getString("FlowCompletionPanel.AfterState.Label.txt"));
        m_labelAfterState.setToolTipText(m_bundle.getString("FlowCompletionPanel.AfterState.ToolTip.txt"));
        
        m_afterState_stop = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.AfterState_stop.txt"));
        m_afterState_change = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.AfterState_change.txt"));
        m_afterState_continue = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.AfterState_continue.txt"));
        
        ButtonGroup afterStateGroup = new ButtonGroup();
        afterStateGroup.add(m_afterState_stop);
        afterStateGroup.add(m_afterState_change); 
        afterStateGroup.add(m_afterState_continue);  

        m_labelFlowExit = new JLabel(m_bundle.getString("FlowCompletionPanel.ExitCode.Label.txt"));
        m_labelFlowExit.setToolTipText(m_bundle.getString("FlowCompletionPanel.ExitCode.ToolTip.txt"));
        
        m_flowExit_last = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.ExitCode_last.txt"));
        m_flowExit_sum = new JRadioButton(m_bundle.getString("FlowCompletionPanel.RadioButton.ExitCode_sum.txt"));
        
        ButtonGroup exitCodeGroup = new ButtonGroup();
        exitCodeGroup.add(m_flowExit_last);
        exitCodeGroup.add(m_flowExit_sum);              
        
        // Created with the flow's whole job list; moveDataToView later hands it the split between
        // available and selected jobs.
        m_jobSelectionPanel = new JobSelectionPanel(m_frame
                , null
                , m_flow.getJobs());
        
        //*****************************
        //  Constraints
        //*****************************
        GridBagConstraints label1_gbc             = new GridBagConstraints(0,0,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0);
        GridBagConstraints default_gbc        = new GridBagConstraints(0,1,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15,0,0), 0, 0);
        GridBagConstraints all_gbc         = new GridBagConstraints(0,2,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15,0,0), 0, 0);
        GridBagConstraints any_gbc         = new GridBagConstraints(0,3,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15,0,0), 0, 0);
        // The job selection panel sits in row 4, directly under the criteria radios it depends on,
        // and fills both directions; it is added last, but its grid row, not the add order, fixes
        // its place.
        GridBagConstraints selection_gbc  = new GridBagConstraints(0  ,4,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,15,0,0), 0, 0);
        
        // Section labels take no extra space (weights 0) and indent 5 pixels, while the radios
        // beneath them indent 15.
        GridBagConstraints label2_gbc = new GridBagConstraints(0  ,5,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0);
        GridBagConstraints stop_gbc = new GridBagConstraints(0  ,6,1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15,0,0), 0, 0);
        GridBagConstraints change_gbc = new GridBagConstraints(0, 7, 1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15, 0, 0), 0,0);
        GridBagConstraints continue_gbc = new GridBagConstraints(0, 8, 1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15, 0, 0), 0,0);

        GridBagConstraints label3_gbc = new GridBagConstraints(0  ,9,1,1,0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0);
        GridBagConstraints last_gbc = new GridBagConstraints(0, 10, 1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15, 0, 0), 0,0);
        GridBagConstraints sum_gbc = new GridBagConstraints(0, 11, 1,1,1.0,1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,15, 0, 0), 0,0);    
        //*****************************
        //  Layout
        //*****************************
        setBorder(new EtchedBorder());
        
        add(m_labelCriteria,label1_gbc);
        add(m_criteria_default,default_gbc);
        add(m_criteria_allSelected, all_gbc);
        add(m_criteria_anySelected,any_gbc);
        add(m_labelAfterState, label2_gbc);
        add(m_afterState_stop,stop_gbc);
        add(m_afterState_change,change_gbc);
        add(m_afterState_continue,continue_gbc);

        add(m_labelFlowExit, label3_gbc);
        add(m_flowExit_last,last_gbc);
        add(m_flowExit_sum,sum_gbc);

        add(m_jobSelectionPanel,selection_gbc);
    }
    
    public FlowInfo getInfo()
    {
        return m_flow;
    }
    
    /**
     * Applies flag to the radios and the criteria label; on true the job panel's state is derived
     * from m_flow.completionLevel() through setWidgets, so it follows the stored code rather than
     * the current radio choice, while on false the job panel is simply disabled.
     */
    public void setEnabled(boolean flag)
    {
        m_labelCriteria.setEnabled(flag);
        m_criteria_default.setEnabled(flag);
        m_criteria_allSelected.setEnabled(flag);
        m_criteria_anySelected.setEnabled(flag);        
        m_afterState_stop.setEnabled(flag);
        m_afterState_change.setEnabled(flag);
        m_afterState_continue.setEnabled(flag);        
        
        m_flowExit_last.setEnabled(flag);
        m_flowExit_sum.setEnabled(flag);
        
        if(flag)
            setWidgets(m_flow.completionLevel());
        else
            m_jobSelectionPanel.setEnabled(flag);
    }

    public boolean moveDataToView()
    {
        // Codes other than 2 and 3, including 1 and any unknown value, select the default criteria
        // button.
        int level = m_flow.completionLevel();
        switch(level)
        {
            case 2 : 
                m_criteria_default.setSelected(false);
                m_criteria_allSelected.setSelected(true);
                m_criteria_anySelected.setSelected(false);
                break;
            case 3 : 
                m_criteria_default.setSelected(false);
                m_criteria_allSelected.setSelected(false);
                m_criteria_anySelected.setSelected(true);            
                break;
            default               : 
                m_criteria_default.setSelected(true);
                m_criteria_allSelected.setSelected(false);
                m_criteria_anySelected.setSelected(false);
        }

        // end behaviour: 1 = stop, 2 = change state, 3 = continue
        int afterstate = m_flow.getEndBehaviorDataBinding();
        // Unknown codes select stop, matching the fallback used by moveViewToData.
        switch(afterstate)
        {
        case 2 :
            m_afterState_stop.setSelected(false);
            m_afterState_change.setSelected(true);
            m_afterState_continue.setSelected(false);                       
            break;
        case 3 :
            m_afterState_stop.setSelected(false);
            m_afterState_change.setSelected(false);
            m_afterState_continue.setSelected(true);                       
            break;
        default :
            m_afterState_stop.setSelected(true);
            m_afterState_change.setSelected(false);
            m_afterState_continue.setSelected(false);                       
        }
        
        // exit code behaviour: 1 = last job, 2 = sum
        int exitcode = m_flow.getExitcodeBehaviorDataBinding();
        // Only code 1 selects last job; every other value, including 2 and unknown ones, selects
        // sum.
        switch(exitcode)
        {
        
        case 1 :
            m_flowExit_last.setSelected(true);
            m_flowExit_sum.setSelected(false);
            break;
        default :
            m_flowExit_last.setSelected(false);
            m_flowExit_sum.setSelected(true);                       
        }
        
        // Splits the flow's jobs by name: a job whose getName() appears in completionSelectedJobs
        // goes to the selected list, every other one to the available list. With jobs A, B, C and
        // selected names [B], available is [A, C] and selected is [B]; a null selected list leaves
        // all three available. Each element is cast to DisplayInfo, so any other type throws
        // ClassCastException.
        List availableJobs = m_flow.getJobs();
        List selectedJobs  = m_flow.completionSelectedJobs();
        List availableJobInfos = new ArrayList();
        List selectedJobInfos  = new ArrayList();
        
        for(int x = 0; x < availableJobs.size(); x++)
        {
            DisplayInfo info = (DisplayInfo)availableJobs.get(x);
            if((selectedJobs != null) && selectedJobs.contains(info.getName()))
                selectedJobInfos.add(info);
            else
                availableJobInfos.add(info);
        }
        
        // When the two-list call returns false, the no-argument overload of
        // JobSelectionPanel.moveDataToView is called instead.
        if(!m_jobSelectionPanel.moveDataToView(availableJobInfos, selectedJobInfos))
            m_jobSelectionPanel.moveDataToView();    
        
        // Re-applied after the radios are set so the job panel's enabled state matches the loaded
        // code.
        setWidgets(m_flow.completionLevel());        
        return true;
    }
    
    /**
     * Writes the radio state and job names back to m_flow and returns true in every case.
     */
    public boolean moveViewToData()
    {
        // These defaults reach setCompletion when no criteria button is selected: disabled, code 0
        // and no job list.
        boolean enabled       = false;
        int     level         = 0;
        List    jobList       = null;
        
        if(m_criteria_default.isSelected())
        {
            // Default criteria stores code 1 with a null job list.
            level = 1;
            enabled = true;
        }
        else if(m_criteria_allSelected.isSelected())
        {
            level = 2; 
            enabled = true;
            
            // The job panel's view is committed before its selected list is read; each selected
            // item becomes a name, using getName() for a DisplayInfo and toString() for anything
            // else.
            m_jobSelectionPanel.moveViewToData();            
            jobList = new ArrayList();
            Object [] aJobList = m_jobSelectionPanel.getSelectedJobList().toArray();
            
            for(int x = 0; x < aJobList.length; x++)
            {
                Object o = aJobList[x];
                if(o instanceof DisplayInfo) jobList.add(((DisplayInfo)o).getName());
                else                         jobList.add(o.toString());
            }
        }
        else if(m_criteria_anySelected.isSelected())
        {
            level = 3;
            enabled = true;
            
            // Same conversion as for code 2; only the stored code differs.
            m_jobSelectionPanel.moveViewToData();
            jobList = new ArrayList();
            Object [] aJobList = m_jobSelectionPanel.getSelectedJobList().toArray();
            
            for(int x = 0; x < aJobList.length; x++)
            {
                Object o = aJobList[x];
                if(o instanceof DisplayInfo) jobList.add(((DisplayInfo)o).getName());
                else                         jobList.add(o.toString());
            }
        }
        // The enabled flag, code and job names are written together in a single call.
        m_flow.setCompletion(enabled,level,jobList);
        
        // End-behaviour codes are stop 1, change 2 and continue 3; with none selected, 1 is
        // stored.
        if(m_afterState_stop.isSelected())
        {
            m_flow.setEndBehaviorDataBinding(1);
        }
        else if(m_afterState_change.isSelected())
        {
            m_flow.setEndBehaviorDataBinding(2);
        }
        else if(m_afterState_continue.isSelected())
        {
            m_flow.setEndBehaviorDataBinding(3);
        }
        else
        {
            m_flow.setEndBehaviorDataBinding(1);
        }
        
        // Exit-code values are last 1 and sum 2; with neither selected, 2 is stored, the same
        // value moveDataToView falls back to for unknown codes.
        if(m_flowExit_last.isSelected())
        {
            m_flow.setExitcodeBehaviorDataBinding(1);
        }
        else if(m_flowExit_sum.isSelected())
        {
            m_flow.setExitcodeBehaviorDataBinding(2);
        }
        else
        {
            m_flow.setExitcodeBehaviorDataBinding(2);
        }
        return true;
    }
    
    /**
     * Fails when the job panel's selected list is empty and a criterion other than default is
     * chosen, e.g. all selected with no jobs picked; the bundle's message and title are passed to
     * MessageUtil.displayMessage and false is returned.
     */
    public boolean validateData()
    {
        if((m_jobSelectionPanel.getSelectedJobList().size() <= 0) && !m_criteria_default.isSelected())
        {
            String message = m_bundle.getString("FlowCompletionPanel.NoItemsSelected.txt");
            String title   = m_bundle.getString("FlowCompletionPanel.Title.txt");
            MessageUtil.displayMessage(m_frame, message, title, 0);
            return false;
        }
        
        return true;
    }
    
    /**
     * Enables the job panel only for codes 2 and 3; code 1 and any other value disable it.
     * invalidate then marks the layout as needing validation.
     */
    private void setWidgets(int level)
    {
        if((level == 2) || (level == 3))
            m_jobSelectionPanel.setEnabled(true);
        else
            m_jobSelectionPanel.setEnabled(false);
            
        invalidate();
    }
}

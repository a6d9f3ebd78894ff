/*
 * Edits a flow's e-mail notification settings: a master checkbox, start and end checkboxes, a
 * choice between every time and errors only, and an address field. moveDataToView decodes
 * FlowInfo.emailNotificationLevel() (-1 for none, otherwise 0 to 4) into these widgets.
 * moveViewToData encodes the widget state back into a level and address through
 * setEmailNotification. setWidgets ties the enabled state of every other widget to the master
 * checkbox and runs on each click of that checkbox and after loading. validateData demands a
 * non-empty address only while notification is checked.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FlowInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class FlowEmailNotificationPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
    /**
     * Loaded once, by the static block below, from the PropertyBundle in this class's package; all
     * texts in the panel come from it.
     */
    private static final ResourceBundle m_bundle;
    private Frame       m_frame;
    private FlowInfo    m_flow;
    /**
     * Master switch; while it is unchecked moveViewToData stores level -1 whatever the other
     * widgets show.
     */
    private JCheckBox   m_notify;
    private JLabel      m_whenLabel;
    private JCheckBox   m_flowStarts;
    private JCheckBox   m_flowEnds;
    /**
     * Grouped so at most one of every time and errors only can be selected.
     */
    private JRadioButton m_everyTime;
    private JRadioButton m_onlyErrors;
    private JLabel      m_userLabel;
    private JTextField  m_user;
    
    static {
        String strClassName   = FlowEmailNotificationPanel.class.getName();
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String strBundlePath  = strPackageName + ".PropertyBundle";
        m_bundle              = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }

    public FlowEmailNotificationPanel(Frame frame, FlowInfo flow)
    {
        m_frame = frame;
        m_flow  = flow;
        __initialize();
    }
    
    public void saveSettingsAndCleanUp()
    {
        // After this the widget fields are null, so the other methods would throw
        // NullPointerException; m_frame and m_flow stay set.
        super.saveSettingsAndCleanUp();
        m_notify     = null;
        m_whenLabel  = null;
        m_flowStarts = null;
        m_flowEnds   = null;
        m_everyTime  = null;
        m_onlyErrors = null;
        m_userLabel  = null;
        m_user       = null;
    }
    
    private void __initialize()
    {
        //*****************************
        //  Widget Creation
        //*****************************
        setLayout(new GridBagLayout());
        
        m_notify = new JCheckBox(m_bundle.getString("FlowEmailNotificationPanel.CheckBox.NotifyLabel.txt"));
        // Every click re-runs setWidgets so the dependent widgets follow the checkbox at once.
        m_notify.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { setWidgets(); } });
    
        m_flowStarts = new JCheckBox(m_bundle.getString("FlowEmailNotificationPanel.CheckBox.StartsLabel.txt"));
        m_flowEnds   = new JCheckBox(m_bundle.getString("FlowEmailNotificationPanel.CheckBox.EndsLabel.txt"));
        m_everyTime  = new JRadioButton(m_bundle.getString("FlowEmailNotificationPanel.RadioButton.AlwaysLabel.txt"));
        m_onlyErrors = new JRadioButton(m_bundle.getString("FlowEmailNotificationPanel.RadioButton.ErrorOnlyLabel.txt"));
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(m_everyTime);
        buttonGroup.add(m_onlyErrors);
        
        m_whenLabel = new JLabel(m_bundle.getString("FlowEmailNotificationPanel.Criteria.Label.txt"));
        m_whenLabel.setToolTipText(m_bundle.getString("FlowEmailNotificationPanel.Criteria.ToolTip.txt"));
        
        m_userLabel  = new JLabel(m_bundle.getString("FlowEmailNotificationPanel.User.Label.txt"));
        m_user       = new JTextField();
        m_user.setToolTipText(m_bundle.getString("FlowEmailNotificationPanel.User.ToolTip.txt"));
        m_userLabel.setLabelFor(m_user);
        
        //*****************************
        //  Constraints
        //*****************************
        GridBagConstraints notify_gbc    = new GridBagConstraints(0,0,2,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        // The notify checkbox spans both columns of row 0; labels sit in column 0 with a 20-pixel
        // indent and the inputs in column 1.
        GridBagConstraints whenlabel_gbc = new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0);
        GridBagConstraints start_gbc     = new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        GridBagConstraints end_gbc       = new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        // The every-time and errors-only radios are indented a further 20 pixels below the start
        // and end checkboxes.
        GridBagConstraints every_gbc     = new GridBagConstraints(1,3,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0);
        GridBagConstraints only_gbc      = new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0);
        GridBagConstraints userlabel_gbc = new GridBagConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0);
        // Only the address field stretches horizontally, so it widens with the panel.
        GridBagConstraints user_gbc      = new GridBagConstraints(1,5,1,1,1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0);
        
        //*****************************
        //  Layout
        //*****************************
        setBorder(new EtchedBorder());
        add(m_notify,notify_gbc);
        add(m_whenLabel,whenlabel_gbc);
        add(m_flowStarts,start_gbc);
        add(m_flowEnds,end_gbc);
        add(m_everyTime,every_gbc);
        add(m_onlyErrors,only_gbc);
        add(m_userLabel,userlabel_gbc);
        add(m_user,user_gbc);
    }

    public FlowInfo getInfo()
    {
        return m_flow;
    }
    
    /**
     * Unlike setWidgets this ignores the checkbox state and applies flag to every widget, m_notify
     * included.
     */
    public void setEnabled(boolean flag)
    {
        m_notify.setEnabled(flag);
        m_whenLabel.setEnabled(flag);
        m_flowStarts.setEnabled(flag);
        m_flowEnds.setEnabled(flag);
        m_everyTime.setEnabled(flag);
        m_onlyErrors.setEnabled(flag);
        m_userLabel.setEnabled(flag);
        m_user.setEnabled(flag);
    }
    public boolean moveDataToView() 
    {
        int level = m_flow.emailNotificationLevel();
        
        // -1 means no notification is configured
        if(level != -1)
        {
            m_notify.setSelected(true);
            
            // Level table, matching moveViewToData: 0 start only, 1 start and end every time, 2
            // start and end errors only, 3 end only errors only, 4 end only every time. Level 0
            // selects errors only here, although encoding start only does not read the radios. A
            // level outside -1 and 0 to 4 checks notify but leaves the other widgets as they were.
            switch(level)
            {
                case 0 : 
                    m_flowStarts.setSelected(true);
                    m_flowEnds.setSelected(false);
                    m_everyTime.setSelected(false);
                    m_onlyErrors.setSelected(true);
                    break;
                case 1 : 
                    m_flowStarts.setSelected(true);
                    m_flowEnds.setSelected(true);
                    m_everyTime.setSelected(true);
                    m_onlyErrors.setSelected(false);
                    break;
                case 2 : 
                    m_flowStarts.setSelected(true);
                    m_flowEnds.setSelected(true);
                    m_everyTime.setSelected(false);
                    m_onlyErrors.setSelected(true);
                    break;
                case 3 : 
                    m_flowStarts.setSelected(false);
                    m_flowEnds.setSelected(true);
                    m_everyTime.setSelected(false);
                    m_onlyErrors.setSelected(true);
                    break;
                case 4 : 
                    m_flowStarts.setSelected(false);
                    m_flowEnds.setSelected(true);
                    m_everyTime.setSelected(true);
                    m_onlyErrors.setSelected(false);
                    break;                    
            }
        }
        else
        {
            // With no notification configured the widgets are preset to end only with errors only,
            // so checking notify and saving would give level 3.
            m_notify.setSelected(false);
            m_flowStarts.setSelected(false);
            m_flowEnds.setSelected(true);
            m_everyTime.setSelected(false);
            m_onlyErrors.setSelected(true);
        }
        
        String user = m_flow.emailAddress();
        
        // A null address leaves the field's current text in place.
        if(user != null) 
            m_user.setText(user);
        
        // Run after loading so the enabled state matches the loaded checkbox.
        setWidgets();
        return true;
    }

    /**
     * Encodes the widgets into a level, e.g. notify, start and end checked with errors only gives
     * level 2, while notify checked with neither start nor end gives disabled and -1. The field
     * text is passed in every branch, including the disabled ones, and true is returned in every
     * case.
     */
    public boolean moveViewToData() 
    {
        if(m_notify.isSelected())
        {
            if(m_flowStarts.isSelected())
            {
                if(m_flowEnds.isSelected())
                {
                    if(m_everyTime.isSelected())
                        m_flow.setEmailNotification(true,1,m_user.getText());
                    else
                        m_flow.setEmailNotification(true,2,m_user.getText());
                }
                else
                {
                    m_flow.setEmailNotification(true,0,m_user.getText());
                }
            }
            else if(m_flowEnds.isSelected())
            {
                if(m_everyTime.isSelected())
                    m_flow.setEmailNotification(true,4,m_user.getText());
                else
                    m_flow.setEmailNotification(true,3,m_user.getText());
            }
            else
            {
                m_flow.setEmailNotification(false,-1,m_user.getText());
            }
        }
        else
        {
            m_flow.setEmailNotification(false,-1,m_user.getText());
        }
        return true;
    }

    /**
     * Only a checked notify box requires an address; an empty field shows the bundle message
     * through MessageUtil.displayMessage and returns false. The check is on length only, so a
     * field holding spaces passes.
     */
    public boolean validateData() 
    {
        if(m_notify.isSelected())
        {
            String user = m_user.getText();
            if(user == null || user.length() < 1)
            {
                MessageUtil.displayMessage(m_frame
                        , m_bundle.getString("FlowEmailNotificationPanel.NoUserGiven.txt")
                        , m_bundle.getString("FlowEmailNotificationPanel.Title.txt")
                        , 0
                        , -1);
                return false;
            }
        }
        return true;
    }

    /**
     * Sets every widget except m_notify to the checkbox's selected state, then calls invalidate so
     * the layout is redone on the next validation.
     */
    private void setWidgets()
    {
        if(m_notify.isSelected())
        {
            m_whenLabel.setEnabled(true);
            m_flowStarts.setEnabled(true);
            m_flowEnds.setEnabled(true);
            m_everyTime.setEnabled(true);
            m_onlyErrors.setEnabled(true);
            m_userLabel.setEnabled(true);
            m_user.setEnabled(true);
        }
        else
        {
            m_whenLabel.setEnabled(false);
            m_flowStarts.setEnabled(false);
            m_flowEnds.setEnabled(false);
            m_everyTime.setEnabled(false);
            m_onlyErrors.setEnabled(false);
            m_userLabel.setEnabled(false);
            m_user.setEnabled(false);
        }
        invalidate();
    }
}

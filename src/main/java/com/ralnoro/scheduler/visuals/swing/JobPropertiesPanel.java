/*
 * Shows and edits a JobInfo's name and command line, with an optional environment-variables panel
 * built from the job's scheduler resources. The setters write each value to both the JobInfo and
 * its text field. validateData copies the typed name and command line back into the JobInfo and
 * reports whether the command line and, when present, the variables panel were accepted.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class JobPropertiesPanel extends StandardPanel
{  
	private static final long  serialVersionUID = 1L;

	private static final ResourceBundle m_bundle;
   private JobInfo m_info = null;
   private JTextField m_name = new JTextField();
   private JTextField m_command = new JTextField();
   
   private EnvironmentVariablesPanel m_pnlEnvironmentVariables;


   private Frame  m_frame = null;
   /**
    * Starts true, matching the text fields' default, until setEditable changes both fields
    * together.
    */
   private boolean m_editable = true;
   private boolean m_envVarsAllowed = false;

   static
   {
          String strClassName = JobPropertiesPanel.class.getName();
          String strPackageName = strClassName.substring(0,
                                                         strClassName.lastIndexOf('.'));
          String strBundlePath = strPackageName + ".PropertyBundle";
          m_bundle = ResourceBundle.getBundle(strBundlePath,
                                              Locale.getDefault());
   }


   /**
    * Uses no frame and leaves environment variables off, so no variables panel is created.
    */
   public JobPropertiesPanel(JobInfo info)
   {
      this(null, info, false);
   }

   public JobPropertiesPanel(JobInfo info, boolean envVarsAllowed)
   {
      this(null, info, envVarsAllowed);
   }
   
   public JobPropertiesPanel(Frame frame, JobInfo info, boolean envVarsAllowed)
   {
      m_frame = frame;
      m_info = info;
      m_envVarsAllowed = envVarsAllowed;
      initialize();
   }

   /**
    * Overrides the component name with the job's name, so m_info must be non-null whenever getName
    * is called.
    */
   @Override
   public String getName()
   {
      return m_info.getName();
   }

   @Override
   public void setName(String text)
   {
      m_info.setName( text );
      m_name.setText( text );
   }

   public String getCommandLine()
   {
      return m_info.getCommandLine();
   }

   /**
    * Always returns true, whatever JobInfo.setCommandLine itself reports.
    */
   public boolean setCommandLine(String text)
   {
      m_info.setCommandLine( text );
      m_command.setText( text );
      return true;
   }

   public boolean isEditable()
   {
      return m_editable;
   }
   public void setEditable(boolean flag)
   {
      m_editable = flag;
      m_name.setEditable( m_editable );
      m_command.setEditable( m_editable );
   }

   private void initialize()
   {
      final String nameText = m_bundle.getString( "JobPropertiesPanel.NameLabel.txt"  );
      JLabel namelabel = new JLabel(Util.getLabelWithoutMnemonic( nameText ));
      namelabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(nameText));
      namelabel.setLabelFor( m_name );

      final String commandText = m_bundle.getString("JobPropertiesPanel.CommandLabel.txt");
      JLabel cmdlabel = new JLabel(Util.getLabelWithoutMnemonic(commandText));
      cmdlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(commandText));
      cmdlabel.setLabelFor( m_command );

      // Labels sit in column 0 and the fields span columns 1 to 10, so the variables panel below
      // spans all 11 columns.
      GridBagConstraints gbc1 = new GridBagConstraints(
                 0, 0, 1, 1, 1.0, 1.0,
                 GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                 new Insets(0, 0, 0, 0), 0, 0);
      GridBagConstraints gbc2 = new GridBagConstraints(
                 1, 0, 10, 1, 1.0, 1.0,
                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                 new Insets(0, 0, 0, 0), 0, 0);

      setLayout(new GridBagLayout());
      m_name.setPreferredSize(new Dimension(300, 20));
      m_name.setText( m_info.getName() );
      m_command.setPreferredSize(new Dimension(300, 20));
      m_command.setText( m_info.getCommandLine() );

      add(namelabel, gbc1);
      add(m_name, gbc2);

      // Moving both constraint objects down one row reuses them for the command-line pair.
      gbc1.gridy++;
      gbc2.gridy++;

      add(cmdlabel, gbc1);
      add(m_command, gbc2);
      
      // The variables panel exists only in this branch, which is why validateData checks
      // m_envVarsAllowed before using it.
      if(m_envVarsAllowed)  
      {
    	  gbc1.gridy++;
    	  
    	  String list = m_info.getSchedulerResources();
    	  m_pnlEnvironmentVariables = new EnvironmentVariablesPanel(m_frame,list);
    	  add(m_pnlEnvironmentVariables, new GridBagConstraints(0, gbc1.gridy, 11, 1, 1.0, 1.0,
    			  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
      }
   }

   @Override
public boolean validateData()
   {
      // The name is copied unconditionally, even when validation then fails.
      m_info.setName( m_name.getText() );
      boolean retval = false;
      boolean envValid = true;

      if ( m_envVarsAllowed)
      {
    	  // The variables panel is checked before the command line is stored, so both checks
    	  // always run and a false from either makes the result false.
    	  envValid = m_pnlEnvironmentVariables.validateData();
      }
      
      if ( m_info.setCommandLine( m_command.getText() ) && envValid )
         retval = true;

      return retval;
   }

}

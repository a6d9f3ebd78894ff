/*
 * Builds the body of a choice dialog: a wrapped, read-only message naming the flow and the three
 * button labels, above a row of Run Now, Reschedule and Cancel buttons. Each button stores its
 * choice in a static field, disposes the owning JDialog and clears the root pane's focused-window
 * input map. The caller builds the panel with its dialog, shows the dialog, then reads
 * getSelectedButton. The choice is static, so all instances share it, and each constructor resets
 * it to -1 first.
 */
package com.ralnoro.scheduler.visuals.swing;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * This class is used to ask the user which option they want to do
 * when attempting to reschedule or resubmit a flow.
 */

public class RescheduleOptionsPanel extends StandardPanel
{
   private static final long serialVersionUID = 1L;
  
   private static final ResourceBundle m_bundle;
   private JDialog m_dialog;
   /**
    * Shared by every instance; holds RunNow, Reschedule or Cancel, or -1 while no button has been
    * pressed.
    */
   private static int m_action;
   
   /** Run the flow now */
   public static final int RunNow = 0;
   /** Only reschedule the flow */
   public static final int Reschedule = 1;
   /** cancel operation */
   public static final int Cancel = 2;

   
   static
   {
      String strClassName = RescheduleOptionsPanel.class.getName();
      String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
      String strBundlePath = strPackageName + ".PropertyBundle";
      m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
      
      // -1 means no choice has been made yet.
      m_action = -1;
   }
  
   /**
    * Constructor
    */
   public RescheduleOptionsPanel(JDialog dia, String name, boolean modified)
   {
      m_dialog = dia;
      // Clears the shared choice so a value left by an earlier panel is not reported; this must
      // come before initialize, which only attaches the listeners.
      m_action = -1;
      initialize( name, modified);
   }

   /**
    * Returns the button that was selected
    * @return RunNow, Reschedule, Cancel, or -1 if none was selected
    */
   public int getSelectedButton()
   {
      // Stays -1 if the dialog closes without any of the three buttons being pressed.
      return m_action;
   }
   
   public void saveSettingsAndCleanUp()
   {
      super.saveSettingsAndCleanUp();
      // Releases the dialog reference, so the button handlers must not run after cleanup.
      m_dialog = null;
   }
   
   /**
    * Method to initialize major UI components
    */
   private void initialize(String flowName, boolean modified)
   {
      String runNow = m_bundle.getString("RescheduleOptionsPanel.Button.RunNow.txt");
      JButton runNowBtn = new JButton(runNow);
      String resch = m_bundle.getString("RescheduleOptionsPanel.Button.Reschedule.txt");
      JButton reschBtn = new JButton(resch);
      String cancel = m_bundle.getString("RescheduleOptionsPanel.Button.Cancel.txt");
      JButton cancelBtn = new JButton(cancel);
      
      runNowBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The choice is stored before dispose, so it is already set by the time the dialog has
            // closed.
            m_action = RunNow;
            m_dialog.dispose();
            
            // Setting the focused-window input map to null drops the window-wide key bindings held
            // on this root pane.
            JRootPane container = getRootPane();
            SwingUtilities.replaceUIInputMap(container,
                    JComponent.WHEN_IN_FOCUSED_WINDOW, null);            
         }
      });

      reschBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_action = Reschedule;
            m_dialog.dispose();
            
            JRootPane container = getRootPane();
            SwingUtilities.replaceUIInputMap(container,
                    JComponent.WHEN_IN_FOCUSED_WINDOW, null);            
         }
      });
      
      cancelBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            m_action = Cancel;
            m_dialog.dispose();

            JRootPane container = getRootPane();
            SwingUtilities.replaceUIInputMap(container,
                    JComponent.WHEN_IN_FOCUSED_WINDOW, null);            
         }
      });

      // Both message patterns get the same four arguments: {0} is the flow name and {1} to {3} are
      // the button labels, so the text can refer to each button by its displayed name. modified
      // selects the metadata-change wording; otherwise the resubmission wording is used.
      String message;
      if (modified)
      {
         String msg = m_bundle.getString("RescheduleOptionsPanel.MetadataChange.Message.fmt");
         message = MessageFormat.format(msg, 
                                        new Object[] { flowName, runNow, resch, cancel });
      }
      else
      {
         String msg = m_bundle.getString("RescheduleOptionsPanel.Resubmission.Message.fmt");
         message = MessageFormat.format(msg, 
                                        new Object[] { flowName, runNow, resch, cancel });
      }
      JTextArea txtMessage = new JTextArea();

      Font fnt = getFont();
      // Uses the logical Dialog font family with the panel's own style and size.
      txtMessage.setFont(new Font("Dialog", fnt.getStyle(), fnt.getSize()));
      txtMessage.setColumns(30);
      txtMessage.setText(message);
      // The control background and editable false make the text area read like a wrapped label;
      // setColumns(30) sets its preferred width to about 30 columns.
      txtMessage.setBackground(SystemColor.control);
      txtMessage.setWrapStyleWord(true);
      txtMessage.setLineWrap(true);
      txtMessage.setEditable(false);

      StandardPanel pnlButtons = new StandardPanel();
      pnlButtons.setLayout(new ButtonsLayout(0, 0));
      pnlButtons.add(runNowBtn);
      pnlButtons.add(reschBtn);
      pnlButtons.add(cancelBtn);

      // The message sits in row 0 and fills both directions; the buttons sit in row 1, anchored
      // south, stretching only vertically, with no right inset.
      GridBagConstraints gbc_label = new GridBagConstraints(0,0,1,1,1.0,1.0,
              GridBagConstraints.NORTHWEST,
              GridBagConstraints.BOTH,
              new Insets(5,5,5,5),
              0,0);

      GridBagConstraints gbc_buttons = new GridBagConstraints(0,1,1,1,1.0,1.0,
              GridBagConstraints.SOUTH,
              GridBagConstraints.VERTICAL,
              new Insets(5,5,5,0),
              0,0);

      setLayout(new GridBagLayout());

      add(txtMessage, gbc_label);
      add(pnlButtons, gbc_buttons);
   }
  
}

package com.ralnoro.scheduler.visuals.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class is used to create a panel containing a search label and 
 * a text entry field.    The name of the node that is to be selected
 * is entered in that text field.
 *
 */
public class FindNodePanel extends StandardPanel {
	private static final long serialVersionUID = 1L;

  private static final ResourceBundle m_bundle;

  /**
   * This static block loads the property bundle.
   */
  static {
    String    strBundlePath;
    String    strClassName;
    String    strPackageName;

    strClassName    = FindNodePanel.class.getName();
    strPackageName  = strClassName.substring(0, strClassName.lastIndexOf('.'));
    // Example: the base name becomes com.ralnoro.scheduler.visuals.swing.PropertyBundle, the same
    // bundle FileEventPanel loads.
    strBundlePath   = strPackageName + ".PropertyBundle";

    m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());    
  }       // static block


  /**
   * The label that is displayed in the panel.
   */
  private JLabel m_searchLabel = new JLabel(m_bundle.getString("FindNodePanel.SearchLabel.txt"));

  /**
   * The text field that the user enters the name of the node to be selected.
   */
  private JTextField m_searchText = new JTextField(15);
  
  private String m_nodeName;

   public FindNodePanel() {
    super();
    __layoutWidgets();
  }

  /**
   * Stores the entered node name and releases the text field.
   */
  @Override
  public void saveSettingsAndCleanUp() 
  {
    // The null check lets cleanup run twice without losing the name captured the first time.
    if (m_searchText != null) 
    {
      m_nodeName = m_searchText.getText();
    }

    m_searchText = null;
  }
  
  public String getNodeName()
  {
	      
      // Before cleanup this returns the live text; afterwards it returns the text captured by
      // saveSettingsAndCleanUp.
      if (m_searchText != null) 
      {
    	  m_nodeName = m_searchText.getText();
	  }
     return m_nodeName;
  }

  /**
   * Layout the widgets.
   */
  private void __layoutWidgets() {
    GridBagLayout    gridBagLayout   = new GridBagLayout();
    GridBagConstraints  gbc;

    setLayout(gridBagLayout);

    int    gridy  = 0;

    gbc = new GridBagConstraints();
    gbc.gridx   = 0;
    gbc.gridy   = gridy;
    gbc.anchor  = GridBagConstraints.WEST;
    gbc.fill    = GridBagConstraints.NONE;
    gbc.insets  = new Insets(12, 12, 0, 0);
    gridBagLayout.setConstraints(m_searchLabel, gbc);
    add(m_searchLabel);

    gbc = new GridBagConstraints();
    gbc.gridx   = 1;
    gbc.gridy   = gridy;
    // Only the text field has weight, so extra width goes to it while the label keeps its size.
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.insets  = new Insets(12, 12, 0, 12);
    gridBagLayout.setConstraints(m_searchText, gbc);
    add(m_searchText);
  }   // __layoutWidgets
}  // class FindNodePanel

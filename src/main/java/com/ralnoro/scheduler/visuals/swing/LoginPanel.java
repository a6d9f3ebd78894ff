package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.net.crypto.SealedString;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * This class contains labels and text fields that allow the user
 * to enter their username and password.
 *
 */
public class LoginPanel extends StandardPanel
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundle m_bundle;
    private JLabel m_usernameLabel;
    private JTextField m_usernameText;
    private JLabel m_passwordLabel;
    private JPasswordField m_passwordText;
    private JCheckBox m_checkbox = null;
    /**
     * These hold the last values read, so the getters keep working after saveSettingsAndCleanUp()
     * clears the widgets.
     */
    private String m_user;
    private SealedString m_pass;

    // Pointer to the Application resource bundle
    static
    {
        String strClassName = LoginPanel.class.getName();
        String strPackageName = strClassName.substring(0,strClassName.lastIndexOf('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        // Same bundle lookup as the other panels: PropertyBundle in this package, default locale,
        // and it throws if missing.
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }


    /**
     * Constructs a LoginPanel with a label and text box
     * for the username and password.
     */
    public LoginPanel()
    {
        m_usernameLabel = new JLabel(m_bundle.getString("LoginPanel.LogonView.UserName.txt"));
        m_usernameText = new JTextField(15);
        m_passwordLabel = new JLabel(m_bundle.getString("LoginPanel.LogonView.Password.txt"));
        m_passwordText = new JPasswordField();
        
        // Initialize the widgets and layout the panel
        __layoutWidgets();
    }

  
    /**
     * Intializes LoginPanel with a label and text box
     * for the username and password with a checkbox label.
     * 
     * @param checkboxLabel used with an optional checkbox
     */
    public LoginPanel(String checkboxLabel)
    {        
        m_usernameLabel = new JLabel(m_bundle.getString("LoginPanel.LogonView.UserName.txt"));
        m_usernameText = new JTextField(15);
        m_passwordLabel = new JLabel(m_bundle.getString("LoginPanel.LogonView.Password.txt"));
        m_passwordText = new JPasswordField();
        // Only this constructor creates the checkbox. Without it, checkboxSelected() is false and
        // no third row is laid out.
        m_checkbox= new JCheckBox(checkboxLabel);
        
        // Initialize the widgets and layout the panel
        __layoutWidgets();
    }


    @Override
    public void saveSettingsAndCleanUp()
    {
        // Field values must be captured before the widgets are cleared below. The checkbox is not
        // cleared.
        if (m_usernameText != null)
            m_user = m_usernameText.getText();

        if (m_passwordText != null)
            m_pass = new SealedString(m_passwordText.getPassword());

        m_usernameLabel = null;
        m_usernameText = null;
        m_passwordLabel = null;
        m_passwordText = null;
    }


    /**
     * Gets the current value of the user name field.
     * 
     * @return username value
     */
    public String getUserName()
    {
        if (m_usernameText != null)
            m_user = m_usernameText.getText();

        return m_user;
    }


    
    /**
     * Gets the current value of the password field.
     * 
     * @return password value
     * @deprecated Use getPasswordSealedString instead
     */
    @Deprecated
    public String getPassword()
    {
        if (m_passwordText != null)
            m_pass = new SealedString(m_passwordText.getPassword());

        return (m_pass != null) ? new String(m_pass.getCharacters()) : null;
    }

    
    /**
     * Gets the current value of the password field.
     * 
     * @return password value as a SealedString
     */
    public SealedString getPasswordSealedString()
    {
        if (m_passwordText != null)
            m_pass = new SealedString(m_passwordText.getPassword());
    
        return m_pass;
    }

    
    /**
     * The user name to pre-populate on the login form
     * @param userName
     */
    public void setUserName(String userName)
    {
        // Setters throw NullPointerException after saveSettingsAndCleanUp(), because the fields
        // are then null.
        m_usernameText.setText(userName); 
    }

    
    /**
     * The password to pre-populate on the login form
     * @param password
     * @deprecated Use setPasswordSealedString instead
     */
    @Deprecated
    public void setPassword(String password)
    {
        if (password == null)
            m_passwordText.setText(null);
        else
            m_passwordText.setText(password); 
    }
    
    /**
     * The password to pre-populate on the login form
     * @param password as a SealedString
     */
    public void setPasswordSealedString(SealedString password)
    {
        m_passwordText.setText((password != null) ? new String(password.getCharacters()) : null); 
    }
    
    public boolean checkboxSelected()
    {
        // Returns false when the panel was built without a checkbox.
        return (m_checkbox != null) ? m_checkbox.isSelected() : false;
    }

    /**
     * Lays-out all of the components
     */
    private void __layoutWidgets()
    {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        
        // Without a checkbox the panel keeps a fixed 315 x 80 size.
        if (m_checkbox == null)
            setPreferredSize(new Dimension(315, 80));
        // If optional checkbox is to be displayed
        else
        {
           int width;
           int WIDTH_LS = 58; //these refer to the checkbox label
           int WIDTH_JA = 25;
        
           int len = m_checkbox.getText().length();
           
           
           // Labels longer than 58 characters get 6 px per character, for example 70 characters
           // gives 420 px. Shorter labels keep 350 px.
           if (len > WIDTH_LS)
               //make bigger the characters for the checkbox
               width = len*6;
        
           else
               width = 350;
           
           // Get the default locale
           Locale currentLocale = Locale.getDefault();
           // Check for Japanese character set and the length
           if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
           {
               // For Japanese this result replaces the one above: over 25 characters gets 14 px
               // per character, for example 30 gives 420 px. Otherwise 350 px.
               if (len > WIDTH_JA)
                   // make bigger the characters for the checkbox
                   width = len*14;
               else
                   width = 350;
           }
        
            // set our preferred width
            this.setPreferredSize(new Dimension(width, 100));
    }
        
        // Two columns: labels in column 0, and fields in column 1, which takes the spare width
        // through weightx 1.0.
        int row = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 12, 0, 0);
        gbl.setConstraints(m_usernameLabel, gbc);
        add(m_usernameLabel);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 12);
        gbl.setConstraints(m_usernameText, gbc);
        add(m_usernameText);

        row++;

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 12, 0, 0);
        gbl.setConstraints(m_passwordLabel, gbc);
        add(m_passwordLabel);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 12);
        gbl.setConstraints(m_passwordText, gbc);
        add(m_passwordText);

        // If optional checkbox is to be displayed
        if (m_checkbox != null)
        {
            // The checkbox takes a third row spanning both columns.
            row++;

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth  = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(12, 12, 0, 0);
            gbl.setConstraints(m_checkbox, gbc);
            add(m_checkbox);
        }
    }
}

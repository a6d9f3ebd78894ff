package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.awt.Frame;
import java.awt.event.ActionListener;

/**
 *
 * This class provides a cleaner way to access a username and password.
 *
 */
public class LoginDialog extends StandardDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Null after dispose(). The fields below keep the values captured there, so the getters still
     * work once the panel is gone.
     */
    private LoginPanel m_panel;
    private String m_username;
    private SealedString m_password;
    private boolean m_selected;

    /**
     * Constructs a dialog for entering the connection password.
     *
     * @param owner        the Frame from which the dialog is displayed.
     * @param title        the String to display in the dialog's title bar.
     */
    public LoginDialog(Frame owner, String title)
    {
        super(owner, title, true);
        setHelpButtonVisible(false);

        m_panel = new LoginPanel();
        super.setMainPanel(m_panel);
    }


   /**
    * Constructs a dialog for entering the connection password, accepts
    * a checkbox label.
    *
    * @param owner        the Frame from which the dialog is displayed.
    * @param title        the String to display in the dialog's title bar.
    * @param checkboxLabel the String to display in the checkbox label.
    */
    public LoginDialog(Frame owner, String title,String checkboxLabel)
    {
        super(owner, title, true);
        setHelpButtonVisible(false);

        m_panel = new LoginPanel(checkboxLabel);
        super.setMainPanel(m_panel);
    }


    @Override
    public void dispose()
    {
        if (m_panel != null)
        { // The panel still exists,so get and save the input values...
            m_username = m_panel.getUserName();
            try
            {
                // The password is stored encoded. If encoding fails, the raw panel value is kept
                // instead, so the stored value may be either form.
                m_password = (m_panel.getPasswordSealedString() != null) ?
                     new SealedString(SasPasswordString.encodeChars(m_panel.getPasswordSealedString().getCharacters())) : null;
            }
            catch ( SasPasswordEncodingException e)
            {   // Error encoding the password , so just save off the password...
                m_password = m_panel.getPasswordSealedString();
            }

            m_selected = m_panel.checkboxSelected();
        }

        // Values are read before super.dispose() and the panel is cleared after it, so the getters
        // later return these saved values.
        super.dispose();

        m_panel = null;
    }
    
    
    /**
     * Gets the response to the prompt.
     * 
     * @return response to the prompt
     */
    public String getUserName()
    {
        if (m_panel != null)
            m_username = m_panel.getUserName();

        return m_username;
    }

    
    /**
     * Gets the response to the prompt.
     * 
     * @return response to the prompt
     * @deprecated Use getPasswordSealedString instead
     */
    @Deprecated
    public String getPassword()
    {
        if (m_panel != null)
        {
            try
            {
                // A null panel password is encoded as an empty one here, whereas dispose() stores
                // null in that case.
                m_password = new SealedString(SasPasswordString.encodeChars((m_panel.getPasswordSealedString() != null) ?
                    m_panel.getPasswordSealedString().getCharacters() : "".toCharArray()));
            }
            catch ( SasPasswordEncodingException e)
            {   // Error encoding the password , so just save off the password...
                m_password = m_panel.getPasswordSealedString();
            }
        }
        
        // After dispose() with no password entered, this returns null.
        return (m_password != null) ? String.valueOf(m_password.getCharacters()) : null;
    }

    /**
     * Gets the response to the prompt.
     * 
     * @return response to the prompt as a SealedString
     */
    public SealedString getPasswordSealedString()
    {
        if (m_panel != null)
        {
            try
            {
                m_password = new SealedString(SasPasswordString.encodeChars((m_panel.getPasswordSealedString() != null) ?
                    m_panel.getPasswordSealedString().getCharacters() : "".toCharArray()));
            }
            catch ( SasPasswordEncodingException e)
            {   // Error encoding the password , so just save off the password...
                m_password = m_panel.getPasswordSealedString();
            }
        }
        
        return m_password;
    }

    /**
     * Did the end-user select the optional checkbox,if the 
     * optional checkbox was provided?
     * 
     * @return boolean
     */
    public boolean checkboxSelected()
    {
        if (m_panel != null)
            m_selected = m_panel.checkboxSelected();

        return m_selected;
    }

    
    /**
     * The user name to pre-populate on the login form
     * @param userName
     */
    public void setUserName(String userName)
    {
        m_username = userName;
        // Throws NullPointerException after dispose(), because m_panel is then null.
        m_panel.setUserName(userName); 
    }

    /**
     * The password to pre-populate on the login form 
     * @param password
     * @deprecated   Use setPasswordSealedString instead
     */
    @Deprecated
    public void setPassword(String password)
    {
        if (password == null)
            m_password = null;
        else
            m_password = new SealedString(password);
        m_panel.setPasswordSealedString(new SealedString(password)); 
    }
    
    /**
     * The password to pre-populate on the login form  
     * @param password as a SealedString
     */
    public void setPasswordSealedString(SealedString password)
    {
        // Stored as given, not encoded. While the panel exists, the getters re-read the panel and
        // encode its value.
        m_password = password;
        m_panel.setPasswordSealedString(password); 
    }
}

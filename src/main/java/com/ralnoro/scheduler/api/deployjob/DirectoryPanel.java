package com.ralnoro.scheduler.api.deployjob;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *    DirectoryPanel 
 *
 */
public class DirectoryPanel extends StandardPanel {
	
	// Class Constants -----------

	/* serialization Id */
	private  static final long   serialVersionUID = 1L;
	
	/* resource bundle */
	private static final ResourceBundle m_bundle;
	
	/* Length of text controls */
	private static final int TEXT_FIELD_LENGTH = 20; 
	
	/* class initializer */
	static {
		// The bundle is looked up as "PropertyBundle" in this class's own package, so moving the
		// class changes which bundle loads. A missing bundle fails the static initializer, and the
		// class then cannot be loaded.
		String strClassName = DirectoryPanel.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}

	// Class Members --------------
	
	/* Controls */
	
	/* Used to enter directory name */
	private JTextField 	m_fldDirectoryName;
	/* Used to enter directory path */
	private JTextField 	m_fldDirectory;
	/* Directory metadata object. */
	private Directory   m_oDirectory;
	/* browse button */
	private JButton m_btnBrowse;
	
	/* Parent Frame */
	private Frame m_frame;
	
	/* Used to access the metadata */
	private MdObjectStore m_store;
	
	/* Repository */
	private String m_repos; 
	
	/* new directory boolean */
	private boolean m_bNewDirectory;
	
	// Constructors 

	/**
	 * This constructor creates bindings for a new DirectoryObject.
	 * 
	 * @param frame the parent frame.
	 * @param store the store to search to determine if the name is unique
     * @param repos the repository id, used to access the metadata
	 * @exception RemoteException on error creating bindings.
	 */
	
	public DirectoryPanel(Frame frame, MdObjectStore store, String repos) throws RemoteException {
		
		// set the frame, store, repos
		m_frame = frame;
		m_store = store;
		m_repos = repos;
		
		// create a new directory object
		m_oDirectory = MetaUtilities.createDirectoryObject(m_bundle.getString("DirectoryPanel.NewDirectory.Metadata.Object.Name.txt"), m_store, m_repos);

		// This flag makes moveDataToView leave the fields untouched and makes validateData check
		// the name for uniqueness.
		m_bNewDirectory = true;
		
		// initialize the panel
		__initialize();
	}

	/**
	 * This constructor initializes this panel for an existing directory object
	 * 
	 * @param dirObj directory object
	 * @param frame the parent frame.
     * @param repos the repository id, used to access the metadata
	 */	

	public DirectoryPanel(Directory dirObj, Frame frame, String repos) {
		
		m_oDirectory = dirObj;
		m_frame = frame;
		m_repos = repos;
		// Existing directories skip the uniqueness check. m_store stays null here, so uniqueName
		// would fall back to the factory from MetaUtilities.
		m_bNewDirectory = false;
		
		// Creates the controls. Every method that touches the fields or the browse button depends
		// on this having run.
		__initialize();
	}
	
	/**
	 * This method cleans up by setting the local variables to null
	 *
	 */	

	public void saveSettingsAndCleanUp() {

		// Set the local variables to null
		m_fldDirectoryName = null;
		// m_oDirectory is kept, so getDirectory still works after cleanup. The methods that use
		// the controls must not be called afterwards.
		m_fldDirectory = null;
		m_btnBrowse = null;
		m_frame = null;
		m_store = null;
		m_repos = null;
	}

	/**
	 * This method returns the m_oDirectory  
	 *
	 * @return Directory metadata object
	 */	

	public Directory getDirectory() {
		
		return m_oDirectory;
	}

	/**
	 * This method adds an Action Listener to the browse button 
	 *
	 * @param acl Action Listener
	 */	

	public void addBrowseListener(ActionListener acl) {
		
		// Each call adds another listener, so adding the same one twice makes it fire twice.
		m_btnBrowse.addActionListener(acl);
	}

	/**
	 * This method sets the directory text field . 
	 *
	 * @param text new text
	 */	

	public void setDirectoryText(final String text) {
        m_fldDirectory.setText(text);
	}

	// Class Methods ---------------

    /**
     * This method initializes this panel
     */

    private void __initialize() {
		
		// Directory Name
		m_fldDirectoryName = new JTextField(TEXT_FIELD_LENGTH);
		JLabel lblDirectoryName = new JLabel();
		String dirnameText = m_bundle.getString("DirectoryPanel.DirectoryName.txt");
		lblDirectoryName.setText(Util.getLabelWithoutMnemonic(dirnameText));
		lblDirectoryName.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirnameText));
		lblDirectoryName.setLabelFor(m_fldDirectoryName);

		// Directory 
		m_fldDirectory = new JTextField(TEXT_FIELD_LENGTH);
		JLabel lblDirectory = new JLabel();
		String dirText = m_bundle.getString("DirectoryPanel.Directory.txt");
		lblDirectory.setText(Util.getLabelWithoutMnemonic(dirText));
		lblDirectory.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirText));
		lblDirectory.setLabelFor(m_fldDirectory);
		
		// Browse button
		String browseText = m_bundle.getString("DirectoryPanel.Browse.txt");
		m_btnBrowse = new JButton(Util.getLabelWithoutMnemonic(browseText));
		m_btnBrowse.setMnemonic(Util.getDisplayedMnemonic(browseText));
		// The index picks which occurrence of the mnemonic character is underlined, rather than
		// the first match in the label.
		m_btnBrowse.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(browseText));
		
		// set the layout
		this.setLayout(new GridBagLayout());
		
		// add the controls
		this.add(lblDirectoryName,       new GridBagConstraints(0, 0, 1, 1, 0.0, .5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Labels sit in column 0 and fields in column 1. Only the browse button uses column 2, on
		// the directory row. The top inset of 5 separates the two rows.
		this.add(lblDirectory,         new GridBagConstraints(0, 1, 1, 1, 0.0, .5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

		this.add(m_fldDirectoryName, new GridBagConstraints(1, 0, 1, 1, 0.0, .5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		this.add(m_fldDirectory,           new GridBagConstraints(1, 1, 1, 1, 0.0, .5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		
		this.add(m_btnBrowse,          new GridBagConstraints(2, 1, 1, 1, 0.0, .8, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    
	}
	
	/**
	 * This method moves the data from the display to the metadata object. 
	 *
	 * @return true if successful
	 */	

    public boolean moveViewToData() {

        try {
        	
        	// set the name and directory     	
        	m_oDirectory.setName(m_fldDirectoryName.getText());
        	// The raw field text is stored here, not the trimmed value that validateData checked.
        	m_oDirectory.setDirectoryName(m_fldDirectory.getText());
        	
			return true;
        
        } catch (RemoteException ex) {
        
        	// If setDirectoryName fails, the name set just before stays on the object, and the
        	// caller only sees false.
        	return false;
        }
    }

	/**
	 * This method moves the data from the metadata object to the display
	 *
	 * @return true if successful
	 */	

    public boolean moveDataToView() {

        // A new directory keeps whatever the fields hold. The placeholder name given in the
        // constructor is never shown.
        try {

        	// if not a new object, then get the information from the metadata object
        	if (!m_bNewDirectory) {
        		
        		// set the name and directory 	
        		m_fldDirectoryName.setText(m_oDirectory.getName());
        		m_fldDirectory.setText(m_oDirectory.getDirectoryName());
        	}
        	
			return true;
        
        } catch (RemoteException ex) {
        
        	return false;
        }
	}
	
	/**
	 * This method validates the data.
	 * Validates the following: 
	 *  Directory name not blank
	 *  Directory name unique (for new directories only)
	 *  Directory not blank
	 * 
	 * @return true if valid, false otherwise
	 * 
	 */	

	public boolean validateData() {
		
		//
		// Get the directory name, make sure it is valid
		//
		
		// Get the directory name field
		final String strDirectoryName = m_fldDirectoryName.getText().trim();
		// If nothing is entered, warn the user, and take the focus
		if (0 == strDirectoryName.length()) {

			// let the user know there isn't any text
			MessageUtil.displayMessage(m_frame,
					m_bundle.getString("DirectoryPanel.BlankDirectoryName.txt"),
					m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
					JOptionPane.ERROR_MESSAGE,
					-1);

			// take focus
			m_fldDirectoryName.grabFocus();

			return false;
		}
		
		// if this is a new directory, check to see that the name is unique
		if(m_bNewDirectory) {
			// Uniqueness is tested on the trimmed name, and only for new directories.
			if (!uniqueName(strDirectoryName)) {

				// let the user know there is a duplicate
				MessageUtil.displayMessage(m_frame,
						m_bundle.getString("DirectoryPanel.DupDirectoryName.txt"),
						m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
						JOptionPane.ERROR_MESSAGE,
						-1);

				// Take focus
				m_fldDirectoryName.grabFocus();
				return false;
			}
		}

		//
		// Get the directory
		//
		
		// Get the directory field
		final String strDirectory = m_fldDirectory.getText().trim();
		// If nothing is entered, warn the user, and take the focus
		if (0 == strDirectory.length()) {

			// let the user know there isn't any text
			MessageUtil.displayMessage(m_frame,
					m_bundle.getString("DirectoryPanel.BlankDirectory.txt"),
					m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
					JOptionPane.ERROR_MESSAGE,
					-1);

			// take focus
			m_fldDirectory.grabFocus();

			return false;
		}

		// All checks passed
		return true;
	}

	/**
	 * This method determines if the user entered name is unique. 
	 * 
	 * @param name The name to be used to create the DirectoryObject
	 * 
	 * @return true if the user entered name is unique, false otherwise
	 */

	private boolean uniqueName(final String name) {

		// Starts as true, so any failure during the lookup is swallowed and the name is treated as
		// unique.
		boolean rc = true;
		// temp store for getting information from metadata
		MdStore tempStore = null;				
		
		List<?> list = null;

		try {

			MdFactory factory = null;
			
			// m_store is null for an existing directory and after saveSettingsAndCleanUp.
			if(m_store != null) {
				factory = m_store.getFactory();
			} else {
				factory = MetaUtilities.getMdFactory(false);
			}
			
			// A separate store is used for the lookup and disposed in the finally block, so
			// nothing is added to m_store.
			tempStore = factory.createObjectStore();
			
			// Any non-empty result means the name is already taken.
			list = MetaUtilities.getDirectoryList(name, tempStore, m_repos);

			// Is there anything in the list
			if (list.size() > 0)
				rc = false;

		} catch (MdException ex) {
		} catch (RemoteException ex) {
		} catch (RuntimeException ex) {
		} finally {
			
			// Get rid of the temp store 
			if(tempStore != null) {
				try {
					// A dispose failure is ignored so it cannot override the result.
					tempStore.dispose();
				} catch (RemoteException e) {}
				tempStore = null;
			}
	
			if(list != null) {
				list.clear();
				list = null;
			}
		}
		
		return rc;
	}
}

/*
 * Edits one DirectoryInfo's name and path through two labeled text fields and a browse button. It
 * works in new mode, where a list of existing directories is given and the name must be unique
 * among them, or in edit mode, where that list is null. moveDataToView copies the model into the
 * fields only in edit mode. validateData checks the fields, and moveViewToData writes them back
 * into the same DirectoryInfo that getDirectory returns. The browse button has no action of its
 * own: a caller attaches one with addBrowseListener and can push a chosen path back with
 * setDirectoryText.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DirectoryPanel extends StandardPanel
{
	private static final long			serialVersionUID	= 1L;
	private static final ResourceBundle	m_bundle;
	private static final int			TEXT_FIELD_LENGTH	= 20;
	private javax.swing.JTextField		m_fldDirectoryName;
	private javax.swing.JTextField		m_fldDirectory;
	private DirectoryInfo				m_oDirectory;
	private JButton						m_btnBrowse;
	private Frame						m_frame;
	private List<?>						m_directories;
	
	/**
	 * Loads the PropertyBundle from this class's own package for the default locale once, at class
	 * load; every label and message below comes from it.
	 */
	static
	{
		String strClassName= DirectoryPanel.class.getName();
		String strPackageName= strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath= strPackageName + ".PropertyBundle";
		m_bundle= ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
	

/**
 * Creates a panel for a new directory whose name must differ from the existing ones.
 */
public DirectoryPanel(List<?>existingDirs, Frame frame)
{
	super();
	m_frame= frame;
	// In new mode the model starts with the bundle's default name and a null path, but the fields
	// stay empty because moveDataToView skips them while m_directories is set.
	m_oDirectory= new DirectoryInfo(m_bundle.getString("DirectoryPanel.NewDirectory.Name.txt"), null);
	m_directories= existingDirs;
	__initialize();
}

/**
 * Creates a panel for editing an existing directory.
 */
public DirectoryPanel(DirectoryInfo directory, Frame frame)
{
	super();
	m_oDirectory= directory;
	m_frame= frame;
	// A null list marks edit mode, which turns off the duplicate-name check and lets
	// moveDataToView fill the fields.
	m_directories= null;
	__initialize();
}

@Override
public void saveSettingsAndCleanUp()
{
    // Drops the widget references but keeps m_oDirectory, so getDirectory still works afterwards;
    // addBrowseListener, setDirectoryText, validateData and the copy methods would then fail on
    // the nulled fields.
    m_fldDirectoryName= null;
    m_fldDirectory= null;
    m_btnBrowse= null;
    m_frame= null;
}

public DirectoryInfo getDirectory()
{
	return m_oDirectory;
}

public void addBrowseListener(ActionListener acl)
{
	m_btnBrowse.addActionListener(acl);
}

public void setDirectoryText(String text)
{
	m_fldDirectory.setText(text);
}

private void __initialize()
{
	m_fldDirectoryName= new javax.swing.JTextField(TEXT_FIELD_LENGTH);
	JLabel lblDirectoryName= new javax.swing.JLabel();
	String dirnameText = m_bundle.getString("DirectoryPanel.DirectoryName.txt");
	// The label text and its mnemonic both come from the same bundle string through Util, so one
	// resource entry drives both.
	lblDirectoryName.setText(Util.getLabelWithoutMnemonic(dirnameText));
	lblDirectoryName.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirnameText));
	lblDirectoryName.setLabelFor(m_fldDirectoryName);

	m_fldDirectory= new javax.swing.JTextField(TEXT_FIELD_LENGTH);
	JLabel lblDirectory= new javax.swing.JLabel();
	String dirText = m_bundle.getString("DirectoryPanel.Directory.txt");
	lblDirectory.setText(Util.getLabelWithoutMnemonic(dirText));
	lblDirectory.setDisplayedMnemonic(Util.getDisplayedMnemonic(dirText));
	lblDirectory.setLabelFor(m_fldDirectory);

	String browseText = m_bundle.getString("DirectoryPanel.Browse.txt");
	m_btnBrowse= new JButton(Util.getLabelWithoutMnemonic(browseText));
	m_btnBrowse.setMnemonic(Util.getDisplayedMnemonic(browseText));
	m_btnBrowse.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(browseText));

	// Two rows: labels in column 0, text fields in column 1, and the browse button in column 2
	// beside the path field.
	setLayout( new GridBagLayout() );

	add( lblDirectoryName,	new GridBagConstraints( 0, 0, 1, 1, 0, 0.5, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets( 0,0,0,0 ),0,0 ) );
	add( lblDirectory,		new GridBagConstraints( 0, 1, 1, 1, 0, 0.5, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets( 5,0,0,0 ),0,0 ) );
	add( m_fldDirectoryName,	new GridBagConstraints( 1, 0, 1, 1, 0, 0.5, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets( 0,5,0,0 ),0,0 ) );
	add( m_fldDirectory,		new GridBagConstraints( 1, 1, 1, 1, 0, 0.5, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets( 5,5,0,0 ),0,0 ) );
	add( m_btnBrowse,			new GridBagConstraints( 2, 1, 1, 1, 0, 0.8, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets( 5,5,0,0 ),0,0 ) );
}

@Override
public boolean moveViewToData() 
{
	// Stores the raw field text while validateData checks the trimmed text, so leading or trailing
	// spaces reach the model.
	m_oDirectory.setName( m_fldDirectoryName.getText() );
	m_oDirectory.setPath( m_fldDirectory.getText() );
	return true;
}

@Override
public boolean moveDataToView() 
{
	if( m_directories == null )
	{
		m_fldDirectoryName.setText( m_oDirectory.getName() );
		m_fldDirectory.setText( m_oDirectory.getPath() );
	}
	return true;
}

@Override
public boolean validateData() 
{
	// Checks run in order: blank name, duplicate name, blank path. The first failure shows an
	// error, focuses its field and returns false, so only one message appears per attempt.
	String strDirectoryName = m_fldDirectoryName.getText().trim();
	if( 0 == strDirectoryName.length() )
	{
		MessageUtil.displayMessage(m_frame,
			m_bundle.getString("DirectoryPanel.BlankDirectoryName.txt"),
			m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
			JOptionPane.ERROR_MESSAGE, -1);
		m_fldDirectoryName.grabFocus();
		return false;
	}
	else if( m_directories != null && !uniqueName(strDirectoryName, m_directories) )
	{
		MessageUtil.displayMessage(m_frame,
		m_bundle.getString("DirectoryPanel.DupDirectoryName.txt"),
		m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
		JOptionPane.ERROR_MESSAGE, -1);
		m_fldDirectoryName.grabFocus();
		return false;
	}
	// is directory blank?
	String strDirectory = m_fldDirectory.getText().trim();
	if( 0 == strDirectory.length() )
	{
		MessageUtil.displayMessage(m_frame,
			m_bundle.getString("DirectoryPanel.BlankDirectory.txt"),
			m_bundle.getString("DirectoryPanel.ErrorMsg.Title.txt"),
			JOptionPane.ERROR_MESSAGE, -1);
		m_fldDirectory.grabFocus();
		return false;
	}
	return true;
}

private boolean uniqueName( String name, List<?>directories )
{
	Iterator<?> i= directories.iterator();
	while( i.hasNext() )
	{
		DirectoryInfo dir= (DirectoryInfo)i.next();
		// Exact, case-sensitive comparison, so "Logs" and "logs" count as different names; each
		// element is cast to DirectoryInfo, so the list must hold only that type.
		if( name.compareTo( dir.getName() )==0 )
		{
			return false;
		}
	}
	return true;
}
}

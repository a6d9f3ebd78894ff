package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Panel for allowing the user to change the grouping options.
 */

public class GroupingPanel extends StandardPanel
{
	//------------------------------------------------
	//--- Constants
	//------------------------------------------------
	private static final long serialVersionUID = 1L;



	//------------------------------------------------
	//--- Static Variables
	//------------------------------------------------
	private static final ResourceBundle m_bundle;



	//------------------------------------------------
	//--- Data Members
	//------------------------------------------------
	private JRadioButton     m_radOrCondition    = new JRadioButton();
	/**
	 * m_flagCondition holds 31 for AND and 32 for OR. Every path that writes it keeps it at one of
	 * these two values.
	 */
	private JRadioButton     m_radAndCondition   = new JRadioButton();
	
	// 31 selects the AND condition, 32 the OR condition
	private int              m_flagCondition     = 0;
	


	//------------------------------------------------
	//--- Static Methods
	//------------------------------------------------
	static
	{
		// Set the name of the resource bundle
		String strClassName   = GroupingPanel.class.getName();
		String strPackageName = strClassName.substring( 0, strClassName.lastIndexOf('.') );
		String strBundlePath  = strPackageName + ".PropertyBundle";
		m_bundle  = ResourceBundle.getBundle( strBundlePath, Locale.getDefault() );
	}



	//------------------------------------------------
	//--- Constructor
	//------------------------------------------------
	/**
	 * Panel for grouping options.  
	 * @param   i_mode - the original event settings
	 */
	
	public GroupingPanel( int i_mode )
	{
		super();

		// Validate the input
		switch( i_mode )
		{
			// Constructor mapping: 0 and 31 give AND (31); 1, 32 and any other value give OR (32).
			case 0  :
			case 31 :
				m_flagCondition = 31;
				break;

			case 1  :
			case 32 :
				m_flagCondition = 32;
				break;

			default:
				m_flagCondition = 32;
		}

		// __initialize() pushes m_flagCondition into the radio buttons, so it must be validated
		// first.
		__initialize();
	}
	// End of Constructor ------------------------



	//------------------------------------------------
	//--- Virtual Methods
	//------------------------------------------------
	/**
	 * Called by the parent panel when we should be destroyed.
	 *      This is used to free up any resources, etc.
	 */

	public void saveSettingsAndCleanUp()
	{
		// Tell our parent to do any cleanup and let go of the data
		super.saveSettingsAndCleanUp();

		// Null out the references to data and GUI objects
		m_radOrCondition    = null;
		// Once these are null, setEnabled(), moveDataToView() and setGroupingType() must no longer
		// be called.
		m_radAndCondition   = null;
	}
	// End of saveSettingsAndCleanUp() -----------------



	//------------------------------------------------
	//--- Public Methods
	//------------------------------------------------
	/**
	 * Enables or disables the panel together with its radio buttons.
	 */
	
   public void setEnabled( boolean enabled )
   {
	  // Disabling a Swing container does not disable its children, so each radio button is
	  // switched explicitly.
	  super.setEnabled(enabled);

	  m_radOrCondition.setEnabled(enabled);
	  m_radAndCondition.setEnabled(enabled);
   }
   // End of setEnabled(...) --------------------------------


	//------------------------------------------------
	//--- Call-Back Methods
	//------------------------------------------------
	/**
	 * Updates the dialog's fields based on the items that we have loaded.
	 *      Always returns true.
	 */

	public boolean moveDataToView()
	{
		// m_flagCondition is always 31 or 32 here, so the final branch is only a fallback to OR.
		if ( m_flagCondition == 31 )
		{
			m_radAndCondition.setSelected(true);
		}
		else if ( m_flagCondition == 32 )
		{
			m_radOrCondition.setSelected(true);
		}
		else
		{
			m_radOrCondition.setSelected(true);
		}
		return(true);
	}
	// End of moveDataToView() ---------------------


	//------------------------------------------------
	//--- Private Methods
	//------------------------------------------------
	private void __initialize()
	{
		JLabel     lblCondition = new JLabel(m_bundle.getString("GroupingPanel.SchedulingConditions.txt"));
		String     orText       = m_bundle.getString("GroupingPanel.OrCondition.txt");
		// The bundle text carries the mnemonic. Util yields the display text without it, the
		// mnemonic key, and the index of the character to underline.
		m_radOrCondition.setText( Util.getLabelWithoutMnemonic(orText) );
		m_radOrCondition.setMnemonic( Util.getDisplayedMnemonic(orText) );
		m_radOrCondition.setDisplayedMnemonicIndex( Util.getDisplayedMnemonicIndex(orText) );
		m_radOrCondition.setToolTipText(m_bundle.getString("GroupingPanel.OrConditionToolTip.txt"));
		m_radOrCondition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// Listeners keep the flag in step with clicks: OR sets 32, and AND sets 31.
				m_flagCondition = 32;	
			}
		  });
		lblCondition.setLabelFor( m_radOrCondition );

		String andText = m_bundle.getString("GroupingPanel.AndCondition.txt");
		m_radAndCondition.setText( Util.getLabelWithoutMnemonic(andText) );
		m_radAndCondition.setMnemonic( Util.getDisplayedMnemonic(andText) );
		m_radAndCondition.setDisplayedMnemonicIndex( Util.getDisplayedMnemonicIndex(andText) );
		m_radAndCondition.setToolTipText(m_bundle.getString("GroupingPanel.AndConditionToolTip.txt"));
		m_radAndCondition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				m_flagCondition = 31;	
			}
		  });

		// The group makes the two buttons mutually exclusive, so selecting one clears the other.
		ButtonGroup bgConditions = new ButtonGroup();
		bgConditions.add( m_radOrCondition );
		bgConditions.add( m_radAndCondition );

		// This must come after grouping so that only one button ends up selected. It also
		// normalizes the flag to 31 or 32.
		setGroupingType( m_flagCondition );		// This will set the correct selection

		// Setup the layout
		setLayout(new GridBagLayout());

		// The layout is three rows in one column, all anchored north-west without fill. The radio
		// buttons are indented 10 pixels, and the first one has a 5-pixel gap above it.
		add( lblCondition, new GridBagConstraints( 0, 0, 1, 1, 
													1.0, 1.0,	// Weights x, y
													18,		   	// North-west
													0,         	// No fill
													new Insets(0, 0, 0, 0),
													0, 0 ) );  	// Padding

		add( m_radOrCondition, new GridBagConstraints( 0, 1, 1, 1, 
				 									1.0, 1.0,	// Weights x, y
				 									18,		   	// North-west
				 									0,         	// No fill
				 									new Insets(5, 10, 0, 0),
				 									0, 0 ) );  	// Padding

		add( m_radAndCondition, new GridBagConstraints( 0, 2, 1, 1, 
				 									1.0, 1.0,	// Weights x, y
				 									18,		   	// North-west
				 									0,         	// No fill
				 									new Insets(0, 10, 0, 0),
				 									0, 0 ) );  	// Padding
	}
	// End of __initialize() -----------------------------



	//------------------------------------------------
	//--- Public Methods
	//------------------------------------------------
	/**
	 * Gets the type of grouping used by the user. 
	 */

	public int getGroupingType()
	{
		return(m_flagCondition);
	}
	// End of getGroupingType() ---------------------------


	/**
	 * Sets the type of grouping; unknown types fall back to the OR condition. 
	 */
	public void setGroupingType(int i_type)
	{
		// Unlike the constructor, this method does not accept 0 or 1. For example,
		// setGroupingType(0) selects OR and stores 32.
		m_flagCondition = i_type;
		if ( m_flagCondition == 31 )
		{
			m_radAndCondition.setSelected( true );
		}
		else if  ( m_flagCondition == 32 )
		{
			m_radOrCondition.setSelected( true );
		}
		else
		{
			m_radOrCondition.setSelected( true );
			m_flagCondition = 32;
		}
	}
	// End of setGroupingType() ---------------------------

}
// End of class GroupingPanel =========================

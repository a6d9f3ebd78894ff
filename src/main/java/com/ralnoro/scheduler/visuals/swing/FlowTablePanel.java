package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel with a SCROLLABLE table showing the contents of a flow.
 * The user is not able to change the values; but clicking the OK button on
 *     the parent's dialog will cause the parent to call onParentOK().
 */

public class FlowTablePanel extends StandardPanel
{
	//------------------------------------------------
	//--- Constants
	//------------------------------------------------
	private static final long serialVersionUID = 1L;



	//------------------------------------------------
	//--- Static Variables
	//------------------------------------------------
	private final static ResourceBundle m_bundle;

	//------------------------------------------------
	//--- Data Members
	//------------------------------------------------
	private FlowInfo       m_flow;
	private JTable         m_table;
	private JScrollPane    m_scrollpane;
	private GridBagConstraints m_scrollpane_gbc;



	//------------------------------------------------
	//--- Static Methods
	//------------------------------------------------
	static
	{
		// Set the name of the resource bundle
		String strClassName   = FlowTablePanel.class.getName();
		String strPackageName = strClassName.substring( 0, strClassName.lastIndexOf('.') );
		String strBundlePath  = strPackageName + ".PropertyBundle";
		m_bundle  = ResourceBundle.getBundle( strBundlePath, Locale.getDefault() );
	}



	//------------------------------------------------
	//--- Constructor
	//------------------------------------------------
	/**
	 * Creates a flow table panel view for the given flow.
	 * @param i_flow - the flow for which we want to show data.
	 */

	public FlowTablePanel( FlowInfo i_flow ) throws SchedulerException
	{
		super();
		m_flow    = i_flow;
		__initialize();
	}
	// End of Constructor -----------------------



	//------------------------------------------------
	//--- Virtual Methods
	//------------------------------------------------

	/**
	 * Called by the parent panel when we should be destroyed.
	 *      This is used to free up any resources, etc.
	 */

	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();

		// Null out the references to the data and GUI objects
		m_flow    = null;
		m_table   = null;
		m_scrollpane = null;
		m_scrollpane_gbc = null;
	}



	//------------------------------------------------
	//--- Pro-Active Methods
	//------------------------------------------------
	public void refreshData( FlowInfo i_flow ) throws SchedulerException
	{
		// Refresh the data values
		m_flow = i_flow;

		// Remove the existing components from the scroll pane
		m_scrollpane.remove( m_table );
		remove( m_scrollpane );
		m_table = null;
		m_scrollpane = null;

		// Create the new components for the NEW table
		try
		{
			m_table = new JTable( m_flow.getData(), FlowInfo.getColumns() )
			{
				private static final long serialVersionUID = 1L;

				public String getToolTipText( MouseEvent e )
				{
					Point  p        = e.getPoint();
					int    rowIndex = rowAtPoint(p);
					int    colIndex = columnAtPoint(p);
					Object tip      = null;
					
					if ( (rowIndex >= 0) && (colIndex >= 0) )
					{
						try
						{
							tip = getValueAt( rowIndex, colIndex );
						}
						catch ( RuntimeException ex )
						{
							tip = null;
						}
					}

					return(tip!=null ? tip.toString() : "" );
				}
			};
			m_table.setBackground( SystemColor.window );
			m_table.setEnabled( false );
			m_table.setSize( new Dimension( 5000, 5000 ) );
			m_table.setAutoscrolls( true );
		}
		catch ( RuntimeException ex )
		{
			throw new SchedulerException( ex.toString() );
		}
		m_scrollpane = new JScrollPane( m_table, 
										javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
										javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		// Put the components back onto the scroll pane
		add( m_scrollpane, m_scrollpane_gbc );

		// Lay out and repaint
		revalidate();
		repaint();
	}
	// End of refreshData() ---------------------


	//------------------------------------------------
	//--- Private Methods
	//------------------------------------------------
	private void __initialize() throws SchedulerException
	{
		// Finish initializing
		setSize( new Dimension(1000, 800) );
		setLayout(new GridBagLayout());

		// Create the components
		try
		{
			m_table = new JTable( m_flow.getData(), FlowInfo.getColumns() )
			{
				private static final long serialVersionUID = 1L;

				public String getToolTipText( MouseEvent e )
				{
					Point  p        = e.getPoint();
					int    rowIndex = rowAtPoint(p);
					int    colIndex = columnAtPoint(p);
					Object tip      = null;
					
					if ( (rowIndex >= 0) && (colIndex >= 0) )
					{
						try
						{
							tip = getValueAt( rowIndex, colIndex );
						}
						catch ( RuntimeException ex )
						{
							tip = null;
						}
					}

					return(tip!=null ? tip.toString() : "" );
				}
			};
			m_table.setBackground( SystemColor.window );
			m_table.setEnabled( false );
			m_table.setSize( new Dimension( 5000, 5000 ) );
			m_table.setAutoscrolls( true );
		}
		catch ( RuntimeException ex )
		{
			throw new SchedulerException( ex.toString() );
		}
		JLabel label = new JLabel( m_bundle.getString("FlowTablePanel.Label.txt") );
		m_scrollpane = new JScrollPane( m_table, 
							  			javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							  			javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		// Instantiate the layout constraints
		GridBagConstraints gbc1 = new GridBagConstraints( 0, 0, 10,   1,	// Column 0, row 0, 10 x 1
				 					  			 		  1.0, 1.0,	// Weights x and y
				 					  			 		  18, 	    // North-west
				 					  			 		  2,   	    // Horizontal fill
				 					  			 		  new Insets(0, 0, 0, 0),
				 					  			 		  0, 0 ); 	// Padding
		
		m_scrollpane_gbc = new GridBagConstraints( 0, 1, 10,  100,	// Column 0, row 1, 10 x 100
						   			 		 	   100.0, 100.0,	// Weights x and y
						   			 		 	   18, 	   			// North-west
						   			 		 	   1,   	   	    // Fill both
						   			 		 	   new Insets(0, 0, 0, 0),
						   			 		 	   0, 0 );  		// Padding

		// Put the components on the panel
		add( label, gbc1 );
		add( m_scrollpane, m_scrollpane_gbc );

	}
	// End of __initialize() ---------------------



	//------------------------------------------------
	//--- Call-Back Methods
	//------------------------------------------------
	/**
	 * Callback method that is called when the user presses the OK
	 *    button on the dialog. 
	 *      This method will return true if it's OK for the dialog to
	 *          shut down otherwise it will return false.
	 */

	public boolean onParentOK()
	{
		boolean result = false;

		// Try to save our settings and clean up
		if ( super.onParentOK() == true )
		{
			result = true;
			m_flow = null;
		}
		return result;
	}
	// End of onParentOK() -----------------------



	/**
	 * Callback method that is called when the user presses the Cancel
	 *    button on the dialog. 
	 *         This method will return true if it's OK for the dialog to
	 *             shut down otherwise it will return false.
	 */

	public boolean onParentCancel()
	{
		boolean result = false;

		// Try to save our settings and clean up
		if ( super.onParentCancel() == true )
		{
			result = true;
			m_flow = null;
		}
		return result;
	}
	// End of onParentCancel() -----------------------

}
// End of class FlowTablePanel ===============================

package com.ralnoro.scheduler.visuals.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.InvalidParameterException;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel for selecting a node of a tree.
 */

public class FolderSelectionPanel extends StandardPanel 
                                        implements TreeSelectionListener
{
	//------------------------------------------------
	//--- Constants
	//------------------------------------------------
	private static final long serialVersionUID = 1L;



	//------------------------------------------------
	//--- Data Members
	//------------------------------------------------
	private JScrollPane    m_scrollpane;
	private GridBagConstraints m_scrollpane_gbc;
	private JTree          m_tree;



	//------------------------------------------------
	//--- Data Members
	//------------------------------------------------
    private DefaultMutableTreeNode m_selectedNode;


	//------------------------------------------------
	//--- Constructor
	//------------------------------------------------
	/**
	 * Creates a FolderSelectionPanel with the specified tree as the view.
	 */
 	
	public FolderSelectionPanel( JTree i_tree )
	{
		super();

		// Test the inputs
		if ( i_tree == null )
		{
			// A null tree is rejected at construction, so m_tree is never null afterwards.
			InvalidParameterException ex = new InvalidParameterException();
			throw( ex );
		}
		m_tree = i_tree;

		// This registers this panel as a listener on the caller's tree, so the tree keeps a
		// reference to the panel.
		_initialize();
	}
	// End of Constructor ------------------------



	//------------------------------------------------
	//--- Private Methods
	//------------------------------------------------
	/**
	 * Performs common initialization.
	 */

	private void _initialize()
	{
		// Listen to the tree...
		m_tree.addTreeSelectionListener( this );

		// Put the tree into a scroll pane
		m_scrollpane = new JScrollPane( m_tree, 
			  					   		javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			  					   		javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		// Set the layout
		setLayout( new GridBagLayout() );

		// Create the constraints for the scroll pane
		m_scrollpane_gbc = new GridBagConstraints( 0, 0, 1, 1, 	  // Column 0, row 0, 1 x 1
							   								   1.0, 1.0,   // Weights x and y
							   								   18, 		   // North-west
							   								   1,   	   // Fill both
							   								   new Insets(5, 0, 0, 0),
							   								   28, 0 );    // Padding

		// Add the scroll pane to the panel
		add( m_scrollpane, m_scrollpane_gbc );
	}
	// End of _initialize() ----------------------


	//------------------------------------------------
	//--- Public Methods
	//------------------------------------------------
	/**
	 * Get/Set the selected node.
	 */

	public DefaultMutableTreeNode getSelectedNode()
	{
		return(m_selectedNode);
	}
	// End of getSelectedNode() ------------------------

	public boolean setSelectedNode( DefaultMutableTreeNode i_selectedNode )
	{
		// Update our instance variables
		TreePath treePath = new TreePath( i_selectedNode.getPath() );
		// i_selectedNode must not be null, because its path is read immediately. The last
		// component of its own path is the node itself. This method always returns true.
		m_selectedNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();

		// Select and scroll to the node
		m_tree.setSelectionPath(treePath);
		// Selecting the path also fires valueChanged(), which sets m_selectedNode again from the
		// tree's selection.
		m_tree.scrollPathToVisible(treePath);
		
		return true;
	}
	// End of setSelectedNode() -------------------------


	//------------------------------------------------
	//--- Virtual Methods
	//------------------------------------------------
	/**
	 * Selects and shows the selected node in the tree.
	 *      Always returns true.
	 */

	public boolean moveDataToView()
	{
		if( m_selectedNode != null )
		{
			// This restores the remembered node in the tree. When nothing is remembered, the tree
			// is left untouched.
			TreePath treePath = new TreePath( m_selectedNode.getPath() );
			m_tree.setSelectionPath( treePath );
			m_tree.scrollPathToVisible( treePath );
		}
		return(true);
	}
	// End of moveDataToView() -----------------------



	//------------------------------------------------
	//--- Call-Back Methods
	//------------------------------------------------
    /**
     * Interface -> TreeSelectionListener
     * Callback that is called when something gets selected on the tree.
     */

    public void valueChanged( TreeSelectionEvent e) 
    {
		// This reads the tree's first selected path instead of the event's paths. Clearing the
		// selection resets the node to null. Tree nodes must be DefaultMutableTreeNode instances,
		// or the cast fails.
		TreePath treePath = m_tree.getSelectionPath();
        if ( treePath != null )
        {
            m_selectedNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        }
        else
        {
        	m_selectedNode = null;
        }
    }
    // End of valueChanged() ------------------------

}
// End of class FolderSelectionPanel =====================================

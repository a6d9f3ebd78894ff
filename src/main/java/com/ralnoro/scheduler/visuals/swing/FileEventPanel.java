/*
 * Swing form that edits one FileEventInfo: a file name, a condition type picked from a combo box,
 * an optional size or age sub-panel, and a description. The constructors store the event and call
 * initialize, which fills the combo box, lays out the widgets and wires listeners. setEvent then
 * pushes the event's type, operator and value into the widgets, and validateData copies the
 * widgets back into the same event object, converting size units to bytes. Changing the combo
 * selection runs updateEventType, which shows only the sub-panel the chosen type needs and repacks
 * the window. saveSettingsAndCleanUp nulls the combo box and sub-panels, so the methods that use
 * them must run before it.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FileEventPanel extends StandardPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * These instance strings can read m_bundle because the static initializer runs when the class
	 * loads, before any instance exists; the same strings fill the units combo and are matched in
	 * validateData.
	 */
	private final String BYTES		    = m_bundle.getString("FileEventPanel.SizeUnits.Bytes.txt");
	private final String KILOBYTES	    = m_bundle.getString("FileEventPanel.SizeUnits.KiloBytes.txt");	
	private final String MEGABYTES	    = m_bundle.getString("FileEventPanel.SizeUnits.MegaBytes.txt");	
    
    private static final ResourceBundle m_bundle;

    static 
    {
        String    strBundlePath;
        String    strClassName;
        String    strPackageName;

        // The bundle name comes from the class's own package, so it loads a resource named
        // PropertyBundle that sits beside this class; getBundle throws MissingResourceException if
        // none is found.
        strClassName    = FileEventPanel.class.getName();
        strPackageName  = strClassName.substring(0, strClassName.lastIndexOf('.'));
        strBundlePath   = strPackageName + ".PropertyBundle";

        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }
    
	/**
	 * Edited in place by setFilename and validateData, both of which dereference it, so a non-null
	 * event is needed before either is called.
	 */
	private FileEventInfo 	m_fileevent 	= null;
	private String	    	m_title			= "";
	private Frame			m_frame			= null;
	
	private SchedulerServerInfo		m_scheduler 	= null;
	private final JTextField	  	m_filename      = new JTextField();
	private final JButton	 	  	m_browse		= new JButton(m_bundle.getString("FileEventPanel.BrowseButton.txt"));

	/**
	 * Starts false, so updateEventType keeps the browse button disabled until addBrowseListener
	 * has been called at least once.
	 */
	private boolean			  		m_browseEnable		  = false;
	/**
	 * Label of the selected condition type; setEvent sets it and initialize reads it to pick the
	 * initial combo entry.
	 */
	private String					m_currentType  		  = null;
	private JComboBox				m_cmbTypes;
	private final String			m_typeNotExist 		  = m_bundle.getString("FileEventPanel.Type.NotExist.txt");
	private final String			m_typeExist	   		  = m_bundle.getString("FileEventPanel.Type.Exist.txt");
    private final String            m_typeSize            = m_bundle.getString("FileEventPanel.Type.Size.txt");
    private final String            m_typeAge             = m_bundle.getString("FileEventPanel.Type.Age.txt");
    private final String            m_typeArrive          = m_bundle.getString("FileEventPanel.Type.Arrive.txt");
    private sizePanel		  		m_sizePanel 		  = new sizePanel();
    private agePanel		  		m_agePanel		 	  = new agePanel();
    
	private final JTextArea  		m_desc 			      = new JTextArea();


	public FileEventPanel()
	{
		this(null);
	}

	/**
	 * initialize must run before setEvent, because setEvent writes into the combo box and
	 * sub-panels that initialize builds.
	 */
	public FileEventPanel(FileEventInfo event)
	{
		// Stored before initialize so that initialize can read the scheduler, file name and
		// description from it.
		m_fileevent	= event;
		initialize();
		if (event != null)
		{
			setEvent(event);
		}
	}

    
	public FileEventPanel(FileEventInfo event, String title, Frame frame )
	{
		m_fileevent	= event;
		m_title = title;
		// The frame and title are passed to MessageUtil as the owner and title of the
		// number-format error shown by validateData.
		m_frame = frame;
		initialize();
		if (event != null)
		{
			setEvent(event);
		}
	}

	@Override
	public void saveSettingsAndCleanUp()
	{
	    super.saveSettingsAndCleanUp ();
	    
	    // After these references are cleared, setEvent, validateData and updateEventType
	    // dereference null, so this must be the last call made on the panel.
	    m_cmbTypes = null;
	    m_sizePanel = null;
	    m_agePanel = null;
	    m_currentType = null;
	}

	public boolean setFilename(String name)
	{
		m_filename.setText(name);
		
		// The name is written to both the text field and the event, so the event must be non-null;
		// the method always returns true.
		m_fileevent.setFileName( name );
		
		return true;
	}

	public FileEventInfo getEvent() 
	{
		return m_fileevent;
	}

	public boolean setEvent(FileEventInfo event) 
	{
		m_fileevent = event;
		// A null event only clears the reference; the widgets keep showing whatever the previous
		// event put in them.
		if (event == null)
		{
			return true;
		}

		// put info in text fields
		m_filename.setText(event.getFileName());
		

    /**
         * Select the condition type from the event and fill in its sub-panel.
         * 0 = exists/not exists, 1 = size, 2 = arrives, 3 = age.
         */
        switch (m_fileevent.getEventType())
        {
            case 0:
                // Matches validateData, which writes value 0 for Exist and 1 for Not Exist; any
                // nonzero value is read as Not Exist.
                if (m_fileevent.getValue()==0)
                    m_currentType = m_typeExist;
                else
                    m_currentType = m_typeNotExist;
                // Setting the selection fires the combo's action listeners, so updateEventType
                // runs and the anonymous listener marks the data as changed.
                m_cmbTypes.setSelectedItem(m_currentType);
                break;

            case 1:
                m_currentType = m_typeSize;
                m_cmbTypes.setSelectedItem(m_typeSize);
                
                // The stored operator code is turned into the same display string that sizePanel
                // lists for codes 21 to 26; a string not in that list leaves the current selection
                // unchanged.
                m_sizePanel.setOperator( GeneralUtilities.getOperatorString(m_fileevent.getOperator()));
                m_sizePanel.setValue( m_fileevent.getValue());

                // validateData stores sizes in bytes, so the units are reset to bytes; for example
                // 2 kilobytes saved as 2048 comes back as 2048 bytes.
                m_sizePanel.setUnits(BYTES);
                
                break;

            case 2:
                // Arrive has no operator or value, so only the combo box is set.
                m_currentType = m_typeArrive;              
                m_cmbTypes.setSelectedItem(m_typeArrive);
                break;

            case 3:
                m_currentType = m_typeAge;
                m_cmbTypes.setSelectedItem(m_typeAge);
                               
                // Age is shown exactly as stored, because agePanel has a fixed units label and no
                // conversion.
                m_agePanel.setOperator( GeneralUtilities.getOperatorString(m_fileevent.getOperator()));
                m_agePanel.setValue( m_fileevent.getValue());
                break;
        }
		return true;
	}

	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	public boolean setScheduler(SchedulerServerInfo scheduler) {
		m_scheduler = scheduler;
		return true;
	}

    public void setEditable(boolean flag) 
    {
		// Not yet implemented
	}

	private void initialize()
	{
		if (m_fileevent != null)
		{
			// The event's scheduler decides below whether the combo box offers two extra condition
			// types.
			setScheduler(m_fileevent.getScheduler());
		}
		JPanel topPanel 					= new JPanel();
		JLabel filelabel 					= new JLabel(m_bundle.getString("FileEventPanel.FilenameLabel.txt"));
		m_filename.setText(m_fileevent!=null?m_fileevent.getFileName():"");
		m_filename.setPreferredSize(new Dimension(100,20));
		

		JLabel conditionlabel 				= new JLabel(m_bundle.getString("FileEventPanel.ConditionLabel.txt"));
		m_cmbTypes 							= new JComboBox();
		// Only schedulers with enterprise-level file event support get Age and Arrive; all others
		// get just Exist, Not Exist and Size.
		if (m_scheduler!=null&&m_scheduler.isEnterpriseLevelSupportOfFileEvents())
		{
			m_cmbTypes.addItem(m_typeExist);
			m_cmbTypes.addItem(m_typeNotExist);
			m_cmbTypes.addItem(m_typeSize);
			m_cmbTypes.addItem(m_typeAge);
			m_cmbTypes.addItem(m_typeArrive);
		}
		else
		{
			m_cmbTypes.addItem(m_typeExist);
			m_cmbTypes.addItem(m_typeNotExist);
			m_cmbTypes.addItem(m_typeSize);
		}
		
		if (null != m_currentType)
		{
			int numItems = m_cmbTypes.getItemCount ();
			
			for (int i = 0; i < numItems; i++)
			{
				String type = (String) m_cmbTypes.getItemAt (i);
				
				if (type.equals (m_currentType))
				{
					m_cmbTypes.setSelectedIndex (i);
					break;
				}
			}
		}
		else
		{
			// With no type chosen yet, Exist is the default; it is selected before any combo
			// listener is added, so no event fires here.
			m_currentType = m_typeExist;
			m_cmbTypes.setSelectedItem(m_currentType);
		}
		
        // The changed flag is cleared after the default values are set, and the listener below is
        // added afterwards, so only later selections mark the panel as changed.
        setDataChanged (false);
        
        m_cmbTypes.addActionListener(new ActionListener ()
        {
             public void actionPerformed (ActionEvent e) 
             {
                 setDataChanged (true);
             }
         });        
        
		// The labels sit in column 0, the file field and combo box span 40 columns from column 1,
		// and the browse button starts at column 45 with its natural size.
		GridBagConstraints gbc_filelabel 	= new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0);
		GridBagConstraints gbc_filename		= new GridBagConstraints(1,0,40,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,2,0,0),0,0);
		GridBagConstraints gbc_browse		= new GridBagConstraints(45,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,5,0,0),0,0);
		GridBagConstraints gbc_combolabel 	= new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0),0,0);
		GridBagConstraints gbc_combobox		= new GridBagConstraints(1,1,40,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(5,2,0,0),0,0);
		
		topPanel.setLayout(new GridBagLayout());
		topPanel.add(filelabel,gbc_filelabel);
		topPanel.add(m_filename,gbc_filename);
		topPanel.add(m_browse,gbc_browse);
		topPanel.add(conditionlabel,gbc_combolabel);
		topPanel.add(m_cmbTypes,gbc_combobox);
		topPanel.setPreferredSize(new Dimension(450,50));
		
		JPanel  bottomPanel     = new JPanel();
        JLabel  desclabel       = new JLabel ( m_bundle.getString("FileEventPanel.DescLabel.txt"));
        JScrollPane desc = new JScrollPane (m_desc);

        m_desc.setAutoscrolls(true);
        m_desc.setLineWrap (true);
        desc.setPreferredSize (new Dimension (267,120));
        if ( m_fileevent != null )
        {
                    	m_desc.setText(m_fileevent.getDescription());
        }

        GridBagConstraints gbc_desclabel    = new GridBagConstraints ( 0, 0,  1, 1, 1, 1,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,  new Insets (0, 0, 0, 0), 0, 0);
        // The description spans 40 columns and 20 rows and fills both directions, so it takes the
        // space the bottom panel gets.
        GridBagConstraints gbc_desc         = new GridBagConstraints(  1, 0, 40,20, 1, 1,  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,    new Insets (0, 2, 0, 0), 0, 0);

        bottomPanel.setLayout ( new GridBagLayout() );
        bottomPanel.add (desclabel, gbc_desclabel);
        bottomPanel.add (desc, gbc_desc);
        
	 	int rows   = 0;
        int cols   = 1;
        int hGap   = 10;
        int vGap   = 10;

        // Zero rows and one column, with 10 pixel gaps, for the four children added below in
        // top-to-bottom order.
        AutoSizingGridLayout    mainLayout = new AutoSizingGridLayout (rows, cols, hGap,  vGap, true, false, false);
             
        //  OK, setup the container
        mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
        setLayout (mainLayout);
        
        add (topPanel);
        add (m_sizePanel);
        add (m_agePanel);
        add (bottomPanel);
        
        // The panel listens to the combo box only after layout, and the direct call that follows
        // sets the initial sub-panel visibility.
        m_cmbTypes.addActionListener(this);
        updateEventType ();
    }
    

    @Override
    public boolean validateData()
    {
    // The file name and description are written before the type is checked, so they stay written
    // even when a number error makes the method return false.
    m_fileevent.setFileName(m_filename.getText());
    m_fileevent.setDescription(m_desc.getText());

    /**
         * Copy the selected condition and its data into the event object.
         */
        String type = (String) m_cmbTypes.getSelectedItem ();
        
        // compareTo returning 0 means the texts are equal, so each branch matches one localized
        // combo label exactly.
        if (type.compareTo(m_typeExist)==0)
        {
            m_fileevent.setEventType(0);
            // Types with no comparison store operator -1; Exist and Not Exist share type 0 and
            // differ only in value, 0 or 1.
            m_fileevent.setOperator(-1);
            m_fileevent.setValue( 0 );
        }
        else if (type.compareTo (m_typeNotExist)==0)
        {
            m_fileevent.setEventType(0);
            m_fileevent.setOperator(-1);
            m_fileevent.setValue(1);
        }
        else if (type.compareTo(m_typeSize)==0)
        {
            long value = 0;
            try
            {
                value = m_sizePanel.getValue();
            }
            catch (NumberFormatException nfe)
            {           	
        		// On non-numeric input the user is told, focus moves to the size panel, and the
        		// event's type, operator and value stay unchanged.
        		MessageUtil.displayMessage(m_frame, 
        				m_bundle.getString("FileEventPanel.Error.Invalid.Numeric.Format.txt"),
        				m_title,
        				0,
        				-1);
                
                m_sizePanel.grabFocus();

                return false;
            }

            m_fileevent.setEventType(1);
            m_fileevent.setOperator(GeneralUtilities.getOperatorFromString(m_sizePanel.getOperator()));

            // Kilobytes and megabytes are turned into bytes, for example 3 KB becomes 3072 and 2
            // MB becomes 2097152; the long product wraps silently above Long.MAX_VALUE / 1048576
            // megabytes.
            String unit = m_sizePanel.getUnits();
            if (unit.equalsIgnoreCase(KILOBYTES))
                value = 1024 * value;
            else if (unit.equalsIgnoreCase(MEGABYTES))
                value = 1024 * 1024 * value;
            m_fileevent.setValue( value );
        }
        else if (type.compareTo(m_typeAge)==0)
        {
            long value = 0;
            try
            {
                value = m_agePanel.getValue();
            }
            catch (NumberFormatException nfe)
            {
        		MessageUtil.displayMessage(m_frame, 
        				m_bundle.getString("FileEventPanel.Error.Invalid.Numeric.Format.txt"),
        				m_title,
        				0,
        				-1);
                
                m_agePanel.grabFocus();

                return false;
            }

            // Age keeps the typed value unscaled, in the unit that agePanel's label names.
            m_fileevent.setEventType(3);
            m_fileevent.setOperator(GeneralUtilities.getOperatorFromString(m_agePanel.getOperator()));
            m_fileevent.setValue( value );
        }
        else if (type.compareTo(m_typeArrive)==0)
        {
            // Arrive is stored as type 2 with no operator and value 0, which setEvent reads back
            // as the Arrive label.
            m_fileevent.setEventType(2);
            m_fileevent.setOperator(-1);
            m_fileevent.setValue(0);        	
        }

        // A label matching no branch leaves type, operator and value as they were and still
        // reports success.
        return true;
    }
    


    @Override
    public boolean moveDataToView()
    {
        // Only refreshes sub-panel visibility and the browse button; the event's data is not
        // reloaded into the widgets.
        updateEventType ();
        
        return true;
    }


    @Override
    public boolean onParentOK()
    {
        // Returns whatever the superclass returns, so this panel adds no checks of its own on OK.
        if (super.onParentOK () == true)
        {
            return true;
        }

        return false;
    }

    
    @Override
    public boolean onParentCancel()
    {
        if (super.onParentCancel () == true)
        {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Each call adds another listener, so calling twice runs both; the first call also enables the
     * button.
     */
    public void addBrowseListener(ActionListener al)
	{
		m_browse.addActionListener(al);
		if (!m_browseEnable)
		{
			m_browseEnable = true;
			m_browse.setEnabled(true);
		}
	}
  
    public void actionPerformed(ActionEvent evt) 
    {
        Object source = evt.getSource ();
      
        // The panel is registered only on the combo box, so other sources are ignored.
        if (source == m_cmbTypes)
        {
            updateEventType ();

        }
    }
    
    
    private void updateEventType()
    {
        String      selected;
                
        // The combo box always holds at least three items and starts with a selection, so the cast
        // value is not null here.
        selected = (String) m_cmbTypes.getSelectedItem ();

        if (selected.equals (m_typeExist))
        {
            //  No data
            m_sizePanel.setVisible(false);
            m_agePanel.setVisible(false);
        }
        else if (selected.equals (m_typeNotExist))
        {
            //  No data
            m_sizePanel.setVisible(false);
            m_agePanel.setVisible(false);
        }
        else if (selected.equals (m_typeSize))
        {
        	m_sizePanel.setVisible(true);
            m_agePanel.setVisible(false);
        }
        else if (selected.equals (m_typeAge))
        {
            //  need notification age
            m_sizePanel.setVisible(false);
            m_agePanel.setVisible(true);
        }
        else if (selected.equals (m_typeArrive))
        {
            //  No data
            m_sizePanel.setVisible(false);
            m_agePanel.setVisible(false);
        }
        // Re-applied on every type change so the browse button's state follows m_browseEnable.
        m_browse.setEnabled (m_browseEnable);
        resizeWindow ();
    }
    
    
    private void resizeWindow()
    {
        Window parentWindow;
        
        // Before the panel sits in a window the ancestor is null and packing is skipped;
        // afterwards pack resizes the window to fit the sub-panel just shown or hidden.
        parentWindow = (Window) getTopLevelAncestor ();
        
        if (parentWindow != null)
        {
            parentWindow.pack ();
        }
    }


    /**
     * Inner class rather than static, so it can use the outer unit strings and bundle; it holds
     * the operator, amount and units for a size condition.
     */
    private class sizePanel extends JPanel
    {
		private static final long serialVersionUID = 1L;
		private final JComboBox    mc_operators = new JComboBox    ( );
	    private final JTextField   mc_value     = new JTextField   ( );
	    private final JComboBox    mc_units     = new JComboBox    ( );

	    public sizePanel ()
	    {
	        int x;

	        // operator codes 21 through 26
	        for (x = 21; x < 27; x++)
	        {
	            mc_operators.addItem ( GeneralUtilities.getOperatorString (x));
	        }
	        
	        mc_value.setPreferredSize(new Dimension(50,20));

	        mc_units.addItem(BYTES);
	        mc_units.addItem(KILOBYTES);
	        mc_units.addItem(MEGABYTES);
			
			
			// The 122 pixel left inset shifts the row right, and the units combo starts at column
			// 50.
			GridBagConstraints gbc_operators	= new GridBagConstraints(0,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,122,0,0),0,0);
			GridBagConstraints gbc_value		= new GridBagConstraints(10,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0);
			GridBagConstraints gbc_units		= new GridBagConstraints(50,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0);

	        setLayout ( new GridBagLayout () );
			add(mc_operators,gbc_operators);
			add(mc_value,gbc_value);
			add(mc_units,gbc_units);
	        setPreferredSize(new Dimension(450,30));
	    }
	    
	    public String getOperator ()   { return (String) mc_operators.getSelectedItem ( ); }
	    public void   setOperator (String operator) {mc_operators.setSelectedItem ( operator );}
	    /**
	     * Long.parseLong throws NumberFormatException on blank text, decimals or digits beyond the
	     * long range, and validateData catches it.
	     */
	    public long   getValue    ()   { return Long.parseLong (mc_value.getText ( ) ); }
	    public void   setValue    (long value) { mc_value.setText ( String.valueOf ( value ) ); }
	    public String getUnits    ()   { return (String) mc_units.getSelectedItem  ( ); }
	    public void   setUnits    (String unit)   { mc_units.setSelectedItem ( unit ); }
	}

    /**
     * Same layout as sizePanel, but the units column holds a fixed label from the bundle instead
     * of a combo box, so age values are never scaled.
     */
    private class agePanel extends JPanel
    {
		private static final long serialVersionUID = 1L;
		private final JComboBox mc_operators = new JComboBox();
		private final JTextField mc_value    = new JTextField();

	    public agePanel ()
	    {
	        int x;

	        // operator codes 21 through 26
	        for (x = 21; x < 27; x++)
	        {
	            mc_operators.addItem ( GeneralUtilities.getOperatorString (x));
	        }
	        
	        mc_value.setPreferredSize(new Dimension(50,20));

	        
			GridBagConstraints gbc_operators	= new GridBagConstraints(0,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,122,0,0),0,0);
			GridBagConstraints gbc_value		= new GridBagConstraints(10,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0);
			GridBagConstraints gbc_units		= new GridBagConstraints(50,0,10,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,0),0,0);

	        setLayout ( new GridBagLayout () );
			add(mc_operators,gbc_operators);
			add(mc_value,gbc_value);
			// The units constraint is reused for the label, keeping it in the same column as the
			// size panel's units combo box.
			add(new JLabel(m_bundle.getString("FileEventPanel.AgeUnits.txt")),gbc_units);
			
	        setPreferredSize(new Dimension(450,30));
	    }
	    
	    public String getOperator ()   { return (String) mc_operators.getSelectedItem ( ); }
	    public void   setOperator (String operator) {mc_operators.setSelectedItem ( operator );}
	    public long   getValue    ()   { return Long.parseLong (mc_value.getText ( ) ); }
	    public void   setValue    (long value) { mc_value.setText ( String.valueOf ( value ) ); }
	}
}

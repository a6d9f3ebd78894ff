/*
 * Builds a form that edits one JobEventInfo: the user picks an event type and then, depending on
 * that type, enters a return-code comparison, a number of minutes or nothing, plus a free-text
 * description. Both constructors hand their defaults to __initialize, which creates the
 * JobEventInfo, fills the event and operator combo boxes, pre-fills the numeric field and lays out
 * every widget. A listener on the event combo calls conditionChanged, which decides which inputs
 * in the middle row are visible. validateData copies the type, operator and value into the event,
 * checks them and rejects an event whose identifier is already in the list it was given.
 * moveViewToData copies the description, and getJobEvent hands the finished event to the caller.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JobEventPanel extends StandardPanel
{   
	 private static final long  serialVersionUID = 1L;

	/**
	 * Loaded once per class in the static block below, so a missing bundle fails class
	 * initialisation rather than a single panel.
	 */
	private static final ResourceBundle m_bundle;
     private Frame              m_frame;
     private FlowInfo           m_flow;
     private JobInfo            m_dependentJob;
     /**
      * Existing events used only by the duplicate check in validateData; null is treated as an
      * empty list, and entries are cast to DisplayInfo there.
      */
     private List<?>            m_jobEvents;
     /**
      * Set to false in both constructors and never changed here, so validateData always runs the
      * duplicate check.
      */
     private boolean            m_editmode = false;
     /**
      * Null unless the editing constructor supplied a description; moveDataToView only overwrites
      * the text area when this is non-null.
      */
     private String			    m_sDefaultDescription = null;

     /**
      * Created by __initialize and updated in place by conditionChanged and validateData;
      * saveSettingsAndCleanUp leaves it set, so getJobEvent still works after cleanup.
      */
     private JobEventInfo  m_jobevent;
     private JComboBox     m_cmbevents;
     private JTextArea     m_txtdescription;
     
     // The following labels, textboxes and combobox are
     // used to get the wait times and return codes.
     
     private JLabel			m_blankfield1;
     /**
      * Placeholders that share the row-1 cells with the minutes and return-code inputs and are
      * shown when the chosen event type needs neither.
      */
     private JLabel			m_blankfield2;

     private JTextField		m_txtMinutes;
     private JLabel			m_lblMinutes;
     
     private JComboBox		m_cmbReturnCodeCondition;
     private JTextField		m_txtReturnCode;
     
    
     /**
      * Builds the bundle name from this class's package, giving
      * com.ralnoro.scheduler.visuals.swing.PropertyBundle, and resolves it for the default locale.
      */
     static
     {
            String strClassName = JobEventPanel.class.getName();
            String strPackageName = strClassName.substring(0,
                                                           strClassName.lastIndexOf('.'));
            String strBundlePath = strPackageName + ".PropertyBundle";
            m_bundle = ResourceBundle.getBundle(strBundlePath,
                                                Locale.getDefault());
     }


     /**
      * <p> 
      * The main constructor.
      * </p>
      */
     public JobEventPanel(Frame frame,
    		 			   JobInfo dependentJob,
                           FlowInfo flow,
                           List<?> jobEvents )
     {
            m_frame = frame;
            m_dependentJob = dependentJob;
            m_flow = flow;
            m_jobEvents = jobEvents;
            m_editmode = false;

            // Setup the event panel, with the values of JobEvent
            // being the defaults.
            __initialize( -1, -1, 0 );     
     }
     
     /**
      * <p>
      * A constructor that populates the panel with the values from
      * the original JobEventInfo object that is passed in.
      * </p>
      */
     public JobEventPanel(Frame frame,
                           JobEventInfo oJobEvent,
                           JobInfo dependentJob,
                           FlowInfo flow,
                           List<?> jobEvents )
     {
            m_frame = frame;
            m_dependentJob = dependentJob;
            m_flow = flow;
            m_jobEvents = jobEvents;
            m_editmode = false;
            
            // Keep the description in a separate field from m_jobevent.
            m_sDefaultDescription = oJobEvent.getDescription();

            

            // The event's type, operator and value become the defaults for the combo boxes and the
            // numeric field; the description was captured above because __initialize does not
            // carry it over.
            __initialize( oJobEvent.getEventType(),
                          oJobEvent.getOperator(),
                          oJobEvent.getValue() );
     }
     


     @Override
    public void saveSettingsAndCleanUp()
     {
            // Drops references once the panel is done; m_txtdescription and the input fields
            // become null, so moveViewToData and validateData must not run after this.
            super.saveSettingsAndCleanUp();
            m_flow = null;
            m_dependentJob = null;
            m_sDefaultDescription = null;
            m_jobEvents = null;
            m_frame = null;
            m_txtdescription = null;
            m_txtMinutes = null;
        	m_lblMinutes = null;
        	m_cmbReturnCodeCondition = null;
        	m_txtReturnCode = null;
     }

     /**
      * <p>Copies the description entered in this panel into the job event.</p>
      */
     @Override
    public boolean moveViewToData()
     { 
    	// Runs after validateData has filled the rest of the event, so the event ends up with both
    	// the typed description and the chosen type, operator and value.
    	m_jobevent.setDescription( m_txtdescription.getText() );
        return true;
     }

     /**
      * <p>Shows the default description, if there is one, in this panel.</p>
      */
     @Override
    public boolean moveDataToView()
     {
    	 if ( null != m_sDefaultDescription)
    	 {
    		 m_txtdescription.setText(m_sDefaultDescription);
    	 }
    	 
    	 return true;
     }

     /**
      * Arguments of -1, -1, 0 mean no preselected event type or operator and a value that is never
      * shown in either field.
      */
     private void __initialize( int nDefaultDependencyType,
    		 					int nDefaultOperator,
    		 					int nDefaultValue)
     {
        // The event starts with the defaults and is then overwritten by validateData from whatever
        // the user chose.
        m_jobevent = new JobEventInfo( m_dependentJob,
                                       nDefaultDependencyType,
                                       nDefaultOperator,
                                       nDefaultValue);

        final String eventlistText = m_bundle.getString( "JobEventPanel.EventList.Title.txt" );

        JLabel lbleventlist = new JLabel( Util.getLabelWithoutMnemonic(eventlistText ));
        m_cmbevents = new JComboBox();
        lbleventlist.setToolTipText( m_bundle.getString( "JobEventPanel.EventList.ToolTipText.txt" ) );
        m_cmbevents.setToolTipText( m_bundle.getString("JobEventPanel.EventList.ToolTipText.txt") );
        lbleventlist.setLabelFor( m_cmbevents );
	    lbleventlist.setDisplayedMnemonic( Util.getDisplayedMnemonic( eventlistText ) );
	    
        
        final String descText = m_bundle.getString( "JobEventPanel.Description.Title.txt" );

        JLabel lbldescription = new JLabel( Util.getLabelWithoutMnemonic(descText ) );
        m_txtdescription = new JTextArea();
        lbldescription.setToolTipText( m_bundle.getString( "JobEventPanel.Description.ToolTipText.txt" ) );
        m_txtdescription.setToolTipText( m_bundle.getString("JobEventPanel.Description.ToolTipText.txt") );
        JScrollPane scrdescription = new JScrollPane( m_txtdescription );
        scrdescription.setPreferredSize( new Dimension( 300, 100 ) );
	    lbldescription.setLabelFor( m_txtdescription );
	    lbldescription.setDisplayedMnemonic( Util.getDisplayedMnemonic( descText ) );
	    
	    // Create the label and textfield for the minutes.
	    // Set both to visible to false.
	    
	    m_blankfield1 = new JLabel("");
	    m_blankfield2 = new JLabel("");
	    
	    m_lblMinutes = new JLabel( m_bundle.getString( "JobEventPanel.Minutes.txt" ) );
	    m_lblMinutes.setVisible(false);
	    m_txtMinutes = new JTextField();
	    m_txtMinutes.setVisible(false);
	    
	    m_cmbReturnCodeCondition = new JComboBox();
	    m_cmbReturnCodeCondition.setVisible( false );
	    m_txtReturnCode = new JTextField();
	    // Gives the return-code field a usable width, since it shares row 1 with the operator
	    // combo, which does not stretch.
	    m_txtReturnCode.setMinimumSize( new Dimension(100,20));
	    m_txtReturnCode.setVisible(false);
	    
	    // Holds the same DisplayMap instance that is in the combo model, because DisplayMap keeps
	    // Object's identity equality and setSelectedItem must receive an element of the model.
	    DisplayMap oSelectedReturnCodeConditionCount = null;
        ArrayList<DisplayMap> alRCConditions = new ArrayList<DisplayMap>();
    	DisplayMap map = null;
	    
    	// Create a list of the available operators.
    	
	    map = new DisplayMap( FlowInfo.ArithmeticOperator_Equal_Text,
	    		21 );
	    // Each operator label is paired with the integer stored in the event; validateData writes
	    // the selected integer through setOperator.
	    alRCConditions.add(map);
	    
	    map = new DisplayMap( FlowInfo.ArithmeticOperator_NotEqual_Text,
	    		22 );
	    alRCConditions.add(map);
	    
	      map = new DisplayMap( FlowInfo.ArithmeticOperator_GreaterThan_Text,
	    		23 );
	    alRCConditions.add(map);
	    
	    map = new DisplayMap( FlowInfo.ArithmeticOperator_GreaterThanEqual_Text,
	    		24 );
	    alRCConditions.add(map);
	    
	    map = new DisplayMap( FlowInfo.ArithmeticOperator_LessThan_Text,
	    		25 );
	    alRCConditions.add(map);
	    
	    map = new DisplayMap( FlowInfo.ArithmeticOperator_LessThanEqual_Text,
	    		26 );
	    alRCConditions.add(map);
	    
	   // If there was was default value for the operator passed into this method
	   // then search the list for it.
	   
	   if ( -1 != nDefaultOperator ) {
	   // Stops at the first entry whose integer equals the default operator; if none matches,
	   // nothing is preselected and the combo shows its first entry.
	   Iterator< DisplayMap > i = alRCConditions.iterator();
  	   boolean found = false;
  	   while (!found && i.hasNext()){
  		    map = (DisplayMap)i.next();
  		    int condition = (map).getIntValue();
  		    if ( nDefaultOperator == condition ){
  			    oSelectedReturnCodeConditionCount = map;
  			    found = true;
  		    }
  		}
  	   }
       
    
	
	   
	   // A DefaultComboBoxModel built from a non-empty array starts with its first element
	   // selected, so an operator is always chosen even without a default.
	   m_cmbReturnCodeCondition.setModel(new DefaultComboBoxModel( alRCConditions.toArray() ));
	
	   
	   if ( null != oSelectedReturnCodeConditionCount )
		   m_cmbReturnCodeCondition.setSelectedItem( oSelectedReturnCodeConditionCount );
       
       // If either no job was passed to the panel, or a 'flow' job was we
       // need to populate the dependency list with those applicable
       // the 'flow' dependencies. If not a flow job then use the regular
       // task dependency list.
       
       SchedulerServerInfo scheduler = m_flow.getScheduler();
       // m_flow must be non-null here because its scheduler supplies the scheduler class id for
       // both event lists.
       int[] eventType = null;
       if (  m_dependentJob != null && 
    		   !m_dependentJob.isSubflow() )
       {  
    	   eventType = SchedulerServerInfo.getAllJobEvents(scheduler.getClassId());
       }
       else
       {
    	   eventType = SchedulerServerInfo.getAllSubFlowEvents(scheduler.getClassId());
       }
       
       //Create the list of events.
       DisplayMap[] eventDesc = new DisplayMap[eventType.length];
       // Each event type code gets a display entry in the same order, so index x in the combo
       // matches eventType[x] in the selection loop below.
       for (int x=0; x < eventType.length; x++)
       {
    	   eventDesc[x] = new DisplayMap(JobEventInfo.getEventTypeDescription(eventType[x]),
    			   						 eventType[x]);
       }
       m_cmbevents.setModel( new DefaultComboBoxModel( eventDesc ) );
       
       // Finally set the return code or minutes fields
       
       switch( nDefaultDependencyType )
		{
		// Types 3 and 13 keep their default value in the return-code field, for example type 13
		// with value 8 shows "8"; with the -1 default neither case matches and both fields stay
		// empty.
		case 3:
		case 13:
			{		
				m_txtReturnCode.setText( Integer.toString(nDefaultValue) );
			}
		break;
		case 4:	
		case 5:
		case 14:	
		case 15:
		{				
			m_txtMinutes.setText(Integer.toString(nDefaultValue));
		}	
		break;		
		}
	 
		 // Registered before the default type is selected below, so that selection change can run
		 // conditionChanged and show the matching inputs.
		 m_cmbevents.addItemListener(new java.awt.event.ItemListener() 
		 {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				{
					conditionChanged();					
				}				
				
			}
		 });
		 
		 //this must take place to verify that previously selected condition is selected properly
		 if ( -1 != nDefaultDependencyType )
		 {
			// Finds the default type by position in eventType; if the type is not in the list for
			// this kind of job, the combo keeps its first entry.
			for (int x=0; x<eventType.length; x++)
			{
				if (eventType[x] == nDefaultDependencyType)
				{
					m_cmbevents.setSelectedIndex(x);
					break;
				}
			}

		 }
	

        // Several widgets share the cells (1,1) and (2,1), and conditionChanged keeps only one set
        // of them visible at a time.
        setLayout( new GridBagLayout() );

        add( lbleventlist, new GridBagConstraints(  0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 5, 0, 0, 0 ), 28, 0 ));
        add( m_cmbevents, new GridBagConstraints(  1, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 5, 0, 0, 0 ), 0, 0));
        add( m_blankfield1, new GridBagConstraints(  1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 0, 0, 0, 0 ), 0, 0));
        add( m_blankfield2, new GridBagConstraints(  2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 0, 10, 0, 0 ), 0, 0));
        add( m_txtMinutes, new GridBagConstraints(  1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 0, 0, 0, 0 ), 0, 0));
        add( m_lblMinutes, new GridBagConstraints(  2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 0, 10, 0, 0 ), 0, 0));
        // NONE fill plus 50 pixels of internal width keeps the operator combo compact beside the
        // return-code field.
        add( m_cmbReturnCodeCondition, new GridBagConstraints(  1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.NONE , new Insets( 0, 0, 0, 0 ), 50, 0));
        add( m_txtReturnCode, new GridBagConstraints(  2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH , GridBagConstraints.HORIZONTAL , new Insets( 0, 0, 0, 0 ), 0, 0));
        add( lbldescription, new GridBagConstraints(  0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST , GridBagConstraints.HORIZONTAL , new Insets( 5, 0, 0, 0 ), 28, 0));
        add( scrdescription, new GridBagConstraints(  1, 2, 3, 1, 1.0,  1.0,GridBagConstraints.NORTHWEST ,GridBagConstraints.BOTH ,new Insets( 5, 0, 0, 0 ),0,0));
    }

    private void conditionChanged()
    {  
       // Records the new type at once, so the event already carries it even if validateData later
       // fails.
       m_jobevent.setEventType(((DisplayMap)m_cmbevents.getSelectedItem()).getIntValue());

      // Each branch sets all six middle-row widgets, so switching types leaves no inputs from the
      // previous type visible.
      switch( m_jobevent.getEventType() )
      {
		case 3:
		case 13:
		{ 
		    //prompt for return code and dropdown for comparison
		    
			m_blankfield1.setVisible(false);
		    m_blankfield2.setVisible(false);
		    m_lblMinutes.setVisible(false);
		    m_txtMinutes.setVisible(false);
		    
		    m_cmbReturnCodeCondition.setVisible(true);
		    m_txtReturnCode.setVisible(true);
		}
		break;

		// Minute-based types show the minutes field and its label, which sit in the same two cells
		// as the return-code inputs.
		case 4:	
		case 5:
		case 14:	
		case 15:
		{ 	
            // prompt for minutes
			
		    m_blankfield1.setVisible(false);
		    m_blankfield2.setVisible(false);
		    m_lblMinutes.setVisible(true);
		    m_txtMinutes.setVisible(true);
		    
		    m_cmbReturnCodeCondition.setVisible(false);
		    m_txtReturnCode.setVisible(false);
		}
		break;

        default:
        {
        	// For any other type, including one not handled above, only the blank placeholders are
        	// shown.
        	m_blankfield1.setVisible(true);
		    m_blankfield2.setVisible(true);
		    m_lblMinutes.setVisible(false);
		    m_txtMinutes.setVisible(false);
		    
		    m_cmbReturnCodeCondition.setVisible(false);
		    m_txtReturnCode.setVisible(false);
        }
        break;
      }
    }



   


    /**
     * Valid only as far as validateData last filled it; before that it holds the constructor
     * defaults.
     */
    public JobEventInfo getJobEvent()
    {
       return m_jobevent;
    }
    
    @Override
    public boolean validateData()
    {
    	// Re-reads the selection here because conditionChanged runs only on selection events and
    	// the event may not reflect the visible choice.
    	m_jobevent.setEventType(((DisplayMap)m_cmbevents.getSelectedItem()).getIntValue());
  
        //
        // Get the return code criteria (if valid)
        // 
    	switch ( m_jobevent.getEventType() )
    	{
		case 3:
		case 13:
		{			
			// An empty field is rejected first; any other text that Integer.parseInt refuses, such
			// as "abc" or " 5" with a leading space, gets the same message below.
			if ( m_txtReturnCode.getText().equalsIgnoreCase("")){
				MessageUtil.displayMessage( m_frame,
                        m_bundle.getString( "JobEventPanel.ReturnCodeBlank.txt" ),
                        m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                        JOptionPane.ERROR_MESSAGE,
                        -1 );
			return false;
			}			
		// The operator is stored before the value is parsed, so a parse failure leaves the event
		// with the new operator and the old value.
		DisplayMap entry = (DisplayMap)m_cmbReturnCodeCondition.getSelectedItem();
		m_jobevent.setOperator(entry.getIntValue());
		try {
			m_jobevent.setValue( Integer.parseInt(m_txtReturnCode.getText()));
		} catch ( NumberFormatException nfe ) {
			MessageUtil.displayMessage( m_frame,
                        m_bundle.getString( "JobEventPanel.ReturnCodeBlank.txt" ),
                        m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                        JOptionPane.ERROR_MESSAGE,
                        -1 );
			return false;
		}
		}
		break;
		case 4:	
		case 5:
		case 14:	
		case 15:	
		{
		if ( m_txtMinutes.getText().equalsIgnoreCase("")){
				MessageUtil.displayMessage( m_frame,
                        m_bundle.getString( "JobEventPanel.MinutesBlank.txt" ),
                        m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                        JOptionPane.ERROR_MESSAGE,
                        -1 );
            	return false;
			}
			// Minute-based types carry no operator, so -1 is stored in its place, matching the
			// default case below.
			m_jobevent.setOperator( -1 );
			try {
				m_jobevent.setValue( Integer.parseInt(m_txtMinutes.getText()));
			} catch ( NumberFormatException nfe ) {
				MessageUtil.displayMessage( m_frame,
                        m_bundle.getString( "JobEventPanel.MinutesBlank.txt" ),
                        m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                        JOptionPane.ERROR_MESSAGE,
                        -1 );
				return false;
			}
		}
		break;
        default:
        {
            // Types with no input clear the operator to -1 and the value to 0, so values from an
            // earlier type do not leak into the identifier built below.
            m_jobevent.setOperator( -1 );
            m_jobevent.setValue( 0);
        }
        break;
        }
        
        if ( !m_editmode )
        {
           // An event with no dependent job uses an empty suffix, so its identifier is just the
           // event's string form.
           String checkID = m_dependentJob != null ? m_dependentJob.getId() : "";
           String dependencyID = m_jobevent.toString() + checkID;

           int numEvents;
           if (m_jobEvents != null)
              numEvents = m_jobEvents.size();
           else
              numEvents = 0;

           for ( int i = 0 ; i < numEvents ; i++ )
           {
              DisplayInfo info = (DisplayInfo) (m_jobEvents.get(i));
              // Null entries and entries without an id are skipped rather than treated as matches.
              String id = info != null ? info.getId() : null;
              if ( id == null )
                 continue;
              // An exact, case-sensitive match against an existing id rejects the event; the
              // event's fields were set above, so its string form reflects the current choice.
              if ( dependencyID.compareTo( id ) == 0 )
              {
                 MessageUtil.displayMessage( m_frame,
                                             m_bundle
                                                   .getString( "JobEventPanel.DuplicateEventError.txt" ),
                                             m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                                             JOptionPane.ERROR_MESSAGE,
                                             -1 );
                 return false;
              }
           }
        }

        // Runs only after the type, value and duplicate checks pass; a non-null return is shown to
        // the user as the error text.
        String errormessage = checkForCircularDeps( m_flow );

        if ( errormessage != null )
        {
           MessageUtil.displayMessage( m_frame,
                                       errormessage,
                                       m_bundle.getString( "JobEventPanel.ErrorMsg.Title.txt" ),
                                       JOptionPane.ERROR_MESSAGE,
                                       -1 );
           return false;
        }

        return true;
    }


    private String checkForCircularDeps( FlowInfo flow )
    {
       // No circular dependency check is done here; always reports no error.
       return null;
    }

   /**
    * Pairs the text a combo box displays with the integer the event stores; toString supplies the
    * displayed text.
    */
   private static class DisplayMap 
   { 
      private String mc_displayText; 
      private int mc_intValue; 
      public DisplayMap ( String  displayText, int value) 
      { 
         mc_displayText = displayText; 
         mc_intValue = value; 
      } 
      public String toString()
      { return mc_displayText; 
      } 
      public int getIntValue() 
      { 
         return mc_intValue; 
      } 
   } 
}

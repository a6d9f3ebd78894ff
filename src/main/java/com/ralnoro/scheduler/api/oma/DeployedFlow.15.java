package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.RecurrenceBaseClass;
import com.ralnoro.scheduler.model.SchedulerException;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

public class DeployedFlow implements Comparable<Object>
{
    private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle( DeployedFlow.class );

    private JFJob                     m_flow;
    private TransformationActivity    m_activity;
    private String                    m_repos;
    private MdFactory                 m_factory = null;
    private MdObjectStore             m_store = null;
    private Scheduler                 m_scheduler;
    private List<Object>             m_jobs = new ArrayList<Object>();
    private Vector<Vector>            m_data = null;
    private boolean                   m_dirty = true;
    private int                       m_errorFlag = 0;
    private ArrayList<Object>        m_JobsInError = new ArrayList<Object>();
    
    public boolean createCustomCalendars()
    {
        boolean rc = true;
        List list = null;

        try
        {
            // process all of the calendar-based events on the sync steps of this flow
            List steps = m_flow.getSteps();
            int numSteps = steps.size();
            for (int i = 0; i < numSteps; i++)
            {
                TransformationStep ts = (TransformationStep)steps.get(i);
                if (ts instanceof SyncStep)
                {
                    SyncStep step = (SyncStep)ts;
                    List lstTriggeringEvents = step.getTriggeringEvents();
                    //
                    // Skip steps without triggering events.
                    if (null != lstTriggeringEvents && 0 != lstTriggeringEvents.size())
                    {
                        Iterator it = lstTriggeringEvents.iterator();
                        while (it.hasNext())
                        {
                            Event event = (Event)it.next();
                            Property property = null;
                            if( event != null )
                            {
                               property = MetaUtilities.getPropertyObject(event, "CalendarExpression");
                            }
                            if (property != null)
                            {
                                // There is at least one property present
                                try
                                {
                                    String value = property.getDefaultValue();
                                    // Look to see if the new calendar XML is embedded within the value.
                                    if( value.indexOf( "schedule" ) >= 0 )
                                    {
                                        //
                                        // Yes it's new; create a calendar object using that XML.
                                        try
                                        {
                                            IRecurrenceInfo recurrenceInfo = RecurrenceBaseClass.createFromXML( value );
                                            if( m_scheduler.createCalendar( recurrenceInfo ) == null )
                                            {
                                                rc = false;
                                            }
                                        }
                                        catch( Exception e )
                                        {
                                            if( m_scheduler.createCalendar( property.getDesc(), value ) == null )
                                            {
                                                rc = false;
                                            }
                                        }
                                    }
                                    else  
                                    {
                                        // Otherwise create the calendar from its name and expression.
                                        if( m_scheduler.createCalendar( property.getDesc(), value ) == null )
                                        {
                                            rc = false;
                                        }
                                    }
                                }
                                catch( SchedulerException se )
                                {
                                    //
                                    // Retry with the name and expression of the CalendarExpression property.
                                    Property prop = MetaUtilities.getPropertyObject(event, "CalendarExpression");
                                    if( prop != null )
                                    {
                                        String calname = prop.getDesc();
                                        String expression = prop.getDefaultValue();
                                        if( m_scheduler.createCalendar( calname, expression ) == null )
                                        {
                                            rc = false;
                                        }
                                    }
                                    else
                                    {
                                        rc = false;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    if( MetaUtilities.isDebug() )
                                    {
                                       ex.printStackTrace();
                                    }
                                    rc = false;
                                }
                            }
                        }
                    }
                    //
                    // Search whether the step has triggered events.
                    List lstTriggeredEvents = step.getTriggeredEvents();
                    if (null != lstTriggeredEvents && 0 != lstTriggeredEvents.size())
                    {
                        Iterator it = lstTriggeredEvents.iterator();
                        while (it.hasNext())
                        {
                            Event event = (Event)it.next();
                            Property property = null;
                            if( event != null )
                            {
                                property = MetaUtilities.getPropertyObject(event, "CalendarExpression");
                            }
                            if (property != null)
                            {
                                // There is at least one property present
                                try
                                {
                                    String value = property.getDefaultValue();
                                    // Look to see if the new calendar XML is embedded within the value.
                                    if( value.indexOf( "schedule" ) >= 0 )
                                    {
                                        //
                                        // Yes it's new; create a calendar object using that XML.
                                        try
                                        {
                                            IRecurrenceInfo recurrenceInfo = RecurrenceBaseClass.createFromXML( value );
                                            if( m_scheduler.createCalendar( recurrenceInfo ) == null )
                                            {
                                                rc = false;
                                            }
                                        }
                                        catch( Exception e )
                                        {
                                            if( m_scheduler.createCalendar( property.getDesc(), value ) == null )
                                            {
                                                rc = false;
                                            }
                                        }
                                    }
                                    else  
                                    {
                                        // Otherwise create the calendar from its name and expression.
                                        if( m_scheduler.createCalendar( property.getDesc(), value ) == null )
                                        {
                                            rc = false;
                                        }
                                    }
                                }
                                catch( SchedulerException se )
                                {
                                    //
                                    // Retry with the name and expression of the CalendarExpression property.
                                    Property prop = MetaUtilities.getPropertyObject(event, "CalendarExpression");
                                    if( prop != null )
                                    {
                                        String calname = prop.getDesc();
                                        String expression = prop.getDefaultValue();
                                        if( m_scheduler.createCalendar( calname, expression ) == null )
                                        {
                                            rc = false;
                                        }
                                    }
                                    else
                                    {
                                        rc = false;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    if( MetaUtilities.isDebug() )
                                    {
                                       ex.printStackTrace();
                                    }
                                    rc = false;
                                }
                            }
                        }
                    }
                }
            }

            // Process the tasks
            list = getJobs();

            Iterator i = list.iterator();
            while (i.hasNext())
            {
                Object o = i.next();
                if (o instanceof DeployedJob)
                {
                    DeployedJob djob = (DeployedJob)o;
                    Iterator i2 = getTimeEvents(djob, false).iterator();
                    while (i2.hasNext())
                    {
                        EventListItem entry = (EventListItem)i2.next();
                        Event event = entry.getEvent();

                        Property property = MetaUtilities.getPropertyObject( event, "CalendarDefinition" );
                        
                        if( property != null )
                        {
                            try
                            {
                                // Create the calendar against the scheduling server.
                                if( m_scheduler.createCalendar( property.getDesc(), property.getDefaultValue() ) == null )
                                {
                                    rc = false;
                                }
                            }
                            catch( SchedulerException se )
                            {
                                // Retry with the name and expression of the CalendarExpression property.
                                Property prop = MetaUtilities.getPropertyObject( event, "CalendarExpression" );
                                if( prop != null )
                                {
                                    String calname = prop.getDesc();
                                    String expression = prop.getDefaultValue();
                                    if( m_scheduler.createCalendar( calname, expression ) == null )
                                    {
                                        rc = false;
                                    }
                                }
                                else
                                {
                                    rc = false;
                                }
                            }
                            catch (Exception ex)
                            {
                                if( MetaUtilities.isDebug() )
                                {
                                    ex.printStackTrace();
                                }
                                rc = false;
                            }
                        }
                    }
                }
                else if (o instanceof DeployedFlow)
                {
                    // recursive
                    DeployedFlow subflow = (DeployedFlow)o;
                    if (!subflow.createCustomCalendars())
                        rc = false;
                }
            }

            return rc;
        }
        catch (MdException mde)
        {
            if( MetaUtilities.isDebug() )
            {
                mde.printStackTrace();
            }
            return false;
        }
        catch (RemoteException e)
        {
            if( MetaUtilities.isDebug() )
            {
                e.printStackTrace();
            }
            return false;
        }
        catch (Exception e)
        {
            if( MetaUtilities.isDebug() )
            {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * This method will retrieve the appropriate grouping
     * Sync step based on the condition set and the job in
     * question.  For example if the job 'grp1jobb1' is
     * being queried and the flow contains one condition
     * set that the job participates in and it is OR, that
     * object will be returned.
     * 
     * @param jobTS_ is the TransformationStep representing the job
     * @return the appropriate SyncStep or null if not found
     */
    private SyncStep getJobGrouping( TransformationStep jobTS_ ) throws MdException, RemoteException {
        // Get the list of SyncSteps in the activity
        // and find those SPs that have this job as a predecessor
        // and have "AND" or "OR" as the transform role.
        List list = m_activity.getSteps();

        Iterator i = list.iterator();
        while( i.hasNext() )
        {
            TransformationStep ts = (TransformationStep)i.next();
            if( ts instanceof SyncStep )
            {
                if( ts.getTransformRole().equalsIgnoreCase( "AND" ) || 
                    ts.getTransformRole().equalsIgnoreCase( "OR" )   )
                {
                    List listofSPs = ts.getSuccessorDependencies();
                    Iterator i2 = listofSPs.iterator();
                    while( i2.hasNext() )
                    {
                        StepPrecedence sp = (StepPrecedence)i2.next();
                        if( sp.getPredecessors().contains( jobTS_ ) )
                        {
                            // Found the appropriate grouping.
                            return (SyncStep)ts;
                        }
                    }
                }
            }
        }

        return null;
    }
    /**
     * This method will retrieve the job's transformation step given
     * the transformation activity
     *  
     * @param flowTA_ the activity in question
     * @return the TransformationStep of m_flow that corresponds to the activity, or null
     */
    public TransformationStep getLogicalJob(TransformationActivity flowTA_) throws MdException, RemoteException
    {
    	List list = m_flow.getSteps();
    	Iterator i = list.iterator();		
    	while( i.hasNext() )
        {
            TransformationStep ts = (TransformationStep)i.next();
            if( !( ts instanceof SyncStep ))
            {
                List activities = ts.getActivities();
                if( activities.size() > 0 )
                {
                    TransformationActivity ta = (TransformationActivity)activities.get(0);
                    if( ta != null )
                    {
                        if( flowTA_.getFQID().equalsIgnoreCase( ta.getFQID() ) )
                                {
                                        return ts;
                                }
                    }
                }
            }                           
        }
        return null;
    }

    /**
     * This method will retrieve the job's transformation step given
     * the transformation activity
     *  
     * @param flowTA_ the activity in question
     * @param readFromServer_ whether the steps and activities are read from the server
     * @return the TransformationStep of m_flow that corresponds to the activity, or null
     */
    public TransformationStep getLogicalJob(TransformationActivity flowTA_, boolean readFromServer_ ) throws MdException, RemoteException
    {
        List list = m_flow.getSteps( readFromServer_ );
        Iterator i = list.iterator();		
        while( i.hasNext() )
        {
            TransformationStep ts = (TransformationStep)i.next();
            if( !( ts instanceof SyncStep ))
            {
                List activities = ts.getActivities( readFromServer_ );
                if( activities.size() > 0 )
                {
                    TransformationActivity ta = (TransformationActivity)activities.get(0);
                    if( ta != null )
                    {
                        if( flowTA_.getFQID().equalsIgnoreCase( ta.getFQID() ) )
                                {
                                        return ts;
                                }
                    }
                }
            }						
        }
        return null;
    }
    /**
     * This will build a human readable name suitable to display in a combo box
     * 
     * @param type_ the StepPrecedence type as defined by the MetaUtilities interface
     * @return the localized name, or null for an unknown type
     */
    private String createTypeName(int type_ )
    {
        String strCondition = null;
        
        switch( type_ )
        {
        case 0:
        case 10:
            // <<job>> Completes Successfully
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_CompletesSuccessfully.txt" );
            break;
        case 1:
        case 11:
            // <<job>> Ends with any Exit Code
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_EndsWithAnyExitCode.txt" );
            break;
        case 2:
            // <<job>> Starts
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_Starts.txt" );
            break;                      
        case 3:
        case 13:
            // <<job>> (Completes) Shows Completion Code <<type>>
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_EndsExitCode.txt" );
            break;
        case 4:
        case 14:
            // <<job>> Runs more than <<nummin>> Minutes
        	strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_RunsMoreThan.txt" );
        	break;
        case 5:
        case 15:
            // <<job>> Runs less than <<nummin>> Minutes
        	strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_RunsLessThan.txt" );
        	break;
        case 6:
        case 16:
        	// <<job>> Misses Scheduled Time
        	strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_MissesScheduledTime.txt" );
        	break;
        case 7:
        	// <<job>> Fails to Start
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_FailsToStart.txt" );
            break;
        case 8:
        case 18:
            // <<job>> Cannot Run
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_CannotRun.txt" );
            break;
        case 21:
            // Exit Code == n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_Equal.txt" );
            break;
        case 22:
            // Exit Code != n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_NotEqual.txt" );
            break;
        case 23:
            // Exit Code > n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_GreaterThan.txt" );
            break;
        case 24:
            // Exit Code >= n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_GreaterThanEqual.txt" );
            break;
        case 25:
            // Exit Code < n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_LessThan.txt" );
            break;
        case 26:
            // Exit Code <= n
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOB_ExitCodeCompare_LessThanEqual.txt" );
            break;                  
        case 31:
            // AND
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOBGRP_AND.txt" );
            break;
        case 32:
            // OR
            strCondition = m_bundle.getString( "MetaUtilities.SPName.JOBGRP_OR.txt" );
            break;
        case 40:
            // Time
            strCondition = m_bundle.getString( "MetaUtilities.SPName.TimeEvent.txt" );
            break;
        case 41:
            // File Event
            strCondition = m_bundle.getString( "MetaUtilities.SPName.FileEvent.txt" );
            break;
        default:
            break;
        }
        
        return strCondition;
    }
    
    /**
     * This will return the arithmetic operator symbol for a StepPrecedence type.
     * 
     * @param type_ the StepPrecedence type as defined by the MetaUtilities interface
     * @return the operator symbol, an empty string if none is shown, or null for other types
     */
    private String getOperatorString( int type_ )
    {
        String strSymbol = null;
        
        switch( type_ )
        {
        case 0:
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        case 14:
        case 15:
        case 16:
        case 18:
            // Do not display any operators
            strSymbol = "";
            break;
        case 21:
            // Exit Code == n
            strSymbol = FlowInfo.ArithmeticOperator_Equal_Symbol;
            break;
        case 22:
            // Exit Code != n
            strSymbol = FlowInfo.ArithmeticOperator_NotEqual_Symbol;
            break;
        case 23:
            // Exit Code > n
            strSymbol = FlowInfo.ArithmeticOperator_GreaterThan_Symbol;
            break;
        case 24:
            // Exit Code >= n
            strSymbol = FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol;
            break;
        case 25:
            // Exit Code < n
            strSymbol = FlowInfo.ArithmeticOperator_LessThan_Symbol;
            break;
        case 26:
            // Exit Code <= n
            strSymbol = FlowInfo.ArithmeticOperator_LessThanEqual_Symbol;
            break;                  
        default:
            break;
        }
        
        return strSymbol;
    }

    /**
     * This will validate the current state...
     * @return true is no problems were found false otherwise
     */
    public boolean validateData() throws RemoteException
    {
        boolean valid = true;

        // Is there a server?
        if( m_scheduler == null )
        {
            valid = false;
        }
        
        return valid;
    }
    /**
     * This will validate a name as being a possible new flow
     * name relative to the current repository.
     * 
     * @param name prospective name of new Deployed Flow
     * @throws MdException if the metadata lookup fails
     * @return int indicating whether name is valid or not.
     * 
     * UNVALIDATED = 0 ERROR_EMPTY = 1 ERROR_SPECIAL_CHARS = 2 ERROR_EXISTS = 3
     */
    private int validateName( String name ) throws MdException, RemoteException {
        if( name.length() == 0)
        {
            return 1;
        }

        int namelen = name.length();
        for( int i = 0; i < namelen; i++)
        {
            if( MetaUtilities.INVALIDFLOWNAMECHARACTERS.indexOf( name.substring( i, i+1 ) ) != -1)
            {
                return 2;
            }
        }

        // If that all passes, check the metadata.
        MdObjectStore tempStore = null;
        String repos = "A0000001." + m_repos;
        int valid = 0;

        try
        {
            tempStore = m_factory.createObjectStore(null, "tempStore");
            if( MetaUtilities.doesFlowExist( name, tempStore, repos ) )
            {
                valid = 3;
            }
        }
        catch( MdException mde)
        {
            throw mde;
        }
        finally
        {
            if( tempStore != null)
            {
                tempStore.dispose();
                tempStore = null;
            }
        }

        return valid;
    }

    /**
     * Any time an attribute is changed, this should be called, then
     * rebuilt the next time.
     */
    public void setDirty()
    {
        m_dirty = true;
    }

    /**
     * This will erase cached data based on the flag passed in.
     * 
     * @param flag indicates what to clear (0 = just the dirty flag, 1 = also the cached data)
     */
    private void resetDirty( int flag )
    {
        m_dirty = false;

        switch( flag)
        {
            case 1:
                m_data = null;
        }
    }
    
    /**
     * This will initialize from the passed in flow.
     * 
     * @param flow the flow's JFJob
     * @param scheduler_ the scheduling server, or null to look it up from the flow
     */
    private void initializeFromJFJob( JFJob flow, Scheduler scheduler_ ) throws RemoteException, MdException, InvalidParameterException
    {
        m_flow = flow;               // Set the JFJob
        
        try
        {
            // The flow may be missing its transformation activity.
            m_activity = (TransformationActivity)flow.getJobActivities().get( 0 );
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            // If this is not a SCHEDULER_FLOW, that's an error...throw 
            // an InvalidParameterException exception.
            if( m_flow.getTransformRole().compareTo( "SCHEDULER_FLOW" ) != 0 )
            {
                throw new InvalidParameterException( m_bundle.getString("DeployedFlow.InvalidMetadataTransformRole.txt") );
            }
            
            // The flow is only missing its associated transformation activity.
            // Create it
            m_activity = (TransformationActivity)m_factory.createComplexMetadataObject( m_store, null, m_flow.getName(), "TransformationActivity", m_repos, null );
            m_flow.getJobActivities().add( m_activity );
        }
        
        try
        {
        	if( scheduler_ != null )
        	{
        		m_scheduler = scheduler_;
        	}
        	else
        	{
        		ServerComponent scomponent = (ServerComponent)flow.getComputeLocations().get( 0 );
        		m_scheduler = MetaUtilities.getSchedulingServer( scomponent );
        	}
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            // Can't find the server for some reason
        	m_scheduler = null;
        	m_errorFlag |= 1;
        }
        
        // Sync steps without dependencies and without event properties are
        // collected here and deleted at the end.
        ArrayList deletelist = new ArrayList();
        
        getTriggerEvent();
        
        // Now, process the TransformationSteps within this activity.
        Iterator i = m_activity.getSteps().iterator();
        while( i.hasNext() )
        {
            TransformationStep step = (TransformationStep)i.next();
            if( !( step instanceof SyncStep ) )
            {
               // the sync Steps don't have activities associated with them.
               // so get the JFJob associated to this step
               String reposID = "A0000001." + m_repos;
               JFJob jfjob = getJFJobFromStep( step, m_store, reposID );
                
               try
                {
                    if( jfjob == null )
                    {
                        continue;
                    }
                    step.setName( JobEvent.getName( jfjob ) );
                    if( step.getTransformRole().equalsIgnoreCase( "JOB" ) )
                    {
                        DeployedJob djob = new DeployedJob(jfjob);
                        if( djob.hasErrors() )
                        {
                            m_errorFlag |= 0x10;
                            m_JobsInError.add(djob);
                        }
                        m_jobs.add(djob);
                    }
                    else if( step.getTransformRole().equalsIgnoreCase( "FLOW" ) )
                    {
                        DeployedFlow sflow = new DeployedFlow( jfjob, m_store );
                        if( sflow.hasErrors() )
                        {
                            m_errorFlag |= 0x10;
                            m_JobsInError.add(sflow);
                        }
                        m_jobs.add(sflow);
                    }
                    else
                    {                                     
                        DeployedJob djob = new DeployedJob(jfjob);
                        if( djob.hasErrors() )
                        {
                            m_errorFlag |= 0x10;
                            m_JobsInError.add(djob);
                        }
                        m_jobs.add(djob);
                    }
               }
               catch( InvalidParameterException ex )
               {
                   // If we ignored the jobs, it's an error
                   if( jfjob != null && jfjob.getTransformRole().compareTo( "SCHEDULER_FLOW" ) != 0 )
                   {
                       m_errorFlag |= 0x10;
                   }
                   
                   if( MetaUtilities.isDebug() )
                   {
                       if (jfjob != null)
                       {
                           System.out.println("Ignoring " + jfjob.getName());
                       }
                       ex.printStackTrace();
                   }
               }
            }
            else
            {
                // A sync step without any dependencies is deleted when its
                // triggering event has no properties or cannot be read.
                if( step.getSuccessorDependencies().size() == 0 && step.getPredecessorDependencies().size() == 0 )
                {
                    try
                    {
                        Event event = (Event)step.getTriggeringEvents().get( 0 );
                        int numProperties = event.getProperties().size();
                        if( numProperties == 0 )
                        {
                            deletelist.add( step );
                        }
                    }
                    catch( RuntimeException e )
                    {
                        deletelist.add( step );
                    }
                }
            }
        }
        
        if( deletelist.size() > 0)
        {
            m_factory.deleteMetadataObjects( deletelist );
        }
    }
    
    @SuppressWarnings("unchecked")
	private JFJob getJFJobFromStep( TransformationStep step, MdObjectStore store, String repos )
    {
        JFJob jfjob = null;

        try{
            if( step.getTransformations().isEmpty() )
            {
                if( MetaUtilities.isDebug() ) {
                    System.out.println( "INTERNAL METADATA ERROR: Missing TS-->JFJob. Attempting to repair for " + step.getName() );                
                }
                
                if( step.getTransformRole().compareTo( "FLOW" ) == 0 ) // Search for subflow in object store 
                {
                    List<JFJob> slist = MetaUtilities.getJFJobList( step.getName(), true, store, repos );
                    if( slist.size() == 1 ) {
                        jfjob = slist.get(0);
                        jfjob.getSteps().add( step );
                        jfjob.updateMetadataAll();  // fix the data base back up 
                    }
                    else   // no flow or duplicate flows in the same metadata repository
                    {
                        if( MetaUtilities.isDebug() ) {
                            System.out.println("INTERNAL METADATA ERROR: Ignoring subflow: " + step.getName() );
                            RuntimeException rte = new RuntimeException();
                            rte.printStackTrace();
                        }
                    }
                }
                else if( step.getTransformRole().compareTo( "JOB" ) == 0 ) // Search for job in object store 
                {
                    List<JFJob> jlist = MetaUtilities.getJFJobList( step.getName(), false, m_store, repos );
                    if( jlist.size() == 1 ) {
                        jfjob = jlist.get(0);
                        jfjob.getSteps().add( step );
                        jfjob.updateMetadataAll();  // fix the data base back up 
                    }
                    else   // no job or duplicate jobs in the same metadata repository
                    {
                        if( MetaUtilities.isDebug() ) {
                            System.out.println("INTERNAL METADATA ERROR: Ignoring deployed job: " + step.getName() );
                            RuntimeException rte = new RuntimeException();
                            rte.printStackTrace();
                        }
                    }
                }
                else  // any other role: search the store for the job
                {
                    List<JFJob> jlist = MetaUtilities.getJFJobList( step.getName(), false, store, repos );
                    if( jlist.size() == 1 ) {
	                    	jfjob = jlist.get(0);
	                    	jfjob.getSteps().add( step );
	                    	jfjob.updateMetadataAll();  // fix the data base back up 
	                }
                	else   // the JFJob was not found exactly once
                    {
                        if( MetaUtilities.isDebug() ) {
                            System.out.println("INTERNAL METADATA ERROR: Ignoring deployed job: " + step.getName() );
                            RuntimeException rte = new RuntimeException();
                            rte.printStackTrace();
                        }
                    }
                 }
            }
            else
            {
                // get the JFJob associated to this step
                jfjob = (JFJob)step.getTransformations().get( 0 );
            }                    
        }
        catch( RemoteException re )
        {
            jfjob = null;
        }catch( MdException re )
        {
            jfjob = null;
        }
        catch( ArrayIndexOutOfBoundsException ex )
        {
            if( MetaUtilities.isDebug() )
            {
                ex.printStackTrace();
            }                        
        }			                
        
        return jfjob;
    }
    
    /**
     * This will initialize the object if allowed.
     * 
     * @param name Name of the Deployed Flow
     * @param store The object store to use
     * @param repos Object store's ID string
     */
    private void initialize( String name, MdObjectStore store, String repos ) throws RemoteException, MdException
    {
        if( store != null ) 
        {
            m_factory = store.getFactory();
            m_store = store;
        }
        else
        {
            m_factory = MetaUtilities.getMdFactory( false );
            m_store = m_factory.createObjectStore( null, "DeployedFlow_" + name );
        }
        
        if( repos != null )
        {
            m_repos = repos;
        }
        else
        {
            throw new InvalidParameterException( m_bundle.getString("DeployedFlow.InvalidParam.RepositoryID.txt") );
        }
    }
}

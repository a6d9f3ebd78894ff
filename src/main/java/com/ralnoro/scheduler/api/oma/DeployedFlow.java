package com.ralnoro.scheduler.api.oma;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.XMLFactory;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowPFD;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import java.util.HashMap;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.CurrentPackage.NoContext;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.JobEventInfo;
import java.util.Map;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Person;
import com.ralnoro.metadata.remote.ResponsibleParty;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.StepPrecedence;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import java.util.GregorianCalendar;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.JobDefinitionInfo;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import javax.swing.JTable;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.model.GeneralUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSServiceProxy;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.RecurrenceBaseClass;

/**
 * Model of a deployed flow, used by the oma implementation classes.
 * Jobs whose logical job could not be read are kept in m_JobsInError,
 * so that the problem is not reported multiple times.
 *
 * The DeployedFlow class is an API for manipulating deployed flow metadata
 * objects in the SAS Metadata Server.
 *
 * The DeployedFlow class provides access to the properties of a Job Flow. DeployedFlow wraps a JFJob,
 * adding convenience getters and setters for job flow specific properties
 *
 * A deployed flow in the metadata server, with its job dependencies,
 * wait events and trigger events.
 */
public class DeployedFlow implements Comparable<Object> {

private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle( DeployedFlow.class );
public final static String StrGroupAnd = "AND";
public final static String StrGroupOr = "OR";
private final static String StrGroupName = "Grouping SyncStep";
public static final int JOB_CompletesSuccessfully        = 0;      
public static final int JOB_EndsWithAnyExitCode          = 1;      
public static final int JOB_Starts                       = 2;      
public static final int JOB_EndsExitCode                 = 3;      
public static final int JOB_RunsMoreThan                 = 4;      
public static final int JOB_RunsLessThan                 = 5;      
public static final int JOB_MissesScheduledTime          = 6;      
public static final int JOB_FailsToStart                 = 7;      
public static final int JOB_CannotRun                    = 8;      
public static final int FLOW_CompletesSuccessfully       = 10;     
public static final int FLOW_EndsWithAnyExitCode         = 11;     
public static final int FLOW_EndsExitCode                = 13;     
public static final int FLOW_RunsMoreThan                = 14;     
public static final int FLOW_RunsLessThan                = 15;     
public static final int FLOW_MissesScheduledTime         = 16;     
public static final int FLOW_CannotRun                   = 18;     
public static final int TIME_event                       = 40;      
public static final int FILE_event                       = 41;      
public static final int Compare_Equal                    = 21;
public static final int Compare_NotEqual                 = 22;
public static final int Compare_GreaterThan              = 23;
public static final int Compare_GreaterThanEqual         = 24;
public static final int Compare_LessThan                 = 25;
public static final int Compare_LessThanEqual            = 26;
public static final int Group_AND                        = 31;
public static final int Group_OR                         = 32;
private static final String WaitEventRole                = "EVENTWAIT";
public static final String RoleFileEvent                 = "FileEvent";
public static final String RoleTimeEvent                 = "TimeEvent";
public static final String RoleJob                       = "JOB";
public static final String RoleFlow                      = "FLOW";
public static final String PropertyOperatorName       = "OPERATOR";        
public static final String PropertyValueName          = "VALUE";    
public static final String PropertyDependencyTypeName = "DEPENDENCYTYPE";
private static final String PropertyEventDefinitionName = "Definition";
public static final String PropertyTriggerEventDefinitionName       = "Definition";     
public static final String PropertyTimeEventDefinitionName       = "Definition";     
public static final String PropertyTimeEventCalDefinitionName = "CalendarDefinition"; 
public static final String PropertyTimeEventCalDefinitionExpression = "CalendarExpression"; 
public static final String PropertyFileEventDefinitionName       = "Definition";    
public static final String PropertyPFDModel            = "PFDModel";
public static final String PropertyFlowCompletion      = "FlowCompletionCriteria";             
public static final String PropertyFlowCompletionJobList    = "FlowCompletionSelectedJobs";        
public static final String PropertyEmailNotification      = "EmailNotification";             
public static final String PropertyEmailNotificationAddress    = "EmailNotificationAddress";   
public static final String PropertyFlowEndBehavior     = "FlowEndBehavior";           
public static final String PropertyFlowExitcodeBehavior = "FlowExitcodeBehavior";           
public static final String PropertyFlowExclusive        = "FlowExclusiveCriteria";        
public static final String PropertyFlowSaveLayout      = "FlowSaveLayout";             
public static final String PropertyJobDefaultEmailNotification             = "JobDefaultEmailNotification";
public static final String PropertyJobDefaultEmailNotificationAddress      = "JobDefaultEmailNotificationAddress";
public static final String PropertyJobDefaultPriority                      = "JobDefaultPriority";
public static final String PropertyJobDefaultEnvironmentVariables          = "JobDefaultEnvironmentVariables";
public static final String PropertyJobDefaultExceptionHandlers             = "JobDefaultExceptionHandlers";
public static final String TRIGGERTYPE_PROPNAME = "TriggerType";
public static final String PropertyScheduleID     = "SCHEDULEID";
public static final String PropertyScheduleIDType = "SCHEDULEID";
public static final String PropertySubmitted      = "SUBMITTED";
public static final String PropertySubmittedType  = "SUBMITTED";
public static final String PropertyDefaultQueue   = "QUEUE";
public static final String PropertyDefaultHandler = "HANDLER";
public static final int FLOWNAME = 0;
public static final int JOBNAME  = 1;
public static final String ArithmeticOperator_Equal_Text = FlowInfo.ArithmeticOperator_Equal_Text;
public static final String ArithmeticOperator_Equal_Symbol = FlowInfo.ArithmeticOperator_Equal_Symbol;
public static final String ArithmeticOperator_NotEqual_Text = FlowInfo.ArithmeticOperator_NotEqual_Text;
public static final String ArithmeticOperator_NotEqual_Symbol = FlowInfo.ArithmeticOperator_NotEqual_Symbol;
public static final String ArithmeticOperator_GreaterThan_Text = FlowInfo.ArithmeticOperator_GreaterThan_Text;
public static final String ArithmeticOperator_GreaterThan_Symbol = FlowInfo.ArithmeticOperator_GreaterThan_Symbol;
public static final String ArithmeticOperator_GreaterThanEqual_Text = FlowInfo.ArithmeticOperator_GreaterThanEqual_Text;
public static final String ArithmeticOperator_GreaterThanEqual_Symbol = FlowInfo.ArithmeticOperator_GreaterThanEqual_Symbol;
public static final String ArithmeticOperator_LessThan_Text = FlowInfo.ArithmeticOperator_LessThan_Text;
public static final String ArithmeticOperator_LessThan_Symbol = FlowInfo.ArithmeticOperator_LessThan_Symbol;
public static final String ArithmeticOperator_LessThanEqual_Text = FlowInfo.ArithmeticOperator_LessThanEqual_Text;
public static final String ArithmeticOperator_LessThanEqual_Symbol = FlowInfo.ArithmeticOperator_LessThanEqual_Symbol;
private static final int ValidName = 0;
private static final int InvalidName_MissingOrBlank = 1;
private static final int InvalidName_InvalidCharacters = 2;
private static final int InvalidName_NotUnique = 3;
private JFJob m_flow;
private FlowInfo m_info = null;
private static final int INFO = 1;
private TransformationActivity m_activity;
private String m_repos;
private MdFactory m_factory = null;
private MdObjectStore m_store = null;
private Scheduler m_scheduler;
private String m_queue = null;
private List<Object> m_jobs = new ArrayList<Object>();
private Vector<Vector> m_data = null;
private static final int DATA = 2;
private boolean m_dirty =  true;
private String m_previousTriggerType = null;
private int m_defaultGrouping = DeployedFlow.Group_OR;
private long m_scheduleID = -2L;
private ArrayList<String> m_deleteList = new ArrayList<String>();
private Frame m_frame = null;
private com.ralnoro.scheduler.model.PromptCallbackInterface m_prompt = null;
private int m_errorFlag = 0;
private ArrayList<Object> m_JobsInError = new ArrayList<Object>();
private static final int MISSING_SCHEDULING_SERVER = 0x0001;
private static final int CLEAR_MISSING_SCHEDULING_SERVER_ERROR     = 0x1110;
private static final int CORRUPTED_ASSOCIATED_JOBS = 0x0010;
private static final int CLEAR_CORRUPTED_ASSOCIATED_JOBS = 0x1101;
public DeployedFlow( JFJob flow ) throws com.ralnoro.metadata.remote.MdException, RemoteException
{
   TransformationStep step = null;
   JFJob jfjob;
   Iterator i;
   MdObjectStore store = (MdObjectStore)flow.getObjectStore();
   String repos = flow.getId().substring(0,8);
   initialize( flow.getName(), store, repos );
   m_flow = flow;
   m_activity = (TransformationActivity)flow.getJobActivities().get(0);
   i = m_activity.getSteps().iterator();
   while ( i.hasNext() ) {
      step = (TransformationStep)i.next();
      if ( step instanceof SyncStep ) {
         continue;
      }
      String reposID = "A0000001." + repos;
      jfjob = this.getJFJobFromStep( step, store, reposID );
      try {
         if ( jfjob == null ) {
            continue;
         }
         step.setName( JobEvent.getName( jfjob ) );
         if ( step.getTransformRole().equalsIgnoreCase( RoleJob ) ) {
        	DeployedJob djob = new DeployedJob( jfjob );

        	if(djob.hasErrors()) {
        		m_errorFlag |= CORRUPTED_ASSOCIATED_JOBS;
            	m_JobsInError.add(djob);
            }
            m_jobs.add( djob );
         }
         else if ( step.getTransformRole().equalsIgnoreCase( RoleFlow ) ) {
            DeployedFlow sflow = new DeployedFlow( jfjob );
            
            if(sflow.hasErrors()) {
           	   m_errorFlag |= CORRUPTED_ASSOCIATED_JOBS;
           	   m_JobsInError.add(sflow);
            }
            
            m_jobs.add( sflow ); 
         }  
         else {
        	DeployedJob djob = new DeployedJob( jfjob );
        	if(djob.hasErrors()) {
        		m_errorFlag |= CORRUPTED_ASSOCIATED_JOBS;
            	m_JobsInError.add(djob);
            }
            m_jobs.add( djob ); 
         }
      } 
      catch ( InvalidParameterException ex ) {
         if ( jfjob != null && jfjob.getTransformRole().compareTo( "SCHEDULER_FLOW" ) != 0 ) {
            m_errorFlag |= CORRUPTED_ASSOCIATED_JOBS;
         }
         if ( MetaUtilities.isDebug() ) {
            if ( jfjob != null ) {
                System.out.println( "Ignoring " + jfjob.getName() );
            }
            ex.printStackTrace();
         }
      }
   }
}
public DeployedFlow( JFJob flow, MdStore store ) throws com.ralnoro.metadata.remote.MdException, RemoteException
{
   this( flow, (MdObjectStore) store );
}
public DeployedFlow( JFJob flow, MdObjectStore store ) throws com.ralnoro.metadata.remote.MdException, RemoteException
{
   initialize( flow.getName(), store, flow.getId().substring(0,8) );
   this.initializeFromJFJob( flow, null );
}
public DeployedFlow( JFJob flow, MdObjectStore store, Scheduler scheduler ) throws com.ralnoro.metadata.remote.MdException, RemoteException
{
   initialize( flow.getName(), store, flow.getId().substring(0,8) );
   this.initializeFromJFJob( flow, scheduler );
}
public DeployedFlow( FlowInfo flowinfo, MdObjectStore store, String repos ) throws com.ralnoro.metadata.remote.MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   this( flowinfo, (com.ralnoro.scheduler.model.PromptCallbackInterface)null, store, repos );
}
public DeployedFlow( FlowInfo flowinfo, com.ralnoro.scheduler.model.PromptCallbackInterface prompt, MdObjectStore store, String repos ) throws com.ralnoro.metadata.remote.MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   m_prompt = prompt;
   this.initialize( flowinfo.getName(), store, repos );
   String reposID = "A0000001." + repos;
   String fqid = flowinfo.getId();
   if ( flowinfo.isDisplayInformationOnly() && fqid != null ) {
	  // Get a JFJob
      JFJob jfjob = MetaUtilities.getJFJob( fqid, "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>", m_store, reposID );
      this.initializeFromJFJob(jfjob, null);
      // Get the scheduler
      SchedulerServerInfo schinfo = flowinfo.getScheduler();
      if ( ( schinfo == null ) && ( m_scheduler != null ) ) {
         schinfo = m_scheduler.getServerComponent();
         flowinfo.setScheduler( schinfo );
      }
      else if ( schinfo != null ) {
          m_scheduler = MetaUtilities.getSchedulingServer( schinfo, m_store );
      }
      // Get the trigger event
      if ( flowinfo.getTriggerEvent() == null ) {
          ArrayList<TriggerEventInfo> triggerList = new ArrayList<TriggerEventInfo>();
    	  TriggerEventInfo tinfo = this.getTriggerEventInfo( triggerList, schinfo );
          flowinfo.setTriggerEvent( tinfo );
          flowinfo.setTriggerEventList( triggerList );
     }
      List<DisplayInfo> jobs = flowinfo.getJobs();
      if ( ( jobs == null ) || ( jobs.size() == 0 ) ) {
         this.setJobInfo(flowinfo, m_scheduler);
      }
   }
   else {
	  Scheduler sch = null;
   	  SchedulerServerInfo scheduler = flowinfo.getScheduler();
   	  if ( scheduler != null ) {
   		  sch = MetaUtilities.getSchedulingServer( scheduler, m_store );
   	  }
   	  initializeFromInfo( flowinfo, sch );
   }
}
public DeployedFlow( FlowInfo flowinfo, Scheduler scheduler, MdObjectStore store, String repos ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   this( flowinfo, (PromptCallbackInterface)null, scheduler, store, repos );
}
public DeployedFlow( FlowInfo flowinfo, PromptCallbackInterface prompt, Scheduler scheduler, MdObjectStore store, String repos ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   m_prompt = prompt;
   if ( scheduler.isConnectionNeededForTimeEvents() ) {
      if ( ! scheduler.isConnected() ) {
         throw new IllegalArgumentException( MetaUtilities.messageString( m_bundle.getString("DeployedFlow.ScheduleMustBeConnected.msg.fmt"), scheduler.getClassId() ) );
      }
   }
   this.initialize( flowinfo.getName(), store, repos );
   this.initializeFromInfo( flowinfo, scheduler );
}
public DeployedFlow( String name, MdObjectStore store, String repos, ServerComponent scheduler ) throws MdException, IllegalArgumentException, RemoteException
{
   this( name, store, repos, scheduler, (List)null );
}
public DeployedFlow( String name, MdObjectStore store, String repos, ServerComponent scheduler, List<?> jobs ) throws MdException, IllegalArgumentException, RemoteException
{
   Iterator<?> i;
   IllegalArgumentException ex;
   Object obj;
   initialize( name, store, repos );
   m_scheduler = MetaUtilities.getSchedulingServer( scheduler );
   try {
      this.validateFlowname( name, m_scheduler );
   }
   catch ( IllegalArgumentException myex ) {
      throw myex;
   }
   if ( jobs != null ) {
      i = jobs.iterator();
      while ( i.hasNext() ) {
         obj = i.next();
         if ( obj instanceof DeployedJob ) {
            this.addJobToFlow( (DeployedJob) obj );
         }
         else if ( obj instanceof DeployedFlow ) {
            this.addSubFlowToFlow( (DeployedFlow) obj );
         }
         else {
            // Throw IllegalArgumentException
            ex = new IllegalArgumentException( m_bundle.getString( "DeployedFlow.InvalidObject.SubFlowJob.txt" ) );
            throw ex;
         }
      }
   }
}
public DeployedFlow( String name, MdObjectStore store, String repos, SchedulerServerInfo scheduler ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   this( name, store, repos, scheduler, (List)null );
}
public DeployedFlow( String name, MdObjectStore store, String repos, Scheduler scheduler ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   this( name, store, repos, scheduler, (List)null );
}
public DeployedFlow( String name, MdObjectStore store, String repos, SchedulerServerInfo scheduler, List<?> jobs ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   this( name, store, repos, MetaUtilities.getSchedulingServer( scheduler, store ), jobs );
}
public DeployedFlow( String name, MdObjectStore store, String repos, Scheduler scheduler, List<?> jobs ) throws MdException, IllegalArgumentException, RemoteException, com.ralnoro.scheduler.model.SchedulerException
{
   Iterator<?> i;
   IllegalArgumentException ex;
   Object obj;
   initialize( name, store, repos );
   m_scheduler = scheduler;
   if ( ( m_scheduler == null ) ) {
      m_errorFlag |= MISSING_SCHEDULING_SERVER;
   }
   try {
      this.validateFlowname( name, m_scheduler );
   }
   catch ( IllegalArgumentException myex ) {
      throw myex;
   }
   if ( jobs != null ) {
      i = jobs.iterator();
      while ( i.hasNext() ) {
         obj = i.next();
         if ( obj instanceof JobInfo ) {
            this.addJobToFlow( new DeployedJob( (JobInfo) obj, getName(), m_store, m_repos ) );
         }
         else if ( obj instanceof FlowInfo ) {
            this.addSubFlowToFlow( new DeployedFlow( (FlowInfo) obj, m_store, m_repos ) );
         }
         else if ( obj instanceof DeployedJob ) {
            this.addJobToFlow( (DeployedJob) obj );
         }
         else if ( obj instanceof DeployedFlow ) {
            this.addSubFlowToFlow( (DeployedFlow) obj );
         }
         else {
            // Throw IllegalArgumentException
            ex = new IllegalArgumentException( m_bundle.getString( "DeployedFlow.InvalidObject.SubFlowJob.txt" ) );
            throw ex;
         }
      }
   }
}
public boolean resetFromInfo( FlowInfo flowinfo, com.ralnoro.scheduler.model.PromptCallbackInterface prompt, Scheduler scheduler ) throws IllegalArgumentException, RemoteException, MdException, SchedulerException
{
   boolean rc = false;
   MdObjectStore hold_store = null;
   MdObjectStore temp_store = null;
   try {
      m_prompt = prompt;
      hold_store = m_store;
      temp_store = m_factory.createObjectStore( null, "ResetFromInfo" );
      m_store = temp_store;
      this.initializeFromInfo( flowinfo, scheduler );
      m_store.updatedMetadataAll();
      m_store = hold_store;
      // Refresh the values from the new store in the current store
      refresh();
      m_info = flowinfo;
     rc = true;
   }
   finally {
      if ( temp_store != null ) {
         // Never leave the disposed temporary store in place
         if ( m_store == temp_store ) {
            m_store = hold_store;
         }
         temp_store.dispose();
      }
   }
   return rc;
}
	
	private void initializeFromInfo(FlowInfo flowinfo, Scheduler scheduler)
			throws MdException, IllegalArgumentException, RemoteException,
			SchedulerException {

		try {

			// Repository-qualified id prefix used for metadata lookups.
			String reposID = "A0000001." + m_repos;

			// Holds job name info in case it is needed.
			HashMap<String, String> jobsMap = null;

			// Is this flow an update to an existing FlowInfo?
			String fqid = flowinfo.getId();
			if (fqid != null && fqid.trim().length() > 0) {
				// Update an Existing Flow.
				if (MetaUtilities.isDebug()) {
					System.out.println("DEPLOYEDFLOW: Updating the flow.");
				}

				// Fetch the FlowJFJob
				m_flow = MetaUtilities
						.getJFJob(
								fqid,
								"<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/>"
										+ "<Properties/><Trees/><Steps/><AssociatedJob/><SourceCode/>"
										+ "<SourceSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity>"
										+ "<SyncStep><SuccessorDependencies/><PredecessorDependencies/>"
										+ "<TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event>"
										+ "<TransformationStep><Properties/><SuccessorDependencies/>"
										+ "<PredecessorDependencies/><Transformations/></TransformationStep></Templates>",
								m_store, reposID);

				// Get the m_activity for later use.
				m_activity = (TransformationActivity) m_flow.getJobActivities()
						.get(0);

				// Get the names and ids of existing jobs in the tree. For now
				// assume that names will be unique.
				jobsMap = getJobNamesList();

				// Drop the event mapping and all the jobs, we'll add them back
				// in during the update.

				// Remove all flow events associated with this flow.
				deleteFlowEvents(m_flow, m_activity, false);

				// Clean out the activity steps, they will be recreated when
				// added back into the updated flow.
				m_activity.getSteps().clear();

				// Clear the old job list.
				m_jobs.clear();

				// Remove any triggering currently associated with this flow.
				clearTriggerEvent();

				// Get the server component, we'll need this when adding the
				// jobs back. If the component fails to be found, we leave
				// it blank, process what we can, and flag the missing server.
				if (scheduler == null) {

					// No server was set, try to recover from the metadata.
					try {
						// get the server from the existing flow
						ServerComponent scomponent = (ServerComponent) m_flow
								.getComputeLocations().get(0);
						setScheduleServer(MetaUtilities
								.getSchedulingServer(scomponent));
					} catch (ArrayIndexOutOfBoundsException ex) {
						// Couldn't find the server. Set the scheduler to null
						// and flag the missing server.
						m_scheduler = null;
						m_errorFlag |= 1;
					}
				} else {
					setScheduleServer(scheduler);
				}

				// Update the schedule id.
				setScheduleID(flowinfo.getScheduleID());

				// Update the schedule definition.
				setScheduleDefinition(flowinfo.getScheduleDefinitionId());

			} else {

				// This is a new flow.

				// Scheduler
				m_scheduler = scheduler;

				// Flow Name
				String name = flowinfo.getName();
				try {
					validateFlowname(name, m_scheduler);

				} catch (IllegalArgumentException ex) {
					throw ex;
				}

			}

			// Add the Folder Reference
			try {
				Tree folder = MetaUtilities.getFolder(flowinfo.getLocation(),
						m_store, m_repos);
				setFolder(folder);
			} catch (NotFound nf) {
				m_factory.getUtil().printOutputln(nf.getLocalizedMessage());
			} catch (NoContext e) {
				m_factory.getUtil().printOutputln(e.getLocalizedMessage());
			}

			// Get the trigger events.
			// First see if there are any saved events.
			Iterator<?> it = flowinfo.getFlowTriggerEvents("Event").iterator();
			List<TriggerEvent> triggers = new Vector<TriggerEvent>();
			while (it.hasNext()) {
				try {
					TriggerEventInfo tei = (TriggerEventInfo) it.next();
					TriggerEvent te = new TriggerEvent(tei, m_scheduler,
							m_store, reposID);
					Event eventobj = te.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = te.getTimeEvent();
						if (temp != null) {
							// After building the time event then set the
							// definition and calendar definition string
							// properties
							MetaUtilities.setStringProperty(eventobj,
									"Definition",
									m_factory, m_store, temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(
									eventobj,
									"CalendarDefinition",
									m_factory, m_store,
									temp.generateCalendarDefinition());
							// add the calendar name to the desc.
							prop.setDesc(temp.getCalendarName());
						}
					}
					triggers.add(te);
				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}
			}

			// Get the Triggered Event property.
			TriggerEventInfo trei = flowinfo.getTriggerEvent();
			TriggerEvent te = null;
			if (triggers.size() > 0) {
				setTriggerEventList(triggers);
				if (trei != null && trei.getEvent() instanceof GroupingEventInfo)
					setTriggerEvent(trei); // the saved events are not the group's: it still needs its own
			} else if (trei != null) {
				try {
					// Event condition
					DisplayInfo d = trei.getEvent();

					if (d instanceof GroupingEventInfo) {
						GroupingEventInfo gei = (GroupingEventInfo) d;
						Iterator<AbstractEventInfo> iter = gei
								.getDependencies2().iterator();
						while (iter.hasNext()) {
							DisplayInfo di = iter.next();
							// we need to set the trigger event for each
							// of the dependencies.
							if (di instanceof TimeEventInfo) {
								TriggerEventInfo trigger = new TriggerEventInfo(
										(TimeEventInfo) di, m_scheduler
												.getServerComponent());
								TriggerEvent tre = new TriggerEvent(trigger,
										m_scheduler, m_store, reposID);
								triggers.add(tre);
							} else if (di instanceof FileEventInfo) {
								TriggerEventInfo trigger = new TriggerEventInfo(
										(FileEventInfo) di, m_scheduler
												.getServerComponent());
								TriggerEvent tre = new TriggerEvent(trigger,
										m_scheduler, m_store, reposID);
								triggers.add(tre);
							}
						}
						setTriggerEvents(triggers);
					} else {
						// A single event, build its trigger directly.
						te = new TriggerEvent(trei, m_scheduler, m_store,
								reposID);
						triggers.add(te);
					}

				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}
			}
			if (trei != null) {
				// If there is a triggered event
				try {
					if (trei.getEvent() instanceof GroupingEventInfo) {
						// make sure a sync step is setup for GroupingEventInfo
						// and record its id on the current TriggerEvent as well
						SyncStep step = setupTriggering(true);
						step.setTransformRole(((GroupingEventInfo) trei.getEvent()).getEventType() == 1 ? "OR" : "AND");
						trei.setId(step.getId());
					}
					if (te == null) {
						te = new TriggerEvent(trei, m_scheduler, m_store,
								reposID);
					}

					Event eventobj = te.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = te.getTimeEvent();
						if (temp != null) {

							// After building the time event then set the definition
							// and calendar definition string properties
							MetaUtilities.setStringProperty(eventobj,
									"Definition",
									m_factory, m_store, temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(
									eventobj,
									"CalendarDefinition",
									m_factory, m_store,
									temp.generateCalendarDefinition());
							// add the calendar name to the desc.
							prop.setDesc(temp.getCalendarName());
						}
					}
					// now set the triggering event
					setTriggerEvent(te);
				} catch (SchedulerException se) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + se.toString() + "\n"
									+ se.getStackTrace()[0].toString() + "\n"
									+ se.getStackTrace()[1].toString() + "\n");
				} catch (RuntimeException rte) {
					m_factory.getUtil().printOutputln(
							"INTERNAL ERROR: " + rte.toString() + "\n"
									+ rte.getStackTrace()[0].toString() + "\n"
									+ rte.getStackTrace()[1].toString() + "\n");
				}

			}

			// Get an iterator for the jobs that are defined in the flow
			List<DisplayInfo> jobs = flowinfo.getJobs();
			if (jobs != null) {
				List<DisplayInfo> copyJobs = new ArrayList<DisplayInfo>();
				// copyJobs is a copy of the jobs list so we don't lose track of
				// the original jobs in the flow.
				copyJobs.addAll(jobs);
				
				// need to assign ids for DeployedJob identified by Name
				
				Iterator<?> i = copyJobs.iterator();
				ArrayList<Object> djobs = new ArrayList<Object>();

				// This section will process all of the jobs and build steps
				// workflow, both Jobs and Flows will be processed for this
				// step. When all of the steps are in place we revisit the
				// list and process the conditions.
				while (i.hasNext()) {

					// Get the next job from the iteration
					DisplayInfo jinfo = (DisplayInfo) i.next();

					if (jobsMap != null && jobsMap.containsKey(jinfo.getName())) {
						String jobid = jobsMap.get(jinfo.getName());
						jinfo.setId(jobid);
					}
					if (jinfo instanceof JobInfo) {

						// We have a Job here.
						JobInfo jobinfo = (JobInfo) jinfo;

						if (jobinfo.isSubflow()) {
							// this is a SubFlow of this Flow

							// Retrieve the JFJob using the
							// information from the FlowInfo
							JFJob sf_jfjob = MetaUtilities.getJFJob(
									jobinfo.getId(), m_store, reposID);

							// Create a DeployedFlow
							DeployedFlow sflow = new DeployedFlow(sf_jfjob,
									m_store);

							// Now add the Sub-Flow transformation to
							// the current Jobflow
							addSubFlowToFlow(sflow, m_activity, m_jobs,
									m_factory, m_store, m_repos);

							// Add the deployed flow to a list for
							// the next iteration of the process.
							djobs.add(sflow);
							
							flowinfo.convertJobInfoToFlowInfo(jobinfo, sflow.getInfo());

						} else {

							// Build a DeployedJob
							DeployedJob job = new DeployedJob(jobinfo,
									getName(), m_store, m_repos);

							// now add the job
							TransformationStep step = addJobToFlow(job,
									m_activity, m_jobs, m_factory, m_store,
									m_repos);

							// Handle job specific overrides.

							// Command String Overrides.
							String jobcmd = jobinfo.getCommandLine();
							jobcmd = job.replaceCommandLineArgs(jobcmd);
							String cmdline = CommandUtilities.getCommandLine(
									job.getDeployedJobObject(),
									flowinfo.getName());
							if (jobcmd != null && jobcmd.compareTo(cmdline) != 0) {
								// Set the updated command line.
								DeployedJob.setCmdLineProperty(step, jobcmd);
							}

							// Scheduler Specific Overrides
							if (jobinfo.getSchedulerProperties() != null) {
								String details = jobinfo
										.getSchedulerProperties();
								// Update or add the scheduler properties.
								DeployedJob.setSchedulingDetails(step, details);
							} else {
								DeployedJob.clearSchedulingDetails(step);
							}
							if (jobinfo.getSchedulerResources() != null) {
								String expression = jobinfo
										.getSchedulerResources();
								// Update or add the scheduler resources.
								DeployedJob.setResources(step, expression);
							} else {
								DeployedJob.clearResources(step);
							}
							if (jobinfo.getUserId() != null) {
								String runas = jobinfo.getUserId();
								DeployedJob.setRunAs(step, runas);
							} else {
								DeployedJob.clearRunAs(step);
							}
							// Add the job
							djobs.add(job);

						}
					} else if (jinfo instanceof FlowInfo) {
						// A nested flow.

						FlowInfo finfo = (FlowInfo) jinfo;
						DeployedFlow sflow = null;

						if (finfo.getId() != null) {

							// Retrieve the JFJob using the
							// information from the nested FlowInfo
							JFJob jfjob = MetaUtilities.getJFJob(
									finfo.getId(), m_store, reposID);

							// Create a Deployed Flow from the JFJob.
							sflow = new DeployedFlow(jfjob, m_store);

						} else {
							// Create a brand new sub-Flow based on the
							// nested FlowInfo.
							sflow = new DeployedFlow(finfo, m_store, m_repos);
						}

						// Now we add the sub-Flow stuff
						// to the current Jobflow
						addSubFlowToFlow(sflow, m_activity, m_jobs, m_factory,
								m_store, m_repos);
						// Add the Flow to the list of potential predecessors
						// for later dependency checks.
						djobs.add(sflow);
					}

				}

				// Now process the dependencies. Because we already walked the
				// list and built back job references we can just go back and
				// assume the list of jobs will be in the same order.
				i = jobs.iterator();
				int count = 0;
				while (i.hasNext()) {

					// Get the next job from the iteration
					DisplayInfo jobinfo = (DisplayInfo) i.next();
					// Get the next deployed object
					Object object = djobs.get(count++);
					// Set a pointer for the EventInfo;
					DisplayInfo info = null;

					if (jobinfo instanceof JobInfo) {
						info = flowinfo.getEvent((JobInfo) jobinfo);

						processFlowEventInfo(flowinfo, info,
								(DeployedJob) object, djobs);

					} else if (jobinfo instanceof FlowInfo) {
						info = flowinfo.getEvent((FlowInfo) jobinfo);
						processFlowEventInfo(flowinfo, info,
								(DeployedFlow) object, djobs);
					}

				}
			}

			// Set any PFD(s)
			FlowPFD pfd = flowinfo.getPFD();
			if (pfd != null) {
				setPFD(pfd);
			}

			setDescription(flowinfo.getDescription());
			setFlowSubmitted(flowinfo.isFlowSubmitted(),
					flowinfo.getScheduledUser());
			setTriggerProperty(flowinfo.getTriggerType());
			setScheduleDefinition(flowinfo.getScheduleDefinitionId());
			setResponsiblePartyForDeployment(flowinfo
					.getResponsiblePartyDataBinding());

			setEmailNotification(flowinfo.isNotifyEmail(),
					flowinfo.emailNotificationLevel(), flowinfo.emailAddress());
			setCompletion(flowinfo.hasAdvanceCompletion(),
					flowinfo.completionLevel(), flowinfo.completionSelectedJobs());

			// If no end behavior was given, set a default when none is stored
			try{
				setEndBehavior(flowinfo.getEndBehaviorDataBinding().intValue());
			}catch (NullPointerException npe) {
				if (getEndbehavior() == 0)
					setEndBehavior(1);
			}			
			try{
				setExitcodeBehavior(flowinfo.getExitcodeBehaviorDataBinding().intValue());
			}catch (NullPointerException npe) {
				if (getExitcodebehavior() == 0)
					setExitcodeBehavior(2);
			}

			setExclusive(flowinfo.hasExclusive());
			setSaveLayout(flowinfo.saveLayout());
			
			setQueue(jobs, flowinfo.getSchedulerQueue());

			setJobDefaultEmailNotification(jobs,
					flowinfo.isJobDefaultNotifyEmail(),
					flowinfo.jobDefaultEmailNotificationLevel(),
					flowinfo.jobDefaultEmailAddress());

			setJobDefaultPriority(jobs, flowinfo.getJobDefaultPriority());

			setJobDefaultEnvironmentVariables(jobs, flowinfo.getJobDefaultEnvironmentVariables());

			setJobDefaultExceptionHandlers(jobs, flowinfo.getJobDefaultExceptionHandlers());

			// we modified data of jobs and/or sub flows in the flow
			m_info = flowinfo;

		} catch (RuntimeException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
			throw e;
		} catch (Exception e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}
	}
	
	private void processFlowEventInfo(FlowInfo flow, DisplayInfo info, Object dobj, List<Object> djobs) throws RemoteException, MdException, SchedulerException {
		// flow                        = the FlowInfo object
		// info                        = the event to process
		// dobj                        = the trigger object in this class
		// djobs                       = the list of jobs for this job flow
		if (info == null) return;
		if (info instanceof GroupingEventInfo) {
			GroupingEventInfo ginfo = (GroupingEventInfo)info;
			// create the logical job where all the dependencies are to be hung
			int condition = -1;
			switch (ginfo.getEventType()) {
			case 0:
				condition = 31;
				break;
			default:
				condition = 32;
				break;
			}
			List<?> list = ginfo.getDependencies();
			int numEvents = list.size();
			DeployedJob depend = groupDependencies(list, condition, null);
			flow.resetEventId(ginfo.getId(), depend.getLogicalJob(m_activity).getId());
			// create all the dependencies
			for (int x = 0; x < numEvents; x++) {
				DisplayInfo ai = (DisplayInfo)list.get(x);
				if (ai instanceof GroupingEventInfo) {
					processFlowEventInfo(flow, ai, depend, djobs);
				} else if (ai instanceof JobEventInfo) {
					DeployedJob   job = null;
					DeployedFlow subflow = null;
					JobEventInfo  jei = (JobEventInfo)ai;
					int           type = jei.getEventType();
					switch (type) {
					case 0:
					case 1:
					case 2:
					case 6:
					case 7:
					case 8:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobSimpleDependency(depend, job, type, null);
						break;
					case 3:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobExitCodeDependency(depend, job, jei.getOperator(), jei.getValue(), null);
						break;
					case 4:
					case 5:
						job = findJobInList(jei.getJobInfo(), djobs);
						addJobTimeDependency(depend, job, type, jei.getValue(), null);
						break;
					case 10:
					case 11:
					case 16:
					case 18:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobSimpleDependency(depend, subflow, type, null);
						break;
					case 13:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobExitCodeDependency(depend, subflow, jei.getOperator(), jei.getValue(), null);
						break;
					case 14:
					case 15:
						subflow = findSubflowInList(jei.getJobInfo(), djobs);
						addJobTimeDependency(depend, subflow, type, jei.getValue(), null);
						break;
					default:
						break;
					}
				} else if (ai instanceof TimeEventInfo) {
					TimeEventInfo tei = (TimeEventInfo)ai;
					TimeEvent te = new TimeEvent(tei, m_scheduler);
					if (te.getCalendar() == null) {
						if (m_prompt == null) {
							throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
						} else {
							// ask the user for credentials for the scheduler server so the calendar can be looked up there
							String title = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ConnectToScheduler.fmt"), m_scheduler.getName());
							String[] cred = m_prompt.promptLogin(title, null, null);
							int promptrc = Integer.valueOf(cred[0]);
							if (promptrc != 1) throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
							int connected = m_scheduler.makeConnection(cred[1], cred[2] == null ? null : new SealedString(cred[2]));
							if (connected != 1) {
								throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
							} else {
								te = new TimeEvent(tei, m_scheduler);
								m_scheduler.closeConnection();
								if (te.getCalendar() == null) {
									throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
								}
							}
						}
					}
					addTimeEvent(depend, te);
				} else if (ai instanceof FileEventInfo) {
					FileEventInfo fei = (FileEventInfo)ai;
					addFileEvent(depend, new FileEvent(fei));
				}
			}	
			// create the dependency from the dependent and trigger objects
			if (dobj instanceof DeployedJob) {
				addJobSimpleDependency((DeployedJob)dobj, depend, condition, null);
			} else if (dobj instanceof DeployedFlow) {
				addJobSimpleDependency((DeployedFlow)dobj, depend, condition, null);
			}
		} else if (info instanceof JobEventInfo) {
			DeployedJob   job = null;
			DeployedFlow subflow = null;
			JobEventInfo  jei = (JobEventInfo)info;
			int           type = jei.getEventType();
			switch (type) {
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
			case 8:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobSimpleDependency((DeployedJob)dobj, job, type, jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobSimpleDependency((DeployedFlow)dobj, job, type, jei.getDescription());
				}
				break;
			case 3:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobExitCodeDependency((DeployedJob)dobj, job, jei.getOperator(), jei.getValue(), jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobExitCodeDependency((DeployedFlow)dobj, job, jei.getOperator(), jei.getValue(), jei.getDescription());
				}
				break;
			case 4:
			case 5:
				job = findJobInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobTimeDependency((DeployedJob)dobj, job, type, jei.getValue(), jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobTimeDependency((DeployedFlow)dobj, job, type, jei.getValue(), jei.getDescription());
				}
				break;
			case 10:
			case 11:
			case 16:
			case 18:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobSimpleDependency((DeployedJob)dobj, subflow, type, jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobSimpleDependency((DeployedFlow)dobj, subflow, type, jei.getDescription());
				}
				break;
			case 13:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobExitCodeDependency((DeployedJob)dobj, subflow, jei.getOperator(), jei.getValue(), jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobExitCodeDependency((DeployedFlow)dobj, subflow, jei.getOperator(), jei.getValue(), jei.getDescription());
				}
				break;
			case 14:
			case 15:
				subflow = findSubflowInList(jei.getJobInfo(), djobs);
				if (dobj instanceof DeployedJob) {
					addJobTimeDependency((DeployedJob)dobj, subflow, type, jei.getValue(), jei.getDescription());
				} else if (dobj instanceof DeployedFlow) {
					addJobTimeDependency((DeployedFlow)dobj, subflow, type, jei.getValue(), jei.getDescription());
				}
				break;
			default:
				break;
			}
		} else if (info instanceof TimeEventInfo) {
			TimeEventInfo tei = (TimeEventInfo)info;
			TimeEvent te = new TimeEvent(tei, m_scheduler);
			if (te.getCalendar() == null) {
				if (m_prompt == null) {
					throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
				} else {
					// ask the user for credentials for the scheduler server so the calendar can be looked up there
					String title = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ConnectToScheduler.fmt"), m_scheduler.getName());
					String[] cred = m_prompt.promptLogin(title, null, null);
					int promptrc = Integer.valueOf(cred[0]);
					if (promptrc != 1) throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
					int connected = m_scheduler.makeConnection(cred[1], new SealedString(cred[2]));
					if (connected != 1) {
						throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
					} else {
						te = new TimeEvent(tei, m_scheduler);
						m_scheduler.closeConnection();
						if (te.getCalendar() == null) {
							throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"), te.getCalendarName()));
						}
					}
				}
			}
			if (dobj instanceof DeployedJob) {
				addTimeEvent((DeployedJob)dobj, te);
			} else if (dobj instanceof DeployedFlow) {
				addTimeEvent((DeployedFlow)dobj, te);
			}
		} else if (info instanceof FileEventInfo) {
			FileEventInfo fei = (FileEventInfo)info;
			if (dobj instanceof DeployedJob) {
				addFileEvent((DeployedJob)dobj, new FileEvent(fei));
			} else if (dobj instanceof DeployedFlow) {
				addFileEvent((DeployedFlow)dobj, new FileEvent(fei));
			}
		}
	}

	private DeployedJob findJobInList(DisplayInfo jinfo, List<Object> djobs) throws RemoteException {
		// jinfo                       = the JobInfo object
		// djobs                       = the list of jobs for this job flow
		String id = jinfo.getId();
		Iterator<Object> i = djobs.iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof DeployedJob) {
				DeployedJob job = (DeployedJob)obj; 
				if (job.getId().compareToIgnoreCase(id) == 0) return job;
			}
		}
		return null;
	}
	
	private DeployedFlow findSubflowInList(DisplayInfo sflow, List<Object> djobs) throws RemoteException {
		// sflow                       = the display info of the subflow
		// djobs                       = the list of jobs for this job flow
		String id = sflow.getId();
		Iterator<Object> i = djobs.iterator();
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof DeployedFlow) {
				DeployedFlow subflow = (DeployedFlow)obj; 
				if (subflow.getId().compareTo(id) == 0) return subflow;
			}
		}
		return null;
	}

	private void validateFlowname(String name, Scheduler scheduler) throws IllegalArgumentException, RemoteException, MdException {
		// ensure the name is valid
		int isValid = validateName(name);
		IllegalArgumentException ex = null;
		switch(isValid) {
		case 0:
			// no errors so create the metadata for the job flow
			createJFJobObject(name, scheduler);
			break;
		case 1:
		case 2:
			ex = new IllegalArgumentException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.invalidName.msg.fmt"), MetaUtilities.INVALIDFLOWNAMECHARACTERS));
			throw ex;
		case 3:
			ex = new IllegalArgumentException(m_bundle.getString("MetaUtilities.notUniqueName.msg.txt"));
			throw ex;
		default:
			throw new RuntimeException("INTERNAL ERROR: DeployedFlow constructor");
		}
	}

	public void refresh() throws MdException, RemoteException {
		// create the object store if there is none yet
		if (m_store == null) m_store = m_factory.createObjectStore(null, "DeployedFlow");
		Map<?,?> ids = m_store.getDeletedObjects();
		// iterate over a copy of the keys since restoreObject changes the deleted objects
		Iterator<?> iter = new ArrayList<Object>(ids.keySet()).iterator();
		while (iter.hasNext()) {
			String id = (String)iter.next();
			if (m_deleteList.contains(id)) {
				m_store.restoreObject(id);
				m_deleteList.remove(id);
			}
		}
		// get the object
		try {
			m_flow = MetaUtilities.getJFJob(m_flow.getId(), m_store);
		} catch (SchedulerException e) {
			if (MetaUtilities.isDebug()) e.printStackTrace();
			MdException md = new MdException(e.toString());
			md.initCause(e);
			throw md;
		} catch (NullPointerException e) {
			// fall back to the id held in the flow info
			try {
				if (m_info != null) m_flow = MetaUtilities.getJFJob(m_info.getId(), m_store);
			} catch (SchedulerException e1) {
				if (MetaUtilities.isDebug()) e1.printStackTrace();
				MdException md = new MdException(e1.toString());
				md.initCause(e1);
				throw md;
			}
		}
		// ensure we have all the current information
		m_store.refreshObjectFromServer(m_flow , true, true);
		// refresh the header properties
		Iterator<?> properties = m_flow.getProperties(true).iterator();
		while (properties.hasNext()) {
			Property prop = (Property)properties.next();
			m_store.refreshObjectFromServer(prop, true, true);
		}
		// use the first transformation activity of the job flow
		m_activity = (TransformationActivity)m_flow.getJobActivities(true).get(0);
		m_store.refreshObjectFromServer(m_activity , true, true);
		// refresh only the trigger (sync) steps of the flow
		Iterator<?> triggerSteps = m_flow.getSteps().iterator();
		while (triggerSteps.hasNext()) {
			TransformationStep step = (TransformationStep)triggerSteps.next();
			if (step instanceof SyncStep) m_store.refreshObjectFromServer(step, true, true);
		}
		// refresh the steps of the activity
		Iterator<?> steps = m_activity.getSteps(true).iterator();
		while (steps.hasNext()) {
			TransformationStep step = (TransformationStep)steps.next();
			m_store.refreshObjectFromServer(step , true, true);
		}
		// reload the scheduler component and the triggering
		this.getSchedulerComponentFromServer();
		m_scheduleID = -2;
		setupTriggering(false);
		// refresh all the jobs
		getJobsRefreshedFromServer();
		// get the other things for this flow
		m_info = null;
		m_queue = null;
		m_data = null;
		m_dirty = true;
	}
	
	
	public void restoreFromServer() throws MdException, RemoteException {
		// refresh this flow
		refresh();
		// and all of its jobs
		if (m_jobs != null) {
			Iterator<Object> i = m_jobs.iterator();
			while (i.hasNext()) {
				((DeployedJob)i.next()).refresh();
			}
		}
	}

	public long getScheduleID() {
		return m_scheduleID;
	}
	
	public void setScheduleID(long id) {
		m_scheduleID = id;
	}
	
	public String getScheduleDefinition() throws RemoteException {
		return getScheduleDefinition(m_flow);
	}
	
	public static String getScheduleDefinition(JFJob flow) throws RemoteException {
		Property property = getFlowID(flow);
		if (property != null) return property.getDefaultValue();
		return "";
	}

	public String getExceptionHandlers() throws RemoteException, MdException {
		return getExceptionHandlers(m_flow);
	}
	
	public static String getExceptionHandlers(JFJob flow) throws RemoteException, MdException {
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("HANDLER")) {
				return property.getDefaultValue();
			}
		}
		return "";
	}
	
	public boolean setExceptionHandlers(String xml) throws RemoteException, MdException {
		if (setExceptionHandlers(m_flow, xml)) {
			m_dirty = true;
			return true;
		}
		return false;
	}

	public static boolean setExceptionHandlers(JFJob flow, String xml) throws RemoteException, MdException {
		if (xml == null) return false;
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("HANDLER")) {
				// set the value and add the change to the list to be submitted to the server
				if (xml.compareTo(property.getDefaultValue()) != 0) {
					property.setDefaultValue(xml);
					flow.addElementToChangeList(property);
				}
				return true;
			}
		}
		return false;
	}
	
	private static Property getFlowID(JFJob flow) {
		try {
			List<Property> properties = flow.getProperties();
			int numprops = properties.size();
			for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
				Property property = properties.get(propertyCounter);
				if (property.getPropertyName().equalsIgnoreCase("SCHEDULEID")) {
					return property;
				}
			}
			return null;
		} catch (MdException ex) {
			if (MetaUtilities.isDebug()) ex.printStackTrace();
		} catch (RemoteException ex) {
			if (MetaUtilities.isDebug()) ex.printStackTrace();
		}
		return null;
	}
	
	private boolean setScheduleDefinition(String id) throws RemoteException, MdException {
		if (id == null) return false;
		Property property = MetaUtilities.setStringProperty(m_flow, "SCHEDULEID", m_factory, m_store, id);
		if (property != null) {
			// set the value and add the change to the list to be submitted to the server
			if (id.compareTo(property.getDefaultValue()) != 0) {
				property.setDefaultValue(id);
				m_flow.addElementToChangeList(property);
				m_dirty = true;
			}
			return true;
		}
		return false;
	}
	
	public String getQueue() {
		if (m_queue == null) {
			try {
				m_queue = getQueue(m_flow);
			} catch (MdException mde) {
				m_queue = null;
			} catch (RemoteException re) {
				m_queue = null;
			}
		}
		return m_queue;
	}
	
	public static String getQueue(JFJob flow) throws RemoteException, MdException {
		List<Property> properties = flow.getProperties();
		int numprops = properties.size();
		for (int propertyCounter=0; propertyCounter < numprops; propertyCounter++) {
			Property property = properties.get(propertyCounter);
			if (property.getPropertyName().equalsIgnoreCase("QUEUE")) {
				String value = property.getDefaultValue();
				if (value != null && value.isEmpty()) return null;  // an empty value means no queue
				return value;
			}
		}
		return null;
	}

	private boolean setQueue(List<DisplayInfo> jobs, String queue) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "QUEUE");
		if (existing != null) {
			Iterator i = jobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "QUEUE", existing.getDefaultValue());
						if (!neoDetails.equals(details)) djob.setSchedulerProperties(neoDetails);
					}
				}
			}
		}	
		m_dirty = setQueue(queue);
		return true;
	}
	
	public boolean setQueue(String queue) {
		m_queue = queue;
		try {
			Property property = MetaUtilities.setStringProperty(m_flow, "QUEUE", m_factory, m_store, m_queue);
			if (property != null) {
				m_flow.addElementToChangeList(property);
				m_dirty = true;
			}
			return true;
		} catch (MdException ex) {
			return false;
		} catch (RemoteException ex) {
			return false;
		}
	}

	public Frame getFrame() {
		return m_frame;
	}
	
	public void setFrame(Frame frame) {
		m_frame = frame;
	}
	
	public String getScheduledUser() throws MdException, RemoteException {
		return getScheduledUser(m_flow);
	}

    public static String getScheduledUser(JFJob flow) throws MdException,
            RemoteException
    {
        List<Property> properties = flow.getProperties();
        int numprops = properties.size();
        for (int propertyCounter = 0; propertyCounter < numprops;
                propertyCounter++)
        {
            Property property = properties.get(propertyCounter);
            if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
            {
                String username = property.getDefaultValue();
                if (username.equalsIgnoreCase("1"))
                {
                    return null;
                }
                else if (!username.equalsIgnoreCase("0"))
                {
                    return username;
                }
            }
        }
        return null;
    }

    /**
     * Is this flow scheduled or not.
     *
     * @return true if the property is set to anything other than 0, false if not.
     *
     * @throws MdException
     * @throws RemoteException
     */
    public boolean isFlowSubmitted() throws MdException, RemoteException
    {
        return isFlowSubmitted(m_flow);
    }

    /**
     * check to see if this flow already has been deployed.
     *
     * @param flow   - JFJob to check
     * @return   - true if already deployed to the Scheduler, otherwise false
     * @throws MdException
     * @throws RemoteException
     */
    public static boolean isFlowSubmitted(JFJob flow) throws MdException,
            RemoteException
    {
        List<Property> properties = flow.getProperties();
        int numprops = properties.size();
        for (int propertyCounter = 0; propertyCounter < numprops;
                propertyCounter++)
        {
            Property property = properties.get(propertyCounter);
            if ((property.getPropertyName().equalsIgnoreCase("SUBMITTED")) && (!property.getDefaultValue().equalsIgnoreCase("0")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the SUBMITTED propery of the JFJob
     *
     * @param submitted - true or false, true means that the JFJob needs to be
     *            submitted to the Scheduling server
     */
    public boolean setFlowSubmitted(boolean submitted)
    {
        String username = null;
        if (m_scheduler != null)
        {
            username = m_scheduler.getCurrentUserID();
        }
        return setFlowSubmitted(submitted, username);
    }

    /**
     * Sets the SUBMITTED property to true or false depending if the flow has
     * been accepted by the Scheduler server and "unscheduled" in the scheduler
     * server.
     *
     * @param submitted
     *            - true or false
     */
    private boolean setFlowSubmitted(boolean submitted, String username)
    {
        try
        {
            List<Property> properties = m_flow.getProperties();
            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops;
                    propertyCounter++)
            {
                Property property = properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
                {
                    if (submitted == true)
                    {
                        property.setDefaultValue(username!=null ? username : "1");
                    } else
                    {
                        // if the scheduler is not accessible, then just
                        // continue to unset the
                        // submitted boolean
                        try
                        {
                            // unscheduled the event.
                            if (   (m_scheduler != null)
                                && (m_scheduler.isFlowScheduled(this.getInfo())))
                            {
                                m_scheduler.removeFlow(this.getInfo());
                            }
                        }
                        catch (UnsupportedOperationException e)
                        {
                            // do nothing, don't report that this feature is not
                            // supported
                        } // end catch(UnsupportedOperationException e)
                        catch (SchedulerException ex)
                        {
                            m_factory.getUtil().printOutputln(
                                    ex.getLocalizedMessage());
                        }
                        catch (Exception ex)
                        {
                            m_factory.getUtil().printOutputln(
                                    Arrays.toString(ex.getStackTrace()));
                        }
                        property.setDefaultValue("0");
                    }
                    m_flow.addElementToChangeList(property);
                    m_dirty = true;
                    break;
                }
            }
            return true;
        } // end try
        catch (MdException ex)
        {
            return false;
        }
        catch (RemoteException ex)
        {
            return false;
        }
    }

    /**
     * removes a flow from the Scheduler and sets the "SUBMITTED"
     * user property to "0"
     *
     * @return - true if removed correctly from scheduling server, otherwise
     *         false
     */
    public boolean unschedule()
    {
        boolean unscheduled = true;

        try
        {
            // unscheduled the event.
            if (!m_scheduler.isFlowScheduled(this.getInfo()))
            {
                return false;
            }

            unscheduled = m_scheduler.removeFlow(this.getInfo());

            if (unscheduled)
            {
                setFlowSubmitted(m_flow, m_scheduler, false);
                commitChangesWithNoValidation();
            }
            else
            {
                return false;
            }
        }
        catch (UnsupportedOperationException e)
        {
            return false;
        }
        catch (SchedulerException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Sets the SUBMITT property to true or false depending on the flow has been
     * accepted by the Scheduler server and "unscheduled" in the scheduler
     * server.
     *
     * @param flow
     *            - the job flow to set the property of.
     * @param scheduler
     *            - the scheduler the flow is deployed to
     * @param submitted
     *            - true or false
     * @throws SchedulerException
     */
    private static boolean setFlowSubmitted(JFJob flow, Scheduler scheduler,
            boolean submitted) throws SchedulerException
    {
        try
        {
            List<Property> properties = flow.getProperties();
            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops;
                    propertyCounter++)
            {
                Property property = properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("SUBMITTED"))
                {
                    if (submitted == true)
                    {
                        String username = scheduler.getCurrentUserID();
                        property.setDefaultValue(username!=null ? username : "1");
                    }
                    else
                    {
                        FlowInfo info = new FlowInfo(flow.getName(), null, scheduler.getServerComponent());

                        String flowname = scheduler.genFlowName(info);

                        if (scheduler.isFlowScheduled(flowname))
                        {
                            scheduler.removeFlow(flowname);
                        }
                        property.setDefaultValue("0");
                    }

                    flow.addElementToChangeList(property);
                    break;
                }
            }
            return true;
        } // end try
        catch (MdException ex)
        {
            return false;
        }
        catch (RemoteException ex)
        {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DeployedFlow))
        {
            return false;
        }

        try
        {
            if (!m_flow.getId().equalsIgnoreCase(
                    ((DeployedFlow) obj).getId()))
            {
                return false;
            }
        }
        catch (RemoteException ex)
        {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        if (m_flow != null)
        {
            try
            {
                int value = 0;
                String id = m_flow.getId();
                for (int x = 0; x < id.length(); x++)
                {
                    char c = id.charAt(x);
                    value *= 10;
                    value += c;
                }
                return value;
            }
            catch (RemoteException ex)
            {
                return super.hashCode();
            }
        }
        else
        {
            return super.hashCode();
        }
    }

    public String toString()
    {
        String text = null;
        try
        {
            text = m_flow.getName();
        }
        catch (RemoteException ex)
        {
            text = "";
        }

        return text;
    }

    /**
     * Get the id of the JFJob object.
     *
     * @return String - the id.
     * @throws RemoteException
     */
    public String getId() throws RemoteException
    {
        return m_flow.getId();
    }

    /**
     * The JFJob metadata object that this component represents.
     *
     * @return the JFJob metadata object this component references.
     */
    public JFJob getMetadataObject()
    {
        return m_flow;
    }

    /**
     * Get the TransformationActivity of the flow.
     *
     * @return the TransformationActivity object that contains the information on
     *         which job/flow steps are ANDed or ORed
     */
    public TransformationActivity getTA()
    {
        return m_activity;
    }

    /**
     * Get the first TransformationActivity of the flow. The
     * TransformationActivity object contains the information on which job/flow
     * steps are ANDed or ORed
     *
     * @param flow - the job
     * @return TransformationActivity - the first object in the list
     * @throws RemoteException
     * @throws MdException
     */
    public static TransformationActivity getTA(JFJob flow)
            throws RemoteException, MdException
    {
        return (TransformationActivity) flow.getJobActivities().get(0);
    }

    /**
     * Gets the name and id of all the jobs in this group.
     *
     * @return A HashMap of &lt;name, id&gt; of all the jobs in this group.
     * @throws RemoteException
     * @throws MdException
     */
    public HashMap<String, String> getJobNamesList() throws RemoteException, MdException, SchedulerException
    {
        return getJobNamesList(m_flow);
    }

    /**
     * Returns a HashMap of all the job names and ids that are contained in the
     * group job flow passed in.  This does not traverse the tree to find all the
     * jobs underneath so if there are nested flows, only the IDs of the flows
     * will be returned and not the underlying jobs.
     *
     * @param flow - the JFJob object to find all the jobs.
     * @return The HashMap of job names (String) to the job IDs (String)
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    public static HashMap<String, String> getJobNamesList(JFJob flow)
            throws RemoteException, MdException, SchedulerException
    {
        HashMap<String, String> jobNames = new HashMap<String, String>();

        MdFactory factory = flow.getObjectStore().getFactory();

        MdStore tempstore = factory.createObjectStore(null,
                "getJobNamesList");

        String flowid = flow.getId();
        String repos = "A0000001." + flowid.substring(0, 8);
        JFJob jfjob1 = MetaUtilities.getJFJob(flowid,
                "<Templates><JFJob><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>",
                tempstore, repos);

        TransformationActivity ta = (TransformationActivity) jfjob1
            .getJobActivities().get(0);
        if (ta != null)
        {
            Iterator<?> i = ta.getSteps().iterator();
            while (i.hasNext())
            {
                TransformationStep step = (TransformationStep) i.next();
                if (step instanceof SyncStep)
                {
                    continue;
                }
                try
                {
                    // multiple transformations?
                    JFJob jfjob2 = (JFJob) step.getTransformations().get(0);
                    if (jfjob2 != null)
                    {
                        jobNames.put(jfjob2.getName(), jfjob2.getId());
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // problem with the indexing on the trasnformations
                    continue;
                }
            }
        }

        tempstore.dispose();

        return jobNames;
    }

    public MdObjectStore getStore() throws RemoteException
    {
        if (m_store == null && m_flow != null)
        {
            m_store = (MdObjectStore) m_flow.getObjectStore();
        }

        return m_store;
    }

    public String getDateCreated(boolean localformat)
    {
        return getDateCreated(m_flow, localformat);
    }

    /**
     * Gets a string representation of the date the flow was created.
     *
     * @param flow -the JFJob to get the date/time for
     * @return a string representation of the date created
     */
    public static String getDateCreated(JFJob flow, boolean localformat)
    {
        String dtc = null;
        try
        {
            dtc = MetaUtilities.getDateCreated(flow, localformat);
        }
        catch (RemoteException ex)
        {
            dtc = ex.getMessage();
        }

        return dtc;
    }

    public Date getDateCreated()
    {
        return getDateCreated(m_flow);
    }


    /**
     * Gets the date the flow was created.
     *
     * @param flow the JFJob to get the date/time for
     * @return the date created
     */
    public static Date getDateCreated(JFJob flow)
    {
        try
        {
            return MetaUtilities.getDateCreated(flow);
        }
        catch (RemoteException ex)
        {
            return null;
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    public String getDateModified(boolean localformat)
    {
        return getDateModified(m_flow, m_activity, localformat);
    }

    /**
     * Gets a string representation of the date the flow was modified the last time.
     * For group jobs it will be ALL of the individual steps and logical jobs
     * within the group. For physical jobs it will be ONLY for that object.
     *
     * @param flow the JFJob to get the date/time for
     * @return a string representation of the date modified
     */
    public static String getDateModified(JFJob flow,
            TransformationActivity activity, boolean localformat)
    {
        String dtm = null;
        try
        {
            ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
            list.add(flow);
            try
            {
                list.addAll(flow.getComputeLocations());// flow? it is null
                // but the user is tied
                // to the server
                list.addAll(flow.getSteps());
                if (activity == null)
                {
                    activity = (TransformationActivity) flow
                        .getJobActivities().get(0);
                }
                if (activity != null)
                {
                    list.addAll(activity.getSteps());
                }
            }
            catch (MdException ex)
            {
                // property might not be defined yet.
                list.clear();
                list.add(flow);
                list.add(activity);
            }

            dtm = MetaUtilities.getDateModified(list, localformat);
        }
        catch (RemoteException ex)
        {
            dtm = ex.getMessage();
        }

        return dtm;
    }


    /**
     * Gets the date the object was last modified.
     *
     * @return the Date object representation of the date modified
     */
    public Date getDateModified()
    {
        return getDateModified(m_flow, m_activity);
    }

    /**
     * Gets the date the flow was modified the last time.
     * For group jobs it will be ALL of the individual steps and logical jobs
     * within the group. For physical jobs it will be ONLY for that object.
     *
     * @param flow the JFJob to get the date/time for
     * @return the date modified
     */
    public static Date getDateModified(JFJob flow,
            TransformationActivity activity)
    {
        try
        {
            ArrayList<AbstractTransformation> list = new ArrayList<AbstractTransformation>();
            list.add(flow);
            try
            {
                list.addAll(flow.getComputeLocations());// flow? it is null
                // but the user is tied
                // to the server
                list.addAll(flow.getSteps());
                if (activity == null)
                {
                    activity = (TransformationActivity) flow
                        .getJobActivities().get(0);
                }
                if (activity != null)
                {
                    list.addAll(activity.getSteps());
                }
            }
            catch (MdException ex)
            {
                // property might not be defined yet.
                list.clear();
                list.add(flow);
                list.add(activity);
            }
            return MetaUtilities.getDateModified(list);
        }
        catch (RemoteException ex)
        {
            return null;
        }
    }

    public List<Property> getProperties() throws MdException, RemoteException
    {
        return m_flow.getProperties();
    }

    /**
     * Get the name of the JFJob object.
     *
     * @return String - the name.
     * @throws RemoteException
     */
    public String getName() throws RemoteException
    {
        return getName(m_flow);
    }

    /**
     * Get the name of the JFJob object.
     *
     * @return String - the name.
     * @throws RemoteException
     */
    public static String getName(JFJob flow) throws RemoteException
    {
        if (flow == null)
        {
            return null;
        }
        return flow.getName();
    }

    /**
     * The default grouping of the job. The job can be subflow or job that make
     * up this object. Default is OR.
     *
     * @return int the grouping type. 31 means AND, 32 means OR.
     */
    public int getDefaultGrouping()
    {
        return m_defaultGrouping;
    }

    public int getDefaultGrouping(DeployedJob job) throws RemoteException,
            MdException
    {
        TransformationStep step = job.getLogicalJob(m_activity);

        if (step instanceof SyncStep)
        {
            return getGroupingType((SyncStep) step);
        }
        else
        {
            AssociationList predecessors = step.getPredecessorDependencies();
            if (predecessors.size() == 1)
            {
                StepPrecedence sp = (StepPrecedence) predecessors.get(0);
                if (sp != null)
                {
                    AssociationList successors = sp.getSuccessors();
                    if (successors.size() == 1)
                    {
                        TransformationStep predStep = (TransformationStep) successors
                            .get(0);
                        if (predStep instanceof SyncStep)
                        {
                            if (predStep.getTransformRole()
                                    .equalsIgnoreCase("AND"))
                            {
                                return 31;
                            }
                            else if (predStep.getTransformRole()
                                    .equalsIgnoreCase("OR"))
                            {
                                return 32;
                            }
                        } // end SyncStep
                        return 32;
                    } // end successors size == 1
                    return 32;
                } // end SP not null
                return 32;
            } // end predecessor size == 1
            return 32;
        }
    }

    public static int getGroupingType(SyncStep step) throws RemoteException
    {
        if (step.getTransformRole().equalsIgnoreCase("AND"))
        {
            return 31;
        }
        else
        {
            return 32;
        }
    }

    /**
     * get the folder associated with this flow.
     *
     * @return - Tree - the folder
     * @throws RemoteException
     * @throws MdException
     */
    public Tree getFolder() throws RemoteException, MdException
    {
        return getFolder(m_flow);
    }

    /**
     * Get the Tree object (folder) the that flow references.
     *
     * @param flow  the JFJob to get the folder for.
     * @return Tree - the folder, null is returned if the flow has no folder
     * @throws MdException
     * @throws RemoteException
     */
    public static Tree getFolder(JFJob flow) throws RemoteException, MdException
    {
        List<Tree> trees = flow.getTrees();
        if (trees.size() > 0)
        {
            return trees.get(0);
        }

        return null;
    }

    /**
     * Change the folder of the flow based on the Tree object passed in.
     *
     * @param folder - the folder
     * @return boolean - true if changed sucessfully and can be comitted, false
     *         if there is an error
     * @throws RemoteException
     * @throws MdException
     */
    public boolean setFolder(Tree folder) throws RemoteException, MdException
    {
        // only allow one folder per job.
        List<Tree> trees = m_flow.getTrees();
        trees.clear();
        return trees.add(folder); // set the folder
    }

    /**
     * Set the person who will be responsible party for deploying/submitting the
     * flow to the Scheduler Engine.
     *
     * @param person the userid or name of the person to set.
     * @throws RemoteException
     * @throws MdException
     */
    public void setResponsiblePartyForDeployment(String person)
            throws RemoteException, MdException
    {
        // get the repository id of the flow
        String repos = "A0000001." + m_flow.getId().substring(0, 8);
        setResponsiblePartyForDeployment(person, m_flow, m_store, repos);
    }

    /**
     * Set the person who will be responsible party after this JFJob is read in
     * from the Scheduler Engine. The method make sure there is only one
     * responsible party of this role.
     *
     * @param party   - the name of the person.
     * @param flow    - the JFJob
     * @param store   - the object store to search for user in so they can be set
     *             as the responsible party.
     * @return true if person was set, false if not.
     * @throws RemoteException
     * @throws MdException
     */
    public static boolean setResponsiblePartyForDeployment(String party,
            JFJob flow, MdObjectStore store, String repos)
            throws RemoteException, MdException
    {
        if (null == party)
        {
            return false;
        }

        AssociationList list = flow.getResponsibleParties(true);
        for (int x = list.size() - 1; x >= 0; x--)
        {
            ResponsibleParty rp = (ResponsibleParty) list.get(x);
            if (rp.getRole().compareTo("Reporting_Scheduler_Job_Owner") == 0)
            {
                list.remove(x);
            }
        }

        // search for the userid, only person metadata objects should be
        // returned, otherwise they need to come up with another unique name.
        Person person = MetaUtilities.createPerson(party, store, repos);
        if (null != person)
        {
            // the person exists, assign the responsible party.
            ResponsibleParty rparty = MetaUtilities.getResposibleParty(person,
                    "Reporting_Scheduler_Job_Owner");
            list.add(rparty);

            flow.setResponsibleParties(list);

            // do not send events from here.

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Search through the flow's responsible parties to get the name of the
     * person who deployed it.
     *
     * @return the name of the person or null
     * @throws RemoteException
     * @throws MdException
     */
    public String getResponsiblePartyForDeployment() throws RemoteException,
            MdException
    {
        return getResponsibleUser(m_flow);
    }

    /**
     * Search through the flow's responsible parties to get the name of the
     * person who deployed it.
     *
     * @param flow - the JFJOb object
     *
     * @return the name of the person or null
     *
     * @throws RemoteException
     * @throws MdException
     */
    public static String getResponsiblePartyForDeployment(JFJob flow)
            throws RemoteException, MdException
    {
        return getResponsibleUser(flow);
    }

    private static String getResponsibleUser(JFJob flow) throws RemoteException,
            MdException
    {
        String person = null;

        List<AbstractTransformation> list = flow.getResponsibleParties();
        Iterator<AbstractTransformation> i = list.iterator();
        while (i.hasNext())
        {
            Object element = i.next();
            if (!(element instanceof ResponsibleParty))
            {
                continue;
            }
            else
            {
                ResponsibleParty party = (ResponsibleParty) element;
                if (party.getRole().equals("Reporting_Scheduler_Job_Owner"))
                {
                    List<?> persons = ((ResponsibleParty) element)
                            .getPersons();
                    if (persons.size() > 0)
                    {
                        return ((Identity) persons.get(0)).getName();
                    }
                }
                else if (party.getRole().equals("Modified By"))
                {
                    List<?> persons = ((ResponsibleParty) element)
                            .getPersons();
                    if (persons.size() > 0)
                    {
                        person = ((Identity) persons.get(0)).getName();
                    }
                }
            }
        }
        return person;
    }

    /**
     * AssociationList of ResposibleParty object associated with this flow..
     * @return AssociationList of ResposibleParty.
     * @throws RemoteException
     * @throws MdException
     */
    public AssociationList getResposibleParty() throws RemoteException,
            MdException
    {
        if (m_flow != null)
        {
            return m_flow.getResponsibleParties();
        }

        return null;
    }

    /**
     * Add a new ResposibleParty to be associated to the flow. Only one
     * ResposibleParty with each role are allowed to be associated to the flow.
     *
     * @param party  -new responsible party
     * @return true if the new party was set as the responsible party, else
     *         false.
     * @throws RemoteException
     * @throws MdException
     */
    public boolean addResposibleParty(ResponsibleParty party)
            throws RemoteException, MdException
    {
        if (party != null && m_flow != null)
        {
            return m_flow.getResponsibleParties().add(party);
        }

        return false;
    }

    /**
     * Set the the ResposibleParties to the flow.
     *
     * @param list    -AssociationList of ResposibleParty object
     * @return - true if the list was set as the responsible party, else false.
     * @throws RemoteException
     */
    public boolean setResposibleParties(AssociationList list)
            throws RemoteException
    {
        if (m_flow != null)
        {
            m_flow.setResponsibleParties(list);
            return true;
        }

        return false;
    }

    /**
     * Set ResposibleParty to the flow.
     *
     * @param list    -List of ResposibleParty object
     * @return - true if the list was set as the responsible party, else false.
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
    public boolean setResposibleParties(List<Root> list)
            throws RemoteException, MdException
    {
        if (m_flow != null)
        {
            m_flow.getResponsibleParties().clear();
            m_flow.getResponsibleParties().addAll(list);

            return true;
        }

        return false;
    }

    public boolean removeJob(DeployedJob job)
    {
        if (m_jobs == null)
        {
            return false;
        }

        if (m_jobs.remove(job))
        {
            try
            {
                return job.remove(this);
            }
            catch (MdException mde)
            {
                return false;
            }
            catch (RemoteException mde)
            {
                return false;
            }
        }

        return false;
    }

    public boolean removeJob(DeployedFlow subflow)
    {
        if (m_jobs == null)
        {
            return false;
        }

        if (m_jobs.remove(subflow))
        {
            try
            {
                return subflow.remove(this);
            }
            catch (MdException mde)
            {
                return false;
            }
            catch (RemoteException mde)
            {
                return false;
            }
        }

        return false;
    }

    public boolean remove(DeployedFlow dflow) throws MdException,
            RemoteException
    {
        JFJob flow = dflow.getMetadataObject();
        if (flow != null)
        {
            AssociationList steps = m_flow.getSteps();
            int numsteps = steps.size();
            for (int i = 0; i < numsteps; i++)
            {
                if (steps.get(i) instanceof SyncStep)
                {
                    continue;
                }
                else
                {
                    TransformationStep step = (TransformationStep) steps
                        .get(i);
                    if ((step.getActivities() != null)
                            && (step.getActivities().size() > 0))
                    {
                        TransformationActivity activity = (TransformationActivity) step
                            .getActivities().get(0);

                        JFJob currentFlow = null;
                        AssociationList transformations = (activity != null)? activity.getJobs(): null;
                        if (transformations != null && transformations.size() > 0)
                        {
                            currentFlow = (JFJob) transformations.get(0);
                        }

                        if (currentFlow != null)
                        {
                            if (flow.getFQID()
                                    .equalsIgnoreCase(currentFlow.getFQID()))
                            {
                                DeployedJob.deleteEvents(step);
                                step.delete();
                                step.updateMetadataAll();
                                dflow.removeJob(this);
                                dflow.refresh();

                                return true;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Delete all the events associated with the removed SubFlow.
     *
     * @throws MdException
     * @throws RemoteException
     */
    public void removeThisSubFlowFromAllFlows() throws MdException,
            RemoteException
    {
        ArrayList<Root> deleteList = new ArrayList<Root>();
        Object[] steps = m_flow.getSteps().toArray();
        int stlen = steps.length;
        for (int j = stlen - 1; j >= 0; j--)
        {
            if (steps[j] instanceof SyncStep)
            {
                continue;
            }
            else
            {

                TransformationStep step = (TransformationStep) steps[j];
                DeployedJob.deleteEvents(step);
                deleteList.add(step);
            }
        }

        // delete all of the steps
        if (deleteList.size() > 0)
        {
            m_factory.deleteMetadataObjects(deleteList);
        }
    }


    /**
     * Refresh the group to get the current jobs in it.
     *
     * @return refresh the list of jobs to get latest copy of jobs.
     */
    public List<Object> getJobsRefreshedFromServer()
    {
        m_jobs = new ArrayList<Object>();
        m_JobsInError = new ArrayList<Object>();
        try
        {
            Iterator<?> i = m_activity.getSteps(true).iterator();
            while (i.hasNext())
            {
                TransformationStep step = (TransformationStep) i.next();
                if (step instanceof SyncStep)
                {
                    continue;
                }

                try
                {
                    // multiple transformations?
                    JFJob jfjob = (JFJob) step.getTransformations(true).get(0);

                    if (step.getTransformRole().equalsIgnoreCase(
                            "FLOW"))
                    {
                        DeployedFlow sflow = new DeployedFlow(jfjob,
                                m_store);

                        sflow.refresh();

                        if (sflow.hasErrors())
                        {
                            m_errorFlag |= 0x10;
                            m_JobsInError.add(sflow);
                        }

                        m_jobs.add(sflow);
                    }
                    else
                    {
                        if (step.getTransformRole().equalsIgnoreCase(
                                "JOB"))
                        {
                            DeployedJob djob = new DeployedJob(jfjob);
                            djob.refresh();
                            if (djob.hasErrors())
                            {
                                m_errorFlag |= 0x10;
                                m_JobsInError.add(djob);
                            }

                            m_jobs.add(djob);
                        }

                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // problem with the indexing on the trasnformations
                    m_errorFlag |= 0x10;
                    m_JobsInError.add(step);
                }
            }
        }
        catch (MdException ex)
        {
            m_jobs = null; // incomplete data
        }
        catch (RemoteException ex)
        {
            m_jobs = null; // incomplete data
        }

        return m_jobs;
    }

    /**
     *
     * @return the jobs that are in this group.
     */
    public List<Object> getJobs()
    {
        return m_jobs;
    }


    /**
     * Checks the JCL generation of each job in this group.
     *
     * @throws SchedulerException
     */
    public void checkJobsJCL() throws SchedulerException
    {
        Iterator<?> i = m_jobs.iterator();
        while (i.hasNext())
        {
            Object obj = i.next();
            if (obj instanceof DeployedJob)
            {
                ((DeployedJob) obj).checkJCLGeneration();
            }
        }
    }

	public static FlowInfo getInfo(JFJob flow, MdObjectStore store,
			boolean displayOnly) throws RemoteException, MdException {
		try {
			// Construct the FlowInfo object for this flow and populate its data.
			SchedulerServerInfo scheduler = null;
			Scheduler schedulerServer = null;
			try {
				ServerComponent sc = (ServerComponent) flow
						.getComputeLocations().get(0);
				schedulerServer = MetaUtilities.getSchedulingServer(sc);
				scheduler = schedulerServer.getServerComponent();
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				scheduler = null;
			}

			if (displayOnly) {
				FlowInfo info = new FlowInfo(flow.getName(), null, scheduler);

				String pfddata = getPFD(flow);
				if ( pfddata != null ) {
					FlowPFD pfd = new FlowPFD(pfddata);
					info.setPFD(pfd);
				}
				info.setDescription(flow.getDesc());
				info.setId(flow.getFQID());
				Date d = getDateCreated(flow);
				if (d != null) {
					GregorianCalendar ccal = new GregorianCalendar();
					ccal.setTime(d);
					info.setCreationDateDataBinding(ccal);
				}
				d = getDateModified(flow,(TransformationActivity)flow.getJobActivities().get(0));
				if (d != null) {
					GregorianCalendar mcal = new GregorianCalendar();
					mcal.setTime(d);
					info.setModifiedDateDataBinding(mcal);
				}
				info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment(flow));
				info.setFlowSubmitted(isFlowSubmitted(flow),getScheduledUser(flow));

				Tree folder = getFolder(flow);
				if (folder != null) {
					info.setLocation(MetaUtilities.getFolderLocation(folder));
					info.setLocationId(folder.getId());
				}
				info.setDisplayOnly(displayOnly);
				return info;
			}

			TriggerEventInfo trigger = null;
			List<TriggerEventInfo> availableTriggers = new ArrayList<TriggerEventInfo>();
			List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
			HashMap<DisplayInfo, DisplayInfo> events = new HashMap<DisplayInfo, DisplayInfo>();
			@SuppressWarnings("rawtypes")
			ArrayList deletelist = new ArrayList();

			trigger = getTriggerEvent(flow, availableTriggers, schedulerServer,
					store.getFactory());
			TransformationActivity activity = (TransformationActivity) flow
					.getJobActivities().get(0);
			Iterator<?> it = null;
			if (activity != null) {
				it = activity.getSteps().iterator();
			}
			JFJob jfjob = null;
			while (it != null && it.hasNext()) {
				TransformationStep step = (TransformationStep) it.next();
				if (step instanceof SyncStep) {
					if (step.getSuccessorDependencies().size() == 0
							&& step.getPredecessorDependencies().size() == 0) {
						try {
							Event event = (Event) step.getTriggeringEvents()
									.get(0);
							int numProperties = event.getProperties().size();

							if (numProperties == 0) {
								deletelist.add((Root) step);
							}
						} catch (RuntimeException e) {
							deletelist.add((Root) step);
						}
					}
				} else {
					jfjob = null;
					try {
						jfjob = (JFJob) step.getTransformations().get(0);

						if (step.getTransformRole().equalsIgnoreCase("JOB")) {
							BatchServerInfo batchserver = null;
							ServerComponent bs = CommandUtilities
									.getServerComponentForJob(jfjob);
							if (bs != null) {
								int operatingsystem = CommandUtilities
										.getTargetOSForBatchServer(bs);
								batchserver = new BatchServerInfo(bs.getName(),
										bs.getClassIdentifier(),
										operatingsystem);

								MetaUtilities.setBatchServerProperties(
										batchserver, bs);
							}

							// Construct the JobInfo object for this job

							JobInfo job = new JobInfo(jfjob.getName(),
									jfjob.getFQID(), batchserver);

							GregorianCalendar ccal = new GregorianCalendar();
							Date d = DeployedJob.getDateCreated(jfjob);
							if (d != null) {
								ccal.setTime(d);
								job.setCreationDateDataBinding(ccal);
							}
							GregorianCalendar mcal = new GregorianCalendar();
							d = DeployedJob.getDateModified(jfjob);
							if (d != null) {
								mcal.setTime(d);
								job.setModifiedDateDataBinding(mcal);
							}

							Tree folder = DeployedJob.getFolder(jfjob);
							if (folder != null) {
								job.setLocation(MetaUtilities
										.getFolderLocation(folder));
								job.setLocationId(folder.getId());
							}

							Job jobObj = jfjob.getAssociatedJob();
							DisplayInfo j = null;
							if (jobObj != null) {
								j = new DisplayInfo(jobObj.getName(), null,
										null);
								j.setId(jobObj.getId());
								job.setJob(j);
							}

							File source = DeployedJob.getSourceCode(jfjob);
							if (source != null) {
								String filename = source.getFileName();
								String fileext = source.getFileExtension();
								if (fileext != null && fileext.length() > 0) {
									filename += "." + fileext;
								}
								job.setSourceFile(filename);
								AssociationList dirs = source.getDirectories();
								if (dirs.size() != 0) {
									Directory dir = (Directory) dirs.get(0);
									job.setSourceDir(new DirectoryInfo(dir
											.getName(), dir.getDirectoryName()));
								}

								if (j != null) {
									String repos = "A0000001."
											+ jobObj.getId().substring(0, 8);
									job.setOriginalSourceFileDataBinding(DeployedJob
											.getSourceCodes(j, store, repos));
								}
							}

							File jcl = DeployedJob.getJCL(jfjob);
							if (jcl != null) {
								job.setRawCommandLine(CommandUtilities
										.getActualCommandLine(jfjob, flow
												.getName()));
								String jclname = jcl.getFileName();
								String jclext = jcl.getFileExtension();
								if (jclext != null && jclext.length() > 0) {
									jclname += "." + jclext;
								}
								String filepath = "";
								AssociationList dirs = jcl.getDirectories();
								if (dirs.size() != 0) {
									Directory dir = (Directory) dirs.get(0);
									filepath = dir.getDirectoryName();
								}
								job.setJCL(CommandUtilities
										.createFullPath(
												filepath,
												jclname,
												CommandUtilities
														.getTargetOSForBatchServer(bs)));
							}

							step.setName(JobEvent.getName(jfjob));
							
							String cmdOverride = DeployedJob.getCmdLineProperty(step);
							if ( cmdOverride == null ) {
								cmdOverride = DeployedJob.getCmdLineProperty(jfjob);
							}
							if ( cmdOverride != null ) {
								job.setCommandLine(cmdOverride,false);
							} else {
								job.setCommandLine(CommandUtilities
										.getCommandLine(jfjob, flow.getName()),true);
							}

							job.setResponsiblePartyDataBinding(DeployedJob
									.getResponsiblePartyForDeployment(jfjob));
							job.setJobArgs(DeployedJob.getJobArgs(jfjob));
							job.setEncodedArgs(DeployedJob
									.getEncodedJobArgsProperty(jfjob));

							String schedulingDetails = DeployedJob
									.getSchedulingDetails(step);
							if (schedulingDetails != null
									&& schedulingDetails.length() > 0) {
								job.setSchedulerProperties(schedulingDetails);
							}
							String resources = DeployedJob
									.getResources(step);
							if (resources != null
									&& resources.length() > 0) {
								job.setSchedulerResources(resources);
							}
							String runas = DeployedJob
									.getRunAs(step);
							if (runas != null
									&& runas.length() > 0) {
								job.setUserId(runas);
							}
							
							job.setDisplayOnly(false);
							jobs.add(job);

							DisplayInfo elist = getComplexEvents(step, job
									.getName(), job.getId(), flow.getName(),
									schedulerServer, false);
							events.put(job, elist);

						} else if (step.getTransformRole().equalsIgnoreCase(
								"FLOW")) {
							SchedulerServerInfo scheduler2 = null;
							try {
								ServerComponent sc2 = (ServerComponent) flow
										.getComputeLocations().get(0);
								Scheduler s2 = MetaUtilities
										.getSchedulingServer(sc2);
								scheduler2 = s2.getServerComponent();
							} catch (ArrayIndexOutOfBoundsException aioobe) {
								scheduler2 = null;
							}
							JFJob subflow = (JFJob) step.getTransformations()
									.get(0);
							List availableTriggers2 = new ArrayList<TriggerEventInfo>();
							TriggerEventInfo trigger2 = getTriggerEvent(
									subflow, availableTriggers2,
									schedulerServer, store.getFactory());
							FlowInfo sflow = new FlowInfo(jfjob.getName(),
									trigger2, scheduler2);
							sflow.setId(jfjob.getId());
							jobs.add(sflow);

							/* Get the 'subflow' for more information. */
							sflow.setSchedulerQueue(getQueue(subflow));
							try {
								sflow.setJobDefaultEmailNotification(
										isJobDefaultNotifyEmail(subflow),
										getJobDefaultEmailNotificationLevel(subflow),
										getJobDefaultEmailAddress(subflow));
							} catch (SchedulerException se) {
								sflow.setJobDefaultEmailNotification(false, -1,
										"");
							}
							sflow
									.setJobDefaultPriority(getJobDefaultPriority(subflow));
							sflow
									.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables(subflow));
							sflow.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers(subflow));

							DisplayInfo elist = getComplexEvents(step, sflow
									.getName(), sflow.getId(), flow.getName(),
									schedulerServer, false);

							events.put(sflow, elist);
						} else {
							String role = jfjob.getTransformRole();
							if (role.compareTo("SCHEDULER_FLOW_DELETE") == 0
									|| role
											.compareTo("SCHEDULER_JOB_DELETE") == 0) {
								deletelist.add((Root) step);
							}
						}
					} catch (InvalidParameterException ex) {
						// Do nothing
					} catch (ArrayIndexOutOfBoundsException ex) {
						// Do nothing
					} catch (RuntimeException ex) {
						if (MetaUtilities.isDebug()) {
							ex.printStackTrace();
						}
					}
				}
			}
			if (deletelist.size() > 0) {
				try {
					store.getFactory().deleteMetadataObjects(
							(ArrayList<Root>) deletelist);
				} catch (Exception ex) {
					if (MetaUtilities.isDebug()) {
						ex.printStackTrace();
					}
				}
			}

			FlowInfo info = new FlowInfo(flow.getName(), trigger, jobs,
					scheduler);
			info.setDisplayOnly(displayOnly);
			info.setTriggerEventList(availableTriggers);
			Iterator<?> i = jobs.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				if (obj instanceof JobInfo) {
					JobInfo job = (JobInfo) obj;
					AbstractEventInfo elist = (AbstractEventInfo) events
							.get(obj);
					info.addEvent(job, elist);

				} else if (obj instanceof FlowInfo) {
					FlowInfo sflow = (FlowInfo) obj;

					JobInfo jobinfo = new JobInfo(sflow.getName(), sflow
							.getId(), null);
					jobinfo.setDisplayOnly(true);
					AbstractEventInfo elist = (AbstractEventInfo) events
							.get(obj);
					info.addEvent(jobinfo, elist);

				}
			}
			String pfddata = getPFD(flow);
			if ( pfddata != null ) {
				FlowPFD pfd = new FlowPFD(pfddata);
				info.setPFD(pfd);
			}
			info.setDescription(flow.getDesc());
			info.setId(flow.getFQID());

			Date d = getDateCreated(flow);
			if (d != null) {
				GregorianCalendar ccal = new GregorianCalendar();
				ccal.setTime(d);
				info.setCreationDateDataBinding(ccal);
			}
			d = getDateModified(flow,(TransformationActivity)flow.getJobActivities().get(0));
			if (d != null) {
				GregorianCalendar mcal = new GregorianCalendar();
				mcal.setTime(d);
				info.setModifiedDateDataBinding(mcal);
			}
			info.setFlowSubmitted(isFlowSubmitted(flow),getScheduledUser(flow));
			info.setTriggerType(getTriggerType(flow));
			info.setScheduleDefinitionId(getScheduleDefinition(flow));
			info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment(flow));

			info.setSchedulerQueue(getQueue(flow));
			try {
				info.setEmailNotification(isNotifyEmail(flow),
						getEmailNotificationLevel(flow),
						getEmailAddress(flow));
			} catch (SchedulerException se) {
				info.setEmailNotification(false, -1, "");
			}
			try {
				info.setCompletion(hasAdvanceCompletion(flow),
						getCompletionLevel(flow),
						getCompletionSelectedJobs(flow));
				info.setEndBehaviorDataBinding(getEndbehavior(flow));
				info.setExitcodeBehaviorDataBinding(getExitcodebehavior(flow));

			} catch (SchedulerException se) {
				info.setCompletion(false, 0, null);
				info.setEndBehaviorDataBinding(0);
				info.setExitcodeBehaviorDataBinding(0);

			}
			info.setExclusive(hasExclusive(flow));
			info.setSaveLayout(saveLayout(flow));
			try {
				info.setJobDefaultEmailNotification(
						isJobDefaultNotifyEmail(flow),
						getJobDefaultEmailNotificationLevel(flow),
						getJobDefaultEmailAddress(flow));
			} catch (SchedulerException se) {
				info.setJobDefaultEmailNotification(false, -1, "");
			}
			info.setJobDefaultPriority(getJobDefaultPriority(flow));
			info
					.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables(flow));
			info.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers(flow));
			
			Tree folder = getFolder(flow);
			if (folder != null) {
				info.setLocation(MetaUtilities.getFolderLocation(folder));
				info.setLocationId(folder.getId());
			}

			return info;
		} catch (RuntimeException ex) {
			if (MetaUtilities.isDebug()) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	public boolean checkInfoAfterSelectingTriggers(FlowInfo flowinfo) throws SchedulerException {
		boolean changed = false;
		boolean updateInfo = m_info != null ? ! ((Object) m_info).equals(flowinfo) : false;
		try {
			SchedulerServerInfo schinfo = null;
			if (m_scheduler != null) {
				schinfo = m_scheduler.getServerComponent();
			}
			List<TriggerEventInfo> triggers = new ArrayList<TriggerEventInfo>();
			TriggerEventInfo trigger = getTriggerEventInfo(triggers, schinfo, false);
			/* First, check the trigger Event */
			List<TriggerEventInfo> list = flowinfo.getFlowTriggerEvents("Event");
			TriggerEventInfo trigger2 = flowinfo.getTriggerEvent();
			String id = (trigger != null && trigger.getId() != null) ? trigger.getId() : "unset";
			String id2 = (trigger2 != null && trigger2.getId() != null) ? trigger2.getId() : "missing";
			if ( id.compareTo(id2) != 0 ) {
				String type = flowinfo.getTriggerType();
				if ( type.compareTo("RunNow") != 0 ) {
					if ( type.compareTo("Manual") == 0 ) {
						/** No trigger required */
						if ( ! this.getTriggerType().equals("Manual") ) {
							/* Only set if different */
							TriggerEvent tevent = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.Manual.txt"), "Manual");
							this.setTriggerEvent(tevent);
							trigger2 = tevent.getInfo();
							changed = true;
						}
					} else {
						this.setTriggerEvent(trigger2);
						changed = true;
					}
				}
				/* replace the trigger object with the one created by the scheduler */
				if ( updateInfo ) {
					m_info.setTriggerEvent(trigger2);
				}
			}
			boolean listChanged = list.size() != triggers.size();
			if ( ! listChanged ) {
				for (int i=0;i<list.size();i++) {
					TriggerEventInfo t = list.get(i);
					String text = t.toString();
					boolean found = false;
					Iterator<TriggerEventInfo> it = triggers.iterator();
					while ( ! found && it.hasNext() ) {
						TriggerEventInfo te = it.next();
						if (te.toString().compareTo(text) == 0 ) {
							found = true;
						}
					}
					if ( ! found ) {
						listChanged = true;
						break;
					}
				}
			}
			if ( listChanged ) {
				/* Simplest to just regenerate everything */
				List<TriggerEvent> neoList = new ArrayList<TriggerEvent>();
				for (int i=0;i<list.size();i++) {
					TriggerEventInfo t = list.get(i);
					TriggerEvent tevent = new TriggerEvent(t, m_scheduler, m_store, m_repos);
					neoList.add(tevent);
					Event eventobj = tevent.getEvent();
					if (eventobj != null
							&& eventobj.getEventRole().compareToIgnoreCase(
									"TimeEvent") == 0) {
						TimeEvent temp = tevent.getTimeEvent();
						if (temp != null) {
							MetaUtilities.setStringProperty(eventobj, "Definition", m_factory, m_store,
							temp.generateDefinition());
							Property prop = MetaUtilities.setStringProperty(eventobj, "CalendarDefinition", m_factory,m_store, temp
							.generateCalendarDefinition());
							prop.setDesc(temp.getCalendarName());
						}
					}
				}
				this.setTriggerEventList(neoList);
				/* replace the list of trigger events object with the one created by the scheduler */
				if ( updateInfo ) {
					m_info.setTriggerEventList(flowinfo.getFlowTriggerEvents());
				}
				changed = true;
			} 
			return changed;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	public boolean updateInfoAfterScheduled(FlowInfo flowinfo) throws SchedulerException {
		boolean changed = false;
		boolean updateInfo = m_info != null ? ! ((Object) m_info).equals(flowinfo) : false;
		try {
			boolean scheduled = isFlowSubmitted();
			String username = this.getScheduledUser() != null ? this.getScheduledUser() : "";
			String username2 = flowinfo.getScheduledUser() != null ? flowinfo.getScheduledUser() : "";
			if ( scheduled != flowinfo.isFlowSubmitted() || username.compareTo(username2) != 0 ) {
				setFlowSubmitted(flowinfo.isFlowSubmitted(), username2);
				if ( updateInfo ) {
					m_info.setFlowSubmitted(flowinfo.isFlowSubmitted(), username2);
				}
				changed = true;
			}
			long id = this.getScheduleID();
			if ( id != flowinfo.getScheduleID() ) {
				this.setScheduleID(flowinfo.getScheduleID());
				if ( updateInfo ) {
					m_info.setScheduleID(flowinfo.getScheduleID());
				}
				changed = true;
			}
			String def = this.getScheduleDefinition();
			String newDef = (flowinfo.getScheduleDefinitionId() != null) ? flowinfo.getScheduleDefinitionId() : "NULLVALUE";
			if ( def.compareTo(newDef) != 0 ) {
				this.setScheduleDefinition(flowinfo.getScheduleDefinitionId());
				if ( updateInfo ) {
					m_info.setScheduleDefinitionId(flowinfo.getScheduleDefinitionId());
				}
				changed = true;
			}
			if ( ! changed ) {
				return true;
			}
			return commitChanges();
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}


    /**
     * Returns the DeployedFlow object as a FlowInfo object.
     *
     * @return the DeployedFlow object as a FlowInfo object.
     *
     * @throws SchedulerException
     */
    public FlowInfo getInfo() throws SchedulerException {
        try {
            if (m_info == null || m_dirty) {
                SchedulerServerInfo schinfo = null;
                if (m_scheduler != null) {
                    schinfo = m_scheduler.getServerComponent();
                }
                ArrayList<TriggerEventInfo> triggerList = new ArrayList<TriggerEventInfo>();
                TriggerEventInfo tinfo = getTriggerEventInfo(triggerList, schinfo);
                FlowPFD pfd = null;
                String pfdData = getPFD();
                if (pfdData != null) {
                    pfd = new FlowPFD(pfdData);
                }
                m_info = new FlowInfo(m_flow.getName(), tinfo, schinfo);
                Tree folder = getFolder();
                if (folder != null) {
                    m_info.setLocation(MetaUtilities.getFolderLocation(folder));
                    m_info.setLocationId(folder.getId());
                }
                m_info.setTriggerEventList(triggerList);
                m_info.setTriggerType(getTriggerType());
                m_info.setId(m_flow.getFQID());
                Date d = getDateCreated(m_flow);
                if (d != null) {
                    GregorianCalendar ccal = new GregorianCalendar();
                    ccal.setTime(d);
                    m_info.setCreationDateDataBinding(ccal);
                }
                d = getDateModified(m_flow, m_activity);
                if (d != null) {
                    GregorianCalendar mcal = new GregorianCalendar();
                    mcal.setTime(d);
                    m_info.setModifiedDateDataBinding(mcal);
                }
                m_info.setScheduleID(getScheduleID());
                m_info.setDescription(m_flow.getDesc());
                m_info.setFlowSubmitted(isFlowSubmitted(), getScheduledUser());
                m_info.setScheduleDefinitionId(getScheduleDefinition());
                m_info.setSchedulerQueue(getQueue());
                m_info.setResponsiblePartyDataBinding(getResponsiblePartyForDeployment());
                if (pfd != null) {
                    m_info.setPFD(pfd);
                }
                setJobInfo(m_info, m_scheduler);
                if (isNotifyEmail()) {
                    m_info.setEmailNotification(true, getEmailNotificationLevel(), getEmailAddress());
                }
                else {
                    m_info.setEmailNotification(false, getEmailNotificationLevel(), getEmailAddress());
                }
                if (hasAdvanceCompletion()) {
                    m_info.setCompletion(true, getCompletionLevel(), getCompletionSelectedJobs());
                }
                else {
                    m_info.setCompletion(false, getCompletionLevel(), getCompletionSelectedJobs());
                }
                m_info.setEndBehaviorDataBinding(getEndbehavior());
                m_info.setExitcodeBehaviorDataBinding(getExitcodebehavior());
                m_info.setExclusive(hasExclusive());
                m_info.setSaveLayout(saveLayout());

                if (isJobDefaultNotifyEmail()) {
                    m_info.setJobDefaultEmailNotification(true, getJobDefaultEmailNotificationLevel(), getJobDefaultEmailAddress());
                }
                else {
                    m_info.setJobDefaultEmailNotification(false, getJobDefaultEmailNotificationLevel(), getJobDefaultEmailAddress());
                }
                m_info.setJobDefaultPriority(getJobDefaultPriority());
                m_info.setJobDefaultEnvironmentVariables(getJobDefaultEnvironmentVariables());
                m_info.setJobDefaultExceptionHandlers(getJobDefaultExceptionHandlers());
                resetDirty(1);
            }
        }
        catch (MdException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
        return m_info;
    }

    /**
     * Sets the jobs that are associated with a flow in its FlowInfo object.
     *
     * @param info FlowInfo object
     * @param store input metadata repository
     *
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    public static void setJobsInInfo(FlowInfo info, MdObjectStore store) throws RemoteException, MdException,
            SchedulerException {
        List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
        String flowid = info.getId();
        String repos = "A0000001." + flowid.substring(0, 8);
        JFJob flow = MetaUtilities.getJFJob(flowid, store, repos);
        TransformationActivity activity = (TransformationActivity)flow.getJobActivities().get(0);
        Iterator<?> it = null;
        if (activity != null) {
            it = activity.getSteps().iterator();
        }
        while (it != null && it.hasNext()) {
            TransformationStep step = (TransformationStep)it.next();
            if (step instanceof SyncStep) {
                continue;
            }
            JFJob jfjob = null;
            try {
                jfjob = (JFJob)step.getTransformations().get(0);
                if (step.getTransformRole().equalsIgnoreCase("JOB")) {
                    JobInfo job = new JobInfo(jfjob.getName(), jfjob.getFQID(), null);
                    job.setDisplayOnly(true);
                    Date d = DeployedJob.getDateCreated(jfjob);
                    if (d != null) {
                        GregorianCalendar ccal = new GregorianCalendar();
                        ccal.setTime(d);
                        info.setCreationDateDataBinding(ccal);
                    }
                    d = DeployedJob.getDateModified(jfjob);
                    if (d != null) {
                        GregorianCalendar mcal = new GregorianCalendar();
                        mcal.setTime(d);
                        info.setModifiedDateDataBinding(mcal);
                    }
                    Tree folder = DeployedJob.getFolder(jfjob);
                    if (folder != null) {
                        job.setLocation(MetaUtilities.getFolderLocation(folder));
                        job.setLocationId(folder.getId());
                    }
                    job.setResponsiblePartyDataBinding(DeployedJob.getResponsiblePartyForDeployment(jfjob));
                    jobs.add(job);
                }
                else if (step.getTransformRole().equalsIgnoreCase("FLOW")) {
                    FlowInfo sflow = new FlowInfo(jfjob.getName(), null, null);
                    sflow.setId(jfjob.getId());
                    sflow.setDisplayOnly(true);
                    jobs.add(sflow);
                }
            }
            catch (InvalidParameterException ex) {
                continue;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                continue;
            }
        }
        info.setJobs(jobs);
    }

    /**
     * Gets the jobs for the flow and find their event information.
     *
     * @param info FlowInfo object
     * @param scheduler Scheduler object
     *
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    private void setJobInfo(FlowInfo info, Scheduler scheduler) throws RemoteException, MdException, SchedulerException {
        ArrayList jobsinfo = new ArrayList();
        Iterator it = getJobs().iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            AbstractEventInfo events = null;
            JobInfo jobinfo = null;
            if (obj instanceof DeployedJob) {
                DeployedJob job = (DeployedJob)obj;
                jobinfo = job.getInfo(info.getName());
                jobinfo.setId(job.getId());
                GroupingEventInfo ginfo = info.getLogicalGrouping(jobinfo);
                if (ginfo == null) {
                    if (getDefaultGrouping(job) == 31) {
                        ginfo = new GroupingEventInfo(jobinfo, 0);
                    }
                    else {
                        ginfo = new GroupingEventInfo(jobinfo, 1);
                    }
                }
                info.setLogicalGrouping(jobinfo, ginfo);
                jobsinfo.add(jobinfo);
                events = getComplexEvents(job, info.getName(), scheduler, true);
                info.addEvent(jobinfo, events);
            }
            else if (obj instanceof DeployedFlow) {
                DeployedFlow subflow = (DeployedFlow)obj;
                FlowInfo sfinfo = subflow.getInfo();
                jobsinfo.add(sfinfo);
                events = getComplexEvents(subflow, info.getName(), scheduler, true);
                info.addEvent(sfinfo, events);
            }
        }
        info.setJobs(jobsinfo);
    }

    /**
     * Gets the flow data that is displayed in the table.
     *
     * @param readFromServer reads from the scheduling server if true
     *
     * @return JTable based on this flow
     *
     * @throws MdException
     * @throws RemoteException
     * @throws InvalidParameterException
     */
    public JTable getTable(boolean readFromServer) throws MdException, RemoteException, InvalidParameterException {
        JTable table = null;
        if (m_data == null || m_dirty || readFromServer) {
            Vector list = null;
            try {
                list = getData(readFromServer);

            }
            catch (SchedulerException se) {
                InvalidParameterException ex = new InvalidParameterException();
                ex.initCause(se);
                throw ex;
            }
            table = new JTable(list, getColumns()) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getToolTipText(MouseEvent e) {
                    Point p = e.getPoint();
                    int rowIndex = rowAtPoint(p);
                    int colIndex = columnAtPoint(p);
                    Object tip = null;
                    if (rowIndex >= 0 && colIndex >= 0) {
                        try {
                            tip = getValueAt(rowIndex, colIndex);
                        }
                        catch (RuntimeException ex) {
                            tip = null;
                        }
                    }
                    return (tip != null ? tip.toString() : "");
                }
            };
        }
        return table;
    }

    /**
     * Returns the column names for a flow table.
     *
     * @return the column names for a flow table.
     */
    public Vector<String> getColumns() {
        return FlowInfo.getColumns();
    }

    /**
     * Returns a table model for a flow that is stored in a vector.
     *
     * @param readFromServer reads from the scheduling server if true
     *
     * @return a table model for a flow that is stored in a vector.
     *
     * @throws MdException
     * @throws RemoteException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    public Vector getData(boolean readFromServer) throws MdException, RemoteException, InvalidParameterException,
            SchedulerException {
        if (m_data == null || m_dirty || readFromServer) {
            if (m_info == null) {
                getInfo();
            }
            m_data = new Vector<Vector>();
            if (m_info != null) {
                AssociationList steps = m_activity.getSteps();
                for (int i = 0; i < steps.size(); i++) {
                    TransformationStep step = (TransformationStep)steps.get(i);
                    if (!(step instanceof SyncStep)) {
                        JFJob jfjob = (JFJob)step.getTransformations().get(0);
                        if (jfjob.getTransformRole().equals("SCHEDULER_FLOW")) {
                            FlowInfo subflow = getInfo(jfjob, (MdObjectStore)jfjob.getObjectStore(), false);
                            Vector<Vector> subdata = subflow.getData(readFromServer);
                            m_data.addAll(0, subdata);
                        }
                    }
                }
                Vector<String> row = new Vector<String>();
                row.add(" ");
                row.add(m_info.getId());
                row.add(m_info.getName());
                row.add("TopFlow");
                row.add(" ");
                row.add(m_info.getLocation());
                row.add(getScheduledUser());
                row.add(m_info.getDescription());
                m_data.add(row);
                SchedulerServerInfo schinfo = m_info.getScheduler();
                if (schinfo != null) {
                    row = new Vector<String>();
                    row.add(" ");
                    row.add(schinfo.getId());
                    row.add(schinfo.getName());
                    row.add("Scheduler");
                    row.add(schinfo.getClassId());
                    row.add(" ");
                    row.add(" ");
                    row.add(schinfo.getDescription());
                    m_data.add(row);
                }
                m_data.addAll(m_info.getData(true));
            }
            resetDirty(2);
        }
        return m_data;
    }

    public StringBuffer getXML() throws MdException, IOException, InvalidParameterException, SchedulerException {
        return getXML(false);
    }

    /**
     * Returns the XML definition for this flow.
     *
     * @param blankJobID blanks the job ids of the job definitions if true
     *
     * @return the XML definition for this flow.
     *
     * @throws MdException
     * @throws IOException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    public StringBuffer getXML(boolean blankJobID) throws MdException, IOException, InvalidParameterException,
            SchedulerException {
        StringBuffer xmlbuffer = new StringBuffer();

        Vector<JobDefinitionInfo> jobDefs = new Vector<JobDefinitionInfo>();

        AssociationList steps = m_activity.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            TransformationStep step = (TransformationStep)steps.get(i);
            if (!(step instanceof SyncStep)) {

                ExportJobDefinition definition = getStepXML(step, xmlbuffer);

                if (blankJobID) {
                    definition.blankJobIds(m_flow.getId());
                }

                jobDefs.add(definition);
            }
        }
        Tree location = getFolder();
        String folder = (location != null ? location.getName() : "");
        xmlbuffer.append("<FlowDef  Name=\"" + XMLFactory.quote(getName()) + "\" Id=\"" + m_flow.getId() + "\" Description=\""
                        + MetaUtilities.replaceString(m_flow.getDesc(), "\"", "'") + "\" Created=\""
                        + getDateCreated(false) + "\" Modified=\"" + getDateModified(false) + "\" Location=\"" + XMLFactory.quote(folder)
                        + "\" >\n");
        ServerComponent sc = getSchedulerComponent();
        if (sc != null) {
            SchedulerServerInfo sinfo = new SchedulerServerInfo(sc.getName(), sc.getClassIdentifier());
            sinfo.setId(sc.getId());
            xmlbuffer.append(sinfo.generateXML());
        }

        int jobDefsize = jobDefs.size();

        // generate JobDefinitions
        for (int i = 0; i < jobDefsize; i++) {
            String xml = jobDefs.get(i).generateXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }

        // generate TriggerEvent
        TriggerEvent trigger = getTriggerEvent(m_flow, m_scheduler);
        if (trigger != null) {
            String xml = trigger.generateXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }
        // generate Dependencies
        for (int i = 0; i < jobDefsize; i++) {
            JobDefinitionInfo jobdef = jobDefs.get(i);
            String xml = jobdef.generateDependenciesXML();
            if (xml != null) {
                xmlbuffer.append(xml);
            }
        }
        xmlbuffer.append("</FlowDef>\n");
        return xmlbuffer;
    }

    /**
     * Builds the XML for a flow object.
     *
     * @param step TransformationStep object
     * @param xmlbuffer cumulative StringBuffer of the XML for a flow
     *
     * @return ExportJobDefinition XML for a flow
     *
     * @throws MdException
     * @throws IOException
     * @throws InvalidParameterException
     * @throws SchedulerException
     */
    private ExportJobDefinition getStepXML(TransformationStep step, StringBuffer xmlbuffer) throws MdException,
            IOException, InvalidParameterException, SchedulerException {
        if (step.getTransformations().size() == 0 || !(step.getTransformations().get(0) instanceof JFJob)) {
            throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.MissingJFJobError.msg.fmt"), step.getName()));
        }
        JFJob jfjob = (JFJob)step.getTransformations().get(0);
        ExportJobDefinition definition = null;
        boolean isFlow = false;
        if (jfjob.getTransformRole().equals("SCHEDULER_FLOW")) {
            isFlow = true;
        }
        else if (jfjob.getTransformRole().equals("") && 0 != jfjob.getJobActivities().size()) {
            isFlow = true;
        }
        if (isFlow) {
            DeployedFlow sflow = new DeployedFlow(jfjob, (MdObjectStore)jfjob.getObjectStore());
            xmlbuffer.append(sflow.getXML());
            String host = null;
            ServerComponent sc = CommandUtilities.getServerComponentForJob(jfjob);
            if (sc != null) {
                Machine machine = sc.getAssociatedMachine();
                host = (machine != null ? machine.getName() : null);
            }
            definition = new ExportJobDefinition(jfjob, 1, jfjob.getName(), sflow.getFolder().getName(),
                            null, host);
        }
        else {
            String cmdline = DeployedJob.getCmdLineProperty(step);
            if (cmdline == null) {
                cmdline = CommandUtilities.getCommandLine(jfjob, m_flow.getName());
            }
            if (cmdline == null || cmdline.length() == 0) {
                throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.SchedulingDetailsError.fmt"), DeployedJob.getName(jfjob)));
            }
            Tree folder = DeployedJob.getFolder(jfjob);
            String location = (folder != null ? folder.getName() : "");
            String userid = DeployedJob.getRunAs(step);
            ServerComponent sc = CommandUtilities.getServerComponentForJob(jfjob);
            Machine machine = (sc != null ? sc.getAssociatedMachine() : null);
            String host = (machine != null ? machine.getName() : null);
            definition = new ExportJobDefinition(jfjob, 0, cmdline, location, userid, host);
        }

        AbstractEventInterface event = getAbstractEvents(step, m_scheduler, true);
        definition.addDependency(event);

        return definition;
    }

    /**
     * Converts an XML flow definition to a FlowInfo object.
     *
     * @param xml input XML flow definition
     * @param store input metadata repository
     * @param repos input repository
     * @param user repository user name
     * @param passwd repository password
     *
     * @return a FlowInfo object that is based on an input XML flow definition.
     *
     * @throws SchedulerException
     * @throws InvalidParameterException
     *
     * @deprecated
     */
    @Deprecated
    public static Vector<FlowInfo> generateFlowsFromXML(String xml, MdObjectStore store, String repos, String user,
            String passwd) throws InvalidParameterException, SchedulerException {
        return generateFlowsFromXML(xml, store, repos, user, passwd != null ? new SealedString(passwd) : null);
    }

	public static Vector<FlowInfo> generateFlowsFromXML(String xml, MdObjectStore store, String repos, 
			String user, SealedString passwd) 
	throws InvalidParameterException, SchedulerException
	{
		Vector<FlowInfo> flows = new Vector<FlowInfo>();
		try {
			Document doc = GeneralUtilities.parseXML(xml);
			Node mainNode = doc.getElementsByTagName("xmlFlowDef").item(0);
			NodeList nodes = null;
			if (mainNode != null) {
				nodes = mainNode.getChildNodes();
			}
			else {
				nodes = doc.getElementsByTagName("FlowDef");
			}
			int numNodes = nodes.getLength();
			for (int i=0; i<numNodes; i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().compareTo("FlowDef") == 0) {
					NamedNodeMap map = node.getAttributes();
					String flowName = map.getNamedItem("Name").getNodeValue();
					Node tnode = map.getNamedItem("Id");
					String id = null;
					if (tnode != null && tnode.getNodeValue().length() > 0) {
						id = tnode.getNodeValue();
					}
					String flowLoc = map.getNamedItem("Location").getNodeValue();
					String description = map.getNamedItem("Description").getNodeValue();
					TriggerEventInfo trigger = null;
					SchedulerServerInfo sinfo = null;
					FlowInfo flow = new FlowInfo(flowName, trigger, sinfo);
					flow.setId(id);
					flow.setLocation(flowLoc);
					flow.setDescription(description);
					boolean jobsAdded = false;
					HashMap jobs = new HashMap();
					NodeList cnodes = node.getChildNodes();
					int numCNodes = cnodes.getLength();
					for (int x=0; x<numCNodes; x++) {
						Node cnode = cnodes.item(x);
						String tagname = cnode.getNodeName();
						if (tagname.compareTo("Scheduler") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String schName = attrs.getNamedItem("Name").getNodeValue();
							String schClassID = attrs.getNamedItem("ClassID").getNodeValue();
							String schID = attrs.getNamedItem("Id").getNodeValue();
							sinfo = new SchedulerServerInfo(schName, schClassID);
							sinfo.setId(schID);
							sinfo.setUsername(user);
							sinfo.setPassword(passwd != null ? String.valueOf(passwd.getCharacters()) : null);
							flow.setSchedulerDataBinding(sinfo);
						}
						else if (tagname.compareTo("TriggerEvents") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							attrs.getNamedItem("CombinationType").getNodeValue();
							GroupingEventInfo gei = processEvents(cnode, null, null, sinfo, store, repos);
							java.util.List list = gei.getDependencies();
							if (list.size() > 1) {
                                TriggerEventInfo tei = new TriggerEventInfo(gei, sinfo);
                                flow.setTriggerEvent(tei);
							}
							else if (list.size() == 1) {
                                DisplayInfo info = (DisplayInfo)list.get(0);
                                if (info instanceof TimeEventInfo) {
                                    TriggerEventInfo tei = new TriggerEventInfo(((TimeEventInfo)info), sinfo);
                                    flow.setTriggerEvent(tei);
                                }
                                else if (info instanceof FileEventInfo) {
                                    TriggerEventInfo tei = new TriggerEventInfo(((FileEventInfo)info), sinfo);
                                    flow.setTriggerEvent(tei);
                                }
                            }
						}
						else if (tagname.compareTo("JobDef") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String jobName = attrs.getNamedItem("Name").getNodeValue();
							Node tnode2 = attrs.getNamedItem("Id");
							String jobId = null;
							if (tnode2 != null && tnode2.getNodeValue().length() > 0) {
								jobId = tnode2.getNodeValue();
							}
							String jobType = attrs.getNamedItem("Type").getNodeValue();
							String jobLoc = attrs.getNamedItem("Location").getNodeValue();
							String jobDesc = attrs.getNamedItem("Description").getNodeValue();
							String jobCmd = null;
							String jobHost = null;
							if (jobType.compareTo("Job") == 0 || jobType.compareTo("subFlow") == 0) {
								NodeList snodes = cnode.getChildNodes();
								int numSNodes = snodes.getLength();
								for (int y=0; y<numSNodes; y++) {
									Node snode = snodes.item(y);
									String stagname = snode.getNodeName();
									if (stagname.compareTo("JobCmdLine") == 0) {
										NamedNodeMap sattrs = snode.getAttributes();
										jobCmd = sattrs.getNamedItem("Value").getNodeValue();
									}
									else if (stagname.compareTo("Host") == 0) {
										NamedNodeMap sattrs = snode.getAttributes();
										jobHost = sattrs.getNamedItem("Value").getNodeValue();
									}
								}
								// set the JobInfo object base upon the data passed in
								String cmd = "";
								if (jobCmd != null) {
									if (jobCmd.indexOf(" ") > 0) {
										cmd = jobCmd.substring(0, jobCmd.indexOf(" "));
									}
									else cmd = jobCmd;
								}
								BatchServerInfo binfo = CommandUtilities.findBatchServerFromCommand(cmd, jobHost, store, repos);
								JobInfo job = new JobInfo(jobName, jobId, binfo);
								job.setDisplayOnly(true);
								job.setLocation(jobLoc);
								job.setDescription(jobDesc);
								if (binfo == null) {
									job.setCommandLine(jobCmd, false);
								}
								else {
									String srcfile = CommandUtilities.findSourceFileFromCommand(jobCmd, binfo, jobHost, store, repos);
									if (srcfile == null) {
										job.setCommandLine(jobCmd, false);
									}
									job.setSourceFile(srcfile);
									DirectoryInfo dinfo = CommandUtilities.findSourceDirectoryFromCommand(jobCmd, binfo, jobHost, store, repos);
									job.setSourceDir(dinfo);
								}
								jobs.put(job.getName(), job);
							}
						}
						else if (tagname.compareTo("Dependencies") == 0) {
							NamedNodeMap attrs = cnode.getAttributes();
							String jobName = attrs.getNamedItem("Reference").getNodeValue();
							String jobType = attrs.getNamedItem("Type").getNodeValue();
							flow.setJobs(new Vector(jobs.values()));
							jobsAdded = true;
							JobInfo job = (JobInfo)jobs.get(jobName);
							AbstractEventInfo event = null;
							if (jobType.compareTo("Job") == 0 || jobType.compareTo("subFlow") == 0) {
								NodeList snodes = cnode.getChildNodes();
								int numSNodes = snodes.getLength();
								for (int y=0; y<numSNodes; y++) {
									Node snode = snodes.item(y);
									String stagname = snode.getNodeName();
									if (stagname.compareTo("Events") == 0) {
										event = processEvents(snode, job, jobs, sinfo, store, repos);
									}
								}
							}
							flow.addEvent(job, event);
						}
					}
					if (!jobsAdded) {
						flow.setJobs(new Vector(jobs.values()));
					}
					flows.add(flow);
				}
			}
		}
		catch (NullPointerException npe) {
			SchedulerException se = new SchedulerException();
			se.initCause(npe);
			throw se;
		}
		catch (RemoteException re) {
			SchedulerException se = new SchedulerException();
			se.initCause(re);
			throw se;
		}
		catch (RuntimeException rte) {
			SchedulerException se = new SchedulerException();
			se.initCause(rte);
			throw se;			
		}
        return flows;
	}

	private static GroupingEventInfo processEvents(Node node, JobInfo job, HashMap jobs, SchedulerServerInfo sinfo, 
			MdObjectStore store, String repos) throws SchedulerException, RemoteException
	{
		NamedNodeMap sattrs = node.getAttributes();
		String mainCombination = sattrs.getNamedItem("CombinationType").getNodeValue();
		int condition = 1;  // defaulting to OR type
		if (mainCombination.compareToIgnoreCase("AND") == 0) {
			condition = 0;
		}
		GroupingEventInfo info = new GroupingEventInfo(job, condition);
		Scheduler scheduler = MetaUtilities.getSchedulingServer(sinfo, store);
		AbstractEventInfo event = null;
		NodeList cnodes = node.getChildNodes();
		int numNodes = cnodes.getLength();
		for (int y=0; y<numNodes; y++) {
			Node cnode = cnodes.item(y);
			String tagname = cnode.getNodeName();
			if (tagname.compareTo("Events") == 0) {
				event = processEvents(cnode, job, jobs, sinfo, store, repos);
				info.addDependency(event);
			}
			else if (tagname.compareTo("Event") == 0) {
				NamedNodeMap attrs = cnode.getAttributes();
				String type = attrs.getNamedItem("Type").getNodeValue();
				if (type.compareTo("Job") == 0) {
					JobEvent je = new JobEvent();
					je.initFromNode(cnode);
					event = je.getInfo((JobInfo)jobs.get(je.getName()));
					info.addDependency(event);
				}
				else if (type.compareTo("Time") == 0) {
					TimeEvent te = new TimeEvent();
					int connected = 0;
					if (scheduler.isConnectionNeededForTimeEvents() && sinfo.getUsername() != null) {
						connected = scheduler.makeConnection(sinfo.getUsername(), ((SchedulerIMPL) scheduler).getSchServerInfoPasswordSealedString());
					}
					try {
						te.initFromNode(cnode, scheduler);
						event = te.getInfo();
						info.addDependency(event);
						if (connected == 1) scheduler.closeConnection();
					}
					catch (SchedulerException se) {
						SchedulerException ex = new SchedulerException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.Error.ProcessingTimeEvent.msg.fmt"),
								(new String[] {te.toString()})));
						ex.initCause(se);
						throw ex;
					}
				}
				else if (type.compareTo("File") == 0) {
					FileEventInfo fe = new FileEventInfo();
					fe.initFromNode(cnode);
					fe.setScheduler(sinfo);
					info.addDependency(fe);
				}
			}
		}
		return info;
	}

	/** Get the metadata object for the scheduler server for the deployed flow.
	 * @return null if there is no scheduler server
	 * @throws RemoteException
	 * @throws MdException
	 */
	public ServerComponent getSchedulerComponent() throws RemoteException, MdException {
		ServerComponent sc = getSchedulerComponent(m_flow);
		if (sc == null) {
			m_errorFlag |= 1;
		}
		return sc;
	}
	
	public static ServerComponent getSchedulerComponent(JFJob flow) throws RemoteException, MdException
	{
		if (flow == null) return null;
		AssociationList computeList = flow.getComputeLocations();
		if (computeList.size() == 0) return null;
		return (ServerComponent)computeList.get(0);
	}
	
	/**
	 * @return the name of the scheduling server component
	 * @throws RemoteException
	 * @throws MdException
	 */ 
	public String getSchedulerName() throws RemoteException, MdException {
		ServerComponent sc = getSchedulerComponent(m_flow);
		if (sc == null) {
			m_errorFlag |= 1;
			return null;
		}
		return sc.getName();
	}
	public static String getSchedulerName(JFJob flow) throws RemoteException, MdException
	{
		if (flow == null) return null;
		AssociationList computeList = flow.getComputeLocations();
		if (computeList.size() == 0) return null;
		ServerComponent sc = (ServerComponent)computeList.get(0);
		if (sc != null) return sc.getName();
		return null;
	}
	
	/** Returns the metadata ServerComponent object assigned as the
	 * scheduling server for the flow.
	 * @return Metadata object or null if one is not already assigned
	 */

	public ServerComponent getScheduleServerComponent() throws MdException, RemoteException {
		return getSchedulerComponent();
	}
	
	/** Returns the metadata ServerComponent object assigned as the
	 * scheduling server for the flow.
	 * ALWAYS reads the data from the metadata server.
	 * @return Metadata object or null if one is not already assigned
	 */
	public ServerComponent getSchedulerComponentFromServer() throws MdException, RemoteException
	{
		ServerComponent sc = null;
		try {
			sc = (ServerComponent)m_flow.getComputeLocations(true).get(0);
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			sc = null;
			m_scheduler = null;
			m_errorFlag |= 1;
		}
		if (m_scheduler != null) {
		  String oldId = m_scheduler.getServerComponent().getId();
		  if ((oldId == null) || (! oldId.equalsIgnoreCase(sc.getId()))) {
			  m_scheduler = MetaUtilities.getSchedulingServer(sc);
		  }
		}
		return sc;
	}	
	
	/**
	 * Sets the scheduler the flow is assigned to. This will only change the
	 * metadata object for the scheduler. The job will have to be saved to send
	 * the changes to the metadata server
	 * 
	 * @param server
	 * @return True if the assignment was made, false otherwise (will use to
	 *         determine if dirty bit is turned on)
	 * @throws MdException
	 * @throws RemoteException
	 */
	public boolean setScheduleServerComponent(ServerComponent server) throws MdException, RemoteException {
		m_scheduler = MetaUtilities.getSchedulingServer(server);
		m_flow.getComputeLocations().clear();
		m_flow.getComputeLocations().add(server);
		m_dirty = true;
		return true;
	}

	/**
	 * Sets the scheduler the flow is assigned to. This will only change the
	 * metadata object for the scheduler. The job will have to be saved to send
	 * the changes the metadata server
	 * 
	 * @param server
	 * @return True if the assignment was made, false otherwise (will use to
	 *         determine if dirty bit is turned on)
	 * @throws MdException
	 * @throws RemoteException
	 */
	public boolean setScheduleServer(Scheduler server) throws MdException, RemoteException {
		String oldId = null;
		if (m_scheduler != null) {
			oldId = m_scheduler.getServerComponent().getId();
		}
		SchedulerServerInfo info = server.getServerComponent();
		String newId = (info != null) ? info.getId() : null;
		if (newId == null) return false;
		if (oldId == null || oldId.compareTo(info.getId()) != 0) {
			String reposID = "A0000001." + this.m_repos;
			ServerComponent sc = MetaUtilities.getSchedulerServer(info, m_store, reposID);
			m_flow.getComputeLocations().clear();
			m_flow.getComputeLocations().add(sc);
			m_dirty = true;
		}
		m_scheduler = server;
		return true;
	}

	
	/**
	 * The get the scheduling server information. This query will make a round
	 * trip request to the server to determine what is set
	 * 
	 * @return SchedulingServer object or null if there is a problem
	 */
	public Scheduler getSchedulingServer() {
		try {
			if (m_scheduler == null) {
				m_errorFlag |= 1;
			}
			else {
				try {
					ServerComponent temp = (ServerComponent) m_flow.getComputeLocations(true).get(0);
					String oldId = m_scheduler.getServerComponent().getId();
					if (oldId == null || ! oldId.equalsIgnoreCase(temp.getId())) {
						if (temp != null) {
							m_scheduler = MetaUtilities.getSchedulingServer(temp);
						}
						else {
							m_errorFlag |= 1;
							m_scheduler = null;
						}
					}
				}
				catch (NullPointerException ex) {
					// getComputeLocations() returning null
					m_errorFlag |= 1;
					m_scheduler = null;				
				}
				catch (ArrayIndexOutOfBoundsException ex) {
					// getComputeLocations() returning empty array
					m_errorFlag |= 1;
					m_scheduler = null;				
				}
			}
		} catch (MdException ex) {
			m_errorFlag |= 1;
			m_scheduler = null;
		} catch (RemoteException ex) {
			m_errorFlag |= 1;
			m_scheduler = null;
		}
		return m_scheduler;
	}

	/**
	 * Get the number of jobs in the flow
	 * 
	 * @return The number of jobs found
	 */
	public int getNumofJobs() {
		return m_jobs != null ? m_jobs.size() : 0;
	}

	/**
	 * Get the events the given job depends on.
	 * 
	 * @param job
	 *            Job to read the events from
	 * @param readFromServer
	 *            True to read the data from the metadata server
	 * @return The list of events, empty if the job could not be read
	 */
	public List<EventListItem> getEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List<EventListItem> list = new ArrayList<EventListItem>();
		TransformationStep step = null;
		try {
		  step = job.getLogicalJob(m_activity);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(job))
		   		m_JobsInError.add(job);
		   	return list;
		}
		List<EventListItem> elist = new ArrayList<EventListItem>();
		if (initializeFromJob(step, elist, readFromServer) > 0) {
			list.addAll(elist);
		}
		return list;
	}

	/**
	 * Does the deployed flow contain any complex dependencies
	 * Complex dependencies contain more than one job or event in an expression.
	 */
	public boolean hasComplexDependencies(DeployedJob job) {
		try {
			DisplayInfo events = getComplexEvents(job, m_flow.getName(), m_scheduler, false);
			return hasComplexDependencies(events);
		} catch (RemoteException e) {
			return false;
		} catch (MdException e) {
			return false;
		}

	}

	private boolean hasComplexDependencies(DisplayInfo events) {
		if (events instanceof GroupingEventInfo) {
			GroupingEventInfo gei = (GroupingEventInfo) events;
			for (Iterator i = gei.getDependencies().iterator(); i.hasNext();) {
				Object obj = i.next();
				if (obj instanceof GroupingEventInfo) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Code similar to getEvents, except it will build single events resonse into AND/OR logic
	 * which contains a single entry
	 */
	private AbstractEventInfo getComplexEvents(DeployedJob job, String flowname, Scheduler scheduler, boolean readFromServer) throws MdException, RemoteException
	{
        AbstractEventInfo info = null;
		TransformationStep step = null;
		try {
		  step = job.getLogicalJob(m_activity);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(job))
		   		m_JobsInError.add(job);
		   	return info;
		}
		info = getComplexEvents(step, job.getName(), job.getId(), flowname, scheduler, readFromServer);
		return info;
	   
	}
	private AbstractEventInfo getComplexEvents(DeployedFlow subflow, String flowname, Scheduler scheduler, boolean readFromServer) 
		throws MdException, RemoteException, SchedulerException
	{
        AbstractEventInfo info = null;
		TransformationStep step = null;
		try {
		  step = subflow.getLogicalJob(m_activity, readFromServer);
		}
		catch (java.security.InvalidParameterException ipe) {
			m_factory.getUtil().printOutputln(ipe.getLocalizedMessage());
		   	if (! m_JobsInError.contains(subflow))
		   		m_JobsInError.add(subflow);
		   	return info;
		}
		info = getComplexEvents(step, subflow.getName(), subflow.getId(), flowname, scheduler, readFromServer);
		return info;
	   
	}
	
	public static List<FileEventInfo> getFileEvents(JFJob flow, boolean readFromServer) throws RemoteException, MdException
	{
		List<FileEventInfo> orderedList = new ArrayList<FileEventInfo>();
		TransformationActivity ta = (TransformationActivity)(flow.getJobActivities(readFromServer).get(0));
		
		Iterator it = ta.getSteps().iterator();
		while (it.hasNext())
		{
			TransformationStep step = (TransformationStep)it.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents(readFromServer).get(0);
				if (event != null && event.getEventRole().equalsIgnoreCase("FileEvent"))
				{
					FileEventInfo fei = new FileEventInfo();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
					if (strDefinition != null && fei.initFromDefinition(strDefinition))
					{
						fei.setId(event.getId());
						orderedList.add(fei); 
					}
					else
					{	
						FileEvent fileEvent = new FileEvent();
						ServerComponent schedulerServer = (ServerComponent)flow.getComputeLocations(readFromServer).get(0); 
						Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
						
						if (fileEvent.initFromCondition(scheduler, event.getCondition()))
						{
							fei = fileEvent.getInfo();
							fei.setId(event.getId());
							orderedList.add(fei);
						}
					}	
				}
			}
		}
		
		List steps = flow.getSteps(readFromServer);
		boolean triggerFound = false;
		
		int numSteps = steps.size();
		for (int i=0; i<numSteps;i++)
		{				
			TransformationStep ts = (TransformationStep)steps.get(i);
			if (ts instanceof SyncStep)
			{
				triggerFound = true;
				
				SyncStep step = (SyncStep)ts;
				
				List lstTriggeringEvents = step.getTriggeringEvents(readFromServer);
				if ((null != lstTriggeringEvents) && (0 != lstTriggeringEvents.size()))
				{
					Iterator it2 = lstTriggeringEvents.iterator();
					while (it2.hasNext())
					{
						Event event = (Event)it2.next();
						if (event != null && event.getEventRole().equalsIgnoreCase("FileEvent"))
						{
							FileEventInfo fei = new FileEventInfo();
							String strDefinition = MetaUtilities.getProperty(event, "Definition");
							if (strDefinition != null && fei.initFromDefinition(strDefinition))
							{
								fei.setId(event.getId());
								orderedList.add(fei); 
							}
							else
							{	
								FileEvent fileEvent = new FileEvent();
								ServerComponent schedulerServer = (ServerComponent)flow.getComputeLocations(readFromServer).get(0); 
								Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
								
								if (fileEvent.initFromCondition(scheduler, event.getCondition()))
								{
									fei = fileEvent.getInfo();
									fei.setId(event.getId());
									orderedList.add(fei);
								}
							}
						}							
					}
				}
				if (triggerFound)
					return orderedList;
			}
		}

		return orderedList;
	}
	
	public static boolean updateFileEvent(JFJob flow, FileEventInfo fei) throws RemoteException, MdException, SchedulerException
	{
		if (flow == null || fei == null)
			return false;
		if ((fei.getId() == null) || (fei.getId().length() == 0))
			return false;

		MdObjectStore store = (MdObjectStore)flow.getObjectStore();
		MdFactory factory = store.getFactory();
		String repos = "A0000001."+flow.getId().substring(0, 8);
			
		// Get and store new Definition
		Event event = MetaUtilities.getEvent(fei.getId(), store, repos);
		String strDefinition = fei.generateDefinition();
		MetaUtilities.setStringProperty(event, "Definition", factory, store, strDefinition);

		// Set condition for Event Trigger  				
		ServerComponent schedulerServer = DeployedFlow.getSchedulerComponent(flow);
		Scheduler scheduler =  MetaUtilities.getSchedulingServer(schedulerServer);
		String strCondition = scheduler.createFileConditionString(fei.getFileName(), fei.getEventType(), fei.getOperator(), fei.getValue());
		event.setCondition(strCondition);
		
		return true;
	}
	
	public static AbstractEventInterface getAbstractEvents(TransformationStep step, Scheduler scheduler, boolean readFromServer) throws MdException, RemoteException, IOException, SchedulerException
	{
		AbstractEventInterface returnEvent = null;
		AssociationList predecessors = step.getPredecessorDependencies(readFromServer);
		if (predecessors.size() == 1)
		{
			StepPrecedence sp = (StepPrecedence)(predecessors.get(0));
			
			TransformationStep predStep = null;
			if (null != sp)
				predStep = (TransformationStep)sp.getSuccessors().get(0);
	   		 
			if (predStep instanceof SyncStep)
			{	
				if (predStep.getTransformRole().equalsIgnoreCase("AND") ||
						predStep.getTransformRole().equalsIgnoreCase("OR"))
				{
					GroupingEvent event = processGrouping((SyncStep)predStep, scheduler, readFromServer);
			   	returnEvent = event;
				}
				else if (predStep.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
				{				
					try
					{
						Event event = (Event)(predStep.getTriggeringEvents().get(0));
							
					      AbstractEventInterface aevent = processWaitEvent(event, scheduler);
					      returnEvent = aevent;
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{	    					
	        			predStep.getObjectStore().getFactory().deleteMetadataObject(predStep);
	        			throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"),
						        	step.getName()));
					}
				}
			}
			else if (predStep != null && predStep.getTransformations().get(0) instanceof JFJob)
			{
				JFJob job = (JFJob)predStep.getTransformations().get(0);
				if (job == null)
	        			throw new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"),
					        	step.getName()));

				boolean isFlow = false;
				if (job.getTransformRole().equals("SCHEDULER_FLOW"))
					isFlow = true;
				else if (job.getTransformRole().equals("") && 0 != job.getJobActivities().size())
					isFlow = true;
				if (isFlow)
				{		
					String command = predStep.getName();					
					JobEvent jobEvent = new JobEvent(job.getName(), command, sp);
					returnEvent = jobEvent;				      
				}
				else
				{				
					JobEvent jobEvent = new JobEvent(new DeployedJob(job), sp);
					returnEvent = jobEvent;				      
				}					
			}
		}
		else
		{
			boolean firstSS = false;
			List<Root> deleteList = new ArrayList<Root>();
			MdFactory factory = step.getObjectStore().getFactory();
			
			for (Iterator i = predecessors.iterator(); i.hasNext();)
			{
				StepPrecedence sp = (StepPrecedence)i.next();
			
				TransformationStep predStep = null;
				if (null != sp)
					predStep = (TransformationStep)sp.getSuccessors().get(0);
					
				if (!firstSS && predStep instanceof SyncStep)
				{
					// keep the first syncstep
					firstSS = true;
				}
				else
				{
					((List)deleteList).add(sp);
					deleteList.add(predStep);
				}

			}
			if (deleteList.size() > 0)
				factory.deleteMetadataObjects(deleteList);
		}
		return returnEvent;
	}
		
	/**
	 *  Builds a time or file event from the definition stored on the event,
	 *  falling back to its condition; returns null for other event roles.
	 */
	public static AbstractEventInterface processWaitEvent(Event event, Scheduler scheduler) throws IOException, SchedulerException
	{
	   			
		if (event.getEventRole().equalsIgnoreCase("TimeEvent"))
   		{	    			
   			// get timeEvent
   			TimeEvent object = new TimeEvent();
   			try
   			{
   				String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if (strDefinition != null)
   				{
   					if (!object.initFromDefinition(scheduler, strDefinition))
   						object.initFromCondition(scheduler, event.getCondition());
   					else
   						object.setDescription(strDefinition);
   				}
   				else
   					object.initFromCondition(scheduler, event.getCondition());
   			}
   			catch (MdException ex)
   			{
   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			
   			return object;
   		}
	   	else if (event.getEventRole().equalsIgnoreCase("FileEvent"))
	   	{
	   		FileEvent object = new FileEvent();
   			try
   			{
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			if (strDefinition != null)
	   			{	
	   				if (!object.initFromDefinition(scheduler, strDefinition))
	   					object.initFromCondition(scheduler, event.getCondition());
	   				else
	   					object.setDescription(strDefinition);
	   			}
	   			else
	   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			catch (MdException ex)
   			{
   				object.initFromCondition(scheduler, event.getCondition());
   			}
   			
	   		return object;
	   	}
	   	return null;
	}
	
	public boolean areTimeEvents() throws RemoteException, MdException
	{
		for (Iterator i = m_flow.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep ts = (TransformationStep)i.next();

			if (!(ts instanceof SyncStep))
				continue;
			SyncStep step = (SyncStep)ts;
			Event event = null;
			List events = step.getTriggeringEvents();
			
			if (events.size() > 0) {
	    	  		event = (Event)(events.get(0));
			}
			if (event != null && event.getEventRole().equalsIgnoreCase("TimeEvent"))
				return true;

     	  	for (Iterator i2 = step.getTriggeredEvents().iterator(); i2.hasNext();)
	   	  	{
	   	  		Event e = (Event)i2.next();
	      	    	if (e.getEventRole().equalsIgnoreCase("TimeEvent"))
	      	    		return true;
	   	  	}
		}
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				if (event != null && event.getEventRole().equalsIgnoreCase("TimeEvent"))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 *  Returns the time event entries (<code>EventListItem</code>) associated
	 *  with the given deployed job.
	 */
	public List getTimeEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();
            try
            {
            	String eventRole = entry.getEvent().getEventRole();
				if (eventRole.equalsIgnoreCase("TimeEvent"))	           
					list.add(entry);
            }
            catch (NullPointerException e)
            {
            }    
			}
		}
			
		return list;
	}
	
	/**
	 * returns true if all file and time events attached in the flow
	 * match the specified scheduler type and class id.
	 */
	public boolean checkAllCompliantFlowEvents(Scheduler scheduler, String oldClassID, String newClassID) throws MdException, RemoteException, SchedulerException
	{
		boolean compatible = SchedulerServerInfo.checkCompatible(oldClassID, newClassID);
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				String eventRole = (event != null ? event.getEventRole() : "");
				if (eventRole.equalsIgnoreCase("TimeEvent"))
				{	
					TimeEvent timeEvent = new TimeEvent();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if ((strDefinition != null && timeEvent.validateFromDefinition(strDefinition)) ||
   					 (compatible && timeEvent.initFromCondition(scheduler, event.getCondition())))
							continue;
					else
						return false;
	   			}
				else if (eventRole.equalsIgnoreCase("FileEvent"))
	   		{
	   			FileEvent fileEvent = new FileEvent();
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			
   				if ((strDefinition != null && fileEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && fileEvent.initFromCondition(scheduler, event.getCondition())))
						continue;
					else
						return false;
	   		}
			}
		}

		return true;
	}
	
	public boolean removeAllNonCompliantFlowEvents(Scheduler scheduler, String oldClassID, String newClassID) throws MdException, RemoteException, SchedulerException
	{
		ArrayList deletelist = new ArrayList();
		
		boolean compatible = SchedulerServerInfo.checkCompatible(oldClassID, newClassID);
		
		for (Iterator i = m_activity.getSteps().iterator(); i.hasNext();)
		{
			TransformationStep step = (TransformationStep)i.next();
			if (step.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
			{
				Event event = (Event)step.getTriggeringEvents().get(0);
				String eventRole = (event != null ? event.getEventRole() : "");
				if (eventRole.equalsIgnoreCase("TimeEvent"))
				{	
					TimeEvent timeEvent = new TimeEvent();
					String strDefinition = MetaUtilities.getProperty(event, "Definition");
   				if ((strDefinition != null && timeEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && timeEvent.initFromCondition(scheduler, event.getCondition())))
							continue;
					else
					{
						List list = step.getSuccessorDependencies();
						deletelist.addAll(list);
						
						list = event.getTriggeredTransforms();
						deletelist.addAll(list);
						deletelist.add(event);
					}
	   			}
				else if (eventRole.equalsIgnoreCase("FileEvent"))
	   		{
	   			FileEvent fileEvent = new FileEvent();
	   			String strDefinition = MetaUtilities.getProperty(event, "Definition");
	   			
   				if ((strDefinition != null && fileEvent.initFromDefinition(scheduler, strDefinition)) ||
   					 (compatible && fileEvent.initFromCondition(scheduler, event.getCondition())))
						continue;
					else
					{
						List list = step.getSuccessorDependencies();
						deletelist.addAll(list);
						
						list = event.getTriggeredTransforms();
						deletelist.addAll(list);
						deletelist.add(event);
					}
	   		}
			}
		}
		
		for (int j=0; j<deletelist.size(); j++)
		{
			CMetadata object = (CMetadata)deletelist.get(j);
			m_deleteList.add(object.getId());
			object.delete();
		}
		
		return true;
	}
	
	public static String hasCircularLogic(String flowid, String subflowid, MdObjectStore store, String repos) throws RemoteException, MdException, SchedulerException
	{
		JFJob jfjob = MetaUtilities.getJFJob(subflowid, store, repos);
		if (flowid.compareTo(subflowid) == 0)
			return jfjob.getName();
		
		if (jfjob.getTransformRole().compareTo("SCHEDULER_FLOW") == 0)
		{
			TransformationActivity ta = (TransformationActivity)jfjob.getJobActivities().get(0);
			if (ta != null)
			{
				Iterator i = ta.getSteps().iterator();
				while (i.hasNext())
				{
					TransformationStep step = (TransformationStep)i.next();
					if (step instanceof SyncStep)
						continue;
					
					try
					{
						JFJob jfjob2 = (JFJob)step.getTransformations().get(0);
	   				if (jfjob2 == null)
	   					continue;
					
						String temp = hasCircularLogic(flowid, jfjob2.getId(), store, repos);
						if (temp == null)
							continue;
						
						// return the path to the failing job as we unwind the recursion
						return jfjob.getName()+":"+temp;
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
				
					}
					
				}
			}
		}
		return null;
	}
	
	/**
	 * 	myFlow.getJobEvents()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>getJobEvents</code> returns a list of job events associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job to return events.
	 *
	 *   <p>
	 *  @return	 	      <b>List<Object></b> of <code>JobEvent</code>.
 */ 
	public List getJobEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();

				Object event = entry.getProperty("JobEvent");
				if (event instanceof JobEvent)
					list.add(event);
			}
		}
			
		return list;
	}
	
	public static List getJobEvents(TransformationStep step, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		List elist = new ArrayList();
		DeployedFlow.initializeFromJob2(step, elist, readFromServer);
		
		for (Iterator i = elist.iterator(); i.hasNext();)
		{
			EventListItem entry = (EventListItem)i.next();
			
			Object event = entry.getProperty("JobEvent");
			if (event instanceof JobEvent)
				list.add(event);
		}
			
		return list;
	}
	
	/**
	 * 	myFlow.getFileEvents()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>getFileEvents</code> returns a list of file events associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job to return events.
	 *
	 *   <p>
	 *  @return	 	      <b>List<EventListItem></b> of <code>EventListItem</code>.
 */ 
	public List getFileEvents(DeployedJob job, boolean readFromServer) throws MdException, RemoteException
	{
		List list = new ArrayList();
		
		TransformationStep step = job.getLogicalJob(m_activity);
	
		List elist = new ArrayList();
		if (initializeFromJob(step, elist, readFromServer) > 0)
		{				
			for (Iterator i = elist.iterator(); i.hasNext();)
			{
				EventListItem entry = (EventListItem)i.next();
            try
            {
           		String eventRole = entry.getEvent().getEventRole();
				if (eventRole.equalsIgnoreCase("FileEvent"))	           
				   list.add(entry);
            }
            catch (NullPointerException e)
            {
            }
			}
		}
			
		return list;
	}
	
	
	/**
	 * 	myFlow.deleteEvent()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteEvent</code> deletes an event associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the event.
	 *   | Arguments | <b>entry</b> | EventListItem to delete.
*/ 

	public void deleteEvent(DeployedJob job, EventListItem entry) throws MdException, RemoteException
	{
		deleteEvent(job.getLogicalJob(m_activity), entry.getSyncStep());
		entry.deleteStepPrecedence();
	}
	
	/**
	 * 	myFlow.deleteGrouping()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteGrouping</code> deletes a grouping event associated with this
	 *  particular deployed job
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the grouping.
	 *   | Arguments | <b>group</b> | group to delete.
	 *
	 *  @return	 	      StepPrecedence of the single remaining event, or null.
 */ 
	public StepPrecedence deleteGrouping(DeployedJob job, DeployedJob group)
			throws MdException, RemoteException
	{
		EventListItem singleevent = null;
		List list = getEvents(job, false);
		if (list.size() == 1)
	      singleevent = (EventListItem)list.get(0);
		
		deleteGrouping(job, group, singleevent);

		return singleevent != null ? singleevent.getStepPrecedence() : null;
	}
	
	/**
	 * 	myFlow.deleteGrouping()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>deleteGrouping</code> deletes a grouping event associated with this
	 *  particular deployed job
	 *  </p>
	 *  <p>
	 *  The EventListItem is a temporary object and this method
	 *  can rearrange the underlying metadata to work in this situation
	 *  <Li> If the grouping has a predecessor, link it directly to the job
	 *  <Li> Finally, delete the grouping
	 *  </p>
	 *   | Arguments | <b>job</b> | job owning the grouping.
	 *   | Arguments | <b>group</b> | group to delete.
	 *   | Arguments | <b>entry</b> | event entry to update, may be null.
 */ 
	public void deleteGrouping(DeployedJob job, DeployedJob group, EventListItem entry)
			throws MdException, RemoteException
	{
		TransformationStep job_ts = job.getLogicalJob(m_activity);
		SyncStep group_ts = (SyncStep)group.getLogicalJob(m_activity);
		
		if (job_ts != null && group_ts != null)
		{			
			SyncStep sstep = getJobGrouping(job_ts);
	      if (sstep != null && sstep.getFQID().equals(group_ts.getFQID()))
	      {
	      StepPrecedence neosp = null;
	      AssociationList predSteps = group_ts.getPredecessorDependencies();
	      if (predSteps.size() > 0)
	      {
	      	StepPrecedence sp = (StepPrecedence)predSteps.get(0);
		   	AssociationList job_ts_list = job_ts.getPredecessorDependencies();

			   neosp = (StepPrecedence)m_factory.createComplexMetadataObject(m_store, null, sp.getName(), "StepPrecedence", m_repos, null);

			   for (Iterator it = sp.getSuccessors().iterator(); it.hasNext(); )
			   {
			   	TransformationStep step = (TransformationStep)it.next();
			   	neosp.getSuccessors().add(step);
			   }

			   neosp.getProperties().addAll(sp.getProperties());
			   
		      job_ts_list.clear();
				job_ts_list.add(neosp);
				m_deleteList.add(sp.getId());
				sp.delete();
	      }
	      
	      AssociationList succSteps = group_ts.getSuccessorDependencies();	      
	      if (succSteps.size() > 0)
	      {
	      	StepPrecedence sp = (StepPrecedence)succSteps.get(0);
	      	
		      if (sp != null)
		      {
		      	m_deleteList.add(sp.getId());
		      	sp.delete();
		      }	
	      }
	 
      	m_deleteList.add(group_ts.getId());
	      group_ts.delete();
	      
	      if (entry != null)
	      {
	         entry.deleteStepPrecedence();
	         entry.deleteSyncStep();
	      	if (neosp != null)
	      		entry.addMetadataObject(neosp);
	      }
	      }
		}

		m_dirty = true;
	}
	
	/**
	 * 	myFlow.compareTo()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>compareTo</code> compares the string forms of flows
	 *  </p>
	 *   | Arguments | <b>o</b> | object to compare.
	 *
	 *  @return	 	      <b>int</b> result of the string comparison.
 */ 
	@Override
	public int compareTo(Object o)
	{
		return toString().compareTo(o.toString());
	}
	
	public int compareTo(DeployedFlow o)
	{
		return toString().compareTo(o.toString());
	}
	
	/**
	 * 	myFlow.addSubFlowToFlow()
	 * 	===========================================================================================
	 *  <p>
	 *  <code>addSubFlowToFlow</code> adds a subflow to this flow
	 *  </p>
	 *  | Arguments | <b>subflow</b> | Subflow to add.
	 *  
	 *  @return	 	      <b>boolean</b> true if the subflow step was created.
 */ 
	public boolean addSubFlowToFlow(DeployedFlow subflow) throws MdException,
			RemoteException
	{
		return addSubFlowToFlow(subflow, m_activity, m_jobs, m_factory, m_store, m_repos) != null;
	}

    /**
     * This is a static method that adds a sub-flow to the flow.
     *
     * @param deployedflow the DeployedFlow being added as a sub-flow
     * @param activity the transformation activity of the flow
     * @param jobs the list of jobs contained in the flow
     * @param factory the metadata factory
     * @param store the metadata object store connected to
     * @param repos the repository containing the flow
     * @return the new transformation step added for the sub-flow
     */
    private static TransformationStep addSubFlowToFlow(DeployedFlow deployedflow, TransformationActivity activity, List<Object> jobs, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException
    {
        //  Allocate a transformation step for the sub-flow.
        JFJob job = deployedflow.getMetadataObject();
        TransformationStep step = (TransformationStep)factory.createComplexMetadataObject(store, null, JobEvent.getName(job), "TransformationStep", repos, null);

        //  Fill in the transformation step and add it to the activity.
        step.getTransformations().add(job);
        step.setTransformRole("FLOW");
        activity.getSteps().add(step);

        //  Add the sub-flow to the flow job list.
        jobs.add(deployedflow);

        //  Return the new step.
        return(step);
    }

    /**
     * This is a method that adds a job to the flow.
     *
     * @param deployedjob the job to add to the flow
     * @return true if the job was successfully added
     */
    public boolean addJobToFlow(DeployedJob deployedjob) throws MdException, RemoteException
    {
        return(addJobToFlow(deployedjob, m_activity, m_jobs, m_factory, m_store, m_repos) != null);
    }

    /**
     * This is a static method that adds a job to the flow.
     *
     * @param deployedjob the DeployedJob being added to the flow
     * @param activity the transformation activity of the flow
     * @param jobs the list of jobs contained in the flow
     * @param factory the metadata factory
     * @param store the metadata object store connected to
     * @param repos the repository containing the flow
     * @return the new transformation step added for the job
     */
    private static TransformationStep addJobToFlow(DeployedJob deployedjob, TransformationActivity activity, List<Object> jobs, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException
    {
        //  Get the metadata representation of the job.
        JFJob job = deployedjob.getDeployedJobObject();

        //  Allocate a transformation step.
        TransformationStep adjustTS = (TransformationStep)factory.createComplexMetadataObject(store, null, JobEvent.getName(job), "TransformationStep", repos, null);
        //  Fill in the newly created transformation step and add it to the activity.
        adjustTS.getTransformations().add(job);
        adjustTS.setTransformRole("JOB");
        activity.getSteps().add(adjustTS);
        //  Add the job to the list.
        jobs.add(deployedjob);
        //  Return the new step.
        return(adjustTS);
    }

    /**
     * This is a method that adds a job to the flow.
     *
     * @param deployedjob the job to add to the flow
     * @return true if the job was successfully added
     */
    public boolean addJobToFlow(JobInfo deployedjob) throws MdException, RemoteException
    {
        //  Get the metadata server repository identifier.
        String reposID = "A0000001." + m_repos;

        try
        {
            //  Get the metadata representation of the job.
            JFJob jfjob = MetaUtilities.getJFJob(deployedjob.getId(), "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>", m_store, reposID);
            //  Allocate a transformation step.
            TransformationStep adjustTS = (TransformationStep)m_factory.createComplexMetadataObject(m_store, null, JobEvent.getName(jfjob), "TransformationStep", m_repos, null);
            //  Fill in the newly created transformation step.
            adjustTS.getTransformations().add(jfjob);
            adjustTS.setTransformRole("JOB");
            //  Check for scheduling details.
            if (deployedjob.getSchedulerProperties() != null)
            {
                String details = deployedjob.getSchedulerProperties();
                DeployedJob.setSchedulingDetails(adjustTS, details);
            }
            //  Check for resource requirements.
            if (deployedjob.getSchedulerResources() != null)
            {
                String expression = deployedjob.getSchedulerResources();
                DeployedJob.setResources(adjustTS, expression);
            }
            //  Check for Run As identity.
            if (deployedjob.getUserId() != null)
            {
                String runas = deployedjob.getUserId();
                DeployedJob.setRunAs(adjustTS, runas);
            }
            m_activity.getSteps().add(adjustTS);
            //  Add the job to the list and report success.
            getJobs().add(deployedjob);
            return(true);
        }
        catch (SchedulerException se)
        {
            return(false);
        }
    }

    /**
     * This is a method that adds a simple job dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedJob depend, DeployedJob pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 0) || (type == 1) || (type == 2) || (type == 6) || (type == 7) || (type == 8) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple job dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedFlow depend, DeployedJob pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 0) || (type == 1) || (type == 2) || (type == 6) || (type == 7) || (type == 8) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple flow dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedJob depend, DeployedFlow pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 10) || (type == 11) || (type == 16) || (type == 18) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a simple flow dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobSimpleDependency(DeployedFlow depend, DeployedFlow pred, int type, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 10) || (type == 11) || (type == 16) || (type == 18) || (type == 31) ||( type == 32)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, 0);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time job dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedJob depend, DeployedJob pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 4) || (type == 5)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time job dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedFlow depend, DeployedJob pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 4) || (type == 5)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time flow dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedJob depend, DeployedFlow pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 14) || (type == 15)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a time flow dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param type the steps precedence constant
     * @param minutes the time amount in minutes
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobTimeDependency(DeployedFlow depend, DeployedFlow pred, int type, int minutes, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (type == 14) || (type == 15)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(type))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), type, 0, minutes);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("TYPE: " + type);
                System.out.println("MINUTES: " + minutes);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a job exit code dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite job
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedJob depend, DeployedJob pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 3, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a job exit code dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * job must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite job
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedFlow depend, DeployedJob pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 3, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a flow exit code dependency to a deployed job.
     * <br><br>
     * For a dependency to be valid, the dependent job and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent job being acted upon
     * @param pred the prerequisite flow
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedJob depend, DeployedFlow pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 13, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * This is a method that adds a flow exit code dependency to a deployed flow.
     * <br><br>
     * For a dependency to be valid, the dependent flow and the prerequisite
     * flow must be contained in the process flow's activity.
     *
     * @param depend the dependent flow being acted upon
     * @param pred the prerequisite flow
     * @param condition the condition comparison
     * @param value the exit code value being compared to
     * @param desc the optional dependency description
     * @return the StepPrecedence reference or null on error
     */
    public StepPrecedence addJobExitCodeDependency(DeployedFlow depend, DeployedFlow pred, int condition, int value, String desc) throws RemoteException
    {
        //	Local entries.
        StepPrecedence sp = null;

        try
        {
            // Make sure the type of parameters is right.
            if (!( (condition == 21) || (condition == 22) || (condition == 23) || (condition == 24) || (condition == 25) || (condition == 26)))
                throw(new InvalidParameterException(MetaUtilities.messageString(m_bundle.getString("MetaUtilities.SP.InvalidParam.fmt"), String.valueOf(condition))));
            sp = addJobDependency(depend.getLogicalJob(m_activity), pred.getLogicalJob(m_activity), 13, condition, value);
            if (desc != null)
                sp.setDesc(desc);
            return(sp);
        }
        catch (MdException ex)
        {
            if (MetaUtilities.isDebug())
            {
                ex.printStackTrace();
                System.out.println("DEPEND: " + depend);
                System.out.println("PRED: " + pred);
                System.out.println("CONDITION: " + condition);
                System.out.println("VALUE: " + value);
                System.out.println("DESC: " + desc);
            }
            return(null);
        }
        catch (NullPointerException ex)
        {
            if (MetaUtilities.isDebug())
                ex.printStackTrace();
            return(null);
        }
    }

    /**
     * Get the job's respective grouping job.
     *
     * @param djob the job
     * @return the DeployedJob reference or null if the job has no grouping
     */
    public DeployedJob getJobGrouping(DeployedJob djob) throws MdException, RemoteException
    {
        //  Find and return the grouping step.
        SyncStep step = getJobGrouping(djob.getLogicalJob(m_activity));
        if (step != null)
            return(new DeployedJob(step, m_flow));
        return(null);
    }

    /**
     * This is a method for grouping jobs.
     *
     * @param jobs a list of jobs (DeployedJob or DeployedFlow instances)
     * @param condition the grouping condition
     * @param desc the optional grouping description
     * @return the grouping job reference or null on error
     */
    public DeployedJob groupJobs(List jobs, int condition, String desc) throws RemoteException
    {
        DeployedJob   logicJob = null;
        try
        {
            SyncStep step = (SyncStep)m_factory.createComplexMetadataObject(m_store, null, "Grouping SyncStep", "SyncStep", m_repos, null);
            switch (condition)
            {
                case 31: step.setTransformRole("AND");
                         break;
                default: step.setTransformRole("OR");
                         break;
            }
            m_defaultGrouping = condition;
            //  Create the grouping logical job.
            logicJob = new DeployedJob(step, m_flow);
            m_activity.getSteps().add(step);
            //  Process each prerequisite job.
            Iterator i = jobs.iterator();
            while (i.hasNext())
            {
                Object obj = i.next();
                TransformationStep  ts = null;
                if (obj instanceof DeployedJob)
                    ts = ((DeployedJob)obj).getLogicalJob(m_activity);
                else if (obj instanceof DeployedFlow)
                    ts = ((DeployedFlow)obj).getLogicalJob(m_activity);
                //  Create the dependency from the grouping to the prerequisite job.
                StepPrecedence sp = addJobDependency(step, ts, condition, 0, 0);
                if (desc != null)
                    sp.setDesc(desc);
            }
            return(logicJob);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (NullPointerException ex)
        {
            return(null);
        }
    }

    /**
     * This is a method for grouping dependencies.
     *
     * @param events a list of event list entries (EventListItem instances)
     * @param condition the grouping condition
     * @param desc the optional grouping description
     * @return the grouping job reference or null on error
     */
    public DeployedJob groupDependencies(List events, int condition, String desc) throws RemoteException
    {
        DeployedJob   logicJob = null;
        try
        {
            SyncStep step = (SyncStep)m_factory.createComplexMetadataObject(m_store, null, "Grouping SyncStep", "SyncStep", m_repos, null);
            switch (condition)
            {
                case 31: step.setTransformRole("AND");
                         break;
                default: step.setTransformRole("OR");
                         break;
            }
            m_defaultGrouping = condition;
            //  Create the grouping logical job.
            logicJob = new DeployedJob(step, m_flow);
            m_activity.getSteps().add(step);
            //  Process each prerequisite event.
            Iterator i = events.iterator();
            while (i.hasNext())
            {
                Object obj = i.next();
                TransformationStep  ts = null;
                StepPrecedence      sp = null;
                if (obj instanceof EventListItem)
                {
                    EventListItem entry = (EventListItem)obj;
                    ts = entry.getTransformationStep();
                    //  Create a proper dependency from the grouping to the prerequisite event or job.
                    Event    event = entry.getEvent();
                    if (event != null)
                    {
                        //  Time and file events use their own precedence types.
                        String eventRole = event.getEventRole();
                        if (eventRole.equalsIgnoreCase("TimeEvent"))
                            sp = addJobDependency(step, ts, 40, 0, 0);
                        else if (eventRole.equalsIgnoreCase("FileEvent"))
                        {
                            sp = addJobDependency(step, ts, 41, 0, 0);
                        }
                        else
                            sp = addJobDependency(step, ts, condition, 0, 0);
                    }
                    if (desc != null && sp != null)
                        sp.setDesc(desc);
                }
            }
            return(logicJob);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (NullPointerException ex)
        {
            return(null);
        }
    }

    /**
     * Add a job to a grouping and return the grouping object reference.
     *
     * @param group the grouping
     * @param job the job
     * @return the grouping job or null on error
     */
    public DeployedJob addToGroup(DeployedJob group, DeployedJob job)
    {
        try
        {
            //  Find out if the grouping job is an OR or an AND.
            TransformationStep ts = group.getLogicalJob(m_activity);
            int condition = 0;
            if (ts.getTransformRole().equalsIgnoreCase("AND"))
                condition = 31;
            else
                condition = 32;
            //  Add a new dependent pair for the group.
            StepPrecedence sp = addJobDependency(ts, job.getLogicalJob(m_activity), condition, 0, 0);
            if (sp != null)
                return(group);
            return(null);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (RemoteException ex)
        {
            return(null);
        }
    }

    /**
     * Add an event list entry to a grouping and return the grouping object reference.
     *
     * @param group the grouping
     * @param entry the event list entry
     * @param condition the grouping condition
     * @return the grouping job or null on error
     */
    public DeployedJob addToGroup(DeployedJob group, EventListItem entry, int condition)
    {
        try
        {
            //  Add a new dependent pair for the group.
            TransformationStep  ts = group.getLogicalJob(m_activity);
            SyncStep            ds = entry.getSyncStep();
            StepPrecedence sp = addJobDependency(ts, ds, condition, 0, 0);
            if (sp != null)
                return(group);
            return(null);
        }
        catch (MdException ex)
        {
            return(null);
        }
        catch (RemoteException ex)
        {
            return(null);
        }
    }

    /**
     * Change the grouping type for dependencies under a flow job.
     * 
     * @param group
     *            the group we are changing
     * @param condition
     *            the new logical condition (AND or OR)
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception happens.
     * @throws RemoteException
     *             if a remote exception is thrown. This usually indicates an IO
     *             error
     */
    public boolean ChangeGroupingType(DeployedJob group, int condition)
            throws MdException, RemoteException {
        TransformationStep step = group.getLogicalJob(m_activity);
        if (step instanceof SyncStep) {
            if (condition == 31)
                step.setTransformRole("AND");
            else if (condition == 32)
                step.setTransformRole("OR");
            else
                return false;
            m_defaultGrouping = condition;
            return true;
        }
        return false;
    }



    /**
     * Creates a "File Event" and updates the contents of a row in the
     * dependency list for a job flow.
     * 
     * @param entry
     *            the row of the dependency list to update.
     * @param strCondition
     *            the new XML event condition
     * @param strDescription
     *            the new XML event definition
     * @return true if an event was created, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean createFileEvent(EventListItem entry, String strCondition,
            String strDescription) throws MdException, RemoteException {
        FileEvent fe;
        SyncStep step = null;
        AbstractEventInterface event = (AbstractEventInterface) entry
                .getProperty("eventObject");
        try {
            if (event instanceof FileEvent) {
                step = createEvent(((FileEvent) event).getInfo(),
                        "FileEvent");
                entry.addMetadataObject(step);
            } else {
                fe = new FileEvent();

                if (fe.initFromCondition(m_scheduler, strCondition)) {
                    step = createEvent(fe.getInfo(), "FileEvent");
                    entry.addMetadataObject(step);
                } else if (fe.initFromDefinition(m_scheduler, strDescription)) {
                    step = createEvent(fe.getInfo(), "FileEvent");
                    entry.addMetadataObject(step);
                }
            }
        } catch (SchedulerException ex) {
            if (MetaUtilities.isDebug()) {
                ex.printStackTrace();
            }
        }
        return step != null;
    }

    /**
     * Adds a "File Event" as a dependency for a job flow. The file event
     * includes information like which file is being monitored as well as the
     * condition that determines if the event has occurred.
     * 
     * @param job
     *            the job that is dependent on the event
     * @param event
     *            the file event to be monitored
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     * @throws SchedulerException
     */
    public boolean addFileEvent(DeployedJob job, FileEvent event)
            throws MdException, RemoteException, SchedulerException {
        SyncStep step = createEvent(event.getInfo(), "FileEvent");
        if (step != null) {
            StepPrecedence newstep = addEvent(job, step, 41);
            if (newstep != null) {
                String strDescription = event.generateDefinition();
                Event eventobj = (Event) step.getTriggeringEvents().get(0);
                MetaUtilities.setStringProperty(eventobj, "Definition",
                        m_factory, m_store, strDescription);
                String strCondition = m_scheduler.createFileConditionString(
                        event.getFileName(), event.getEventType(),
                        event.getOperator(), event.getValue());
                eventobj.setCondition(strCondition);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds a "File Event" as a dependency for a job flow. The file event
     * includes information like which file is being monitored as well as the
     * condition that determines if the event has occurred.
     * 
     * @param sflow
     *            the flow that is dependent on the event
     * @param event
     *            the file event to be monitored
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     * @throws SchedulerException
     */
    public boolean addFileEvent(DeployedFlow sflow, FileEvent event)
            throws MdException, RemoteException, SchedulerException {
        SyncStep step = createEvent(event.getInfo(), "FileEvent");
        if (step != null) {
            StepPrecedence newstep = addEvent(sflow, step, 41);
            if (newstep != null) {
                String strDescription = event.generateDefinition();
                Event eventobj = (Event) step.getTriggeringEvents().get(0);
                MetaUtilities.setStringProperty(eventobj, "Definition",
                        m_factory, m_store, strDescription);
                String strCondition = m_scheduler.createFileConditionString(
                        event.getFileName(), event.getEventType(),
                        event.getOperator(), event.getValue());
                eventobj.setCondition(strCondition);
                return true;
            }
            return false;
        }
        return false;
    }

    public TriggerEvent addTriggerFileEvent(FileEvent fileevent)
            throws MdException, RemoteException, SchedulerException {
        TriggerEventInfo triggerInfo = new TriggerEventInfo(
                fileevent.getInfo(), m_scheduler.getServerComponent());
        Event event = createTriggerEvent(triggerInfo);
        if (event != null) {
            TriggerEvent trigger = new TriggerEvent(triggerInfo, m_scheduler,
                    m_store, m_repos);
            trigger.setEvent(event);
            if (setTriggerEvent(trigger)) {
                MetaUtilities.setStringProperty(event, "Definition",
                        m_factory, m_store, fileevent.generateDefinition());
                return trigger;
            }
            return null;
        }
        return null;
    }

    /**
     * Creates a "Time Event" and updates the contents of a row in the
     * dependency list for a job flow.
     * 
     * @param entry
     *            the entry to update.
     * @param strCondition
     *            the new XML event condition of the time event.
     * @param strDescription
     *            the new XML event definition
     * @return TRUE if an event was created, otherwise FALSE.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean createTimeEvent(EventListItem entry, String strCondition,
            String strDescription) throws MdException, RemoteException {

        TimeEvent te;
        SyncStep step = null;
        AbstractEventInterface event = (AbstractEventInterface) entry
                .getProperty("eventObject");
        try {
            if (event instanceof TimeEvent) {
                step = createEvent(((TimeEvent) event).getInfo(),
                        "TimeEvent");
                entry.addMetadataObject(step);
            } else {
                te = new TimeEvent();
                if (te.initFromCondition(m_scheduler, strCondition)) {
                    step = createEvent(te.getInfo(), "TimeEvent");
                    entry.addMetadataObject(step);
                } else if (te.initFromDefinition(m_scheduler, strDescription)) {
                    step = createEvent(te.getInfo(), "TimeEvent");
                    entry.addMetadataObject(step);
                }
            }
        } catch (SchedulerException ex) {
            if (MetaUtilities.isDebug()) {
                ex.printStackTrace();
            }
        }

        return step != null;
    }

    /**
     * Adds a "Time Event" as a dependency for a
     * job flow. The time event includes information like the name of the
     * calendar that is used to determine the event as well as the days on which
     * it will occur.
     * 
     * @param job
     *            the job that is dependent on the event
     * @param event
     *            the time event to be monitored
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean addTimeEvent(DeployedJob job, TimeEvent event)
            throws MdException, RemoteException {
        try {            
            SyncStep step = createEvent(event.getInfo(), "TimeEvent");
            if (step == null) {
                return false; // error creating time event.
            }
            StepPrecedence newstep = addEvent(job, step, 40);
            if (newstep == null) {
                return false; // error adding time event to job.
            }

            String strDescription = event.generateDefinition();
            Event eventobj = (Event) step.getTriggeringEvents().get(0);            
            MetaUtilities.setStringProperty(eventobj, "Definition",
                    m_factory, m_store, strDescription);

            // Add property "CalendarDefinition" to the time based event. If the
            // property
            // already exists, then set the value to the updated calendar info.
            String strCalendarDef = event.generateCalendarDefinition();
            Property p = MetaUtilities.setStringProperty(eventobj,
                    "CalendarDefinition", m_factory, m_store,
                    strCalendarDef);
            p.setDesc(event.getCalendarName());
            return true;
        } catch (SchedulerException ex) {
            return false;
        }
    }

    /**
     * Adds a "Time Event" as a dependency for a
     * job flow. The time event includes information like the name of the
     * calendar that is used to determine the event as well as the days on which
     * it will occur.
     * 
     * @param sflow
     *            the flow that is dependent on the event
     * @param event
     *            the time event to be monitored
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if there is a metadata exception
     * @throws RemoteException
     *             if there is a connection error
     */
    public boolean addTimeEvent(DeployedFlow sflow, TimeEvent event)
            throws MdException, RemoteException {
        try {
            SyncStep step = createEvent(event.getInfo(), "TimeEvent");
            if (step == null) {
                return false; // error creating time event.
            }
            StepPrecedence newstep = addEvent(sflow, step, 40);

            if (newstep == null) {
                return false; // error adding time event to flow.
            }
            MdObjectStore store = (MdObjectStore) step.getObjectStore();
            MdFactory factory = store.getFactory();
            String strDescription = event.generateDefinition();
            Event eventobj = (Event) step.getTriggeringEvents().get(0);
            MetaUtilities.setStringProperty(eventobj, "Definition",
                    factory, store, strDescription);

            // Add property "CalendarDefinition" to the time based event. If the
            // property
            // already exists, then set the value to the updated calendar info.
            String strCalendarDef = event.generateCalendarDefinition();
            Property p = MetaUtilities.setStringProperty(eventobj,
                    "CalendarDefinition", factory, store, strCalendarDef);
            p.setDesc(event.getCalendarName());
            return true;
        } catch (SchedulerException ex) {
            return false;
        }
    }

    public TriggerEvent addTriggerTimeEvent(TimeEvent timeevent)
            throws MdException, RemoteException, SchedulerException {
        TriggerEventInfo tei = new TriggerEventInfo(timeevent.getInfo(),
                m_scheduler.getServerComponent());
        Event event = createTriggerEvent(tei);
        if (event != null) {
            TriggerEvent trigger = new TriggerEvent(tei, m_scheduler, m_store,
                    m_repos);
            trigger.setEvent(event);
            if (setTriggerEvent(trigger)) {
                MetaUtilities.setStringProperty(event, "Definition",
                        m_factory, m_store, timeevent.getDescription());
                MetaUtilities.setStringProperty(event,
                        "CalendarDefinition", m_factory, m_store,
                        timeevent.generateCalendarDefinition());
                Property p = MetaUtilities.setStringProperty(event,
                        "CalendarDefinition", m_factory, m_store,
                        timeevent.generateCalendarDefinition());
                p.setDesc(timeevent.getCalendarName());
                return trigger;
            }
            return null;
        }
        return null;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row of the dependency list we are updating
     * @param definition
     *            the new time event condition of the selected time event.
     * @param description
     *            the new XML event definition of the selected time event.
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateTimeEvent(EventListItem entry, String definition,
            String description) throws MdException, RemoteException {

        Event event = entry.getEvent();
        event.setCondition(definition);
        event.setDesc(description);
        entry.setDisplayName(definition);

        String propertyValue = null;
        TimeEvent te = (TimeEvent) entry.getProperty("eventObject");
        if (te != null) {
            propertyValue = te.generateDefinition();
        }
        
        try {           
            MetaUtilities.setProperty(event, "Definition", null, null,
                    propertyValue);
        }
        catch(NullPointerException npe) {
            MetaUtilities.setStringProperty(event, "Definition",
                    m_factory, m_store, propertyValue);
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row in the dependency list we are updating
     * @param definition
     *            the new XML event condition of the file event.
     * @param description
     *            the new XML event definition
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateFileEvent(EventListItem entry, String definition,
            String description) throws MdException, RemoteException {
        entry.setDisplayName(definition);
        Event event = entry.getEvent();
        event.setCondition(definition);
        event.setDesc(description);
        String strDescription = definition;
        FileEvent fe = (FileEvent) entry.getProperty("eventObject");
        if (fe != null) {
            strDescription = fe.generateDefinition();
        }
        MetaUtilities.setStringProperty(event, "Definition", m_factory,
                m_store, strDescription);
        this.m_dirty = true;
        return true;
    }

    /**
     * Update the contents of a row in the dependency list for a job flow.
     * 
     * @param entry
     *            the row in the dependency list we are updating
     * @param definition
     *            the new display condition of the job event.
     * @param newJobEvent
     *            the new job-on-job dependency information.
     * @param oldJobEvent
     *            the old job-on-job dependency information.
     * @return true if the operation succeeded, otherwise false.
     * @throws MdException
     *             if a metadata exception occurs.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     */
    public boolean updateJobEvent(EventListItem entry, String definition,
            JobEvent oldJobEvent, JobEvent newJobEvent) throws MdException,
            RemoteException {
        entry.setDisplayName(definition);
        entry.putProperty("JobEvent", newJobEvent);
        StepPrecedence sp = entry.getStepPrecedence();
        updateJobDependencyProperties(sp, newJobEvent);

        JFJob newJob = newJobEvent.getMDJob();
        JFJob oldJob = oldJobEvent.getMDJob();

        if (!newJob.getId().equalsIgnoreCase(oldJob.getId())) {
            sp.getSuccessors().remove(getTransformationStepForJob(oldJob));
            sp.getSuccessors().add(getTransformationStepForJob(newJob));
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Retrieve the TriggerType property value of this flow.
     * 
     * @return the trigger type if one is defined, otherwise "RunNow".
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    public String getTriggerType() throws MdException, RemoteException {
        return getTriggerType(this.m_flow);
    }

    /**
     * Static method to determine the trigger type of a job flow. "RunNow"
     * is returned when no trigger type is defined.
     * 
     * @param flow
     *            the job flow to check.
     * @return String of type of trigger.
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    public static String getTriggerType(JFJob flow) throws MdException,
            RemoteException {
        Property property = getTriggerTypeProperty(flow);
        if (property != null) {
            return property.getDefaultValue();
        } else {
            return "RunNow";
        }
    }

    private static Property getTriggerTypeProperty(JFJob flow)
            throws RemoteException, MdException {
        Property prop = null;
        List deleteList = new ArrayList();
        List flowProperties = flow.getProperties();
        Iterator it = flowProperties.iterator();
        while (it.hasNext()) {
            Property property = (Property) it.next();
            if (property.getPropertyName()
                    .equalsIgnoreCase("TriggerType")) {
                if (prop == null) {
                    prop = property;
                } else {
                    // delete any duplicate TriggerType property
                    deleteList.add(property);
                }
            }
        }
        if (deleteList.size() > 0) {
            flow.getObjectStore().getFactory().deleteMetadataObjects(deleteList);
        }
        return prop;
    }

    private boolean setTriggerProperty(String triggerType)
            throws RemoteException, MdException {
        Property triggerProperty = getTriggerTypeProperty(m_flow);
        if (null == triggerProperty) {
            String repos = m_flow.getId().substring(0, 8);
            triggerProperty = (Property) m_factory.createComplexMetadataObject(
                    m_store, null, "TriggerType", "Property", repos,
                    null);
            triggerProperty.setSQLType(12);
            triggerProperty.setPropertyName("TriggerType");
            getProperties().add(triggerProperty);
        }
        m_previousTriggerType = triggerProperty.getDefaultValue();
        triggerProperty.setDefaultValue(triggerType);
        return true;
    }

    public String getPreviousTriggerType() {
        return m_previousTriggerType;
    }

    /**
     * Remove a trigger event from this flow.
     * 
     * @param trigger TriggerEvent Event to be removed. 
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException if metadata exception occurs
     * @throws java.rmi.RemoteException
     */
    public boolean removeTriggerEvent(TriggerEvent trigger)
            throws MdException, RemoteException {
        return removeTriggerEvent(trigger, false);
    }

    /**
     * Remove a trigger event from this flow.
     * 
     * @param trigger
     *            Event to be removed.
     * @param now
     *            true if we are removing this immediately.
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException
     * @throws java.rmi.RemoteException
     */
    private boolean removeTriggerEvent(TriggerEvent trigger, boolean now)
            throws MdException, RemoteException {
        Event tevent = trigger.getEvent();
        if (tevent == null)
            return true;
        SyncStep trstep = setupTriggering(false);
        if (trstep == null)
            return false;
        ArrayList deleteList = new ArrayList();
        Iterator i = trstep.getTriggeredEvents().iterator();
        while (i.hasNext()) {
            Event event = (Event) i.next();
            if (tevent.getFQID().equalsIgnoreCase(event.getFQID())) {
                Iterator steps = event.getTriggeredTransforms().iterator();
                while (steps.hasNext()) {
                    SyncStep step = (SyncStep) steps.next();
                    if (step.getFQID().compareTo(trstep.getFQID()) != 0) {
                        // remove the other steps triggered by this event
                        deleteList.add(step);
                    }
                }
                deleteList.addAll(event.getProperties());
                deleteList.add(event);

                // should only be ONE event to remove
                break;
            }
        }

        for (int x = 0; x < deleteList.size(); x++) {
            CMetadata o = (CMetadata) deleteList.get(x);
            if (o != null) {
                if (now) {
                    m_factory.deleteMetadataObject(o);
                } else {
                    m_deleteList.add(o.getId());
                    o.delete();
                }
            }
        }
        this.m_dirty = true;
        return true;
    }

    /**
     * Remove the trigger type from a flow.
     * 
     * @return true if the operation succeeded, otherwise false.
     * @throws com.ralnoro.metadata.remote.MdException
     *             if a metadata exception occurs
     * @throws java.rmi.RemoteException
     */
    public boolean removeTriggerEvent() throws MdException, RemoteException {
        ArrayList deleteList = new ArrayList();
        SyncStep step = setupTriggering(false);
        Property triggerProperty = getTriggerTypeProperty(m_flow);
        if (triggerProperty != null
                && triggerProperty.getDefaultValue().equalsIgnoreCase(
                        "Event")) {
            Iterator events = step != null ? step.getTriggeringEvents()
                    .iterator() : null;
            while ((events != null) && (events.hasNext())) {
                Event event = (Event) events.next();
                if (event.getTriggeredTransforms().size() == 1)
                    // then the event belongs to us
                    deleteList.add(event);
            }
            deleteList.add(triggerProperty);
        }
        if (deleteList.size() > 0) {
            // delete the trigger property and the events owned by this flow
            m_factory.deleteMetadataObjects(deleteList);
        }
        return true;
    }

    /**
     * Determines whether an event or sync step matches one of the events
     * that trigger this flow.
     * 
     * @param obj
     *            The object to be determined if it is an active trigger.
     * @return true if the object matches a triggering event, otherwise false.
     * @throws RemoteException
     *             if a remote exception occurs. This usually indicates an IO
     *             error
     * @throws MdException
     *             if a metadata exception
     */
    private boolean eventIsActiveTrigger(Root obj) throws RemoteException,
            MdException {
        if (obj == null) {
            return false;
        }
        SyncStep step = setupTriggering(true);
        if (step == null)
            return false;
        List list = step.getTriggeringEvents();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Event e = (Event) it.next();
            if (obj instanceof Event) {
                Event event = (Event) obj;
                if (event.getId().compareToIgnoreCase(e.getId()) == 0
                        || event.getCondition().compareTo(e.getCondition()) == 0) {
                    return true;
                }
            } else if (obj instanceof SyncStep) {
                SyncStep ts = (SyncStep) obj;
                List l2 = ts.getTriggeringEvents();
                Iterator i2 = l2.iterator();
                while (i2.hasNext()) {
                    Event e2 = (Event) i2.next();
                    if (e2.getId().compareToIgnoreCase(e.getId()) == 0
                            || e2.getCondition().compareTo(e.getCondition()) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private SyncStep setupTriggering(boolean createIfMissing)
            throws RemoteException, MdException {
        boolean foundTrigger = false;
        SyncStep step = null;
        TransformationStep ts;
        int x;
        int numSteps;

        ArrayList deleteList = new ArrayList();
        List steps = this.m_flow.getSteps();
        numSteps = steps.size();
        for (x = 0; x < numSteps; x++) {
            ts = (TransformationStep) steps.get(x);
            // assume that only one will be a Transformation step for
            // triggering
            if (ts instanceof SyncStep) {
                if (!foundTrigger) {
                    step = (SyncStep) ts;
                    foundTrigger = true;
                } else { // > 1 transformation step for tracking inputs
                    // delete this extra step later
                    deleteList.add(ts);
                }
            }
        }
        if (deleteList.size() > 0) {
            m_factory.deleteMetadataObjects(deleteList);
        }
        if (createIfMissing && !foundTrigger) {
            // create step for tracking inputs for this deployed flow
            String repos = this.m_flow.getId().substring(0, 8);
            step = MetaUtilities.createTriggerStep(31, this.m_store,
                    repos);
            step.getTransformations().add(getMetadataObject());
        }
        return step;
    }
    
    public TriggerEvent getTriggerEvent() throws MdException, RemoteException {
        SyncStep step;
        TransformationStep ts;
        int x;
        int numSteps;

        List steps = m_flow.getSteps();
        numSteps = steps.size();
        for (x = 0; x < numSteps; x++) {
            ts = (TransformationStep) steps.get(x);
            // assume that only one will be a Transformation step for triggering
            if (ts instanceof SyncStep) {
                step = (SyncStep) ts;
                List lstTriggeringEvents = step.getTriggeringEvents();
                Event event = null;
                if ((null != lstTriggeringEvents)
                        && (0 != lstTriggeringEvents.size())) {
                    int condition = 0;
                    if (((SyncStep) ts).getTransformRole().equalsIgnoreCase(
                            "OR")) {
                        condition = 1;
                    }
                    if (lstTriggeringEvents.size() > 1) {
                        /*
                         * Found complex event definition
                         */
                        GroupingEventInfo gei = new GroupingEventInfo(null,
                                condition);
                        try {
                            Iterator it = lstTriggeringEvents.iterator();
                            while (it.hasNext()) {
                                event = (Event) it.next();
                                TriggerEvent te = new TriggerEvent(m_scheduler,
                                        event);
                                AbstractEventInfo di = te.getEventInfo();
                                di.setId(event.getId());
                                gei.addDependency(di);
                            }
                            TriggerEventInfo tei = new TriggerEventInfo(gei,
                                    m_scheduler.getServerComponent());
                            tei.setId(ts.getId());
                            String reposId = "A0000001" + "."
                                    + ts.getId().substring(0, 8);
                            return new TriggerEvent(tei, m_scheduler,
                                    (MdObjectStore) ts.getObjectStore(),
                                    reposId);
                        } catch (SchedulerException se) {
                            return null;
                        }
                    } else {
                        /*
                         * Found simple event definition
                         */
                        event = (Event) lstTriggeringEvents.get(0);
                        if (event != null) {
                            return new TriggerEvent(m_scheduler, event);
                        }
                        m_factory.deleteMetadataObject(step); // shouldn't be
                                                              // here
                        return null;
                    }
                }
            }
        }
        return null;
    }

    //
    // Get a TriggerEvent for activation by the scheduler
    //
    public static TriggerEventInfo getTriggerEvent(JFJob flow,
                                                   List availableTriggers,
                                                   Scheduler scheduler,
                                                   MdFactory factory)
        throws MdException, RemoteException
    {
        TriggerEventInfo tei = null;
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step = (SyncStep)ts;

                //
                // Get Active Trigger Event(triggering Event)
                //
                List<Root> lstTriggeringEvents = step.getTriggeringEvents();
                Event event = null;

                if(null == lstTriggeringEvents || 0 == lstTriggeringEvents.size())
                {
                    if(MetaUtilities.isDebug())
                    {
                        System.out.println("TRACE: Active Trigger not found.");
                    }
                }
                else
                {
                    int condition = 0;

                    // An OR role on the sync step selects the OR condition
                    if (step.getTransformRole().equalsIgnoreCase("OR"))
                    {
                        condition = 1;
                    }

                    GroupingEventInfo gei;
                    gei = new GroupingEventInfo(null, condition);

                    if(lstTriggeringEvents.size() > 1)
                    {
                        //
                        //Create GroupingEventInfo(And or Or depending on condition)
                        //
                        try
                        {

                            Iterator it = lstTriggeringEvents.iterator();
                            while (it.hasNext())
                            {
                                event = (Event) it.next();

                                TriggerEvent te = new TriggerEvent(scheduler, event);
                                AbstractEventInfo di = te.getEventInfo();

                                di.setId(event.getId());
                                gei.addDependency(di);
                            }
                            tei = new TriggerEventInfo(gei, scheduler.getServerComponent());
                            tei.setId(ts.getId());
                        }
                        catch(SchedulerException se)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                se.printStackTrace();
                            }
                            return null;
                        }
                        catch (RuntimeException ex)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    }
                    else
                    {
                        //
                        // Active Trigger Event found
                        //
                        event = (Event) lstTriggeringEvents.get(0);
                        if(event== null)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                System.out.println("TRACE: Event object is null.");
                            }
                            // Remove the broken sync step
                            factory.deleteMetadataObject(step);
                            return null;
                        }
                        try
                        {
                            TriggerEvent te = new TriggerEvent(scheduler, event);

                            // This will throw if it is something we don't know about
                            tei = te.getInfo();
                            if(null != tei)
                            {
                                tei.setId(event.getId());
                            }
                        }
                        catch(SchedulerException se)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                se.printStackTrace();
                            }
                            tei = null;
                        }
                        catch (RuntimeException ex)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                ex.printStackTrace();
                            }
                            tei = null;
                        }
                    }
                }

                //
                // Event dependencies(zero or more)
                //
                List<Root> lstTriggeredEvents = ts.getTriggeredEvents();
                Iterator triggeredIt = lstTriggeredEvents.iterator();

                // For each triggered event
                while (triggeredIt.hasNext())
                {
                    String strName = null;
                    Event event2 = (Event) triggeredIt.next();

                    if(event2 != null)
                    {
                        // Default class id, used when there is no scheduler
                        String classid  = "a1661499-5d7d-4fcc-8fc3-c6509853e116";
                        SchedulerServerInfo ssi = null;
                        if( null != scheduler)
                        {
                            classid = scheduler.getClassId();
                            ssi = scheduler.getServerComponent();
                        }

                        strName = TriggerEvent.makeValidTriggerName(event2.getCondition(), classid);
                        TriggerEventInfo trigger2 = new TriggerEventInfo(strName, ssi, "Event");
                        try
                        {
                            AbstractEventInterface aei;
                            aei = processWaitEvent(event2, scheduler);
                            trigger2.setId(event2.getId());
                            if(aei instanceof TimeEvent)
                            {
                                trigger2.setEvent(((TimeEvent) aei).getInfo());
                            }
                            else if(aei instanceof FileEvent)
                            {
                                trigger2.setEvent(((FileEvent) aei).getInfo());
                            }
                        }
                        catch(Exception e)
                        {
                            if(MetaUtilities.isDebug() )
                            {
                                e.printStackTrace();
                            }
                        }

                        availableTriggers.add(trigger2);
                    }
                    else
                    {
                        if(MetaUtilities.isDebug() )
                        {
                            System.out.println("TRACE: Event object is missing.");
                        }
                        factory.deleteMetadataObject(step);
                        return null;
                    }
                }
            }
        }
        return tei;
    }

    //
    // Clear the stashed trigger event markers in the flow properties
    //
    private boolean clearTriggerEvent() throws MdException, RemoteException {
        List deleteList = new ArrayList();
        List flowProperties = getProperties();

        Iterator it = flowProperties.iterator();
        while (it.hasNext() )
        {
            Property property = (Property) it.next();
            if (property.getPropertyName().equalsIgnoreCase("TriggerType"))
                deleteList.add(property);
        }
        // Cleanup the properties
        if (deleteList.size() > 0)
        {
            m_factory.deleteMetadataObjects(deleteList);
        }
        return true;
    }

    //
    // Get a TriggerEvent but don't attempt to interpret any
    // associated support objects
    //
    public static TriggerEvent getTriggerEvent(JFJob flow, Scheduler scheduler)
        throws MdException, RemoteException
    {
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step =(SyncStep)ts;
                TriggerEvent trigger = new TriggerEvent(flow.getName(), scheduler, step);
                return trigger;
            }
        }
        return null;
    }

    //
    // Get all triggering Events
    //
    public static List getTriggerEvents(JFJob flow, Scheduler scheduler) throws MdException, RemoteException
    {
        List steps = flow.getSteps();
        int numSteps = steps.size();
        //
        // Hunt for the Sync step that goes with this
        //
        for (int i = 0; i < numSteps; i++) {
            TransformationStep ts = (TransformationStep)steps.get(i);
            if (ts instanceof SyncStep) {
                SyncStep step =(SyncStep)ts;

                List lstTriggeringEvents = step.getTriggeringEvents();
                if(null != lstTriggeringEvents && 0 != lstTriggeringEvents.size())
                {
                    if(lstTriggeringEvents.size() > 1)
                    {
                    }
                }
                else
                {
                    return null;
                }
                ArrayList list = new ArrayList();

                Iterator listIt = lstTriggeringEvents.iterator();
                while (listIt.hasNext())
                {
                    list.add(new TriggerEvent(scheduler, (Event)listIt.next()));
                }
                return list;
            }
        }
        return null;
    }

    public TriggerEventInfo getTriggerEventInfo(List<TriggerEventInfo> triggerList,
                                                SchedulerServerInfo schinfo)
            throws RemoteException, MdException, SchedulerException
    {
        return getTriggerEventInfo(triggerList, schinfo, true);
    }

    //
    // Create a TriggerEventInfo for the active trigger and fill the
    // list with the available triggers
    //
    private TriggerEventInfo getTriggerEventInfo(List<TriggerEventInfo> triggerList,
                                                 SchedulerServerInfo schinfo, boolean allTypes)
            throws RemoteException, MdException, SchedulerException
    {
        TriggerEventInfo tinfo = null;

        TriggerEvent trigger = getTriggerEvent();
        List list = getFlowTriggerEvents();
        Iterator it = list.iterator();
        while (it.hasNext())
        {
            TriggerEvent tre = (TriggerEvent)it.next();
            AbstractEventInfo info = null;
            boolean setTinfo = false;

            // Does the current trigger match the active trigger?
            if(eventIsActiveTrigger(tre.getObject()))
            {
                setTinfo = true;
            }

            TriggerEventInfo t = null;
            if (tre.getType().compareTo("RunNow") == 0)
            {
                TriggerEventInfo runOnce;
                runOnce = new TriggerEventInfo(m_bundle.getString("DeployedFlow.RunOnce.txt"),
                        schinfo, "RunNow");
                if(allTypes)
                    triggerList.add(runOnce);
                if(null == trigger)
                    tinfo = runOnce;
            }
            else if (tre.getType().compareTo("Manual") == 0)
            {
                TriggerEventInfo manual;
                manual = new TriggerEventInfo(m_bundle.getString("DeployedFlow.Manual.txt"),
                        schinfo, "Manual");
                if(allTypes)
                    triggerList.add(manual);
                if( getTriggerType().compareTo("Manual") == 0)
                    tinfo = manual;
            }
            else
            {
                AbstractEventInterface ae = tre.getAbstractEvent();
                if (ae instanceof TimeEvent)
                {
                    TimeEvent tevent = (TimeEvent) ae;
                    if(tevent.isCalendarOkay())
                    {
                        Calendar cal = tevent.getCalendar();
                        IRecurrenceInfo irinfo = null;
                        if(cal != null)
                        {

                            irinfo = cal.getDays();
                        }
                        else
                        {
                            irinfo = tevent.getRecurrence();
                        }

                        try
                        {
                            TimeEventInfo te = new TimeEventInfo(irinfo,
                                    tevent.getUser(),
                                    tevent.getHours(),
                                    tevent.getMinutes(),
                                    tevent.getDuration(),
                                    tevent.getOccur(),
                                    tevent.getTimezoneId());

                            te.setDescription(tevent.generateDefinition());
                            if(te.getName() == null || te.getName().length() == 0)
                            {
                                te.setName(ae.getDescription()) ;
                            }
                            t = new TriggerEventInfo(te, schinfo);
                            t.setId(tre.getId());
                            triggerList.add(t);
                            info = te;
                        } catch (InvalidParameterException ipe)
                        {
                            // Invalid time event, drop it
                            removeTriggerEvent(tre, true);
                        }
                    }
                    else
                    {
                        // Calendar is inactive
                        removeTriggerEvent(tre, true);
                    }
                }
                else if(ae instanceof FileEvent)
                {
                    FileEvent fevent = (FileEvent) ae;

                    try
                    {
                        FileEventInfo fe = new FileEventInfo(schinfo, fevent.getFileName(),
                                fevent.getEventType(), fevent.getOperator(), fevent.getValue());
                        t = new TriggerEventInfo(fe, schinfo);
                        t.setId(tre.getId());
                        triggerList.add(t);
                        info = fe;
                    } catch (InvalidParameterException ipe)
                    {
                        // Invalid file event, drop it
                        removeTriggerEvent(tre, true);
                    }
                }
            }
            if(setTinfo)
            {
                if (null == tinfo) // No previous trigger selected
                {
                    tinfo = t;
                }
                // Previous trigger has GroupingEvent condition
                else if(tinfo.getEvent() instanceof GroupingEventInfo)
                {
                    GroupingEventInfo gei = (GroupingEventInfo) tinfo.getEvent();
                    gei.addDependency(info);
                } else {
                    // Previous trigger was a single event; combine both
                    // into a grouping event
                    int condition = 0;
                    // An OR role on the sync step selects the OR condition
                    SyncStep step = setupTriggering(false);
                    if(step != null && step.getTransformRole().equalsIgnoreCase("OR"))
                    {
                        condition = 1;
                    }
                    GroupingEventInfo gei;

                    gei = new GroupingEventInfo(null, condition);
                    gei.addDependency(tinfo.getEvent());
                    gei.addDependency(info);
                    tinfo = new TriggerEventInfo(gei, schinfo);
                }
            }
        }
        return tinfo;
    }

    //
    // Get all of the events that this flow might be waiting for
    // This will not include the events that match the active trigger
    //
    public List getFlowTriggerEvents() throws MdException, RemoteException
    {
        List returnList = new ArrayList();

        TriggerEvent runOnce = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.RunOnce.txt"), "RunNow");
        returnList.add(runOnce);
        TriggerEvent manual = new TriggerEvent(m_scheduler, m_bundle.getString("DeployedFlow.Manual.txt"), "Manual");
        returnList.add(manual);

        String repos = "A0000001." + m_flow.getId().substring(0, 8);
        int flags = 8588;

        String selectXML = "<XMLSELECT search=\"*[TriggeredTransforms/SyncStep/Transformations/JFJob[@Id='" +
                getId() + "']]\" /><Templates><Event><Properties/><TriggeredTransforms/><TriggeringTransforms/></Event></Templates>";
        List list = m_factory.getOMIUtil().getMetadataObjectsSubset(m_store, repos, "Event", flags, selectXML);

        Iterator it = list.iterator();
        while(it.hasNext())
        {
            Event event = (Event) it.next();

            TriggerEvent entry = new TriggerEvent(m_scheduler, event);
            returnList.add(entry);
        }
        selectXML = "<XMLSELECT search=\"*[TriggeringTransforms/SyncStep/Transformations/JFJob[@Id='" +
                getId() + "']]\" /><Templates><Event><Properties/><TriggeredTransforms/><TriggeringTransforms/></Event></Templates>";
        list = m_factory.getOMIUtil().getMetadataObjectsSubset(m_store, repos, "Event", flags, selectXML);
        it = list.iterator();
        while(it.hasNext())
        {
            Event event = (Event) it.next();
            if(!eventIsActiveTrigger(event))
            {
                TriggerEvent entry = new TriggerEvent(m_scheduler, event);
                returnList.add(entry);
            }
        }
        return returnList;
    }

    public boolean setTriggerEvent(TriggerEventInfo trigger) throws MdException, RemoteException, SchedulerException
    {
        setupTriggering(true);

        //
        // trigger behaviour
        //
        DisplayInfo obj = trigger.getEvent();
        String reposID = "A0000001." + m_repos;
        // If a grouping event is passed then set the grouping event as active.
        if(obj instanceof GroupingEventInfo)
        {
            SyncStep step1 = setupTriggering(true);
            step1.setTransformRole(((GroupingEventInfo) obj).getEventType() == 1 ? "OR" : "AND");
            trigger.setId(step1.getId());
            // the events of the group become the triggering events of the step
            step1.getTriggeringEvents().clear();
            for (AbstractEventInfo di : ((GroupingEventInfo) obj).getDependencies2())
                step1.getTriggeringEvents().add(MetaUtilities.getTriggerEvent(di, m_scheduler, m_store, reposID));
        }

        TriggerEvent triggerEvent = new TriggerEvent(trigger, m_scheduler, m_store, reposID);
        m_dirty = true;
        return setTriggerEvent(triggerEvent);
    }

    public boolean setTriggerEvent(TriggerEvent event) throws MdException, RemoteException
    {
        if(null == event)
        {
            return false;
        }
        String triggerType = event.getType();

        if(triggerType != null && !triggerType.equalsIgnoreCase("Manual")
                && !triggerType.equalsIgnoreCase("RunNow"))
        {
            if(!eventIsActiveTrigger(event.getObject()))
            {
                SyncStep step = setupTriggering(true);

                Root obj = event.getObject();
                if(obj instanceof Event)
                {
                    // Assign Event to Sync Step
                    AssociationList alEvents = step.getTriggeringEvents();
                    alEvents.clear();
                    alEvents.add((Event)obj);
                    step.setTriggeringEvents(alEvents);
                }
                else if(obj instanceof SyncStep)
                {
                    SyncStep ts = (SyncStep)obj;
                    // Assign Sync Step to Sync Step
                    if(ts.getId().compareTo(step.getId()) != 0)
                    {
                        AssociationList alEvents = ts.getTriggeringEvents();

                        // Remove the triggered events since those have now been moved
                        step.getTriggeredEvents().clear();

                        // Link in the events and trigger
                        step.setTriggeringEvents(alEvents);
                    }
                }
            }
        }
        //
        // Replace any existing trigger event with this one
        //
        setTriggerProperty(triggerType);
        m_dirty = true;
        return true;
    }
    //
    // Add the events to the triggering events of the flow
    //
    public boolean setTriggerEvents(List events) throws MdException, RemoteException
    {
        SyncStep step = setupTriggering(true);

        Iterator it = events.iterator();

        while(it.hasNext())
        {
            TriggerEvent triggerevent = (TriggerEvent)it.next();
            String triggerType = triggerevent.getType();

            // Should never be Manual or RunNow here
            if(triggerType.equalsIgnoreCase("Manual") || triggerType.equalsIgnoreCase("RunNow"))
            {
                return false;
            }

            step.getTriggeringEvents().add(triggerevent.getEvent());
        }

        setTriggerProperty("Event");
        m_dirty = true;
        return true;
    }
    //
    // Replace the triggered events of the flow with the given events
    //
    public boolean setTriggerEventList(List events) throws MdException, RemoteException
    {
        SyncStep step = setupTriggering(true);
        List list = step.getTriggeredEvents();
        list.clear();

        Iterator it = events.iterator();

        while(it.hasNext())
        {
            TriggerEvent triggerevent = (TriggerEvent)it.next();
            String triggerType = triggerevent.getType();

            // Skip Manual and RunNow
            if(!triggerType.equalsIgnoreCase("Manual") && !triggerType.equalsIgnoreCase("RunNow"))
            {
                list.add(triggerevent.getEvent());
            }
        }

        setTriggerProperty("Event");

        m_dirty = true;
        return true;
    }

    //
    // Get a list of any Flows referenced by this flow
    //
    public List getListofFlows() throws MdException, RemoteException
    {
        return getListofFlows(m_flow);
    }

    public static List getListofFlows(JFJob jfjob) throws MdException, RemoteException
    {
        List flownames = new ArrayList();
        //
        // If any of the transforms don't have TransformationActivity objects
        // we delete the step
        //
        List deletelist = new ArrayList();
        List steps = jfjob.getSteps();
        int num = steps.size();
        for (int j = 0; j < num; j++)
        {
            TransformationStep step = (TransformationStep)steps.get(j);
            if (!(step instanceof SyncStep))
            {
                TransformationActivity ta = null;
                try
                {
                    ta = (TransformationActivity)step.getActivities().get(0);
                } catch (ArrayIndexOutOfBoundsException ab)
                {
                    deletelist.add(step);
                    continue;
                }
                AssociationList list = ta.getJobs();
                if(list.size() > 0)
                {
                    JFJob flow = (JFJob)list.get(0);
                    if(!flownames.contains(flow))
                        flownames.add(flow);
                }
                else
                {
                    // Activity that is missing its job object needs to be removed
                    deletelist.add(ta);
                }
            }
        }
        if(deletelist.size() > 0)
        {
            MdFactory factory = jfjob.getObjectStore().getFactory();
            factory.deleteMetadataObjects(deletelist);
        }
        return flownames;
    }

    public boolean hasAdvanceCompletion() throws SchedulerException
    {
        return hasAdvanceCompletion(m_flow);
    }
    private static boolean hasAdvanceCompletion(JFJob flow)
            throws SchedulerException
    {
        int level = getCompletionLevel(flow);
        switch(level)
        {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
    public int getCompletionLevel() throws SchedulerException
    {
        return getCompletionLevel(m_flow);
    }
    //
    // Properties on the JFJob object control the completion behaviour
    //
    private static int getCompletionLevel(JFJob flow)
        throws SchedulerException
    {
        try
        {
            List properties = flow.getProperties();

            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
            {
                Property property =(Property) properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("FlowCompletionCriteria"))
                {
                    String defaultvalue = property.getDefaultValue();
                    if ( defaultvalue.compareTo("No") == 0 )
                    {
                        return 0;
                    }
                    else
                    {
                        try {
                            int level = Integer.parseInt(defaultvalue);
                            return level;
                        } catch (NumberFormatException nfe)
                        {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        } catch (MdException ex)
        {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    public boolean setEndBehavior(int behavior) throws RemoteException, MdException
    {
        m_dirty = setEndBehavior(m_flow, m_factory, m_store, behavior);
        return true;
    }
    private static boolean setEndBehavior(JFJob flow, MdFactory factory, MdObjectStore store, int behavior) throws RemoteException, MdException
    {
        boolean dirty = false;
        String defaultvalue = String.valueOf(behavior);

        Property property = MetaUtilities.setStringProperty(flow,
                "FlowEndBehavior", factory, store, defaultvalue);

        if( property != null )
        {
            flow.addElementToChangeList(property);
            dirty = true;
        }
        return dirty;
    }
    private int getEndbehavior() throws SchedulerException
    {
        return getEndbehavior(m_flow);
    }
    private static int getEndbehavior(JFJob flow)
            throws SchedulerException
    {
        try
        {
            List properties = flow.getProperties();

            int numprops = properties.size();
            for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
            {
                Property property =(Property) properties.get(propertyCounter);
                if (property.getPropertyName().equalsIgnoreCase("FlowEndBehavior"))
                {
                    String defaultvalue = property.getDefaultValue();
                    if ( defaultvalue.compareTo("No") == 0 )
                    {
                        return 0;
                    }
                    else
                    {
                        try {
                            int level = Integer.parseInt(defaultvalue);
                            return level;
                        } catch (NumberFormatException nfe)
                        {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        } catch (MdException ex)
        {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        } catch (RemoteException ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }
    public boolean setExitcodeBehavior(int behavior) throws RemoteException, MdException
    {
        m_dirty = setExitcodeBehavior(m_flow, m_factory, m_store, behavior);
        return true;
    }
    private static boolean setExitcodeBehavior(JFJob flow, MdFactory factory, MdObjectStore store, int behavior)
            throws RemoteException, MdException
    {
        boolean dirty = false;
        String defaultvalue = String.valueOf(behavior);

        Property property = MetaUtilities.setStringProperty(flow,
                "FlowExitcodeBehavior", factory, store, defaultvalue);

        if( property != null )
        {
            flow.addElementToChangeList(property);
            dirty = true;
        }
        return dirty;
    }
    private int getExitcodebehavior() throws SchedulerException
    {
        return getExitcodebehavior(m_flow);
    }

	/**
	 * <p>Returns the exitcode behavior stored on the given flow.
	 * <p>A stored value of "No", an unparsable value or a missing property yields 0;
	 * otherwise the stored number is returned.
	 * 
	 * @param flow The JFJob to get the exit code behavior for
	 * @return The flow's exit code behavior
	 * @throws SchedulerException
	 */
	private static int getExitcodebehavior(JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("FlowExitcodeBehavior")) {
					String defaultvalue = property.getDefaultValue();

					if (defaultvalue.compareTo("No") == 0) {
						return 0;
					}
					try {
						return Integer.parseInt(defaultvalue);
					} catch (NumberFormatException nfe) {
						return 0;
					}
				}
			}
			return 0;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * <p>Tells whether a dependent flow shall run no more than one instance at a time or not.
	 * 
	 * @return True if exclusive scheduling is enabled, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean hasExclusive() throws RemoteException, MdException {
		return hasExclusive(m_flow);
	}

	/**
	 * <p>Tells whether a dependent flow shall run no more than one instance at a time or not.
	 * 
	 * @param flow The JFJob that exclusive scheduling is tested for.
	 * @return True if exclusive scheduling is enabled, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean hasExclusive(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase(
					"FlowExclusiveCriteria")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("Yes") == 0) {
					return true;
				}

				return false;
			}
		}

		return false;
	}

	/**
	 * Sets whether dependent flows shall run no more than one instance at a time or not.
	 * 
	 * @param enabled Enables (true) or disables (false) exclusive scheduling for the scheduled job flow instance.
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setExclusive(boolean enabled) throws RemoteException,
			MdException {
		m_dirty = setExclusive(m_flow, m_factory, m_store, enabled);
		return true;
	}

	/**
	 * Sets whether dependent flows shall run no more than one instance at a time or not.
	 * 
	 * @param flow The dependent JFJob
	 * @param factory The active MdFactory
	 * @param store The active MdObjectStore
	 * @param enabled Enables (true) or disables (false) exclusive scheduling for the scheduled job flow instance.
	 * @return True if the property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setExclusive(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = "Yes";
		}

		Property property = MetaUtilities.setStringProperty(flow,
				"FlowExclusiveCriteria", factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Tells whether save layout is enabled for the flow
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return True if the layout shall be saved, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean saveLayout(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("FlowSaveLayout")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("Yes") == 0) {
					return true;
				}

				return false;
			}
		}

		return false;
	}

	/**
	 * Tells whether save layout is enabled for the flow
	 * 
	 * @return True if the layout shall be saved, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean saveLayout() throws RemoteException, MdException {
		return saveLayout(m_flow);
	}

	/**
	 * Enables or disables layout saving.
	 * 
	 * @param enabled Indicates whether the layout should be saved (true) or not (false)
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setSaveLayout(boolean enabled) throws RemoteException,
			MdException {
		m_dirty = setSaveLayout(m_flow, m_factory, m_store, enabled);
		return true;
	}

	/**
	 * Enables or disables layout saving.
	 * 
	 * @param flow The JFJob to set the information on.
	 * @param factory The MdFactory for the active connection.
	 * @param store The MdObjectStore for the active connection.
	 * @param enabled Indicates whether the layout should be saved (true) or not (false)
	 * @return True if the property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setSaveLayout(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = "Yes";
		}

		Property property = MetaUtilities.setStringProperty(flow, "FlowSaveLayout",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Gets the list of selected jobs used for completion of the flow.
	 * 
	 * @return The list of selected jobs as a List of String, or null if the property is not set.
	 * @throws SchedulerException
	 */
	public List<String> getCompletionSelectedJobs() throws SchedulerException {
		return getCompletionSelectedJobs(m_flow);
	}

	/**
	 * Gets the list of selected jobs used for completion of the flow.
	 * The jobs are stored as one colon separated string.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The list of selected jobs as a List of String, or null if the property is not set.
	 * @throws SchedulerException
	 */
	private static List<String> getCompletionSelectedJobs(JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("FlowCompletionSelectedJobs")) {
					String data = property.getDefaultValue();
					Vector<String> jobList = new Vector<String>();
					String[] jobs =  data.split(":");
					for (int index = 0; index < jobs.length; index++) {
						jobList.add(jobs[index]);
					}
					return jobList;
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}
	
	/**
	 * Sets the completion criteria for flow completion management
	 * 
	 * @param enabled Enables completion management (true) or not (false).
	 * @param thevalue If completion management is enabled, indicates the completion criteria.
	 * @param selectedJobs The list of jobs used for completion.
	 * @return Always true.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setCompletion(boolean enabled, int thevalue,
			List selectedJobs) throws RemoteException, MdException {
		m_dirty = setCompletion(m_flow, m_factory, m_store, enabled,
				thevalue, selectedJobs);
		return true;
	}

	/**
	 * Sets the completion criteria for flow completion management
	 * 
	 * @param flow The JFJob to set the completion criteria on.
	 * @param factory A metadata factory
	 * @param store A metadata store.
	 * @param enabled Enables completion management (true) or not (false).
	 * @param thevalue If completion management is enabled, indicates the completion criteria.
	 * @param selectedJobs The list of jobs used for completion, stored colon separated;
	 * an empty string is stored when there are none.
	 * @return True if a property was changed, false otherwise.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setCompletion(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int thevalue,
			List selectedJobs) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(thevalue);
		}

		Property property = MetaUtilities.setStringProperty(flow,
				"FlowCompletionCriteria", factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}
		
		if (selectedJobs != null && selectedJobs.size() > 0) {
			StringBuffer jobsvalue = new StringBuffer(selectedJobs.get(0).toString());
			for (int index = 1; index < selectedJobs.size(); index++) {
				jobsvalue.append(":" +selectedJobs.get(index).toString());
			}
			Property property2 = MetaUtilities.setStringProperty(flow,
					"FlowCompletionSelectedJobs", factory, store, jobsvalue.toString());
			
			if (property2 != null) {
				flow.addElementToChangeList(property2);
				dirty = true;
			}
		}
		else {
			Property property2 = MetaUtilities.setStringProperty(flow,
					"FlowCompletionSelectedJobs", factory, store, "");
			
			if (property2 != null) {
				flow.addElementToChangeList(property2);
				dirty = true;
			}
		}

		return dirty;
	}

	/**
	 * Tells if emailing the results is enabled.
	 * 
	 * @return True if emailing the results is enabled
	 * @throws SchedulerException
	 */
	public boolean isNotifyEmail() throws SchedulerException {
		return isNotifyEmail(m_flow);
	}

	/**
	 * Tells if emailing the results is enabled.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return True if emailing the results is enabled
	 * @throws SchedulerException
	 */
	private static boolean isNotifyEmail(final JFJob flow) throws SchedulerException {
		try {
			if (getEmailNotificationLevel(flow) == -1) {
				return false;
			}

			return true;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Returns the level of email notification for this DeployedFlow.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getEmailNotificationLevel(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("EmailNotification")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("No") == 0) {
					return -1;
				}
				try {
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the level of email notification for this DeployedFlow.
	 * 
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getEmailNotificationLevel() throws RemoteException, MdException {
		return getEmailNotificationLevel(m_flow);
	}

	/**
	 * Returns the email address that notification will be sent to regarding this DeployedFlow.
	 * 
	 * @return The email address for notification
	 * @throws SchedulerException
	 */
	public String getEmailAddress() throws SchedulerException {
		return getEmailAddress(m_flow);
	}

	/**
	 * Returns the email address that notification will be sent to regarding this DeployedFlow.
	 * 
	 * @param flow The JFJob to get the information for.
	 * @return The email address for notification, or null if not set
	 * @throws SchedulerException
	 */
	private static String getEmailAddress(final JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("EmailNotificationAddress")) {
					return property.getDefaultValue();
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Sets email notification for this DeployedFlow.
	 * Job scheduling details that match the current job default email settings are cleared first.
	 * 
	 * @param enabled  Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress Email address to send notification to
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setEmailNotification(boolean enabled, int level,
			String emailaddress) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotification");
		if (existing != null && !existing.getDefaultValue().equals("No")) {
			List list = getJobs();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof DeployedJob) {
					DeployedJob djob = (DeployedJob)o;
					TransformationStep step =  djob.getLogicalJob( m_activity);
					String details = DeployedJob.getSchedulingDetails(step);
					if (details != null) {
						String neoEmail = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotification", existing.getDefaultValue());
						if (!neoEmail.equals(details)) {
							DeployedJob.setSchedulingDetails(step, neoEmail);
						}
					}
				}
			}
		}
		Property existing2 = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotificationAddress");
		if (existing2 != null) {
			List list = getJobs();
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof DeployedJob) {
					DeployedJob djob = (DeployedJob)o;
					TransformationStep step =  djob.getLogicalJob( m_activity);
					String details = DeployedJob.getSchedulingDetails(step);
					if (details != null) {
						String neoEmail = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotificationAddress", existing2.getDefaultValue());
						if (!neoEmail.equals(details)) {
							DeployedJob.setSchedulingDetails(step, neoEmail);
						}
					}
				}
			}
		}
		m_dirty = setEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}
	
	/**
	 * Sets email notification for this DeployedFlow.
	 * 
	 * @param flow  The JFJob to set the notification information for.
	 * @param factory  The MdFactory for this connection.
	 * @param store  The MdObjectStore for this connection.
	 * @param enabled  Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress Email address to send notification to
	 * @return True if a property was changed, false otherwise 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setEmailNotification(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int level,
			final String emailaddress) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(level);
		}

		Property property = MetaUtilities.setStringProperty(flow, "EmailNotification",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		Property property2 = MetaUtilities.setStringProperty(flow,
				"EmailNotificationAddress", factory, store, emailaddress);

		if (property2 != null) {
			flow.addElementToChangeList(property2);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Tells if emailing the results is enabled by default for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @return True if emailing the results is enabled by default
	 * @throws SchedulerException
	 */
	public boolean isJobDefaultNotifyEmail() throws SchedulerException {
		return isJobDefaultNotifyEmail(m_flow);
	}

	/**
	 * Tells if emailing the results is enabled by default for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob
	 * @return True if emailing the results is enabled by default
	 * @throws SchedulerException
	 */
	private static boolean isJobDefaultNotifyEmail(final JFJob flow) throws SchedulerException {
		try {
			if (getJobDefaultEmailNotificationLevel(flow) == -1) {
				return false;
			}

			return true;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Returns the default level of email notification for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getJobDefaultEmailNotificationLevel() throws RemoteException, MdException {
		return getJobDefaultEmailNotificationLevel(m_flow);
	}

	/**
	 * Returns the default level of email notification for the jobs
	 * that belong to this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to get the notification level for
	 * @return The stored level, or -1 if notification is disabled, unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getJobDefaultEmailNotificationLevel(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultEmailNotification")) {
				String defaultvalue = property.getDefaultValue();

				if (defaultvalue.compareTo("No") == 0) {
					return -1;
				}
				try {
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the default email address that notification will be
	 * sent to regarding jobs in this DeployedFlow.
	 * 
	 * @return The email address for notification
	 * @throws SchedulerException
	 */
	public String getJobDefaultEmailAddress() throws SchedulerException {
		return getJobDefaultEmailAddress(m_flow);
	}

	/**
	 * Returns the default email address that notification will be
	 * sent to regarding jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob.
	 * @return The email address for notification, or null if not set
	 * 
	 * @throws SchedulerException
	 */
	private static String getJobDefaultEmailAddress(final JFJob flow) throws SchedulerException {
		try {
			List properties = flow.getProperties();

			int numprops = properties.size();

			for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
				Property property = (Property) properties.get(propertyCounter);

				if (property.getPropertyName().equalsIgnoreCase("JobDefaultEmailNotificationAddress")) {
					return property.getDefaultValue();
				}
			}
			return null;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.toString());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEmailNotification(List<DisplayInfo> selectedJobs, 
			boolean enabled, int level, String emailaddress) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEmailNotification");
		if (existing != null && !existing.getDefaultValue().equals("No")) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEmailNotification", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}
	
	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * 
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEmailNotification(boolean enabled, int level,
			String emailaddress) throws RemoteException, MdException {
		m_dirty = setJobDefaultEmailNotification(m_flow, m_factory, m_store,
				enabled, level, emailaddress);
		return true;
	}

	/**
	 * Sets the default email notification for the jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to set the notification level for
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param enabled Indicates whether to enable or disable email notification
	 * @param level The notification level to store when enabled
	 * @param emailaddress The address to send notifications to.
	 * @return True if a property was changed, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultEmailNotification(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final boolean enabled, final int level,
			final String emailaddress) throws RemoteException, MdException {
		boolean dirty = false;
		String defaultvalue = "No";

		if (enabled) {
			defaultvalue = String.valueOf(level);
		}

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultEmailNotification",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		Property property2 = MetaUtilities.setStringProperty(flow,
				"JobDefaultEmailNotificationAddress", factory, store, emailaddress);

		if (property2 != null) {
			flow.addElementToChangeList(property2);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default priority for jobs in this DeployedFlow.
	 * 
	 * @return The default priority as an int, or -1 if unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	public int getJobDefaultPriority() throws RemoteException, MdException {
		return getJobDefaultPriority(m_flow);
	}

	/**
	 * Returns the default priority for jobs in this DeployedFlow.
	 * 
	 * @param flow The flow to get the default priority for
	 * @return The default priority as an int, or -1 if unset or unparsable
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static int getJobDefaultPriority(JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultPriority")) {
				try {
					String defaultvalue = property.getDefaultValue();
					return Integer.parseInt(defaultvalue);
				} catch (NumberFormatException nfe) {
					return -1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param value The new priority
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	private boolean setJobDefaultPriority(List<DisplayInfo> selectedJobs, int value) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultPriority");
		if (existing != null) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultPriority", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultPriority(m_flow, m_factory, m_store, value);
		return true;
	}

	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * 
	 * @param value The new priority
	 * @return Always true
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultPriority(int value) throws RemoteException,
			MdException {
		m_dirty = setJobDefaultPriority(m_flow, m_factory, m_store, value);
		return true;
	}
	
	/**
	 * Sets the default priority for jobs in this DeployedFlow.
	 * 
	 * @param flow The flow to set the priority on
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param value The new priority
	 * @return True if the property was changed, false otherwise
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultPriority(final JFJob flow, final MdFactory factory,
			final MdObjectStore store, final int value) throws RemoteException,
			MdException {
		boolean dirty = false;
		String defaultvalue = String.valueOf(value);

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultPriority",
				factory, store, defaultvalue);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @return The default environment variables for the jobs in this flow as a String.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getJobDefaultEnvironmentVariables() throws RemoteException,
			MdException {
		return getJobDefaultEnvironmentVariables(m_flow);
	}

	/**
	 * Returns the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob.
	 * @return The default environment variables for the jobs in this flow as a String, or null if not set.
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static String getJobDefaultEnvironmentVariables(final JFJob flow)
			throws RemoteException, MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultEnvironmentVariables")) {
				String defaultvalue = property.getDefaultValue();

				return defaultvalue;
			}
		}
		return null;
	}

	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * Scheduler properties of the given jobs that match the current default are cleared first.
	 * 
	 * @param selectedJobs The jobs whose scheduler properties are checked against the current default
	 * @param value The string with the environment variables to use 
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private boolean setJobDefaultEnvironmentVariables(List<DisplayInfo> selectedJobs, String value) throws RemoteException, MdException {
		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultEnvironmentVariables");
		if (existing != null) {
			Iterator i = selectedJobs.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof JobInfo) {
					JobInfo djob = (JobInfo)o;
					String details = djob.getSchedulerProperties();
					if (details != null) {
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultEnvironmentVariables", existing.getDefaultValue());
						if (!neoDetails.equals(details)) {
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}
		m_dirty = setJobDefaultEnvironmentVariables(m_flow, m_factory, m_store, value);
		return true;
	}

	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param value The string with the environment variables to use 
	 * @return Always true
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public boolean setJobDefaultEnvironmentVariables(String value)
			throws RemoteException, MdException {
		m_dirty = setJobDefaultEnvironmentVariables(m_flow, m_factory, m_store,
				value);
		return true;
	}
	
	/**
	 * Sets the default environment variables used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob
	 * @param factory The MdFactory for this connection
	 * @param store The MdObjectStore for this connection
	 * @param value The string with the environment variables to use 
	 * @return True if the property was changed, false otherwise
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static boolean setJobDefaultEnvironmentVariables(final JFJob flow,
			final MdFactory factory, final MdObjectStore store,
			final String value) throws RemoteException, MdException {
		boolean dirty = false;

		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultEnvironmentVariables",
				factory, store, value);

		if (property != null) {
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}

	/**
	 * Returns the default exception handlers used by jobs in this DeployedFlow.
	 * 
	 * @return The default exception handlers for the jobs in this flow as a String.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getJobDefaultExceptionHandlers() throws RemoteException,
			MdException {
		return getJobDefaultExceptionHandlers(m_flow);
	}

	/**
	 * Returns the default exception handlers used by jobs in this DeployedFlow.
	 * 
	 * @param flow The dependent JFJob to get the exception handlers from
	 * @return The default exception handlers for the jobs in this flow as a String, or null if not set.
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 */
	private static String getJobDefaultExceptionHandlers(final JFJob flow) throws RemoteException,
			MdException {
		List properties = flow.getProperties();

		int numprops = properties.size();

		for (int propertyCounter = 0; propertyCounter < numprops; propertyCounter++) {
			Property property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("JobDefaultExceptionHandlers")) {
				String defaultvalue = property.getDefaultValue();
				return defaultvalue;
			}
		}
		return null;
	}


	private boolean setJobDefaultExceptionHandlers(List<DisplayInfo> jobs, String value) throws RemoteException, MdException
	{
		// if there is one, go through all of the scheduled jobs
		// and remove it from the scheduler info

		Property existing = MetaUtilities.getPropertyObject(m_flow, "JobDefaultExceptionHandlers");

		if (existing != null)
		{
			Iterator i = jobs.iterator();

			while (i.hasNext())
			{
				Object o = i.next();

				if (o instanceof JobInfo)
				{
					JobInfo djob = (JobInfo) o;
					String details = djob.getSchedulerProperties();

					if (details != null)
					{
						String neoDetails = m_scheduler.clearJobPropertyOnMatch(djob.getName(), details, "JobDefaultExceptionHandlers", existing.getDefaultValue());

						if (!neoDetails.equals(details))
						{
							djob.setSchedulerProperties(neoDetails);
						}
					}
				}
			}
		}

		m_dirty = setJobDefaultExceptionHandlers(m_flow, m_factory, m_store, value);

		return true;
	}


	public boolean setJobDefaultExceptionHandlers(String value) throws RemoteException, MdException
	{
		m_dirty = setJobDefaultExceptionHandlers(m_flow, m_factory, m_store, value);

		return true;
	}


	private static boolean setJobDefaultExceptionHandlers(JFJob flow, MdFactory factory, MdObjectStore store, String value) throws RemoteException, MdException
	{
		boolean dirty = false;
		Property property = MetaUtilities.setStringProperty(flow, "JobDefaultExceptionHandlers", factory, store, value);

		if (property != null)
		{
			flow.addElementToChangeList(property);
			dirty = true;
		}

		return dirty;
	}


	public String getPFD() throws MdException, RemoteException
	{
		return getPFD(m_flow);
	}


	public static String getPFD(JFJob flow) throws MdException, RemoteException
	{
		List properties = flow.getProperties();
		int numprops = properties.size();
		int propertyCounter;
		Property property;
		String result = null;

		for (propertyCounter = 0; propertyCounter < numprops; propertyCounter++)
		{
			property = (Property) properties.get(propertyCounter);

			if (property.getPropertyName().equalsIgnoreCase("PFDModel"))
			{
				result = property.getDefaultValue();
				break;
			}
		}

		return result;
	}


	public boolean setPFD(FlowPFD pfd) throws RemoteException, MdException
	{
		String value = pfd != null ? pfd.getTextData() : null;
		Property property = MetaUtilities.setStringProperty(m_flow, "PFDModel", m_factory, m_store, value);

		if (property != null)
		{
			m_flow.addElementToChangeList(property);
			m_dirty = true;
		}

		return true;
	}


	/**
	 * Allows the caller to determine what exactly goes wrong.  Otherwise, use commitChanges().
	 */
	public void commitChangesOnly() throws RemoteException, MdException
	{
		m_flow.updateMetadataAll();
		m_deleteList.clear();
	}


	/**
     * Called to perform a commit on the deployed flow.  This consists of
     * committing the validated objects to the metadata server.
     * Returns false if the data validation failed.
     */
    public boolean commitChanges() throws RemoteException
    {
        if(validateData())
        {
        	if (MetaUtilities.isDebug())
        	{
        		System.out.println("Data validation passed, writing flow to metadata.");
        	}

        	return commitChangesWithNoValidation();
        }
        else
        {
        	if (MetaUtilities.isDebug())
        	{
        		System.out.println("Data validation failed, not updating flow to metadata.");
        	}
        }

        return false;
    }


	public boolean commitChangesWithNoValidation()
	{
		try
		{
			m_flow.updateMetadataAll();
			m_deleteList.clear();

			return true;
		}
		catch (MdException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			if ((m_scheduler instanceof DIPServiceProxy) || (m_scheduler instanceof SASJFSServiceProxy))
			{
				return true;
			}
			else
			{
				if (System.getProperty("sas.sch.RecoverOnMetadataWriteFailure") != null)
				{
					try
					{
						m_store.clearChangeList();
						refresh();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				return false;
			}
		}
		catch (RemoteException ex)
		{
			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			return false;
		}
		catch (Exception ex)
		{
			StackTraceElement[] st = ex.getStackTrace();

			for (int i = 0; i < st.length; i++)
			{
				if ((st[i].getClassName() + "." + st[i].getMethodName()).contains("MdFactoryImpl.fireMdObject"))
				{
					ex.printStackTrace();

					// any error here is just ignorable

					return true;
				}
			}

			if (MetaUtilities.isDebug())
			{
				ex.printStackTrace();
			}

			return false;
		}
	}


	/**
	 * Deletes the flow from metadata, but not from the Scheduler - this should only be used by
	 * persons who understand the implications of schedule server awareness of flow ids in metadata
	 */
	public boolean delete() throws MdException, RemoteException
	{
		return delete(m_flow, m_factory);
	}


	/**
	 * Deletes the flow from metadata, but not from the Scheduler - this should only be used by
	 * persons who understand the implications of schedule server awareness of flow ids in metadata
	 */
	public static boolean delete(JFJob flow, MdFactory factory) throws MdException, RemoteException
	{
		flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		try
		{

			flow.updateMetadataAll();
		}
		catch (MdException e)
		{
			// not a problem
		}

		List deleteList = new ArrayList();
		deleteList.add(flow);

		AssociationList list = flow.getSteps(true);
		Iterator iter = list.iterator();
		TransformationStep step = null;


		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();
			if (! (step instanceof SyncStep))
			{
				deleteList.add(step);
			}
		}

		factory.deleteMetadataObjects(deleteList);

		return true;
	}


	private static void deleteFlowEvents(JFJob flow, TransformationActivity ta, boolean readFromServer) throws MdException, RemoteException
	{
		MdFactory factory = flow.getObjectStore().getFactory();

		AssociationList list = ta.getSteps(readFromServer);
		Iterator iter = list.iterator();
		TransformationStep step = null;
		Event event = null;
		Iterator iterEvent = null;

		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();
			factory.deleteMetadataObjects(step.getPredecessorDependencies());
			factory.deleteMetadataObjects( step.getSuccessorDependencies());
			factory.deleteMetadataObjects(step.getProperties());

			iterEvent = step.getTriggeringEvents().iterator();

			while (iterEvent.hasNext())
			{
				event = (Event) iterEvent.next();

				factory.deleteMetadataObjects(event.getProperties());
			}

			factory.deleteMetadataObjects(step.getTriggeringEvents());
		}

		factory.deleteMetadataObjects(list);

		list = flow.getSteps(readFromServer);
		List deleteList = new ArrayList();

		iter = list.iterator();

		while (iter.hasNext())
		{
			step = (TransformationStep) iter.next();

			if (step instanceof SyncStep)
			{
				iterEvent = step.getTriggeringEvents().iterator();

				while (iterEvent.hasNext())
				{
					event = (Event) iterEvent.next();

					factory.deleteMetadataObjects(event.getProperties());
				}

				factory.deleteMetadataObjects(step.getTriggeringEvents());

				iterEvent = step.getTriggeredEvents().iterator();

				while (iterEvent.hasNext())
				{
					event = (Event) iterEvent.next();

					factory.deleteMetadataObjects(event.getProperties());
				}

				factory.deleteMetadataObjects(step.getTriggeredEvents());

				deleteList.add(step);
			}
		}

		factory.deleteMetadataObjects(deleteList);
	}


	/**
	 * Deletes the flow from metadata and the Scheduler
	 */
	public boolean delete(String username, String password) throws MdException, RemoteException, SchedulerException
	{
		m_flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		m_flow.updateMetadataAll();

		if (isFlowSubmitted())
		{
			m_scheduler.makeConnection(username, password == null ? null : new SealedString(password));
			m_scheduler.removeFlow(getInfo());
			m_scheduler.closeConnection();
		}

		return delete(m_flow, m_factory);
	}


	/**
	 * Deletes the flow from metadata and the Scheduler
	 */
	public static boolean delete(JFJob flow, MdFactory factory, Scheduler scheduler) throws MdException, RemoteException, SchedulerException
	{
		flow.setTransformRole("SCHEDULER_FLOW_DELETE");

		flow.updateMetadataAll();

		if (isFlowSubmitted(flow))
		{
			setFlowSubmitted(flow, scheduler, false);

			flow.updateMetadataAll();

			FlowInfo info = new FlowInfo(flow.getName(), null, scheduler.getServerComponent());
			scheduler.removeFlow(scheduler.genFlowName(info));
		}

		return delete(flow, factory);
	}

	public static String getInvalidChars()
	{
		return MetaUtilities.INVALIDFLOWNAMECHARACTERS;
	}


	public String getInvalidChars(int type)
	{
		if (m_scheduler != null)
		{
			if (type == 0)
			{
				return m_scheduler.getInvalidChars(true);
			}
			else
			{
				return m_scheduler.getInvalidChars(false);
			}
		}
		else
		{
			if (type == 0)
			{
				return MetaUtilities.INVALIDFLOWNAMECHARACTERS;
			}
			else
			{
				return MetaUtilities.INVALIDJOBNAMECHARACTERS;
			}
		}
	}


	public boolean isValidName(String name, int type)
	{
		if (m_scheduler != null)
		{
			if (type == 0)
			{
				return m_scheduler.isValidFlowName(name);
			}
			else
			{
				return m_scheduler.isValidJobName(name);
			}
		}

		return isValidName(name);
	}


	public static boolean isValidName(String name)
	{
		int namelen = name.length();
		if (namelen == 0)
		{
			return false;
		}

		for (int i = 0; i < namelen; i++)
		{
			if (MetaUtilities.INVALIDFLOWNAMECHARACTERS.indexOf(name.substring(i, i + 1)) != -1)
			{
				return false;
			}
		}

		return true;
	}


	public static String genValidFlowName(String nameStr)
	{
		 String myname = nameStr;

		 int slen = MetaUtilities.INVALIDFLOWNAMECHARACTERS.length();
		 for (int i = 0; i < slen; i++) {
			 char c = MetaUtilities.INVALIDFLOWNAMECHARACTERS.charAt(i);
			 if (nameStr.indexOf(c)>=0) {
				 myname = myname.replace(c,MetaUtilities.SUBCHAR);
			 }
		 }

		 // Add unique timestamp-based suffix to end
		 // so will not have name collisions.
		 myname = myname + (MetaUtilities.SUBCHAR + System.currentTimeMillis());

		 return myname;
	}


	public static boolean isValidFlowName(String name)
	{
		return MetaUtilities.isValidFlowName(name);
	}


	public boolean setDescription(String description) throws RemoteException
	{
		if (m_flow == null)
		{
			return false;
		}

		m_flow.setDesc(description);
		return true;
	}


	public boolean hasErrors()
	{
		return m_errorFlag != 0;
	}


	public boolean hasErrorsInJobs()
	{
		return (m_errorFlag & 0x10) != 0;
	}


	/**
	 * Reports whether the scheduling server is missing.
	 */
	public boolean hasCriticalErrors()
	{
		if ((m_errorFlag & 1) != 0)
		{
			return true;
		}

		return false;
	}


	/**
	 * Returns tab-indented list of error conditions preventing a job from
	 * running.
	 */
	public String errorConditions() throws RemoteException
	{
		return errorConditions(0);
	}


	/**
	 * Prepends tabs to the lines of output.
	 */
	public String errorConditions(int tablevel) throws RemoteException
	{
		StringBuffer errmessage = new StringBuffer();
		String tabchar = "   ";
		String tabprefix = "";
		int i = 0;

		for (i = 0; i < tablevel; i++)
		{
			tabprefix = tabprefix + tabchar;
		}

		if (m_errorFlag != 0)
		{
			errmessage.append(tabprefix);
			errmessage.append(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ErrorsDetected.Header.fmt"), m_flow.getName()) + "\n");
		}

		if ((m_errorFlag & 1) != 0)
		{
			errmessage.append(tabchar);
			errmessage.append((m_bundle.getString("DeployedFlow.MissingRequiredObject.ScheduleServer.txt") + "\n"));
		}

		if ((m_errorFlag & 0x10) != 0)
		{
			Iterator ii = m_JobsInError.iterator();
			while (ii.hasNext())
			{
				Object obj = ii.next();
				String text = "";

				if (obj instanceof DeployedJob)
				{
					text = ((DeployedJob) obj).errorConditions();
				}
				else if (obj instanceof DeployedFlow)
				{
					text = ((DeployedFlow) obj).errorConditions(tablevel);
				}
				else
				{
					text = MetaUtilities.messageString(m_bundle.getString("DeployedFlow.MissingJobError.msg.fmt"), obj);
				}

				errmessage.append(tabprefix);
				errmessage.append(tabchar);
				errmessage.append(text);
			}
		}

		if (m_errorFlag != 0)
		{
			errmessage.append(tabprefix);
			errmessage.append(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.ErrorsDetected.Footer.fmt"), m_flow.getName()) + "\n");
		}

		return errmessage.toString();
	}


	public void checkAssociatedJobForErrors(DeployedJob job)
	{
		if (m_jobs != null)
		{
			if (m_jobs.contains(job))
			{
				if (job.hasErrors())
				{
					m_errorFlag |= 0x10;

					if (!m_JobsInError.contains(job)) m_JobsInError.add(job);
				}
			}
		}
	}


	public void checkAssociatedSubflowForErrors(DeployedFlow sflow)
	{
		if (m_jobs != null)
		{
			if (m_jobs.contains(sflow))
			{
				if (sflow.hasErrors())
				{
					m_errorFlag |= 0x10;
					if (!m_JobsInError.contains(sflow)) m_JobsInError.add(sflow);
				}
			}
		}
	}


	public void reevaluateErrors()
	{
		int count = 0;

		// check for the existence of the server component

		if ((m_errorFlag & 1) != 0)
		{
			try
			{
				ServerComponent sc = (ServerComponent) m_flow.getComputeLocations().get(0);
				m_scheduler = MetaUtilities.getSchedulingServer(sc);
			}
			catch (MdException ex)
			{
				m_scheduler = null;
				return;
			}
			catch (RemoteException ex)
			{
				m_scheduler = null;
				return;
			}
			catch (RuntimeException ex)
			{
				m_scheduler = null;
				return;
			}

			m_errorFlag &= 0x1110;
		}

		if ((m_errorFlag & 0x10) != 0)
		{
			// if there were errors, remove all jobs that are no longer in
			// error state

			Iterator i = null;
			ArrayList removelist = new ArrayList();
			DeployedJob djob;
			DeployedFlow sflow;
			Object obj;

			i = m_JobsInError.iterator();

			while (i.hasNext())
			{
				obj = i.next();

				if (obj instanceof DeployedJob)
				{
					djob = (DeployedJob) obj;
					djob.reevaluateErrors();

					if (djob.hasErrors())
					{
						++count;
					}
					else
					{
						removelist.add(obj);
					}
				}
				else if (obj instanceof DeployedFlow)
				{
					sflow = (DeployedFlow) obj;
					sflow.reevaluateErrors();

					if (sflow.hasErrors())
					{
						++count;
					}
					else
					{
						removelist.add(obj);
					}
				}
				else if (obj instanceof TransformationStep)
				{
					TransformationStep estep = (TransformationStep) obj;

					try
					{
						Iterator i2 = m_activity.getSteps().iterator();

						while (i2.hasNext())
						{
							TransformationStep step = (TransformationStep) i2.next();

							if (!(step instanceof SyncStep))
							{
								if (estep.getId().compareTo(step.getId()) == 0)
								{
									// fails if the step no longer has a transformation
									step.getTransformations().get(0);
									removelist.add(obj);
								}
							}
						}
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
						++count;
					}
					catch (RemoteException e)
					{
						++count;
					}
					catch (MdException e)
					{
						++count;
					}
				}
			}

			if (removelist.size() > 0)
			{
				m_JobsInError.removeAll(removelist);
			}

			if (count == 0)
			{
				// no more job errors remaining

				m_errorFlag &= 0x1101;
			}
		}
	}


	private static GroupingEvent processGrouping(SyncStep step, Scheduler scheduler, boolean readFromServer) throws RemoteException, MdException, IOException, SchedulerException
	{
		GroupingEvent object = new GroupingEvent(step.getTransformRole());
		AssociationList predecessors = step.getPredecessorDependencies(readFromServer);
		int numPreds = predecessors.size();

		for (int i = 0; i < numPreds; i++)
		{
			StepPrecedence sp = (StepPrecedence)predecessors.get(i);

			TransformationStep predStep = (TransformationStep)sp.getSuccessors().get(0);

			// Now need to check for three things, a JobEvent, a GroupingEvent, or an EventWait.  can not just blindly
			// cast the predecessor to the JobEvent.

			if ( predStep instanceof SyncStep)
			{
				if (predStep.getTransformRole().equalsIgnoreCase("AND") || predStep.getTransformRole().equalsIgnoreCase("OR"))
				{
					//  Call processGrouping with the predecessor and add it as a dependency...

					GroupingEvent event = processGrouping((SyncStep)predStep, scheduler, readFromServer);  // recurse
					object.addDependency(event);

				}
				else if (predStep.getTransformRole().equalsIgnoreCase("EVENTWAIT"))
				{
					// process Event stuff here...

					try
					{
						Event event = (Event)predStep.getTriggeringEvents().get(0);

						AbstractEventInterface aevent = processWaitEvent(event, scheduler);
						object.addDependency(aevent);
					}
					catch (ArrayIndexOutOfBoundsException ex)  // occurs when there are no dependencies, or the object is bad for some other reason
					{
						predStep.getObjectStore().getFactory().deleteMetadataObject(predStep);

						MdException ex2 = new MdException(MetaUtilities.messageString(m_bundle.getString("DeployedFlow.InvalidDependencyError.msg.fmt"), step.getName()));
						throw ex2;
					}
				}
				// Could add guard else for corrupt dependencies. Currently falling through.
			}
			else if (predStep != null && predStep.getTransformations().get(0) instanceof JFJob)
			{
				JFJob job = (JFJob)predStep.getTransformations().get(0);

	              boolean isFlow = false;
	              if (job.getTransformRole().equals("SCHEDULER_FLOW"))
	              {
	                  isFlow = true;
	              }
	              else if ( job.getTransformRole().equals("")
	                       && 0 != job.getJobActivities().size() )
	              {
	                  // a job without a role that has job activities is treated as a flow
	                  isFlow = true;
	              }

	              if (isFlow)
	              {
	            	  String command = predStep.getName();
	                  JobEvent jobEvent = new JobEvent(job.getName(), command, sp);

	                  object.addDependency(jobEvent);
	              }
	              else
	              {
	            	  JobEvent jobEvent = new JobEvent(new DeployedJob(job), sp);
	                  object.addDependency(jobEvent);
	              }
			}
		}

		return object;
	}


	private void updateJobDependencyProperties(StepPrecedence sp, JobEvent newJobEvent) throws MdException, RemoteException
	{
		String sName;
		Property property;
		AssociationList alProperties = sp.getProperties();
		Iterator it = alProperties.iterator();

		while (it.hasNext())
		{
			property = (Property) it.next();
		    sName = property.getPropertyName();
		    if (sName.equalsIgnoreCase("OPERATOR"))
		    {
		    	property.setDefaultValue(GeneralUtilities.getOperatorSymbolString(newJobEvent.getOperator()));
		    }
		    else if (sName.equalsIgnoreCase("VALUE"))
		    {
		    	property.setDefaultValue(Integer.toString(newJobEvent.getValue()));
		    }
		    else if (sName.equalsIgnoreCase("DEPENDENCYTYPE"))
		    {
		    	property.setDefaultValue(Integer.toString(newJobEvent.getType()));
		    }
		}

		sp.setDesc(newJobEvent.getDescription());
	}


	private int initializeFromJob(TransformationStep step, List<EventListItem> list, boolean readFromServer) throws MdException, RemoteException
	{
		int defaultgrouping = initializeFromJob2(step, list, readFromServer);

		if (defaultgrouping != -1)
		{
			m_defaultGrouping = defaultgrouping;
		}
		// hand on the time or file event of each event entry as its "eventObject"
		for (EventListItem entry : list)
			if (entry.getEvent() != null)
				try { entry.putProperty("eventObject", processWaitEvent(entry.getEvent(), m_scheduler)); }
				catch (IOException | SchedulerException e) { }

		return list.size();
	}


	private static int initializeFromJob2(TransformationStep step, List<EventListItem> list, boolean readFromServer) throws MdException, RemoteException
	{
		int defaultgrouping = -1;
		AssociationList steppreds;

		if (step != null)
		{
			EventListItem entry = null;
			StepPrecedence steppred = null;
			TransformationStep ts;

			steppreds = step.getPredecessorDependencies(readFromServer);

			int stepsize = steppreds.size();
			for (int k = 0; k < stepsize; k++)
			{
				entry = null;
				steppred = (StepPrecedence)steppreds.get(k);

				// process job deps

				ts = null;
				AssociationList predecessors = steppred.getSuccessors(readFromServer);

				if (predecessors.size() > 0)
				{
					ts = (TransformationStep)predecessors.get(0);
				}

				if (ts instanceof SyncStep)
				{
					SyncStep predStep = (SyncStep)ts;
					String predStepRole = predStep.getTransformRole();

					if (predStepRole.equalsIgnoreCase("EVENTWAIT"))
					{
						entry = MetaUtilities.processWaitEvent(predStep);
						if (entry != null)
						{
							list.add(entry);
						}
					}
					else if (predStepRole.equalsIgnoreCase("AND") || predStepRole.equalsIgnoreCase("OR"))
					{
						initializeFromJob2(predStep, list, readFromServer);

						if (predStepRole.equalsIgnoreCase("AND"))
						{
							defaultgrouping = 31;
						}
						else
						{
							defaultgrouping = 32;
						}
					}
					else
					{
						// the flow is corrupt, should not occur here

						MdException ex = new MdException("DeployedFlow.InvalidMetadataModel.txt");
						throw ex;
					}
				}
				else if (ts != null)
				{
					entry = MetaUtilities.processJobEvent(steppred, ts);
					if (entry != null)
					{
						list.add(entry);
					}
				}
				else
				{
					// we have an orphan dependency

					if (readFromServer)
					{
						steppred.getObjectStore().getFactory().deleteMetadataObject(steppred);
					}
					else
					{
						steppred.delete();
					}
				}
			}
		}

		return defaultgrouping;
	}

    /** Build and follow the job's event dependencies to the top.
     * @param step  The step to start from.
     * @param targetName  The name of the job we are building dependencies for.
     * @param targetId  The id of the job we are building dependencies for.
     * @param flowname  The name of the flow.
     * @param scheduler  The scheduler.
     * @param readFromServer  A flag to determine if we need to use reloaded objects.
     * @return the event dependency for the target passed in .
     * @throws MdException  if there is a metadata issue.
     * @throws RemoteException
    */
    private static AbstractEventInfo getComplexEvents(
        TransformationStep step,
        String targetName,
        String targetId,
        String flowname,
        Scheduler scheduler,
        boolean readFromServer)
        throws MdException, RemoteException {
        if (step != null) {
            AbstractEventInfo info = null;
            String stepRole = step.getTransformRole();

            if (step instanceof SyncStep
                && (stepRole.equalsIgnoreCase("AND")
                    || stepRole.equalsIgnoreCase("OR"))) {
                if (stepRole.equalsIgnoreCase("AND")) {
                    info = new GroupingEventInfo(new JobInfo(targetName, targetId, null), 0);
                } else if (stepRole.equalsIgnoreCase("OR")) {
                    info = new GroupingEventInfo(new JobInfo(targetName, targetId, null), 1);
                }
                info.setId(step.getId());
                AssociationList grouppreds = step.getPredecessorDependencies(readFromServer);
                int stepsize2 = grouppreds.size();

                for (int k = 0; k < stepsize2; k++) {
                    StepPrecedence pred = (StepPrecedence) grouppreds.get(k);
                    TransformationStep tstep = null;
                    AssociationList predecessors =
                        pred.getSuccessors(readFromServer);

                    if (predecessors.size() > 0) {
                        tstep = (TransformationStep) predecessors.get(0);
                    }

                    AbstractEventInfo i = null;

                    if (tstep instanceof SyncStep) {
                        i = getComplexEvents(tstep, targetName, targetId, flowname, scheduler, readFromServer);
                    } else if (tstep instanceof TransformationStep) {
                        // Create one of the listitems to find the target JFJob...its based on the JobEvent metadata.
                        EventListItem entry = MetaUtilities.processJobEvent(pred, tstep);

                        if (entry != null) {
                            Object jobevent = entry.getProperty("JobEvent");
                            JobEvent je = (JobEvent) jobevent;

                            i = je.getInfo(je.getDeployedJob().getInfo(flowname));
                        } else {
                            if (MetaUtilities.isDebug()) {
                                System.out.println(
                                    "Warning: Potential metadata issue: "
                                        + "Missing association to Deployed Job "
                                        + "from Deployed Flow("
                                        + tstep.getName()
                                        + "{"
                                        + tstep.getId()
                                        + "}).  "
                                        + "Job dependency is ignored.");
                            }
                        }
                    } else {
                        // Clean-up the extra StepPrecedence.
                        if (readFromServer)
                            pred.getObjectStore().getFactory().deleteMetadataObject(pred);
                        else
                            pred.delete();
                    }
                    if (i != null)
                        ((GroupingEventInfo) info).addDependency(i);
                }
            } else if (step instanceof SyncStep) {
                if (stepRole.equalsIgnoreCase("EVENTWAIT")) {
                    EventListItem entry = MetaUtilities.processWaitEvent((SyncStep) step);
                    Event event = entry.getEvent();
                    String eventRole = (event != null) ? event.getEventRole() : "";

                    if (eventRole.equalsIgnoreCase("FileEvent")) {
                        FileEvent fe = (FileEvent) entry.getProperty("eventObject");
                        if (fe == null) {
                            try {
                                fe = (FileEvent) processWaitEvent(entry.getEvent(), scheduler);
                            } catch (SchedulerException e) {
                            } catch (IOException e) {
                            }
                        }
                        if (fe != null) {
                            info = fe.getInfo();
                            try {
                                info.setId(entry.getSyncStep().getId());
                            } catch (NullPointerException npe) {
                                info.setId(null);
                            }
                        }
                    } else if (eventRole.equalsIgnoreCase("TimeEvent")) {
                        TimeEvent te = (TimeEvent) entry.getProperty("eventObject");
                        if (te == null) {
                            try {
                                te = (TimeEvent) processWaitEvent(entry.getEvent(), scheduler);
                            } catch (SchedulerException e) {
                            } catch (IOException e) {
                            }
                        }
                        if (te != null) {
                            info = te.getInfo();
                            try {
                                info.setId(entry.getSyncStep().getId());
                            } catch (NullPointerException npe) {
                                info.setId(null);
                            }
                        }
                    } else {
                        MdException ex = new MdException("DeployedFlow.InvalidMetadataModel.txt");
                        throw ex;
                    }
                }
            } else {
                AssociationList steppreds = step.getPredecessorDependencies(readFromServer);
                int stepsize = steppreds.size();

                if (stepsize > 0) {
                    StepPrecedence steppred = (StepPrecedence) steppreds.get(0);
                    TransformationStep ts = null;
                    AssociationList predecessors =
                        steppred.getSuccessors(readFromServer);

                    if (predecessors.size() > 0) {
                        ts = (TransformationStep) predecessors.get(0);
                    }
                    if (ts instanceof SyncStep) {
                        info = getComplexEvents(ts, targetName, targetId, flowname, scheduler, readFromServer);
                    } else if (ts != null) {
                        // Create one of the listitems to find the target JFJob...its based on the JobEvent metadata.
                        EventListItem entry = MetaUtilities.processJobEvent(steppred, ts);

                        if (entry != null) {
                            Object jobevent = entry.getProperty("JobEvent");
                            JobEvent je = (JobEvent) jobevent;

                            info = je.getInfo(je.getDeployedJob().getInfo(flowname));
                        }
                    } else {
                        // Clean-up the extra StepPrecedence.
                        if (readFromServer)
                            steppred.getObjectStore().getFactory().deleteMetadataObject(steppred);
                        else
                            steppred.delete();
                    }
                }
            }
            return info;
        } else {
            return null;
        }
    }

    /**
     * The basic structure of the flow object is created without the
     * real business knowledge of the jobs.
     * @param name  The flow name.
     * @param scheduler  The scheduler the flow is deployed to.
     * @throws MdException
     */
    private void createJFJobObject(String name, Scheduler scheduler)
        throws MdException, RemoteException {
        m_flow =
            (JFJob) m_factory.createComplexMetadataObject(
                m_store,
                null,
                name,
                "JFJob",
                m_repos,
                null);
        m_activity =
            (TransformationActivity) m_factory.createComplexMetadataObject(
                m_store,
                null,
                name,
                "TransformationActivity",
                m_repos,
                null);

        m_flow.setTransformRole("SCHEDULER_FLOW");
        m_flow.setUsageVersion("2000000.0");
        m_flow.setPublicType("DeployedFlow");
        m_flow.getJobActivities().add(m_activity);

        //add a compute location
        ServerComponent sc =
            MetaUtilities.getSchedulerServer(scheduler.getServerComponent(), m_store);
        m_flow.getComputeLocations().add(sc);

        // SUBMITTED property of the flow, initially "0".
        Property submit =
            (Property) m_factory.createComplexMetadataObject(
                m_store,
                null,
                "SUBMITTED",
                "Property",
                m_repos,
                null);

        submit.setPropertyName("SUBMITTED");
        submit.setDefaultValue("0");
        submit.setSQLType(12);
        m_flow.getProperties().add(submit);
    }

    /** Create a SP to specify the dependency.
     * @param dJobTS The StepPrecedence Predecessor.
     * @param pJobTS The StepPrecedence Successor.
     * @param type  The type of arrow (dependency type).
     * @param operator  The allow exit status operator.
     * @param value  The allow exit status value.
     * @return the StepPrecedence for the dependency.
     * @throws MdException
     */
    private StepPrecedence addJobDependency(
        TransformationStep dJobTS,
        TransformationStep pJobTS,
        int type,
        int operator,
        int value)
        throws MdException, RemoteException {
        TransformationStep pTS = null;
        TransformationStep sTS = null;
        StepPrecedence sp = null;
        boolean found = false;

        if (pJobTS != null && dJobTS != null) {
            List listSPs = dJobTS.getPredecessorDependencies();

            for (Iterator i = listSPs.iterator(); !found && i.hasNext();) {
                sp = (StepPrecedence) i.next();

                List listTS = sp.getSuccessors();

                for (Iterator j = listTS.iterator(); !found && j.hasNext();) {
                    TransformationStep ts = (TransformationStep) j.next();
                    if (ts.getFQID().equals(pJobTS.getFQID())) {
                        sTS = dJobTS;
                        pTS = pJobTS;
                        found = true;
                    }
                }
            }
        }
        // don't create the step precedence if it is a grouping dependency and exists.
        boolean areGrouping =
            (sTS == null)
                && ((type == 32)
                    || (type == 31));
        boolean createSP = (areGrouping && !found) || (!areGrouping);

        if (createSP) {
            String strCondition = createTypeName(type);

            sp =
                (StepPrecedence) m_factory.createComplexMetadataObject(
                    m_store,
                    null,
                    strCondition,
                    "StepPrecedence",
                    m_repos,
                    null);
            List listJobs = m_activity.getSteps();

            for (Iterator i = listJobs.iterator(); i.hasNext();) {
                TransformationStep ts = (TransformationStep) i.next();
                // Must *always* check for target and src dependency regardless
                // of whether the dependency already exists.
                // Don't check for source if the caller set it to null.  Avoids getting a false NPE.
                if ((dJobTS != null) && (ts.getFQID().equals(dJobTS.getFQID()))) {
                    sTS = ts;
                } else if ((pJobTS != null) && (ts.getFQID().equals(pJobTS.getFQID()))) {
                    pTS = ts;
                }
            }
        }

        if (pTS != null && sTS != null && sp != null) {
            if (createSP) {
                sp.getSuccessors().add(pTS);
                sp.getPredecessors().add(sTS);
            }
            if ((type != 31)
                && (type != 32)
                && (type != 40)
                && (type != 41)) {
                sp.getProperties().clear();

                Property operatorProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                operatorProperty.setPropertyName("OPERATOR");
                operatorProperty.setDefaultValue(getOperatorString(operator));
                operatorProperty.setSQLType(12);
                sp.getProperties().add(operatorProperty);

                Property valueProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                valueProperty.setPropertyName("VALUE");
                valueProperty.setDefaultValue(Integer.toString(value));
                valueProperty.setSQLType(12);
                sp.getProperties().add(valueProperty);

                Property dependencyTypeProperty =
                    (Property) m_factory.createComplexMetadataObject(
                        m_store,
                        null,
                        sp.getName(),
                        "Property",
                        m_repos,
                        null);
                dependencyTypeProperty.setPropertyName("DEPENDENCYTYPE");
                dependencyTypeProperty.setDefaultValue(Integer.toString(type));
                dependencyTypeProperty.setSQLType(12);
                sp.getProperties().add(dependencyTypeProperty);
            }

            m_dirty = true;
            return sp;
        } else {
            MdException ex = new MdException(m_bundle.getString(("DeployedFlow.MissingStepsToSetPrecedence.txt")));
            throw ex;
        }
    }

    /** Will create the metadata event object for a trigger event.
     * @param trigger  the event information.
     * @return  The trigger event that has been created and has not yet been saved.
     * @throws RemoteException
     * @throws MdException
     * @throws SchedulerException
     */
    private Event createTriggerEvent(TriggerEventInfo trigger)
        throws RemoteException, MdException, SchedulerException {
        String reposid = m_flow.getId().substring(0, 8);
        return MetaUtilities.createTriggerEventObject(trigger.getEvent(), m_scheduler, m_store, reposid);
    }

    /** Will create a wait event step in the flow.
     * @param info  the event information.
     * @param strRole  The role used in the name of the step.
     * @return  The SyncStep that has been created and has not yet been saved.
     * @throws MdException
     * @throws RemoteException
     * @throws SchedulerException
     */
    private SyncStep createEvent(DisplayInfo info, String strRole)
        throws MdException, RemoteException, SchedulerException {
        String syncMetadataName =
            MetaUtilities.messageString(
                m_bundle.getString(("MetaUtilities.SyncStepName.Event.fmt")),
                strRole);
        String reposid = m_flow.getId().substring(0, 8);
        SyncStep syncstep =
            (SyncStep) m_factory.createComplexMetadataObject(
                m_store,
                null,
                syncMetadataName,
                "SyncStep",
                reposid,
                null);
        syncstep.setTransformRole("EVENTWAIT");
        syncstep.getActivities().add(m_activity);

        Event event = MetaUtilities.createTriggerEventObject(info, m_scheduler, m_store, reposid);

        syncstep.getTriggeringEvents().add(event);

        return syncstep;
    }

    /** Will add an event to the flow.
     * @param job  The target job.
     * @param syncstep  The generic syncstep representing the event.
     * @param condition  The condition on which the event will trigger.
     * @return  The StepPrecedence linking the job to the event.
     * @throws MdException
     * @throws RemoteException
     */
    private StepPrecedence addEvent(DeployedJob job, SyncStep syncstep, int condition)
        throws MdException, RemoteException {
        TransformationStep ts = job.getLogicalJob(m_activity);
        int type = 32;

        if (ts.getTransformRole().equalsIgnoreCase("AND"))
            type = 31;

        m_defaultGrouping = type;

        StepPrecedence sp =
            addJobDependency(
                ts,
                syncstep,
                condition,
                0,
                0);

        m_dirty = true;

        return sp;
    }

    /** Will add an event to the flow.
     * @param sflow  The target subflow.
     * @param syncstep  The generic syncstep representing the event.
     * @param condition  The condition on which the event will trigger.
     * @return  The StepPrecedence linking the subflow to the event.
     * @throws MdException
     * @throws RemoteException
     */
    private StepPrecedence addEvent(DeployedFlow sflow, SyncStep syncstep, int condition)
        throws MdException, RemoteException {
        // Get the step of the subflow within this flow's activity.
        TransformationStep ts = sflow.getLogicalJob(m_activity);

        int type = 32;

        if (ts.getTransformRole().equalsIgnoreCase("AND"))
            type = 31;

        m_defaultGrouping = type;

        StepPrecedence sp =
            addJobDependency(
                ts,
                syncstep,
                condition,
                0,
                0);

        m_dirty = true;

        return sp;
    }

    /** Will delete an event from the flow.  This deletes both the syncstep, StepPrecedence and Event.
     * @param step  The target DI job.
     * @param estep  The syncstep representing the event.
     * @return  The next jobs for which the event was their event predecessor.
     * @throws MdException
     * @throws RemoteException
     */
    private AssociationList deleteEvent(TransformationStep step, SyncStep estep)
        throws MdException, RemoteException {
        TransformationStep eTS = null;
        TransformationStep TS = null;
        StepPrecedence sp = null;
        boolean found = false;

        if (estep != null && step != null) {
            List listSPs = null;
            SyncStep sstep = getJobGrouping(step);

            if (sstep != null) {
                listSPs = sstep.getPredecessorDependencies();
            } else {
                listSPs = step.getPredecessorDependencies();
            }
            for (Iterator i = listSPs.iterator(); !found && i.hasNext();) {
                sp = (StepPrecedence) i.next();

                List listTS = sp.getSuccessors();
                for (Iterator j = listTS.iterator(); !found && j.hasNext();) {
                    TransformationStep ts = (TransformationStep) j.next();

                    if (ts.getFQID().equals(estep.getFQID())) {
                        TS = step;
                        eTS = estep;
                        found = true;
                    }
                }
            }
        }
        if (!found)
            return null;

        AssociationList returnvalue = null;

        if (eTS != null && TS != null) {
            // Get the StepPrecedence following the event step; its successors
            // are returned to the caller.
            AssociationList successorSteps = eTS.getSuccessorDependencies();
            StepPrecedence successorSP = (StepPrecedence) successorSteps.get(0);

            if (successorSP != null) {
                returnvalue = successorSP.getSuccessors();
                m_deleteList.add(successorSP.getId());
                successorSP.delete();
            }

            Event event = (Event) eTS.getTriggeringEvents().get(0);
            TriggerEvent tevent = getTriggerEvent();

            if (tevent != null
                && tevent.getEvent().getId().equalsIgnoreCase(event.getId()))
                removeTriggerEvent();

            ArrayList deletepr = new ArrayList();

            for (Iterator properties = event.getProperties().iterator();
                properties.hasNext();
                ) {
                Property property = (Property) properties.next();
                deletepr.add(property);
            }

            if (deletepr.size() > 0) {
                for (int x = deletepr.size() - 1; x >= 0; x--) {
                    Property p = (Property) deletepr.get(x);
                    m_deleteList.add(p.getId());
                    p.delete();
                }
            }

            m_deleteList.add(event.getId());
            event.delete();
            m_deleteList.add(eTS.getId());
            eTS.delete();

            m_dirty = true;
            return returnvalue;
        } else {
            MdException ex =
                new MdException(
                    m_bundle.getString(
                        ("DeployedFlow.MissingStepsToSetPrecedence.txt")));
            throw ex;
        }
    }

    /** Provides access to the TransformationStep for a Flow within a Flow object.
     * @param job The flow object contained by a bigger flow
     * @return the TransformationStep that corresponds to the job.
     * @throws MdException
     * @throws RemoteException
     */
    private TransformationStep getTransformationStepForJob(JFJob job)
        throws MdException, RemoteException {
        TransformationStep step = null;
        AssociationList tsteps = null;
        int numSteps = 0;

        if (job != null) {
            tsteps = job.getSteps();
            numSteps = tsteps.size();
        }
        if (m_flow != null) {
            for (int i = 0; i < numSteps; i++) {
                if ((tsteps != null)
                    && (tsteps.get(i) instanceof TransformationStep)) {
                    step = (TransformationStep) tsteps.get(i);

                    AssociationList activites = step.getActivities();

                    if (activites != null && activites.size() > 0) {
                        TransformationActivity activity =
                            (TransformationActivity) activites.get(0);

                        JFJob currentFlow = null;
                        AssociationList transformations =
                            activity.getJobs();

                        if ((transformations != null)
                            && (transformations.size() > 0)) {
                            currentFlow = (JFJob) transformations.get(0);
                        }
                        if ((currentFlow != null)
                            && (m_flow
                                .getFQID()
                                .equalsIgnoreCase(currentFlow.getFQID())))
                            return step;
                    }
                }
            }
        }
        return step;
    }

    /**
     * cleanupJobProperties removes the command line property from the steps
     * of the listed jobs and, for LSF, cleans their scheduling details.
     * @param djobIdList - the list of job ids to clean up
     * @return the result of setting the scheduling details, or true.
     */
    public boolean cleanupJobProperties(List djobIdList)
        throws RemoteException, MdException {
        if (djobIdList == null)
            return true;

        List list = m_activity.getSteps();
        for (Iterator i = list.iterator(); i.hasNext();) {
            TransformationStep ts = (TransformationStep) i.next();
            try {
                JFJob job = (JFJob) ts.getTransformations().get(0);
                String id = job.getId();
                if (djobIdList.contains(id)) {
                    DeployedJob.removeCmdLineProperty(ts);
                    if (m_scheduler instanceof LSFScheduler) {
                        String details = DeployedJob.getSchedulingDetails(ts);
                        String neoDetails = LSFScheduler.cleanSchedulingDetails(details);
                        return (DeployedJob.setSchedulingDetails(ts, neoDetails));
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Ignore, as we need to catch this and forge ahead. For instance with a TriggeredEvent, there is no target JFJob.
            }
        }
        return true;
    }

    /**
     * Check the flow to see if there are custom calendars.  If the scheduler doesn't support
     * them, immediately false.  Otherwise we need to check all job events, recursively
     * if needed.
     * @return if there are custom calendars or not.
     */
    public boolean hasCustomCalendars() {
        if (m_scheduler != null
            && m_scheduler.getServerComponent().hasCustomCalendarSupport()) {
            List list = null;

            try {
                // Check the event information for the flow.
                List steps = m_flow.getSteps();
                int numSteps = steps.size();

                for (int i = 0; i < numSteps; i++) {
                    TransformationStep ts = (TransformationStep) steps.get(i);

                    if (ts instanceof SyncStep) {
                        SyncStep step = (SyncStep) ts;
                        List lstTriggeringEvents = step.getTriggeringEvents();
                        if (null != lstTriggeringEvents
                            && 0 != lstTriggeringEvents.size()) {
                            for (Iterator it2 = lstTriggeringEvents.iterator();
                                it2.hasNext();
                                ) {
                                Event event = (Event) it2.next();
                                Property property = null;
                                if (event != null) {
                                    property =
                                        MetaUtilities.getPropertyObject(
                                            event,
                                            "CalendarExpression");
                                }
                                if (property != null) {
                                    return true;
                                }
                            }
                        }

                        // if we make it here, ignored all triggering events and need to check
                        // the triggered events.
                        List lstTriggeredEvents = step.getTriggeredEvents();

                        if (null != lstTriggeredEvents
                            && 0 != lstTriggeredEvents.size()) {
                            for (Iterator it2 = lstTriggeredEvents.iterator();
                                it2.hasNext();
                                ) {
                                Event event = (Event) it2.next();
                                Property property = null;
                                if (event != null) {
                                    property =
                                        MetaUtilities.getPropertyObject(
                                            event,
                                            "CalendarExpression");
                                }
                                if (property != null) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                list = getJobs();

                // Check the event information for the jobs.
                for (Iterator i = list.iterator(); i.hasNext();) {
                    Object o = i.next();
                    if (o instanceof DeployedJob) {
                        DeployedJob djob = (DeployedJob) o;

                        // Check for time customcalendars
                        for (Iterator i2 = getTimeEvents(djob, false).iterator();
                            i2.hasNext();
                            ) {
                            EventListItem entry = (EventListItem) i2.next();
                            Event event = entry.getEvent();

                            /* Check the event for calendars.
                             * We need a property of name CalendarExpression.
                             */
                            Property property =
                                MetaUtilities.getPropertyObject(
                                    event,
                                    "CalendarExpression");

                            if (property != null)
                                return true;
                        }

                    } else if (o instanceof DeployedFlow) {
                        DeployedFlow subflow = (DeployedFlow) o;

                        if (subflow.createCustomCalendars())
                            return true;
                    }
                }
                return false;
            } catch (MdException mde) {
                if (MetaUtilities.isDebug()) {
                    mde.printStackTrace();
                }
                return false;
            } catch (RemoteException e) {
                if (MetaUtilities.isDebug()) {
                    e.printStackTrace();
                }
                return false;
            } catch (Exception e) {
                if (MetaUtilities.isDebug()) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }
    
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

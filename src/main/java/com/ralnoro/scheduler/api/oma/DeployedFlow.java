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

import java.awt.Frame;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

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
}

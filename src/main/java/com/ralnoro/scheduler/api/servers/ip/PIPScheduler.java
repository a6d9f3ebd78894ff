/*
 * Connects the scheduler API to a flow manager reached over a JMS cluster, forwarding each
 * operation to the user session cached for this scheduling server's ID or to that session's
 * FlowManager. Sessions live in a static map shared by every instance and are guarded by
 * synchronizing on that map. The constructor builds a provider and session on a background thread
 * when none is cached, while the connection methods build one synchronously. Flow definitions are
 * pushed as TopLevelFlow objects, and engine run histories are read back and copied into model
 * objects. The delete, hold, release and kill wrappers report success only when the session hands
 * back an empty ID array.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.JobHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.RunCondition;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.PIPNonMasterExecutionProvider;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.net.PasswordAuthentication;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class PIPScheduler extends IPScheduler implements IConsole {
	
	// JGroups cluster properties
	public static final String PropAddress = "PIP.JGroupsMulticastAddress";
	public static final String PropIPTTL = "PIP.JGroupsMulticastTTL";
	public static final String PropMainPort = "PIP.JGroupsPort_MainChannelPort"; 
	public static final String PropHashPort = "PIP.JGroupsPort_HashChannelPort";
	public static final String PropClusterName = "PIP.JGroupsClusterName";
	
	// JMS properties
	public static final String PropJMSNamingProviderURL = "java.naming.provider.url";
	public static final String PropJMSFactory = "java.naming.factory.initial";
	
	// Scheduler engine properties
	public static final String PropMaxRunFlows = "PIP.MaxFlowsRunningInSystem";
	public static final String PropMaxRunJobs = "PIP.MaxJobsRunningInSystem";
	public static final String PropMaxHistory = "PIP.MaxHistoriesPerFlow";
	public static final String PropPersistenceName = "PIP.PersistenceName";
	public static final String PropFileTrigger = "PIP.FileTriggerCheckFrequencyMS";
	public static final String PropOutputLimit = "PIP.OutputLimit";
	public static final String PropJobPollFrequency = "PIP.JobPollFrequency";
	
	// job renderer dynamic-pool-specific properties
	public static final String PropMaxJobs = "MaxJobs";
	public static final String PropJobCountBeforeWait = "JobCountBeforeWait";
	public static final String PropMaxWait = "MaxWaitTimeMS";
	public static final String PropBaseWait = "BaseWaitTimeMS";
	
	/**
	 * Logger handed to FlowManager.createFlowManager when a session is built, and used for
	 * warnings and trace output here.
	 */
	private ClientLogger mLogger;
	
	/**
	 * Used as the default user, as the default sealed password when none is supplied, and,
	 * together with Password, as the credentials given during redeployment from metadata.
	 */
	public final static String User = "Anonymous";
	public final static String Password = "Anonymous";
	
	/**
	 * Static, so every PIPScheduler in the JVM shares one session per server ID; every access in
	 * this class synchronizes on the map itself.
	 */
	protected static Map<String /* server ID */, AbstractUserSession> mConnectionMap = new HashMap<String, AbstractUserSession>();
	/**
	 * createServiceProvider reads the cluster name from this and passes the whole set to
	 * JMSClusterSupport.
	 */
	protected Properties mConfiguration; 
    
    /*
     * Sessions are cached per scheduling server ID in mConnectionMap; each PIPScheduler shares the
     * session created by its FlowManager, and getUserSession always returns the cached session instance.
     */

	public PIPScheduler(final SchedulerServerInfo inf, ClientLogger l, Properties config) {
		super(inf);
		mLogger = l;
		mConfiguration = config;
		
		if(MetaUtilities.isDebug())
			FlowManager.setDefaultLogLevel(java.util.logging.Level.FINEST);
		
		// The thread starts only when no session is cached yet, so the constructor returns before
		// the session exists and getCachedSession can still return null right after construction.
		if(getCachedSession(m_schedulingServer)==null) {
			// pre-cache the session
			//
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ExecutionProvider newServiceProvider = createServiceProvider();
					swapInServiceProvider(newServiceProvider); // note this will create a session too
				}
			});
			t.start();
		}
	}
	
	/**
	 * Requires a cached session, otherwise getCachedSession returns null and the chained call
	 * fails; the copy lets callers change the result without touching the flow manager's
	 * configuration.
	 */
	public Properties getServerProperties() {
		Properties props = getCachedSession(m_schedulingServer).getFlowManager().getServerConfig();
		Properties copy = new Properties();
		copy.putAll(props);
		return copy;
	}
	
	/**
	 * Returns null both for a null server info and when no session has been cached under its ID.
	 */
	public static AbstractUserSession getCachedSession(final SchedulerServerInfo ssi) {
		if(ssi==null) return null;
		
		AbstractUserSession s;
		synchronized(mConnectionMap) {
			s = mConnectionMap.get(ssi.getId());
		}
		return s;
	}
	
	/**
	 * Returns null while no session is cached; the nested getCachedSession call takes the same map
	 * lock again, which Java's reentrant monitors allow.
	 */
	private ExecutionProvider getServiceProvider()
	{
		ExecutionProvider serviceProvider = null;
	
		synchronized(mConnectionMap) {
			AbstractUserSession s = getCachedSession(m_schedulingServer);
			if(s!=null) {
				serviceProvider = s.getFlowManager().getExecutionProvider();
			}
		}
		return serviceProvider;
	}
	
	private void swapInServiceProvider(ExecutionProvider newServiceProvider)
	{
		synchronized(mConnectionMap) {
			// Checked under the map lock, so if another thread (such as the constructor's
			// background thread) has already installed a session, the freshly built provider only
			// has its clustering server cleaned up and the cached session is kept.
			if( getServiceProvider() != null) {
				newServiceProvider.getClusteringServer().cleanup();
			}
			else {
				final FlowManager m = FlowManager.createFlowManager(newServiceProvider, mLogger);
				// Builds the session with the User constant as both name and sealed password and
				// caches it under the server ID, which is what later getCachedSession calls find.
				final AbstractUserSession s = m.createSession(User, User  != null ? new SealedString(User) : null);
				mConnectionMap.put(m_schedulingServer.getId(), s);
			}
		}
		
	}
	

	
	@Override
	public void initializeScheduler(ExecutionProvider serviceProvider, ClientLogger logger, SchedulerInitializationCallback initCallback)  throws SecurityException {
		// Does nothing once a session exists; otherwise a null provider is replaced with a new
		// JMS-backed one before the swap.
		if(getCachedSession(m_schedulingServer)!=null)
			return;
		
		if(isDebug())
    		FlowManager.setDefaultLogLevel(java.util.logging.Level.FINEST);	
		ExecutionProvider newServiceProvider = serviceProvider;
		if(newServiceProvider==null)
			newServiceProvider = createServiceProvider();
		
		swapInServiceProvider(newServiceProvider);
	}
	
	protected ExecutionProvider createServiceProvider() {
		ClusterSupport cluster = null;	
		// The cluster name defaults to "D-IPScheduler" when the configuration does not set it.
		final String clusterName = mConfiguration.getProperty(PropClusterName, "D-IPScheduler");
		// always use JMS cluster support with a non-master execution provider
		cluster = new JMSClusterSupport(mConfiguration, clusterName, false); 			
		// The provider logs through the flow manager's default logger, not through mLogger.
		ExecutionProvider serviceProvider = new PIPNonMasterExecutionProvider(com.ralnoro.scheduler.api.servers.ip.engine.FlowManager.getDefaultLogger(), cluster);
		return serviceProvider;
	}
	
	@Override
	public AbstractUserSession getUserSession()	{
		// When nothing is cached this connects with the server info's stored user name and sealed
		// password, then reads the cache again, so the result is still null if the connection
		// failed.
		AbstractUserSession s = getCachedSession(m_schedulingServer);
		if(s!=null) return s;	
		
		maketheConnection(m_schedulingServer.getUsername(), getSchServerInfoPasswordSealedString());	
		return getCachedSession(m_schedulingServer);
	}

	@Override
	@Deprecated
	protected boolean maketheConnection(String u, String p) {
		// Wraps a plain password in a SealedString, keeping null as null, and defers to the
		// SealedString overload.
		return maketheConnection(u, p != null ? new SealedString(p) : null);
	}

	@Override
	protected boolean maketheConnection(String u, SealedString password) {
		// A null user name refuses the connection without touching the cache.
		if(u==null) return false;
		
		// A missing password is replaced by the sealed User constant.
		if(password==null)
			password = new SealedString(User);
		
		m_schedulingServer.setUsername(u);
		// The password is copied onto the server info only when MetaUtilities allows password
		// caching.
		if(MetaUtilities.isAllowPasswordCache())
			m_schedulingServer.setPassword(String.valueOf(password.getCharacters()));
		
		// check for a cached connection, if we have one return
		if(getCachedSession(m_schedulingServer)!=null)
			return true;
		
		// attempt to create a new connection
		initializeScheduler(getServiceProvider(), mLogger, null);
		
		// initializeScheduler received getServiceProvider(), which is null whenever no session was
		// cached, so it built a new JMS provider; success is judged solely by whether a session is
		// cached now.
		if(getCachedSession(m_schedulingServer) != null )
			return true;
		
		return false;
	}

	
	/**
	 * Returns null when no session is cached for the given server.
	 */
	public static FlowManager getFlowManager(final SchedulerServerInfo ssi) {
		AbstractUserSession s = getCachedSession(ssi);
		if(s!=null)
			return s.getFlowManager();
		else
			return null;
	}
	
	@Override
	public int getMaxFlowHistoryCount() throws SchedulerException
	{
		AbstractUserSession s = getCachedSession(m_schedulingServer);
		if(s!=null)
			return s.getFlowManager().getMaxHistoryRecordsPerFlow();
		
		// Falls back to 10 history records per flow when no session is cached.
		return 10;		
	}
	
	@Override
	public boolean isFlowScheduled(FlowInfo flow) {
		// Without a reachable session, the answer comes from the flow's own submitted flag instead
		// of from the server.
		if( getUserSession()==null)
			return flow.isFlowSubmitted();
		
		return isFlowScheduled(flow.getName());
	}
	
	@Override
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException,
			UnsupportedOperationException, InvalidParameterException {
		
		// Locking on the shared session object serializes scheduling through that session across
		// all instances for the same server.
		synchronized (getUserSession()) {
			boolean rc = scheduleFlowInternal(flow, false, true, false);
			// After scheduling, the server-side ID is looked up by flow name and bound to the
			// flow's definition ID.
			final String flowId = getUserSession().getFlowID(flow.getName());
			flow.setFlowDefinitionIdDataBinding(flowId);
				
			return rc;
		}	
	}
	
	
	@Override
	public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException,
			UnsupportedOperationException, InvalidParameterException {
		
		synchronized (getUserSession()) {				
			return  scheduleFlowInternal(flow, true, true, false);					
		}
		
	}
	
	/**
	 * Returns 0 on success, 1 when the server has no definition for the flow's ID, and 2 for any
	 * other failure; runtime exceptions are rethrown as SchedulerException with the original as
	 * cause.
	 */
	@Override
	public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete)
			throws SchedulerException, UnsupportedOperationException {
		
		boolean success = true;
		boolean pushedToScheduler = false;
						
		try {
			final TopLevelFlow topFlow = (TopLevelFlow) processFlow(flow, true);	
						
			TriggerEventInfo trigger = flow.getTriggerEvent();
			String triggerType = flow.getTriggerType();
			// A null, "RunNow" or "Manual" trigger type drops the trigger, so no trigger
			// conditions are set on the root flow.
			if(triggerType==null || triggerType.equals("RunNow") || triggerType.equals("Manual"))
				trigger = null;
			
			String flowID = getUserSession().getFlowID(flow.getName());
			flow.setScheduleDefinitionId(flowID);
				
			// validate the flow exists on the remote side, using the flowID looked up on the server by name
			TopLevelFlow[] existingFlows = new TopLevelFlow[0];
			existingFlows = getUserSession().getFlowDefinitions(new String[] { flowID });
			// Returns 1 before anything is changed on the server.
			if(existingFlows.length <= 0) {				
				return 1;
			}
			
			topFlow.setID(flowID);
			
			// add the trigger condition to the root flow; null trigger = run now
			//
			if(trigger!=null && trigger.getEvent()!=null) {
				final RunCondition condition = getTriggeringEvent(trigger);
				if( condition != null)
					topFlow.setTriggerConditions( condition ); 
				else
					success = false;
			}
							
			// optionally update the remote dynamic flow revision (or back out of this scheduling request because we cannot find the existing copy)
			//
			if(success) {
				// existingFlows is known to be non-empty here, so only an empty flowID reaches the
				// else branch, where errorOnDelete decides between failing and adding the flow as
				// new.
				if( flowID.length() > 0 && existingFlows.length > 0) {
					pushedToScheduler = getUserSession().updateFlow(topFlow);	
				}
				else {
					if(errorOnDelete) {
						success = false;
					}
					else {
						String[] ids = getUserSession().addFlows(new TopLevelFlow[] { topFlow });
						// A non-null first ID means the add succeeded, and that server-assigned ID
						// replaces the looked-up one on the flow.
						pushedToScheduler = (ids[0] != null);
						if(pushedToScheduler) {
							flowID = ids[0];
							flow.setScheduleDefinitionId(flowID);
						}
					}
				}
							
				// The flow is marked submitted by the current user only when the update or add
				// reached the scheduler; otherwise the result becomes 2.
				if(pushedToScheduler)
					flow.setFlowSubmitted(true, getCurrentUserID());
				else success = false;
			}	
			
		}
		catch(RuntimeException ioe) {
			SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
			ex.initCause(ioe);
			throw ex;
		}		
		
		return (success ? 0 : 2);
	}
		
	
	@Override
	public void redeployAllFlows(final  SchedulerInitializationCallback initCallback) {
		
		// A null callback returns at once, without even connecting.
		if (initCallback  == null){
			return;
		}		

		// Ensure we have a connection to the Flow Manager Before proceeding.
		try {		
			// A SchedulerException while connecting silently abandons the redeploy.
			maketheConnection();
		} catch (final SchedulerException e1) {
			return;
		}
		
		// Only proceed with the redeploy if you want to push flows up to the flow manager.
		if(getCachedSession(m_schedulingServer)!=null)			
			super.redeployAllFlows(initCallback);		
	}
	
	/**
	 * The scheduler looked up for ssi must be a PIPScheduler, otherwise the cast throws
	 * ClassCastException; failures reported as SchedulerException are logged as warnings instead
	 * of propagating.
	 */
	public static void redeployAllFlowsFromMetadata(final SchedulerServerInfo ssi, final ClientLogger logger, final MdObjectStore store) {	
		final long startTime = System.currentTimeMillis();
			
		try {
			PIPScheduler scheduler = (PIPScheduler)MetaUtilities.getSchedulingServer(ssi, store);
			scheduler.redeployAllFlows( new SchedulerInitializationCallback() {
				
				@Override
				public void schedulerInitializationCompleted() {
					final long endTime = System.currentTimeMillis();
					// Integer division truncates, so for example 2999 ms of elapsed time is logged
					// as 2 seconds.
					logger.logMessage(java.util.logging.Level.INFO, "Flows redeployed from metadata server (seconds): " + ((endTime - startTime) /1000));
				}
				
				@Override
				public String[] getSchedulerCredentials(FlowInfo flow) {
					return new String[]{User, Password};
				}
				
				// Gives the same constant credentials as a java.net.PasswordAuthentication.
				public PasswordAuthentication getSchedulerPasswordAuthentication(FlowInfo flow) {
					return new PasswordAuthentication(User, Password.toCharArray());
				}
				
				@Override
				public MdObjectStore getJomaStore() {
					return store;
				}
			});
		} catch (SchedulerException e) {
			logger.logMessage(java.util.logging.Level.WARNING, e);
		}
	}
	
	@Override
	public String getCurrentUserID() {
		// Whatever user name maketheConnection last stored on the server info.
		return m_schedulingServer.getUsername();
	}
	
	@Override
    public String getClassId(){
        return "c8b4baf0-5f9f-488e-ba76-1201e1e81aef";
    }
	
		 
	@Override
	public List<JobRendererInfo> getJobRenderers(String schId) {
		
		List<JobRendererInfo> list = new ArrayList<JobRendererInfo>();
		// Copies each engine renderer snapshot from the session's flow manager into the model
		// JobRendererInfo type of the same name.
		Collection<com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo> l = getUserSession().getFlowManager().getJobRendererSnapshots();
		for(Iterator<com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo> it = l.iterator(); it.hasNext();) {
			com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo jr = it.next();
			final JobRendererInfo info = new JobRendererInfo(jr.getRendererName(), jr.getApplicationIDs(), 
					jr.getLastHeartBeatTime(), jr.getActiveJobCount(), jr.getCumulativeJobCount(), jr.getUptime());
			list.add(info);
		}
		
		mLogger.logMessage(java.util.logging.Level.FINER, "JobRenderers list size is: " + list.size());
		return list;
	}
	
	@Override
    public List<ScheduledFlowInfo> getScheduledFlows(String id,String user) {
		List<ScheduledFlowInfo> list = new ArrayList<ScheduledFlowInfo>();
		// Each ID's definition is fetched with its own server call, so the cost grows with the
		// number of flows.
		final TopLevelFlowIDInfo[] ids = getUserSession().getAllFlowIDs();
		TopLevelFlowIDInfo idInfo;
		for(int i=0;i < ids.length; i++) {
			idInfo = ids[i];
			
			final TopLevelFlow[] existing = getUserSession().getFlowDefinitions(new String[] { idInfo.getID() });
			// Only IDs that resolve to exactly one definition are listed.
			if(existing != null && existing.length == 1) {
				TopLevelFlow flow = existing[0];
				String triggerId = flow.getTriggerConditions().getID();
				ScheduledFlowInfo info = new ScheduledFlowInfo(idInfo.getName(), idInfo.getID(), flow.getUserName(), triggerId);
				// Held flows are marked display-only.
				info.setDisplayOnly(idInfo.isHeld());	
				// Duplicates are skipped using ScheduledFlowInfo's equals, at a linear scan per
				// flow.
				if (!list.contains(info)) {
					list.add(info);
				}
			}
		}
		return list;
	}
	
	@Override
	public List<RunHistory> getRunningJobs(String id,String user) {
		List<RunHistory> list = new ArrayList<RunHistory>();	
		HistorySearchOptions options= new HistorySearchOptions();		
		// Requests histories with completion-status mask 8; addJobHistories then keeps only jobs
		// whose completion code is also 8.
		options.setCompletionStatusMask(8);
		FlowHistory[] snapshots= getUserSession().getFlowHistory(options);
		for (FlowHistory flowHistory : snapshots) {
			List<com.ralnoro.scheduler.api.servers.ip.engine.JobHistory> jobs = new ArrayList<com.ralnoro.scheduler.api.servers.ip.engine.JobHistory>();
			addJobHistories (flowHistory, jobs);
			String flowName = flowHistory.getItemName();
			// An empty item name falls back to the flow ID as the parent name.
			if (flowName.length() == 0) {
				flowName = flowHistory.getFlowID();
			}
			for(final com.ralnoro.scheduler.api.servers.ip.engine.JobHistory job: jobs) {			
				String userName = job.getUserName();
				// A job with no user name is attributed to the requested user, so it always passes
				// the match below, although the record still carries the job's own empty or null
				// name.
				if (userName == null || 
						userName.isEmpty()) {
					userName = user;
				}
				if(user!=null && user.equals(userName)) {
					final RunHistory hist = new RunHistory();
					hist.setUserNameDataBinding(job.getUserName());
					hist.setStartTimeDataBinding(job.getStartTime());
					hist.setItemNameDataBinding(job.getItemName());
					hist.setUniqueIdDataBinding(job.getUniqueID());
					hist.setFinishTimeDataBinding(job.getFinishTime());
					hist.setCompletionCodeDataBinding(job.getCompletionCode());
					hist.setRetryAttemptsDataBinding(job.getRetryAttempts());
					hist.setParentNameDataBinding(flowName);
					hist.setRendererDataBinding(job.getJobType());
			
					list.add(hist);
				}
				else if (user == null){
					final RunHistory hist = new RunHistory();
					hist.setUserNameDataBinding(job.getUserName());
					hist.setStartTimeDataBinding(job.getStartTime());
					hist.setItemNameDataBinding(job.getItemName());
					hist.setUniqueIdDataBinding(job.getUniqueID());
					hist.setFinishTimeDataBinding(job.getFinishTime());
					hist.setCompletionCodeDataBinding(job.getCompletionCode());
					hist.setRetryAttemptsDataBinding(job.getRetryAttempts());
					hist.setParentNameDataBinding(flowName);
					hist.setRendererDataBinding(job.getJobType());
					
					list.add(hist);	
				}
			}
		}
		return list;
	}
	
	/**
	 * Walks the history tree depth-first, collecting jobs with completion code 8 and treating
	 * every child that is not a JobHistory as a FlowHistory.
	 */
	private void addJobHistories(FlowHistory flowHistory, List<com.ralnoro.scheduler.api.servers.ip.engine.JobHistory> outputJobs) {
		List<com.ralnoro.scheduler.api.servers.ip.engine.RunHistory> children = flowHistory.getSubHistories();
		for (com.ralnoro.scheduler.api.servers.ip.engine.RunHistory runHistory : children) {
			if (runHistory instanceof com.ralnoro.scheduler.api.servers.ip.engine.JobHistory) {
				if (((com.ralnoro.scheduler.api.servers.ip.engine.JobHistory) runHistory).getCompletionCode() == 8) {
					outputJobs.add((JobHistory)runHistory);
				}
			}
			else {
				addJobHistories((FlowHistory)runHistory, outputJobs);
			}
		}
	}
	

	@Override
    public boolean triggerFlow(String id) {
		try
		{
			TopLevelFlow[] existingFlows = new TopLevelFlow[0];
			existingFlows = getUserSession().getFlowDefinitions(new String[] { id });
			// Returns false when the ID is empty or has no definition on the server.
			if(id.length() <= 0 || existingFlows.length <= 0) {				
				return false;
			}
			
			List<String> targets = new ArrayList<String>();
			targets.add(id);
	    	String[] results = getUserSession().runFlows(targets.toArray(new String[0]));
	    	// Counts as triggered when runFlows returns at least one result.
	    	return (results.length>0);  
		}
		catch(InvalidParameterException ex)
		{
			mLogger.logMessage(Level.WARNING, ex);
		}
		catch(UnsupportedOperationException ex)
		{
			mLogger.logMessage(Level.WARNING, ex);
		}
		// Reached only after an InvalidParameterException or UnsupportedOperationException has
		// been logged.
		return false;
    }
	
	/*
	 * Delete a flow definition ...
	 */	
	@Override
	public boolean deleteFlow(String id)
	{
		String[] flowIDs = new String[] { id };		
		final String[] ids = getUserSession().deleteFlows( flowIDs );
		// Success means the session returned no IDs from the delete.
		return (ids.length == 0);
	}
	
	@Override
	public boolean holdFlow(String flowDefinition) {
		
		String[] flowIDs = new String[] { flowDefinition };	
		final String[] ids = getUserSession().holdFlows( flowIDs );
		return (ids.length == 0);	
		
	}
	
	@Override
	public boolean releaseFlow(String flowDefinition) {
		
		String[] flowIDs = new String[] { flowDefinition };	
		final String[] ids = getUserSession().releaseFlows( flowIDs );
		return (ids.length == 0);
		
	}
	
	@Override
	public boolean killItemInstance(String flowInstance, String itemInstance)
			throws SchedulerException {
		// Always returns false without contacting the server.
		return false;
	}
	
	@Override
	public boolean killFlowInstance(String flowInstance) {
		
		String[] flowIDs = new String[] { flowInstance };	
		final String[] ids = getUserSession().killFlowInstances( flowIDs, true);
		return (ids.length == 0);
	}
	
	@Override
	public boolean pauseFlowInstance(String flowInstance) {
		
		String[] flowIDs = new String[] { flowInstance };	
		// Pausing an instance issues the same holdFlows call as holdFlow, but with the instance
		// ID.
		final String[] ids = getUserSession().holdFlows(flowIDs);
		return (ids.length == 0);
		
	}
	
	
	@Override
	public boolean resumeFlowInstance(String flowInstance) {
		String[] flowIDs = new String[] { flowInstance };	
		// Resuming issues the same releaseFlows call as releaseFlow, with the instance ID.
		final String[] ids = getUserSession().releaseFlows( flowIDs);
		return (ids.length == 0);
	}
	
	
	/**
	 * Scans every flow history returned for default search options and returns the owning flow ID
	 * of the matching instance, or an empty string when none matches.
	 */
	private String getFlowIDOfInstance(String flowInstance) {
		for (FlowHistory history : getUserSession().getFlowHistory(new HistorySearchOptions()))
			if (history.getID().equals(flowInstance)) return history.getFlowID();
		return "";
	}
	
	@Override
	public StringBuffer getStandardOut(String flowInstance, String jobInstance) {
		// Reads at most 1024 characters from offset 0; the flow instance ID serves as the item ID
		// and the job instance as the item instance ID.
		String sessionId =  getUserSession().getSessionID();
		String flowId = getFlowIDOfInstance(flowInstance);
		String itemId = flowInstance;
		String itemInstanceId = jobInstance;
		long startA = 0;
		int maxChars = 1024;
		StringBuffer output = new StringBuffer();
		
		getUserSession().getFlowManager().getOutputStreamData(sessionId, flowId, itemId,
				itemInstanceId, startA, maxChars, output);

		return output;
	}
	
	@Override
	public StringBuffer getStandardError(String flowInstance, String jobInstance) {
		// Same lookup and 1024-character limit as getStandardOut, but reads the error stream.
		String sessionId =  getUserSession().getSessionID();
		String flowId = getFlowIDOfInstance(flowInstance);
		String itemId = flowInstance;
		String itemInstanceId = jobInstance;
		long startA = 0;
		int maxChars = 1024;
		StringBuffer output = new StringBuffer();
		
		getUserSession().getFlowManager().getErrorStreamData(sessionId, flowId, itemId,
				itemInstanceId, startA, maxChars, output);
		
		return output;
	}
	
	@Override
	public String getFlowDefinition(String flowDefId)
			throws SchedulerException {
		TopLevelFlow[] flowDefs = getUserSession().getFlowDefinitions(new String[]{flowDefId});
		// Only the first returned definition is used; when there is none the result is an empty
		// string.
		TopLevelFlow def = flowDefs.length > 0 ? flowDefs[0] : null;
		if (def != null) {
			return def.toSerializedForm();
		}
		return "";
	}
	
	@Override
	public List<com.ralnoro.scheduler.api.servers.FlowHistory> getFlowHistoryList(
			String flowname, String userid, int count)
			throws SchedulerException {
		List<com.ralnoro.scheduler.api.servers.FlowHistory> flowHistories = new ArrayList<com.ralnoro.scheduler.api.servers.FlowHistory>();
		// An unavailable session or a negative count yields an empty list without querying
		// histories.
		if (getUserSession() == null) {
			return flowHistories;
		}
		if (count < 0) {
			return flowHistories;
		}		
		HistorySearchOptions searchOptions = new HistorySearchOptions();
		searchOptions.setCountPerFlow(count);
		searchOptions.setOwner(userid);
		
		FlowHistory[] histories = getUserSession().getFlowHistory(searchOptions);
		for (int i = 0; i < histories.length; i++) {
			// The server filters by owner and count per flow; the flow name is then matched
			// exactly here.
			if (histories[i].getItemName().equals(flowname)) {
				com.ralnoro.scheduler.api.servers.FlowHistory history = new IPFlowHistory(histories[i].getItemName(), histories[i]);
				flowHistories.add(history);
			}
		}		
		return flowHistories;
	}
	

}

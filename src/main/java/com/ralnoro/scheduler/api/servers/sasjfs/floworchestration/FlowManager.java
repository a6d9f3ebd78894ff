package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.JFSScheduleManager;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobDependency;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FlowManager encapsulates all processing required to run a Flow and
 * all of its subflows. It starts one FlowRunner per Flow (root flow and
 * subflows), records which Flows have dependencies, and maintains
 * completion status callbacks for each Flow.
 */
public class FlowManager implements Runnable {
	/**
	 * Single monitor shared by every FlowManagerCallback; all the completed, suspended and running
	 * maps are read and written only while holding it.
	 */
	private Object _syncLockObject;
    private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);
    private String _flowId;
    private String _user;
    private String _flowInstanceId;
    private FlowInfo _flowInfo;
    private List<FlowInfo> _flowsList;
    private volatile HashMap<String, FlowInfo> _completedFlows;
    private volatile HashMap<String, FlowInfo> _suspendedFlows;
    // Flows that have completed or been suspended, keyed by the flow itself: names and ids can repeat in the flow tree
    private volatile IdentityHashMap<FlowInfo, FlowInfo> _finishedFlows;
    private volatile HashMap<String, SASJFSFlowHistory> _completedFlowHistories;
    private volatile HashMap<String, SASJFSJobInfo> _completedJobs;
    private volatile HashMap<String, ExecutionItem> _completedItems;
    private volatile HashMap<String, SASJFSJobInfo> _runningJobs;    
    private volatile HashMap<String, ExecutionItem> _runningItems;
    private SASJFSProperties _props;  
    private JFOrchClient _jFOrchClient;
    // Each flow (FlowInfo) and the corresponding dependencies (AbstractEventInfo) for the flow
    private HashMap<String, AbstractEventInfo> _flowsWithDeps;
    // The service has asked to hold (suspend) this flow instance and not yet to release (resume) it
    private volatile boolean _flowHeld;

    /*****************************************************************************************
     * @name initialize
     * @brief Initializes the fields of a FlowManager instance
     ****************************************************************************************/
    private void initialize() {
    	_syncLockObject = new Object();
        _flowsList = new ArrayList<FlowInfo>();
        _completedFlows = new HashMap<String, FlowInfo>();
        _suspendedFlows = new HashMap<String, FlowInfo>();
        _finishedFlows = new IdentityHashMap<FlowInfo, FlowInfo>();
        _completedFlowHistories = new HashMap<String, SASJFSFlowHistory>();
        _completedJobs = new HashMap<String, SASJFSJobInfo>();
        _completedItems = new HashMap<String, ExecutionItem>();
        _runningJobs = new HashMap<String, SASJFSJobInfo>();
        _runningItems = new HashMap<String, ExecutionItem>();
        _flowsWithDeps = new HashMap<String, AbstractEventInfo>();
        // Must stay all decimal digits: callbackFlowCompleted parses it with new Long, and it
        // prefixes the "instanceId:parent:job" names built in checkDependency.
        _flowInstanceId = Long.toString(System.currentTimeMillis());
        _props = new SASJFSProperties();
    }

    /*****************************************************************************************
     * @name FlowManager
     * @brief Creates a FlowManager instance
	 * @param flowId - id of Flow to be processed
     ****************************************************************************************/
    public FlowManager(String flowId, JFOrchClient client, Boolean runNow) {
        initialize();

        _flowId = flowId;
        _jFOrchClient = client;

        // Rejects an empty id before any client call is made.
        if (_flowId.isEmpty()) {
            throw new InvalidParameterException("flowId value cannot be null or empty in FlowManager.");
        }

        // Flow information
        try {
            // getFlowInfo logs and swallows every client failure and returns null, so a missing or
            // unreadable flow surfaces here as InvalidParameterException.
            _flowInfo = getFlowInfo(_flowId, runNow);
            if (_flowInfo == null)
                throw new IOException("No flow: " + _flowId);
        } catch (IOException e) {
        	throw new InvalidParameterException("flowId value cannot retrieve flow.");
        }
        
        // Empty string on an unrecognised OS or on any reflection failure.
        _user = getUserName();
    }

    /*****************************************************************************************
     * @name getFlowInfo
     * @brief Retrieves flow information
	 * @param flowDefId - id of flow definition to be processed
     ****************************************************************************************/
    private FlowInfo getFlowInfo(String flowDefId, Boolean runNow) throws IOException { 
        FlowInfo flowInfo = null;

        try {
        	// Flow information
        	flowInfo = _jFOrchClient.getFlowInfo(flowDefId, _flowInstanceId, runNow);
        	// If the client returns null, this throws inside the try, so the method still ends by
        	// returning null.
        	flowInfo.setFlowDefinitionIdDataBinding(flowDefId);
            // Replaces the default properties from initialize() only when the flow lookup
            // succeeded.
            _props = _jFOrchClient.getFlowProperties();
        } catch (Exception e) {
            LOGGER.error(e.toString());
        	e.printStackTrace();
        }
        
        return flowInfo;
    }
    
    /*****************************************************************************************
     * @name run
     * @brief Main of FlowManager which runs all of the Flows
     *        by leveraging the FlowRunner class. A FlowRunner is started
     *        for every Flow, each on a separate thread, and is marked when
     *        the Flow has related dependencies. Waits until every Flow has
     *        completed or been suspended.
     ****************************************************************************************/
    @Override
    public void run() { 
        List<DisplayInfo> flowItems = _flowInfo.getJobs();
        
        // A flow with no items is rejected before any runner thread starts.
        if (flowItems.isEmpty()) {
        	throw new InvalidParameterException("flowItems cannot be null or empty in FlowManager.");
        }

        // flowsList is a list of all the flows, the lead flow (rootFlow) plus all subflows
        _flowsList.clear();
        _flowsList.add(0, _flowInfo);
        // Must come before buildFlowDependenciesMap, which matches dependency targets against this
        // list.
        buildFlowsList(flowItems);
        buildFlowDependenciesMap();

        // Create and run flow runners for each flow
        for (FlowInfo flowInfo : _flowsList) {
			FlowRunnerFactory frFactory = new FlowRunnerFactory();
			// Every callback is an inner instance sharing this manager's maps and lock, so all
			// runners see one common completion state.
			FlowManagerCallback callback = new FlowManagerCallback();
			
        	FlowRunner flowRunner = frFactory.getInstance(flowInfo, _props, _flowInstanceId, _flowInfo.getScheduler(),
        								JMSClientSupport.getAuthorizationToken(_flowInfo, _user, _jFOrchClient), callback);
        	
            // Does subflow have any dependencies?
            if (_flowsWithDeps.containsKey(flowInfo.getId()))
                flowRunner._hasDependencies = true;
                                                                     
            Thread flowRunnerThread = new Thread(flowRunner);
            LOGGER.debug("Starting Flow Runner on thread ID: " + flowRunnerThread.getId() + " for Flow named: " + flowInfo.getName());
            flowRunnerThread.start();
        }
        
        // Keep loop alive for rootFlow and it's spawned child processes until they complete or are suspended
        int numCompletedFlows = _finishedFlows.size();
        int numFlows = _flowsList.size();
        
        while (numCompletedFlows != numFlows) {
        	LOGGER.debug(String.format("FlowManager sleeping %ds     Waiting for flows to complete: total numFlows: %d     numCompletedFlows = %d", 10, numFlows, numCompletedFlows));
            // 10000 ms, the 10 s shown in the log line above; change both together.
            sleepThread(10000);
            numCompletedFlows = _finishedFlows.size();
        }
    }

    /*****************************************************************************************
     * @name buildFlowsList
     * @brief Adds all subflows within the root flow to the list of flows.
     * @param rootFlowItems - List of jobs and/or subflows
     ****************************************************************************************/
    private void buildFlowsList(List<DisplayInfo> rootFlowItems) 
    {    	
        // Post-order: nested flows are added before the flow containing them, and plain jobs are
        // skipped. Example: root holds A, A holds B, list becomes [root, B, A].
        for (DisplayInfo item : rootFlowItems) { 
        	if (item instanceof FlowInfo) { 
        		buildFlowsList(((FlowInfo)item).getJobs());
        		_flowsList.add((FlowInfo) item);
        	}
        }
    }
    
    /*****************************************************************************************
     * @name buildFlowDependenciesMap
     * @brief Builds a list of dependencies for each Flow
     ****************************************************************************************/
    private void buildFlowDependenciesMap() {
        // Only the root flow's dependency list is read; subflow dependency lists are not consulted
        // here.
        List<JobDependency> flowDeps = _flowInfo.getJobDependenciesDataBinding();
        
        String eventName = "";

        for (JobDependency dep : flowDeps) {

            AbstractEventInfo aei = dep.getEvent();
            
            if (aei != null) {

                String depTarget = "";
                
                AbstractEventInfo info = dep.getEvent();   
                
                // Other event types, such as FileEventInfo, leave depTarget as set above, so they
                // normally register no flow.
                if (info instanceof GroupingEventInfo) {
	                GroupingEventInfo gei = (GroupingEventInfo) info;	
	                depTarget = dep.getNodeId();
	                eventName = gei.getNameDataBinding();
                }
                else if (info instanceof JobEventInfo) {
                	JobEventInfo jei = (JobEventInfo) info;	
                	depTarget = dep.getNodeId();
                	eventName = jei.getNameDataBinding();
                }
                else if (info instanceof TimeEventInfo) {
                	TimeEventInfo tei = (TimeEventInfo) info;	
                	depTarget = dep.getNodeId();
                	eventName = tei.getNameDataBinding();
                }
                
                FlowInfo flowInfoTarget = null;

                // Matches on name or id; if several flows match, the last one in list order wins.
                for (FlowInfo flowInfo : _flowsList) {
                	if (depTarget.equals(flowInfo.getName()) || depTarget.equals(flowInfo.getId()))
                		flowInfoTarget = flowInfo;
                }
                if (flowInfoTarget != null)
                	_flowsWithDeps.put(flowInfoTarget.getId(), aei);                                           
            }
        }        
    }

    /*****************************************************************************************
     * @name sleepThread
     * @brief Wrapper for thread sleep method
     * @param millis - Sleep time in milliseconds
     ****************************************************************************************/
    private void sleepThread(int millis) { // Thread sleep method
        try {
            // An interrupt is only printed and the interrupted flag is cleared, so run()'s wait
            // loop carries on polling.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************************
     * @name getUserName
     * @brief Retrieves the user name from the operating system.
     * @return userName - A string object containing the user name
     *                   associated with the current Java process run-time
     ****************************************************************************************/
    private String getUserName() { // Retrieves the username
        String userName = "";
        String osName = System.getProperty("os.name").toLowerCase();
        try {
            // These com.sun classes are JDK-internal, so they are loaded by reflection; this
            // avoids a compile-time dependency.
            if (osName.contains("windows")) {
                Class<?> c = Class.forName("com.sun.security.auth.module.NTSystem");
                Method method = c.getDeclaredMethod("getName");
                Object o = c.newInstance();
                userName = getDomainName() + "\\" + (String) method.invoke(o);
            } else if (osName.contains("linux")) {
                Class<?> c = Class.forName("com.sun.security.auth.module.UnixSystem");
                Method method = c.getDeclaredMethod("getUsername");
                Object o = c.newInstance();
                userName = (String) method.invoke(o);
            } else if (osName.contains("solaris") || osName.contains("sunos")) {
                Class<?> c = Class.forName("com.sun.security.auth.module.SolarisSystem");
                Method method = c.getDeclaredMethod("getUsername");
                Object o = c.newInstance();
                userName = (String) method.invoke(o);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        LOGGER.debug(String.format("Running flow as user: %s", userName));
        
        return userName;
    }

    /*****************************************************************************************
     * @name getDomainName
     * @brief Retrieves the domain name of the running server on Windows systems
     ****************************************************************************************/
    private String getDomainName() { // returns the domain name of Windows machines

        String domainName = "";

        try {
            Class<?> c = Class.forName("com.sun.security.auth.module.NTSystem");
            Method method = c.getDeclaredMethod("getDomain");
            Object o = c.newInstance();
            domainName = (String) method.invoke(o);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return domainName;
    }

    /*****************************************************************************************
     * @class FlowManagerCallback
     * @brief A callback class for monitoring and updating flow execution status
     ****************************************************************************************/
    protected class FlowManagerCallback {
        /*************************************************************************************
         * @name callbackFlowCompleted
         * @brief Callback for completed or suspended flows.
         *		     There is a callback for each flow plus the root flow execution. 
         *		     These are stored internally as a HashMap with the 
         *		     flow name as the key to each flow.
         * @param flowInfo - Flow to be processed
         * @param sasJFSFlowHistory - History of completed flow run
         * @param exitCodeSum - Flow exit code
         ************************************************************************************/
        public void callbackFlowCompleted(FlowInfo flowInfo, SASJFSFlowHistory sasJFSFlowHistory, int exitCodeSum) {  
        	String flowName = flowInfo.getName();
            sasJFSFlowHistory.setFlowName(flowName);
            sasJFSFlowHistory.setFinishTime(new Date());
            // Throws NumberFormatException if the instance id is not numeric.
            sasJFSFlowHistory.setID(new Long(_flowInstanceId));
            sasJFSFlowHistory.setErrorCode(exitCodeSum);

            synchronized (_syncLockObject) {
            	// Recorded before the suspended check, so a suspended flow also ends run()'s wait.
            	_finishedFlows.put(flowInfo, flowInfo);
            	if (!sasJFSFlowHistory.isSuspended()) {
            		LOGGER.debug(String.format("Received callback for completed Flow named: %s", flowName));
            		
		            // Avoid duplicates
		            _completedFlows.put(flowName, flowInfo);
		            LOGGER.debug(String.format("numCompletedFlows = %d", _completedFlows.size()));
		            _completedFlowHistories.put(flowName, sasJFSFlowHistory);
            	}
            	else {
            		LOGGER.debug(String.format("Received callback for suspended Flow named: %s", flowName));
            		_suspendedFlows.put(flowName, flowInfo);
            	}
            }
            
            // Save flow history
            setFlowHistory(sasJFSFlowHistory);
        }
        
        /*************************************************************************************
         * @name getCompletedFlowHistories
         * @brief Return flow history for completed flows
         ************************************************************************************/
        public HashMap<String, SASJFSFlowHistory> getCompletedFlowHistories() {    
            synchronized (_syncLockObject) {
            	// Returns the live map, not a copy; the lock covers only fetching the reference.
            	return _completedFlowHistories;
            }
        }
        
        /*************************************************************************************
         * @name getSuspendedFlows
         * @brief Return suspended flows
         ************************************************************************************/
        public HashMap<String, FlowInfo> getSuspendedFlows() {    
            synchronized (_syncLockObject) {
            	return _suspendedFlows;
            }
        }

        /*************************************************************************************
         * @name setFlowHistory
         * @brief Save flow history through the orchestration client
         ************************************************************************************/
        private boolean setFlowHistory(SASJFSFlowHistory sasJFSFlowHistory) {
        	boolean isHistoryCommited = false;
        	
        	isHistoryCommited = _jFOrchClient.setFlowHistory(_flowId, sasJFSFlowHistory.toSerializedForm(), _flowInstanceId);
			
        	return isHistoryCommited;
        }

        /*************************************************************************************
         * @name isFlowCompleted
         * @param flowName - Name of flow
         * @return - true if a completed flow has been found in the completedFlows map
         *           with the specified flowName
         *         - false otherwise
         ************************************************************************************/
        public boolean isFlowCompleted(String flowName) { 
            synchronized (_syncLockObject) {
            	boolean retval = false;
            	
	            // Strips qualified names down to the last segment, e.g. "123:Parent:Sub" becomes
	            // "Sub", since completed flows are keyed by bare name.
	            if (flowName.indexOf(":") != -1) {
	            	flowName = flowName.substring(flowName.lastIndexOf(":") + 1);
	            }
	            FlowInfo flowInfo = (FlowInfo) _completedFlows.get(flowName);
	            
	            retval = (flowInfo != null) ? true : false;
	            
	            return retval;
            }
        }

        /*************************************************************************************
         * @name callbackJobCompleted
         * @brief Callback for completed jobs with the specified job name
         * @param executionItem - contains job information
         * @param jobName - job name for completed job
         ************************************************************************************/
        public void callbackJobCompleted(ExecutionItem executionItem, String jobName) {
            // Both client calls run while holding the lock, so job callbacks are serialised with
            // dependency checks.
            synchronized (_syncLockObject) {
            	LOGGER.debug(String.format("Received callback for completed Job named: %s", jobName));
            	_completedJobs.put(jobName, executionItem._sasJFSJobInfo);
            	_completedItems.put(jobName, executionItem);
                _runningJobs.remove(jobName);
                _runningItems.remove(jobName);
                
                // Remove completed job from workflow server
                _jFOrchClient.removeRunningJobInstance(_flowId, executionItem._jobId);
                // Save job history
                _jFOrchClient.setJobHistory(_flowInstanceId, executionItem._sasJFSJobInfo);
            }
        }

        /*************************************************************************************
         * @name callbackJobRunning
         * @brief Add running job by job name
         * @param executionItem - contains job information
         * @param jobName - job name for running job
         ************************************************************************************/
        public void callbackJobRunning(ExecutionItem executionItem, String jobName) {
            synchronized (_syncLockObject) {
                _runningJobs.put(jobName, executionItem._sasJFSJobInfo);
                _runningItems.put(jobName, executionItem);
                _jFOrchClient.addRunningJobInstance(_flowId, executionItem._jobId);
            }
        }

        /*************************************************************************************
         * @name isFlowKilled
         * @brief Reads the flow instance's state; a suspend or resume request holds or releases it
         * @return true if the service has been asked to kill this flow instance
         ************************************************************************************/
        public boolean isFlowKilled() {
            // Each call polls the service. SUSPEND sets the hold, RESUME clears it, and each is
            // acknowledged. Only KILL makes this return true.
            String state = _jFOrchClient.getFlowState(_flowInstanceId);
            if (JFSScheduleManager.SUSPEND.equals(state) || JFSScheduleManager.RESUME.equals(state)) {
                // Not under the lock; _flowHeld is volatile, so runner threads see the latest
                // value.
                _flowHeld = JFSScheduleManager.SUSPEND.equals(state);
                _jFOrchClient.answerFlowState(_flowHeld ? JFSScheduleManager.FLOWINSTSUSPENDED : JFSScheduleManager.FLOWINSTRESUMED, _flowInstanceId);
            }
            return JFSScheduleManager.KILL.equals(state);
        }

        /*************************************************************************************
         * @name isFlowHeld
         * @return true while the flow instance is held: it starts no further items
         ************************************************************************************/
        public boolean isFlowHeld() {
            return _flowHeld;
        }

        /*************************************************************************************
         * @name isJobCompleted
         * @param jobName - job name for completed job
         * @return true if a completed job has been found in the completedJobs map
		 *   with the specified jobName
		 * false otherwise
		 ************************************************************************************/
        public boolean isJobCompleted(String jobName) { 
            synchronized (_syncLockObject) {
            	boolean retval = false;
            	
            	SASJFSJobInfo jobInfo = (SASJFSJobInfo) _completedJobs.get(jobName);
            	retval = (jobInfo != null) ? true : false;
            	
            	return retval;
            }
        }

        /*************************************************************************************
         * @name isDependenciesMet
         * @param subflow - flow for which to check dependencies
         * @return - true if the subflow has no dependencies or if they have been met
         * 		   - false otherwise
         ************************************************************************************/
        public boolean isDependenciesMet(FlowInfo subflow) { 
            // checkDependency re-enters this same monitor through isFlowCompleted and
            // getCompletedFlowHistories, which is allowed because Java monitors are reentrant.
            synchronized (_syncLockObject) {
	            AbstractEventInfo aei = _flowsWithDeps.get(subflow.getId());
	            if (aei != null) {
	            	List<String> depCannotResolve = new ArrayList<String>();
	            	return checkDependency(subflow, aei, depCannotResolve);           
	            } else { 
	                return true;
	            }
            }
        }
        
        /*************************************************************************************
         * @name isDependenciesNeverMet
         * @param subflow - flow for which to check dependencies
         * @return - true if the subflow has dependencies that can never be met
         *         - false otherwise
         ************************************************************************************/
        public boolean isDependenciesNeverMet(FlowInfo subflow) { 
            synchronized (_syncLockObject) {
	            AbstractEventInfo aei = _flowsWithDeps.get(subflow.getId());
	            if (aei != null) { 
	            	List<String> depCannotResolve = new ArrayList<String>();
	            	boolean isMet = checkDependency(subflow, aei, depCannotResolve);
	            	if (!isMet) {
	            		// checkDependency adds the subflow's name when a dependency's source has
	            		// already run and the expression is still false, so it cannot become true
	            		// later.
	            		if (depCannotResolve.contains(subflow.getName())) {
	            			return true;
	            		}
	            	}
	            }

	            return false;
            }
        }
        
        /*************************************************************************************
         * @name checkDependencies
         * @param subflow - flow for which to check dependencies
         * @return - 1 if the subflow has no dependencies or if they have been met
         *         - -1 if the subflow has dependencies that can never be met
         *         - 0 otherwise
         ************************************************************************************/
        public int checkDependencies(FlowInfo subflow) { 
            // Combines the two checks above in a single evaluation: 1 met, -1 never met, 0 still
            // waiting.
            synchronized (_syncLockObject) {
	            AbstractEventInfo aei = _flowsWithDeps.get(subflow.getId());
	            
	            if (aei != null) {
	            	List<String> depCannotResolve = new ArrayList<String>();
	            	boolean isMet = checkDependency(subflow, aei, depCannotResolve);
	            	
	            	if (isMet) {
	            		return 1;
	            	} else if (depCannotResolve.contains(subflow.getName())) {
            			return -1;
            		}
	            	
	            	return 0;
	            } else { 
	                return 1;
	            }
            }
        }

        /*************************************************************************************
         * @brief Check event dependencies for the specified flow
         * @param subflow - flow for which to check dependencies
         * @param aei - event info
         * @param depCannotResolve - list of flows
         * @return - true if the subflow has dependencies that is met
         *         - false otherwise
         * @details 
         *	An aei (abstract event information) can represent one of four (4) objects:
         *		1. GroupingEventInfo - aei is a collection of multiple 
         *                             expressions plus a condition
         *		2. JobEventInfo - a job or subflow
         *		   evaluated by FlowDepChecker or JobDepChecker
         *		3. TimeEventInfo - a date with environment variables
         *		   evaluated by TimeDepExpressionChecker
         *		4. FileEventInfo - A file, always treated as met
         ************************************************************************************/
        private boolean checkDependency(FlowInfo subflow, AbstractEventInfo aei, List<String> depCannotResolve) {
            // Snapshot taken once per call, including each recursive call, so checkers never
            // iterate the live map.
            ArrayList<ExecutionItem> runningItems = new ArrayList<ExecutionItem>(_runningItems.values());

            // aei represents a Dependency Expression (notably, a collection of multiple expressions plus a condition)
            if (aei instanceof GroupingEventInfo) {
                boolean rc = false;
                GroupingEventInfo gei = (GroupingEventInfo) aei;
                List<AbstractEventInfo> events = gei.getEvents();

                int condition = gei.getConditionDataBinding();

                Iterator<AbstractEventInfo> it = events.iterator();

                // Only 0 means AND; 1 and any other value mean OR. An empty group is met under AND
                // and unmet under OR. Because evaluation stops early, events after the deciding
                // one are not checked and add nothing to depCannotResolve.
                switch (condition) {
                    case 0: // AND
                        // Recursively evaluate the GroupingEventInfo collection for an
                        // "AND" condition; stops at the first event that is not met
                        while (it.hasNext()) {
                            rc = checkDependency(subflow, it.next(), depCannotResolve);
                            if (! rc)
                                return false;
                        }
                        return true;
                    case 1: // OR
                    default: // Default case
                        // Recursively evaluate the GroupingEventInfo collection for an
                        // "OR" condition; stops at the first event that is met
                        while (it.hasNext()) {
                            rc = checkDependency(subflow, it.next(), depCannotResolve);
                            if (rc)
                                return true;
                        }
                        return false;
                }                
            }

			// aei represents a Job waiting on another Job (subflow) to be completed
            if (aei instanceof JobEventInfo) {
                JobEventInfo jei = (JobEventInfo) aei;
                JobInfo job = jei.getJobInfo();
                if (job.isSubflow()) {
                    String subflowName = job.getName();
                    FlowDepChecker subflowDepChecker = new FlowDepChecker(job.getName(), jei, getCompletedFlowHistories());
                    boolean hasRun = isFlowCompleted(subflowName);
                    boolean rc = subflowDepChecker.evalJobExpression();
                    
                	// Already run but the expression is false means the result is final, so the
                	// subflow is marked as never resolvable.
                	if (hasRun && !rc) {
		            	if (!depCannotResolve.contains(subflow.getName()))
		            		depCannotResolve.add(subflow.getName());
		            }
                    
                    return rc;
                }

                // Snapshot of the currently completed items
                ArrayList<ExecutionItem> completedItems = new ArrayList<>(_completedItems.values());

                // Format job name associated with dependency expression
                String parentName = getParentName(job.getName(), subflow.getName());
                // Same "instanceId:parent:job" shape that isFlowCompleted strips, e.g.
                // "123:Parent:Job1". If no parent is found, the middle segment is empty.
                String fullName = _flowInstanceId + ":" + parentName + ":" + job.getName();

            	JobDepChecker jobDepChecker = new JobDepChecker(job.getName(), fullName, jei, runningItems, completedItems);
            	
            	// Evaluate job expression
		        String jeiJobName = jei.getJobInfo().getName();
		        boolean hasRun = false;
		            
            	// A non-null _depHistory is taken to mean the depended-on job has run.
            	if (jobDepChecker._depHistory != null)
	            	hasRun = true;
                            
                // Format the job name associated with the job execution expression for evaluation
                parentName = getParentName(jeiJobName, subflow.getName());
                // Rebuilt from the event's own job name, which is the name actually evaluated
                // below.
                fullName = _flowInstanceId + ":" + parentName + ":" + jeiJobName;

	            boolean rc = jobDepChecker.evalJobExpression(fullName);

	            if (hasRun && !rc) {
	            	if (!depCannotResolve.contains(subflow.getName()))
	            		depCannotResolve.add(subflow.getName());
	            }
	            	
	            return rc;
            }

            if (aei instanceof TimeEventInfo) {
                TimeEventInfo tei = (TimeEventInfo) aei;
                // A null Calendar is passed as the reference time.
                TimeDepExpressionChecker timeDepChecker = new TimeDepExpressionChecker(subflow.getName(), tei, runningItems, new ArrayList<ExecutionItem>(_completedItems.values()), (Calendar) null);

                boolean rc;
				try {
	                rc = timeDepChecker.evalTimeExpression();
	            } catch (SchedulerException e) {
	            	LOGGER.error(e.getMessage());
	            	LOGGER.debug(e.getStackTrace()[0].toString());
	                // An evaluation error counts as not met, without marking the subflow
	                // unresolvable, so it is retried on the next check.
	                return false;
	            }     
                
                return rc;       
            }

            if (aei instanceof FileEventInfo) {
                // File events are never checked; they always count as met.
                return true;
            }

            // An unrecognised event type never counts as met.
            return false;
        }

        /*************************************************************************************
         * @name getParentName
         * @brief Returns the name of the first flow that directly contains both the
         * specified job and an item named after the specified subflow, or an empty
         * string if there is none.
         ************************************************************************************/
        private String getParentName(String jobName, String subFlowName) {
            // Searches in _flowsList order: the root first, then subflows in post-order.
            for (int i = 0; i < _flowsList.size(); i++) {
                FlowInfo flow = _flowsList.get(i);
                List<DisplayInfo> jobs = flow.getJobs();
                Iterator<DisplayInfo> it = jobs.iterator();

                boolean notFound = true;
                boolean foundJob = false;
                boolean foundSubflow = false;

                while (notFound && it.hasNext()) {           	
                	DisplayInfo job = it.next();
                	if ((job instanceof JobInfo) && (!((JobInfo)job).isSubflow())) {
                		if (job.getName().equals(jobName))
	                		foundJob = true;
                	} else {
	                	if (job.getName().equals(subFlowName))
	                		foundSubflow = true;
                	}
	                
	                // Found the specified (sub)flow containing the specified job?
	                if (foundJob && foundSubflow)
	                	return flow.getName();
                }
            }

            return "";
        }
    }
}

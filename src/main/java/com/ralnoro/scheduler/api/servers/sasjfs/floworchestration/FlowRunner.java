package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIHelper;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobDependency;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.net.PasswordAuthentication;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FlowRunner implements Runnable {
	
	private Object _syncLockObj;
	private static final Logger LOGGER = LogManager.getLogger(FlowOrchestrator.class);
	private int _quantumDurationSeconds;
	private final List<PasswordAuthentication> _authTokenList;
	private FlowInfo _flowInfo;
	private SASJFSFlowHistory _sasJFSFlowHistory;
	private SchedulerServerInfo _flowScheduler;
	private SASJFSJobInfo _historyOfLastJob;
	
	private boolean _completionCriteriaPresent;
	private boolean _flowCompletionCriteriaMet;
	private volatile boolean _exitCodeSummation;
	private volatile int _exitCodeSum;
	private volatile LinkedList<ExecutionItem> _executionItems;
	private volatile ArrayList<ExecutionItem> _completedItems;
	private volatile ArrayList<ExecutionItem> _waitingItems;
	private volatile ArrayList<ExecutionItem> _runningItems;
	private volatile ArrayList<ExecutionItem> _suspendedItems;
	private List<RunnableItem> _runnableItemsList;
	private List<FlowInfo> _subFlowList;

	private SASJFSProperties _jfeProps;
	private String _flowInstanceId;
	private Calendar _flowStartDate;
	protected volatile boolean _itemExitedNonZero;
	protected volatile ExecutionItem _itemWithNonZeroExitCode;
	private boolean _flowKilled;
	// End behaviour 2 (change the state of the flow) has reported the flow completed
	private boolean _flowStateChanged;
	
	protected FlowManager.FlowManagerCallback _flowManagerCallback;
	protected boolean _hasDependencies = false;
	
	public FlowRunner(FlowInfo flowInfo, String flowInstanceId, SchedulerServerInfo scheduler, SASJFSProperties props, GridRunnableFactory grFactory, List<PasswordAuthentication> authToken, FlowManager.FlowManagerCallback callback) {
		_jfeProps = props;
		// initialize() must run first, because it creates the lists and the lock that every later
		// call uses.
		initialize();
		_flowInfo = flowInfo;
		_authTokenList = authToken;
		_flowInstanceId = flowInstanceId;
		_flowManagerCallback = callback;
		_flowScheduler = scheduler;
		setFlowCompletionAttributes(flowInfo);
	}

	public String getFlowInstanceId() {
		return _flowInstanceId;
	}

	private void initialize() {
		_syncLockObj = new Object();
		_executionItems = new LinkedList<ExecutionItem>();
		_completedItems = new ArrayList<ExecutionItem>();
		_waitingItems = new ArrayList<ExecutionItem>();
		_runningItems = new ArrayList<ExecutionItem>();
		_suspendedItems = new ArrayList<ExecutionItem>();

		_runnableItemsList = new ArrayList<RunnableItem>();
		_subFlowList = new ArrayList<FlowInfo>();
		
		_sasJFSFlowHistory = new SASJFSFlowHistory(LOGGER);
		_sasJFSFlowHistory.setState(5);
		
		try {
			// A missing or unparsable setting falls back to 10 seconds. Values under 10 are raised
			// to 10, so 4 becomes 10 while 30 stays 30.
			_quantumDurationSeconds = SASJFSProperties.getQuantumDurationSeconds();
		}
		catch (NumberFormatException nex) {
			_quantumDurationSeconds = 10;
		}
		catch (NullPointerException n) {
			_quantumDurationSeconds = 10;
		}
		
		//If QD was not passed in, or was specified as 0 (zero), or set to less than 10 seconds, set it to 10 seconds
		if (_quantumDurationSeconds < 10)
			_quantumDurationSeconds = 10;
		
		// Time dependencies measure from construction, not from when run() starts.
		_flowStartDate = Calendar.getInstance();
		
		_flowKilled = false;
		_itemExitedNonZero = false;
		_itemWithNonZeroExitCode = null;
		_flowCompletionCriteriaMet = false;
		_exitCodeSum = 0;
	}
	
	@Override
	public void run() {
		LOGGER.debug(String.format("FlowRunner active for Thread ID: %s   Flow name is: %s", Thread.currentThread().getId(), _flowInfo.getName()));
		LOGGER.debug(String.format("FlowRunner started for Flow named: %s", _flowInfo.getName()));

		_sasJFSFlowHistory.setState(3);
		_sasJFSFlowHistory.setStartTime(new Date());
		_sasJFSFlowHistory.setFlowName(_flowInfo.getName());
		
		//check flow Dependency every 10 seconds
		boolean suspendedFlow = false;
		if (_hasDependencies) {
			boolean notDone = true;
			while (notDone) {
				int rc = _flowManagerCallback.checkDependencies(this._flowInfo);
				switch (rc) {
					case -1:
						//dependency error
						notDone = false;
						// A dependency error skips the main loop and the quiesce step, and the
						// flow is reported with suspended set.
						suspendedFlow = true;
						break;
					case 0:
						LOGGER.debug("FlowRunner waiting on dependency to be met");
						// With result 0, dependencies are polled again every 10 seconds.
						sleepThread(10000);
						continue;
					case 1:
						notDone = false;
						break;
				}
			}
		}

		//*****INITIALIZE FLOW PROCESSING DATA STRUCTURES*****
		List<DisplayInfo> rawFlowItems = _flowInfo.getJobs();
		List<DisplayInfo> nonFlowFlowItems = removeFlowInfoInstances(rawFlowItems);
		List<DisplayInfo> refinedFlowItems = removeItemsWithInvalidJobDepTypes(nonFlowFlowItems);
		buildWaitingItems(refinedFlowItems);
		try {
			buildExecutionItems();
		} catch (SchedulerException e) {
			LOGGER.error("Error building execution items list: " + e.getMessage());
			LOGGER.trace("", e);
		}
		int numCompletedItems = _completedItems.size();
		int numFlowItems = refinedFlowItems.size();
		//*****END INITIALIZE FLOW PROCESSING DATA STRUCTURES*****
		
		//*****FLOW ITEMS MAIN PROCESSING LOOP*****
		while ((numCompletedItems != numFlowItems) && !_flowKilled && (!suspendedFlow)) {
			int numSuspendedItems = _suspendedItems.size();
			LOGGER.debug(String.format("FlowRunner main execution loop begins. Flow name: %s   Number of Flow items is: %s    Number of completed items is: %s    Number of suspended items is: %s", _flowInfo.getName(), numFlowItems, numCompletedItems, numSuspendedItems));
			_runnableItemsList.clear();
			//Start building RunnableItems to kick off
			while (_executionItems.size() != 0) {
				LOGGER.debug(String.format("Looping through execution items. Remaining execution items count: %s", _executionItems.size()));
				ExecutionItem executionItem = _executionItems.pop();
				if (executionItem._info instanceof JobInfo) { //Job has been added to execution items, not a subflow
					JobInfo ji = (JobInfo)executionItem._info;
					// The binding is compared without case. "REST" runs on the grid,
					// "operatingSystem" runs as an OS call, and anything else suspends the item so
					// it still counts toward completion.
					if (_flowScheduler.getJobExecutionProviderDataBinding().equalsIgnoreCase("REST")) {
						LOGGER.debug(String.format("Grid service job detected. Command line is: %s", ji.getCommandLine()));
						processGridRunnableItem(executionItem);
						continue;
					}
					else if (_flowScheduler.getJobExecutionProviderDataBinding().equalsIgnoreCase("operatingSystem")) {
						LOGGER.debug(String.format("OS service job detected. Command line is: %s", ji.getCommandLine()));
						processOSCall(executionItem);
						continue;
					}
					else {
						LOGGER.error("Invalid job information in FlowRunner. Must have either commandLine or request field.");
						_suspendedItems.add(executionItem);
						continue;
					}
				}
				else {
					LOGGER.error(String.format("Invalid info type in execution item named: %s", executionItem._info.getName()));
					LOGGER.error(String.format("    This info type item has ID: %s", executionItem._info.getId()));
				}
			}
			//Start the RunnableItems
			int sleepTimeMs;
			for (RunnableItem ri : _runnableItemsList) {
				SecureRandom generator = new SecureRandom();
				// Each start is delayed by 2000 to 6999 ms. Example: three items add between 6 and
				// 21 seconds before the quantum sleep begins.
				sleepTimeMs = generator.nextInt(5000) + 2000;
				sleepThread(sleepTimeMs);
				LOGGER.debug(String.format("Starting %s process using new Thread ID: %s", ri.get_runnableType().toString(), ri.get_runnableThread().getId()));
				ri.get_runnableThread().start();
			}
			try {
				TimeUnit.SECONDS.sleep(this._quantumDurationSeconds);
			} catch (InterruptedException e) {
				LOGGER.trace("", e);
			}
			// The kill flag is read once per quantum, after the sleep.
			_flowKilled = _flowManagerCallback.isFlowKilled();
			// The waiting list is rebuilt before the execution list, so items that completed,
			// started or were suspended during the quantum drop out.
			buildWaitingItems(refinedFlowItems);
			try {
				// While the flow is held, the waiting list is still refreshed, but no new items
				// are queued.
				if (!_flowManagerCallback.isFlowHeld())
					buildExecutionItems();
			} catch (SchedulerException e) {
				LOGGER.error("Error building execution items list: " + e.getMessage());
				LOGGER.trace("", e);
			}
			// Suspended items count as finished here, so a flow whose items are all either
			// completed or suspended leaves the loop. The count at the start of run() includes
			// completed items only.
			numCompletedItems = _completedItems.size() + _suspendedItems.size();
			//Check for conditions that end the main loop; otherwise keep looping until all items have completed
			if (_completionCriteriaPresent) {
				LOGGER.debug(String.format("Flow with name %s has completion criteria present", _flowInfo.getName()));
				if (!flowCompletionCriteriaMet()) {//Flow's completion criteria has not yet been met
					LOGGER.debug(String.format("Flow with name %s has not met its completion criteria", _flowInfo.getName()));
					continue;//Go back into the above while-loop
				}
				else {//Flow's completion criteria have been met
					LOGGER.debug(String.format("Flow with name %s has met its completion criteria", _flowInfo.getName()));
					handleCompletionCriteriaEvent();
					LOGGER.debug("Exiting main Flow processing loop.");
					break;//Exit main Flow processing loop. At this point, we need to wait until running jobs complete, then save data for this Flow
				}
			}
			else if (_itemExitedNonZero) {
				// A null end behavior is treated as 1. Behavior 2 reports the flow done but keeps
				// looping, and 3 just keeps looping. Any other value suspends all waiting items
				// and leaves the loop.
				int endBehavior = (_flowInfo.getEndBehaviorDataBinding() != null) ? _flowInfo.getEndBehaviorDataBinding() : 1;
				if (endBehavior == 2) {
					// Only the first pass under end behavior 2 reports completion, and run() then
					// returns early at the end. The flow manager therefore gets exactly one
					// callbackFlowCompleted, while the loop keeps running the remaining items.
					if (!_flowStateChanged) {
						_flowStateChanged = true;
						handleSubFlowCompletionCriteriaEvent();
						_sasJFSFlowHistory.setState(this._exitCodeSum == 0 ? 0 : 1); // done or exit
						_flowManagerCallback.callbackFlowCompleted(_flowInfo, _sasJFSFlowHistory, _exitCodeSum);
					}
				}
				else if (endBehavior == 3) {
					//Keep processing the remaining items
				}
				else {
					handleDefaultNonZeroExitCodeEvent();
					LOGGER.debug("Exiting main Flow processing loop.");
					break;
				}
			}
		} //END ***** FLOW ITEMS MAIN PROCESSING LOOP ***** 
		
		// Completion level 3 is met only by a selected subflow finishing. Without a selected
		// subflow, this wait is skipped, since it could never end.
		if (_subFlowList.size() > 0 && (_flowInfo.getCompletionLevelDataBinding() != 3 || hasSelectedSubflow())) {
			while (!_flowKilled && !subflowCompletionCriteriaMet()) {
				sleepThread(1000);
				_flowKilled = _flowManagerCallback.isFlowKilled();
			}
		}
		
		//Quiesce the flow if its completion criteria was met or an item exited with a non-zero exit code
		if (_flowCompletionCriteriaMet) {
			String reasonMsg = String.format("Flow's completion criteria has been satisfied.");
			quiesceFlow(reasonMsg, numFlowItems);
		}
		else if (_itemExitedNonZero) {
			// _itemWithNonZeroExitCode is set together with _itemExitedNonZero in
			// callbackJobCompleted, so it is non-null here.
			String reasonMsg = String.format("Flow item '%s' exited with non-zero exit code %d", _itemWithNonZeroExitCode._info.getName(), _itemWithNonZeroExitCode._sasJFSJobInfo.getCompletionCode());
			quiesceFlow(reasonMsg, numFlowItems);
		}
		
		if (_flowStateChanged)
			return; // reported when its state changed
		handleSubFlowCompletionCriteriaEvent();
		_sasJFSFlowHistory.setSuspended(suspendedFlow);
		// Killed maps to 2. Otherwise the state is 0 for an exit sum of zero and 1 for anything
		// else.
		_sasJFSFlowHistory.setState(_flowKilled ? 2 : (this._exitCodeSum == 0 ? 0 : 1)); // killed, done or exit
		_flowManagerCallback.callbackFlowCompleted(_flowInfo, _sasJFSFlowHistory, this._exitCodeSum);
	}
	private void sleepThread(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waiting items become suspended so they count toward completion and quiesceFlow can finish.
	 */
	private void handleCompletionCriteriaEvent() {
		_flowCompletionCriteriaMet = true;
		synchronized (_syncLockObj) {
			suspendAllWaitingItems();
			_waitingItems.clear();
		}
	}

	/**
	 * In summation mode, the error code of each completed, non-suspended subflow is added to the
	 * running sum of job codes. Otherwise, the code of whichever finished last, the last job or a
	 * subflow, replaces the sum. run() calls this once per path, so the sum is not added twice.
	 */
	private void handleSubFlowCompletionCriteriaEvent() {
		HashMap<String, SASJFSFlowHistory> flowHistories = _flowManagerCallback.getCompletedFlowHistories();
		
		if (_exitCodeSummation == true) {
			for (FlowInfo flow : _subFlowList) {
				if (flowHistories.containsKey(flow.getName())) {
					SASJFSFlowHistory subFlowHistoryRecord = flowHistories.get(flow.getName());
					if (!subFlowHistoryRecord.isSuspended()) {
						this._exitCodeSum += flowHistories.get(flow.getName()).getErrorCode();
					}
				}
			}
		}
		else {
			long timeOfGreatestRunningSubFlow = new Long(0);
			// MIN_VALUE marks that no completed, non-suspended subflow was found.
			int exitCodeOfGreatestRunningSubFlow = Integer.MIN_VALUE;
			for (FlowInfo flow : _subFlowList) {
				if (flowHistories.containsKey(flow.getName())) {
					SASJFSFlowHistory subFlowHistoryRecord = flowHistories.get(flow.getName());
					if (!subFlowHistoryRecord.isSuspended()) {
						if (subFlowHistoryRecord.getFinishTime().getTime() > timeOfGreatestRunningSubFlow) {
							timeOfGreatestRunningSubFlow = subFlowHistoryRecord.getFinishTime().getTime();
							exitCodeOfGreatestRunningSubFlow = subFlowHistoryRecord.getErrorCode();
						}
					}
				}
			}
			// _historyOfLastJob is only set in last-finished mode, so it is null in summation mode
			// or before any job completes.
			Long timeOfLastCompletedJob = (_historyOfLastJob != null) ? _historyOfLastJob.getFinishTime().getTime() : null;
			// On a tie in finish time, the subflow's code wins. If no job and no subflow qualify,
			// _exitCodeSum keeps its value. Example: a job finishing at 100 ms with code 0 and a
			// subflow finishing at 120 ms with code 4 give 4.
			if (timeOfLastCompletedJob != null && timeOfLastCompletedJob > timeOfGreatestRunningSubFlow) {
				_exitCodeSum = _historyOfLastJob.getCompletionCode();
			}
			else if (exitCodeOfGreatestRunningSubFlow != Integer.MIN_VALUE) {
				_exitCodeSum = exitCodeOfGreatestRunningSubFlow;
			}
		}
		
	}

	//Check Flow completion criteria
	private boolean flowCompletionCriteriaMet() {
		boolean retval = false;
		
		boolean allSelected = _flowInfo.getCompletionLevelDataBinding() == 2;
		if (allSelected) {//mark flow complete only when all jobs or subflows finish
			retval = true;
			List<String> completionSelectedJobs = _flowInfo.getCompletionSelectedJobNamesDataBinding();
			for (String completionSelectedJob : completionSelectedJobs) {//Loop through completion selected job names
				String fullyQualifiedJobName = buildFullyQualifiedJobName(completionSelectedJob);
				if (!checkJobOrFlowCompleted(fullyQualifiedJobName)) {//NOT all selected Flow items have yet completed
					retval = false;
					break;
				}
			} //End checking completion state for all completion selected Jobs
			if (retval) {
				retval = subflowCompletionCriteriaMet();
			}
		}
		else {//mark flow complete when any job or subflow finish
			List<String> completionSelectedJobs = _flowInfo.getCompletionSelectedJobNamesDataBinding();
			for (String completionSelectedJob : completionSelectedJobs) {//Loop through completion selected job names
				String fullyQualifiedJobName = buildFullyQualifiedJobName(completionSelectedJob);
				if (checkJobOrFlowCompleted(fullyQualifiedJobName)) {//A selected Flow item has completed
					retval = true;
					break;
				}
			} //End checking completion state for all completion selected Jobs
			if (!retval) {
				retval = subflowCompletionCriteriaMet();
			}
		}
		
		return retval;
	}
	
	/**
	 * Level 0 or 1: true when every subflow has a history, but a suspended subflow met before an
	 * unfinished one returns true at once. Level 2: every selected subflow completed without
	 * suspension, and unselected ones are ignored. Level 3: any selected subflow completed. An
	 * empty subflow list gives true for levels 0 to 2 and false for 3. Other levels give false.
	 */
	private boolean subflowCompletionCriteriaMet() {
		boolean retval = false;
		HashMap<String,SASJFSFlowHistory> flowHistories = _flowManagerCallback.getCompletedFlowHistories();
		HashMap<String,FlowInfo> suspendedFlows = _flowManagerCallback.getSuspendedFlows();
		List<String> names = _flowInfo.getCompletionSelectedJobNamesDataBinding();
		switch (_flowInfo.getCompletionLevelDataBinding()) {
		case 0:
		case 1:
			retval = true;
			for (FlowInfo flow : _subFlowList) {
				String flowName = flow.getName();
				if (suspendedFlows.containsKey(flowName)) {
					retval = true;
					break;
				}
				if (!flowHistories.containsKey(flowName)) {
					retval = false;
					break;
				}
			}
			break;
		case 2://all to be marked as done
			retval = true;
			for (FlowInfo flow : _subFlowList) {
				String flowName = flow.getName();
				if (names.contains(flowName)) {
					if (flowHistories.containsKey(flowName) && !suspendedFlows.containsKey(flowName)) {
						//Selected subflow completed without being suspended
					}
					else {
						retval = false;
						break;
					}
				}
			}
			break;
		case 3:
			for (FlowInfo flow : _subFlowList) {
				String flowName = flow.getName();
				if (names.contains(flowName)) {
					if (flowHistories.containsKey(flowName)) {
						retval = true;
						break;
					}
				}
			}
			break;
		}
		return retval;
	}
	
	private boolean hasSelectedSubflow() {
		List<String> names = _flowInfo.getCompletionSelectedJobNamesDataBinding();
		for (FlowInfo flow : _subFlowList) {
			if (names.contains(flow.getName()))
				return true;
		}
		return false;
	}
	
	//Build fully qualified Job name
	private String buildFullyQualifiedJobName(String completionSelectedJob) {
		String retval = "";
		
		// Example: instance "7", flow "F" and job "J" give "7:F:J", the same form
		// buildWaitingItems uses for job names.
		retval = _flowInstanceId + ":" +  _flowInfo.getName() + ":" + completionSelectedJob;
		
		return retval;
	}
	
	//Check completion state for Job or Flow
	private boolean checkJobOrFlowCompleted(String completionSelectedJob) {
		// The same qualified name is checked both as a job and as a flow.
		boolean retval = _flowManagerCallback.isJobCompleted(completionSelectedJob) || _flowManagerCallback.isFlowCompleted(completionSelectedJob);
		
		return retval;
	}
	
	private void processGridRunnableItem(ExecutionItem executionItem) {
		GridRunnableFactory gridFactory = new GridRunnableFactory();
		GridRunnable gr = gridFactory.getInstance(executionItem, _flowScheduler.getRestAPIPath(), _authTokenList, _flowInfo.getSchedulerQueueDataBinding(), new FlowRunnerCallback());
		// The thread is only created here; run() starts it after the execution list is drained.
		Thread runnableThread = new Thread(gr);
		RunnableItem ri = new RunnableItem(RunnableItem.RunnableType.Grid, runnableThread);
		_runnableItemsList.add(ri);
		// The item is marked running before its thread starts, so the next buildWaitingItems skips
		// it even if the start is still pending.
		synchronized (_syncLockObj) {
			_runningItems.add(executionItem);
		}
	}
	
	private void processOSCall(ExecutionItem executionItem) {
		OSRunnableFactory gridFactory = new OSRunnableFactory();
		OSRunnable gr = gridFactory.getInstance(executionItem, _flowScheduler.getRestAPIPath(), new FlowRunnerCallback());
		Thread runnableThread = new Thread(gr);
		RunnableItem ri = new RunnableItem(RunnableItem.RunnableType.OS, runnableThread);
		_runnableItemsList.add(ri);
		synchronized (_syncLockObj) {
			_runningItems.add(executionItem);
		}
	}

	/*
	 * Something exited with a non-zero exit code that's not depended upon. Suspend all waiting items.
	 */
	private void handleDefaultNonZeroExitCodeEvent() {
		LOGGER.debug("A Flow item has exited with a non-zero exit code. Suspending all remaining waiting items...");
		synchronized (_syncLockObj) {
			suspendAllWaitingItems();
			_waitingItems.clear();
		}
		LOGGER.debug("Waiting items have been cleared...");
	}

	//Build up a new list based on _flowInfo that contains only DisplayInfo instances that are NOT instances of FlowInfo.
	//Subflows are added to _subFlowList during this process.
	private List<DisplayInfo> removeFlowInfoInstances(List<DisplayInfo> rawFlowItems) {
		List<DisplayInfo> nonFlowInfoItems = new ArrayList<DisplayInfo>();
		for (DisplayInfo info : rawFlowItems) {
			if (info instanceof FlowInfo) {
				_subFlowList.add((FlowInfo)info);
			}
			else {
				nonFlowInfoItems.add(info);
			}
		}
		return nonFlowInfoItems;
	}

	//Remove from rawFlowItems any Job items that have dependency types that we do not support
	private List<DisplayInfo> removeItemsWithInvalidJobDepTypes(List<DisplayInfo> rawFlowItems) {
		// This removes from the list passed in and returns that same list. run() passes a fresh
		// list, so the flow's own job list is untouched.
		List<DisplayInfo> retval = rawFlowItems;
		List<Integer> invalidJobDepTypes = Arrays.asList(6, 7, 8);
		List<String> jobsWithUnsupportedDepTypes = new ArrayList<String>();
		
		List<JobDependency> jobDeps = _flowInfo.getJobDependenciesDataBinding();
		for (JobDependency jobDep : jobDeps) {
			DisplayInfo jobDepEvent = jobDep.getEvent();
			if (jobDepEvent instanceof JobEventInfo) {
				JobEventInfo jobEventInfo = (JobEventInfo)jobDepEvent;
				int eventType = jobEventInfo.getEventType();
				boolean match = false;
				match = invalidJobDepTypes.contains(eventType);
				if (match) {
					// The dependency's node id is matched against item names, and only the first
					// item with that name is removed.
					jobsWithUnsupportedDepTypes.add(jobDep.getNodeId());
				}
			}
		}
		
		if (jobsWithUnsupportedDepTypes.size() > 0) {
			for (String jobWithUnsupportedDepType : jobsWithUnsupportedDepTypes) {
				DisplayInfo itemWithUnsupportedDepType = getItemByName(jobWithUnsupportedDepType, rawFlowItems);
				if (itemWithUnsupportedDepType != null) {
					LOGGER.debug(String.format("Removing item with unsupported job dependency type from Flow items list. Job with unsupported dependency type is named: %s", jobWithUnsupportedDepType));
					retval.remove(itemWithUnsupportedDepType);
				}
			}
		}
		
		return retval;
	}

	private DisplayInfo getItemByName(String jobWithUnsupportedDepType, List<DisplayInfo> rawFlowItems) {
		DisplayInfo retval = null;
		for (DisplayInfo item : rawFlowItems) {
			if (item.getName().equals(jobWithUnsupportedDepType)) {
				retval = item;
				break;
			}
		}
		return retval;
	}

	/*
	 * Quiesce the Flow: wait until all Flow items are completed or suspended
	 */
	private void quiesceFlow(String reasonMsg, int numFlowItems) {
		if (CLIHelper.isEmpty(reasonMsg)) {
			LOGGER.debug("Reason message was null or empty when calling quiesceFlow()...");
		}
		else {
			LOGGER.debug(reasonMsg);
		}
		LOGGER.debug(String.format("Beginning quiesce Flow procedures with number of Flow items = %d...", numFlowItems));
		LOGGER.debug(String.format("Size of execution items = %d", _executionItems.size()));
		LOGGER.debug(String.format("Size of running items = %d", _runningItems.size()));
		LOGGER.debug(String.format("Size of suspended items = %d", _suspendedItems.size()));
		LOGGER.debug(String.format("Size of waiting items = %d", _waitingItems.size()));
		if (_waitingItems.size() != 0) {
			LOGGER.error("Cannot quiesce Flow when waiting items still exist.");
		}
		int numCompletedItems = _completedItems.size() + _suspendedItems.size();
		while (numCompletedItems != numFlowItems) {
			LOGGER.debug("Waiting for running Flow items to complete...");
			LOGGER.debug(String.format("Number of completed items: %s   Number of Flow items: %s", numCompletedItems, numFlowItems));
			sleepThread(30000);
			numCompletedItems = _completedItems.size() + _suspendedItems.size();
		}
	}

	/*
	 * Move all waiting items over to suspended items. The caller clears the waiting items collection.
	 */
	private void suspendAllWaitingItems() {
		LOGGER.debug(String.format("Moving all waiting items over to suspended items. Number of waiting items to move: %s", _waitingItems.size()));
		for (ExecutionItem waitingItem : _waitingItems) {
			if (!_suspendedItems.contains(waitingItem))
				_suspendedItems.add(waitingItem);
		}
	}

	//Builds up the _waitingItems collection from scratch.
	//Any item that is not completed, running or suspended is added to the _waitingItems collection.
	private void buildWaitingItems(List<DisplayInfo> items) {
		// The list is rebuilt from scratch each call, and membership is tested by name, so items
		// sharing a name are treated as one.
		synchronized (_syncLockObj) {
			_waitingItems.clear();
			for (DisplayInfo item : items) {
				if (!isItemCompleted(item) && !isItemRunning(item) && !isItemSuspended(item)) {
					//jobName is the fully qualified name of a job: flowinstanceid:flowname:jobname
					String jobName = getFlowInstanceId() + ":" + _flowInfo.getName() + ":" + item.getName();
					ExecutionItem execItem = new ExecutionItem(item, jobName, _jfeProps);
					_waitingItems.add(execItem);
				}
			}
		}
	}

	//Is the item information contained in one of the executionItems objects found in the _suspendedItems collection?
	//Return true if yes, return false if no.
	private boolean isItemSuspended(DisplayInfo info) {
		boolean retval = false;
		for (ExecutionItem item : _suspendedItems) {
			if (item._info.getName().equals(info.getName())) {
				retval = true;
				break;
			}
		}
		return retval;
	}

	//Builds _executionItems collection based off of contents in _waitingItems
	//LOGIC: For each waiting item that is not running:
	//	1.) Add it to the _executionItems collection if it can execute or its dependencies are resolved, unless its dependencies cannot be met
	//	2.) If the item's dependencies cannot be met, suspend the item
	private void buildExecutionItems() throws SchedulerException {
		synchronized (_syncLockObj) {
			_executionItems.clear();
			for (ExecutionItem item : _waitingItems) {
				if (!isItemRunning(item._info)) {
					// The || evaluates isItemDepResolved only when itemCanExecute is false. An
					// unresolvable item is never queued and is suspended instead.
					if (itemCanExecute(item) || isItemDepResolved(item)) {
						if (!item._depCannotResolve)
							_executionItems.add(item);
					}
					
					if (item._depCannotResolve) {
						LOGGER.debug(String.format("Suspending item named: %s because its Job dependency cannot be met", item._info.getName()));
						_suspendedItems.add(item);
					}
				}
			}
		}
	}

	//Can the item execute? Return true if not running AND does not have dependencies AND is not suspended
	private boolean itemCanExecute(ExecutionItem item) {
		return !isItemRunning(item._info) && !itemHasDeps(item) && !isItemSuspended(item._info);
	}

	private boolean isItemRunning(DisplayInfo info) {
		synchronized (_syncLockObj) {
			boolean retval = false;
			for (ExecutionItem item : _runningItems) {
				if (item._info.getName().equals(info.getName())) {
					retval = true;
					break;
				}
			}
			return retval;
		}
	}

	private boolean isItemCompleted(DisplayInfo info) {
		synchronized (_syncLockObj) {
			boolean retval = false;
			for (ExecutionItem item : _completedItems) {
				if (item._info.getName().equals(info.getName())) {
					retval = true;
					break;
				}
			}
			return retval;
		}
	}

	private boolean isItemDepResolved(ExecutionItem item) throws SchedulerException {
		LOGGER.debug(String.format("Checking dep resolution for item named: %s", item._info.getName()));
		boolean retval = false;
		String jobDepTargetName = item._info.getName();
		DisplayInfo event = null;
		DisplayInfo info = item._info;
		if (info instanceof JobInfo)
			event = _flowInfo.getEvent((JobInfo)info);
		else if (info instanceof FlowInfo)
			event = _flowInfo.getEvent((FlowInfo)info);
		
		if (event == null) {
			String msg = String.format("In isItemDepsResolved(): getEvent() returned null for item: %s", jobDepTargetName);
			LOGGER.error(msg);
			throw new SchedulerException (msg);
		}
		if (event instanceof JobEventInfo  && !((JobEventInfo)event).getJobDataBinding().isSubFlowDataBinding()) {
			JobEventInfo jei = (JobEventInfo)event;
			JobDepChecker jobDepChecker = new JobDepChecker(jobDepTargetName, jei, _runningItems, _completedItems);
			String jeiJobName = buildFullyQualifiedJobName(jei.getJobInfo().getName());
			boolean isCompleted = isItemJobDepCompleted(jei);
			retval = jobDepChecker.evalJobExpression(jeiJobName);
			// The target finished without satisfying the expression, so this dependency can never
			// be met.
			if (!retval && isCompleted) {//Job dep expression didn't resolve, and the completion state of the Job dep target has resolved. So mark this dependency as unresolvable
				LOGGER.debug(String.format("Determined that item named: %s has a Job dependency that cannot be met. Setting depCannotResolve flag for that item.", item._info.getName()));
				item._depCannotResolve = true;
			}
			else if (!retval && isItemFlowDepCompleted(jei)) {//Job dep expression didn't resolve, but the Flow tied to this dependency has completed, so treat the dependency as resolved
				retval = true;//Retval = true here means that the dep has been resolved, so we can run the item 
			}
		}
		if (event instanceof JobEventInfo  && ((JobEventInfo)event).getJobDataBinding().isSubFlowDataBinding()) {
			JobEventInfo jei = (JobEventInfo)event;
			FlowDepChecker flowDepChecker = new FlowDepChecker(jobDepTargetName, jei, _flowManagerCallback.getCompletedFlowHistories());
			retval = flowDepChecker.evalJobExpression();
			if (!retval && isItemJobDepCompleted(jei)) {//Flow dep expression didn't resolve, and the completion state of the Flow dep target has resolved. So mark this dependency as unresolvable
				LOGGER.debug(String.format("Determined that item named: %s has a Job dependency that cannot be met. Setting depCannotResolve flag for that item.", item._info.getName()));
				item._depCannotResolve = true;
			}
			else if (!retval && isItemFlowDepCompleted(jei)) {//Flow dep expression didn't resolve, but the Flow tied to this dependency has completed, so treat the dependency as resolved
				retval = true;//Retval = true here means that the dep has been resolved, so we can run the item 
			}
		}
		if (event instanceof TimeEventInfo) {
			TimeEventInfo tei = (TimeEventInfo)event;
			TimeDepExpressionChecker timeDepChecker = new TimeDepExpressionChecker(jobDepTargetName, tei, _runningItems, _completedItems, _flowStartDate);
			// A failing time expression is logged and leaves the dependency unresolved for this
			// pass.
			try {
				retval = timeDepChecker.evalTimeExpression();
			} catch (SchedulerException e) {
				LOGGER.error(e.getMessage());
				LOGGER.debug(e.getStackTrace()[0].toString());
			}
		}
		if (event instanceof GroupingEventInfo) {
			GroupingEventInfo gei = (GroupingEventInfo)event;//We have a grouping event, check the gate to see what's going on
			retval = gateCheck(gei, item);
			// This check runs after gateCheck and overrides its result. The item is flagged so
			// buildExecutionItems moves it to suspended items.
			if (gei.getDepCheckAlwaysFalse()) {
				item._depCannotResolve = true;
				return false; //There is a job in the gate that can never be true, so we can never open this gate
			}
		}
		
		LOGGER.debug(String.format("Dep resolution for item named: %s is %s", item._info.getName(), retval));
		return retval;
	}

	/**
	 * For a real job, completion is looked up by name in this flow's completed items. For a
	 * subflow job, the flow manager is asked instead.
	 */
	private boolean isItemJobDepCompleted(JobEventInfo jei) {
		synchronized (_syncLockObj) {
			boolean retval = false;
			JobInfo job = jei.getJobInfo();
			if (!job.isSubflow()) {//This is a real job
				String jobEventName = job.getName();
				for (ExecutionItem item : _completedItems) {
					if (item._info.getName().equals(jobEventName)) {
						retval = true;
						break;
					}
				}
			}
			else//This is a subflow job
				retval = _flowManagerCallback.isFlowCompleted(job.getName());
			return retval;
		}
	}
	
	private boolean isItemFlowDepCompleted(JobEventInfo jei) {
		boolean retval = false;
		String jobEventName = jei.getName();
		
		retval = _flowManagerCallback.isFlowCompleted(jobEventName);
		
		return retval;
	}

	/**
	 * Only JobInfo items are looked up, so any other item type counts as having no dependencies.
	 */
	private boolean itemHasDeps(ExecutionItem item) {
		boolean retval = false;
		DisplayInfo event = null;
		if (item._info instanceof JobInfo) {
			event = _flowInfo.getEvent((JobInfo)item._info);
		}
		retval = (event != null);
		
		return retval;
	}
	
	/**
	 * Condition 0 is the && gate and 1 is the || gate. Leaf-only gates are first tested by
	 * gateCannotOpen, while gates with sub-gates rely on the recursion to mark themselves.
	 */
	private boolean gateCheck(GroupingEventInfo gei, ExecutionItem item) {
		//Check to see if our gate has sub-gates
		if (!hasSubGates(gei) && gateCannotOpen(gei, item)) {//This gate will never open under the given conditions
			gei.setDepCheckAlwaysFalse(true);
			return false;
		}
		//If we're here, we know that 1.) the gate has sub-gates, or 2.) none of the jobs in the gate can force the expression false in the case of an &&
		boolean depcheck = false;
		// && starts true and || starts false, so an empty && gate opens and an empty || gate stays
		// shut.
		boolean accumulator = gei.getConditionDataBinding() == 0;
		String jobDepTargetName = item._info.getName();
		List<AbstractEventInfo> gateEvents = gei.getEvents();
				
		for (AbstractEventInfo gateEvent : gateEvents) {
			if (gateEvent instanceof JobEventInfo) {
				JobEventInfo jei = (JobEventInfo)gateEvent;//We have a job event, convert it
				JobInfo job = jei.getJobInfo();
				if (job.isSubflow()) {//Subflow case
					FlowDepChecker subflowDepChecker = new FlowDepChecker(jobDepTargetName, jei, _flowManagerCallback.getCompletedFlowHistories());
					depcheck = subflowDepChecker.evalJobExpression();
				}
				else {//Job case
					JobDepChecker jobDepChecker = new JobDepChecker(jobDepTargetName, jei, _runningItems, _completedItems);
					String jeiJobName = buildFullyQualifiedJobName(jei.getJobInfo().getName());
					depcheck = jobDepChecker.evalJobExpression(jeiJobName);
				}
			}
			if (gateEvent instanceof TimeEventInfo) {
				TimeEventInfo tei = (TimeEventInfo)gateEvent;//We have a time event, convert it
				TimeDepExpressionChecker timeDepChecker = new TimeDepExpressionChecker(jobDepTargetName, tei, _runningItems, _completedItems, _flowStartDate);
				try {
					depcheck = timeDepChecker.evalTimeExpression();
				} catch (SchedulerException e) {
					LOGGER.error(e.getMessage());
					LOGGER.debug(e.getStackTrace()[0].toString());
				}
			}
			if (gateEvent instanceof GroupingEventInfo) {
				GroupingEventInfo g = (GroupingEventInfo)gateEvent;//We have a grouping event, recurse to check further
				depcheck = gateCheck(g, item);
				// An && gate containing a sub-gate that can never open is marked the same way, so
				// isItemDepResolved suspends the item.
				if (gei.getConditionDataBinding() == 0 && g.getDepCheckAlwaysFalse()) //If the conditional operation is &&, and the nested gate we're recursing into cannot open, make this gate unopenable as well
					gei.setDepCheckAlwaysFalse(true);
			}
			if (gei.getConditionDataBinding() == 0 && !depcheck) //We're in && mode and we detected a false, so short-circuit and return false for the dep check
				return false;
			if (gei.getConditionDataBinding() == 1 && depcheck) { //We're in || mode and detected a true, so short circuit and return true for the dep check
				if (depcheck)
					return true;
				continue;
			}
			//Accumulate the deps with appropriate &&/|| approach
			if (gei.getConditionDataBinding() == 0) //Apply the && operator and continue looping through the jobs in the gate
				accumulator = accumulator && depcheck;
			else												//Apply the || operator and continue looping through the jobs in the gate
				accumulator = accumulator || depcheck;
		}
		
		return accumulator;
	}
	
	/**
	 * Each job event is marked always false when its expression failed and its target already
	 * completed, because the outcome can no longer change. An && gate is then blocked by one
	 * marked event, and a || gate only when all are marked. An empty || gate counts as blocked.
	 */
	private boolean gateCannotOpen(GroupingEventInfo gei, ExecutionItem item) {
		boolean retval = false;
		
		String jobDepTargetName = item._info.getName();
		List<AbstractEventInfo> gateEvents = gei.getEvents();
		
		for (AbstractEventInfo gateEvent : gateEvents) {
			if (gateEvent instanceof JobEventInfo) {
				JobEventInfo jei = (JobEventInfo)gateEvent;//We have a job event, convert it
				boolean isCompleted = isItemJobDepCompleted(jei);
				JobInfo job = jei.getJobInfo();
				boolean jobExprEval = false;
				if (job.isSubflow()) {//Subflow case
					FlowDepChecker subflowDepChecker = new FlowDepChecker(jobDepTargetName, jei, _flowManagerCallback.getCompletedFlowHistories());
					jobExprEval = subflowDepChecker.evalJobExpression();
				}
				else {//Job case
					JobDepChecker jobDepChecker = new JobDepChecker(jobDepTargetName, jei, _runningItems, _completedItems);
					String jeiJobName = buildFullyQualifiedJobName(jei.getJobInfo().getName());
					jobExprEval = jobDepChecker.evalJobExpression(jeiJobName);
				}
				if (!jobExprEval && isCompleted)//Job dep expression didn't resolve, and the completion state of the Job dep target has resolved. So mark this dependency as unresolvable
					jei.setDepCheckAlwaysFalse(true);
			}
		}
		
		//Now that we've loaded the depCheckAlwaysFalse attribute for all events in the gate, we can determine whether this gate can ever resolve
		boolean gateIsAndGate = gei.getConditionDataBinding() == 0;
		if (gateIsAndGate) {
			retval = false;
			for (AbstractEventInfo gateEvent : gateEvents) {//Loop through the events and accumulate depCheckAlwaysFalse
				if (gateEvent.getDepCheckAlwaysFalse()) {//If an event will never return true, and we're working with an && gate, then the gate will never open
					retval = true;
					break;
				}
			}
		}
		else {//This is an || gate (which means that all items have to have a depCheckAlwaysFalse of true)
			retval = true; //Start with true, only go to false if we find anything that can open this gate
			for (AbstractEventInfo gateEvent : gateEvents) {//Loop through the events and accumulate depCheckAlwaysFalse
				retval = retval && gateEvent.getDepCheckAlwaysFalse();
				if (!retval)
					break; //Can short-circuit here
			}
		}
		
		return retval;
	}
	
	private boolean hasSubGates(GroupingEventInfo gei) {
		boolean retval = false;
		
		List<AbstractEventInfo> gateEvents = gei.getEvents();
		for (AbstractEventInfo gateEvent : gateEvents) {
			if (gateEvent instanceof GroupingEventInfo) {
				retval = true;
				break;
			}
		}
		
		return retval;
	}
	
	/**
	 * Completion criteria exist whenever any completion-selected names are given. Exit code
	 * behavior 1 selects last-finished mode and every other value selects summation. A
	 * NullPointerException while reading it selects last-finished mode.
	 */
	private boolean setFlowCompletionAttributes(FlowInfo flow) {
		List<String> csjNames = flow.getCompletionSelectedJobNamesDataBinding();
		_completionCriteriaPresent = !CollectionUtils.isEmpty(csjNames);
		try {
			int exitcode = flow.getExitcodeBehaviorDataBinding();
			switch (exitcode) {
			case 1:
				_exitCodeSummation = false;
				break;
			default:
				_exitCodeSummation = true;
				break;
			}
		}
		catch (NullPointerException npe) {
			_exitCodeSummation = false;
		}
		
		return true;
	}
	
	protected class FlowRunnerCallback {
		
		/**
		 * 
		 * callbackJobCompleted
		 * 
		 * Callback method used to notify FlowRunner that an execution item completed. Moves the completed execution item over to the completed items collection.
		 * 
		 * @param item
		 */
		public void callbackJobCompleted(ExecutionItem item) {
			// Runs on the worker thread, so the list updates and flags are made under the same
			// lock that buildWaitingItems and buildExecutionItems use.
			synchronized (_syncLockObj) {
				LOGGER.debug(String.format("Received callback for completed execution item named: %s", item._jobName));
				_completedItems.add(item);
				_waitingItems.remove(item);
				_runningItems.remove(item);
				// A non-zero exit only triggers flow-level end handling when no dependency in this
				// flow refers to the item. Dependent items react through dependency resolution
				// instead.
				if (item._sasJFSJobInfo.getCompletionCode() != 0) {
					if (noDepOnNonZeroExitItem(item)) {
						_itemExitedNonZero = true;
						_itemWithNonZeroExitCode = item;
					}
				}
				// Summation mode adds every job's code; last-finished mode keeps the most recently
				// completed job for handleSubFlowCompletionCriteriaEvent.
				if (_exitCodeSummation)
					_exitCodeSum += item._sasJFSJobInfo.getCompletionCode();
				else
					_historyOfLastJob = item._sasJFSJobInfo;
				_flowManagerCallback.callbackJobCompleted(item, item._jobName);
			}
		}

		//Returns true if no Job dependency in this Flow refers to the given item
		private boolean noDepOnNonZeroExitItem(ExecutionItem item) {
			boolean retval = true;
			List<JobDependency> flowDeps = _flowInfo.getJobDependenciesDataBinding();
			DisplayInfo event = null;
			event = getItemEvent(item, flowDeps);
			//A non-null event means a JobDependency in this Flow refers to this item
			retval = (event == null);
			
			return retval;
		}

		/**
		 * Any JobEventInfo whose name matches the item counts. The last match found is returned.
		 */
		private DisplayInfo getItemEvent(ExecutionItem item, List<JobDependency> flowDeps) {
			DisplayInfo retval = null;
			
			String itemName = item._info.getName();
			for (JobDependency jobDepInfo : flowDeps) {
				DisplayInfo event = jobDepInfo.getEvent();
				if(event instanceof JobEventInfo) {
					if (((JobEventInfo)event).getName().equals(itemName)) {
						retval = event;
					}
				}
			}
			
			return retval;
		}
		
		public void callbackJobRunning(ExecutionItem _executionItem) {
			_flowManagerCallback.callbackJobRunning(_executionItem, _executionItem._jobName);
		}

	}
}

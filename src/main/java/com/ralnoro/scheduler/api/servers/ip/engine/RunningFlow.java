/*
 * Turns a flow definition into a tree of running jobs and subflows, advances that tree on each
 * scheduler pass, and decides when and how it finishes. The public constructor copies the
 * definition recursively through initialize, registering every node in an ID map.
 * patchUpDependencies then binds job dependencies and calendar recurrences against the finished
 * map. execute is called repeatedly under the flow manager's lock. It starts the flow, enforces
 * its deadline, decides which children may run, and collects jobs for the caller to deploy.
 * Children report back through completed, which settles the flow's completion code and cached exit
 * code. kill, trigger, copy and initializeFromHistory act on the same tree.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;

public class RunningFlow extends RunningItem implements TaskEventInterface
{
   /**
    * Instance ID from the execution provider for a top-level flow; subflows keep an empty string.
    */
   private String mID;
   private boolean mDeleted;
   private String mInvokingUser;
   /**
    * Set by kill only while the flow is incomplete; completed then forces completion code 1
    * whatever the children did.
    */
   private boolean mKilled;
   /**
    * Gate checked first by execute; a parent sets it on a subflow once that subflow's run
    * conditions allow it, and trigger(String) sets it on demand.
    */
   private boolean mTriggered;

   private List<RunningItem> mSubItems; // List of RunningJob and RunningFlow items
   /**
    * Private copy of the definition; its user name and sub items are filled in by initialize, and
    * getName, getUniqueID and getUserName read from it.
    */
   private Flow mFlow;

   /**
    * Integer.MIN_VALUE means not yet computed; transient keeps it out of Java serialization.
    */
   private transient int mCachedExitCode = Integer.MIN_VALUE;

   /**
    * Values for the manager's flow exit code style, read by cacheExitCode; an unknown value falls
    * back to the maximum.
    */
   public static final int Exit_Code_Sum = 0;
   public static final int Exit_Code_Max = 1;
   public static final int Exit_Code_First = 2;

   
   public boolean isDeleted()
   {
      return mDeleted;
   }
   
   public String getInvokingUser()
   {
      return mInvokingUser;
   }
   
   public void setDeleted(boolean value)
   {
      mDeleted = value;
   }

   /**
    * Creates an empty shell for a subflow or a copy; mSubItems stays unset until initialize or
    * copyFrom fills it.
    */
   private RunningFlow(FlowManager manager)
   {
      super(manager);
      mInvokingUser = "";
   }
   
   /**
    * The whole tree is built with one shared map before dependencies are patched, because a run
    * condition may name a job or flow that is built later in the walk.
    */
   public RunningFlow(FlowManager manager, TopLevelFlow flow, String invokingUserID)
   {
      super(manager);
      Map<String, RunningItem> map = new HashMap<String, RunningItem>();
      initialize(true, flow, flow.getOwner(), map);
      mTriggered = false;
      mDeleted = false;
      mInvokingUser = invokingUserID;
      mKilled = false;
      patchUpDependencies(map);
   }
   
   /**
    * Walks the children of this flow, recursing into subflows, and binds the run conditions of
    * each child. A job dependency whose ID is in the map is pointed at that running item, which
    * may sit anywhere in the tree. An ID with no entry is left unbound. Time dependencies that
    * name a calendar get a copy of that calendar's recurrence, so no two running items share one
    * recurrence object.
    */
   private void patchUpDependencies(Map<String, RunningItem> jobIDMap)
   {
      Iterator<RunningItem> iter = getSubItems().iterator();
      while (iter.hasNext())
      {
         RunningItem runItem = iter.next();
         RunCondition condition = null;
         if (runItem instanceof RunningJob)
         {
            condition = ((RunningJob)runItem).getJob().getRunConditions();
         }
         else if (runItem instanceof RunningFlow)
         {
            ((RunningFlow)runItem).patchUpDependencies(jobIDMap);
            // Subflow descendants are patched first, then the subflow's own run conditions are
            // handled below like a job's.
            condition = ((RunningFlow)runItem).getFlow().getRunConditions();
         }
		 if (condition == null) continue;

         List<JobDependency> jobDependencies = new ArrayList<JobDependency>();
         JobDependency.findJobDependencies(condition, jobDependencies);
		 Iterator<JobDependency> iterator = jobDependencies.iterator();
		 while (iterator.hasNext())
		 {
			 JobDependency jobDep = iterator.next();
			 RunningItem item = jobIDMap.get(jobDep.getJobID());
			 if (item != null)
				 jobDep.setDependentItem(item);
		 }
		 List<TimeDependency> timeDependencies = new ArrayList<TimeDependency>();
		 TimeDependency.findTimeDependencies(condition, timeDependencies);
		 Iterator<TimeDependency> iterator1 = timeDependencies.iterator();
		 while (iterator1.hasNext())
		 {
			 TimeDependency timeDep = iterator1.next();
			 // Time dependencies without a calendar ID, or naming a calendar the manager cannot
			 // find, keep whatever recurrence they already had.
			 if (timeDep.getCalendarID() != null)
			 {
				 PredefinedCalendar schedule = 
					 runItem.getFlowManager().getCalendarForID(timeDep.getCalendarID());
				 if (schedule != null)
				 {
					 timeDep.setRecurrence(schedule.getRecurrence().copy());
				 }
			 }
		 }
	  }
   }
   
   /**
    * Builds this node and, recursively, its subtree. runAsUserName is the user inherited from the
    * enclosing flow. Each child is created, given this node as parent and listener, and its
    * definition copy is appended to mFlow so mFlow mirrors the running tree. Every flow and job is
    * put into jobIDMap by unique ID; a duplicate ID overwrites the earlier entry.
    */
   private void initialize(boolean topLevel, Flow flow, String runAsUserName, Map<String, RunningItem> jobIDMap)
   {
      // 16 is the not-started code; execute moves it to 8 on the first pass.
      mCompletionCode = 16; // not started
      
      mFlow = flow.copy(false);
      
      if (topLevel)
      {
          // Only the top-level flow draws an instance ID; subflows are identified by their unique
          // IDs.
          mID = getFlowManager().getExecutionProvider().getNewFlowInstanceID(mFlow);
      }
      else
      {
         mID = "";
      }

      // User name inheritance: an empty name takes the caller's user, a set name becomes the user
      // for all descendants. Example: owner a, subflow with user b, job with no user inside it;
      // the job runs as b.
      if (mFlow.getUserName().length() == 0)
      {
         mFlow.setUserName(runAsUserName);
      }
      else
      {
         runAsUserName = mFlow.getUserName();
      }
      
      // The flow is keyed by its copy's unique ID, while a job is keyed by the unique ID of the
      // definition passed in.
      jobIDMap.put(mFlow.getUniqueID(), this);
      
      mSubItems = new ArrayList<RunningItem>();
      List<ExecutionItem> subItems = flow.getSubItems();
      Iterator<ExecutionItem> iter = subItems.iterator();
      
      while (iter.hasNext())
      {
         ExecutionItem item = iter.next();
         
         RunningItem obj = null;
         if (item instanceof Flow)
         {
            // Subflows are built with topLevel false, so they get no instance ID and reuse the
            // same map.
            obj = new RunningFlow(getFlowManager());
            ((RunningFlow)obj).initialize(false, (Flow)item, runAsUserName, jobIDMap);
            mFlow.addSubItem(((RunningFlow)obj).getFlow());
         }
         else if (item instanceof Job)
         {
            obj = new RunningJob(getFlowManager(), (Job)item);
            Job jobCopy = ((RunningJob)obj).getJob();
            // Only an empty job user name is replaced; a job's own user wins over the inherited
            // one.
            if (jobCopy.getUserName().length() == 0)
            {
               jobCopy.setUserName(runAsUserName);
            }
            mFlow.addSubItem(((RunningJob)obj).getJob());
            jobIDMap.put(((Job)item).getUniqueID(), obj);
         }
         
         if (obj != null)
         {
            // Registering this flow as listener means each child's completion ends up calling
            // completed with that child.
            obj.mParent = this;
            obj.addTaskEventListener(this);
            addChild(obj);
         }
         
      }
   }
   
   
   /**
    * Marks the flow as allowed to run; nothing happens until the next execute call.
    */
   public void trigger()
   {
      mTriggered = true;
   }
   
    
   /**
    * An incomplete flow reports 0. Otherwise the value is computed once from the children and
    * reused.
    */
   public int getExitCode()
   {
      if (!mComplete)
         return 0;

      if (mCachedExitCode == Integer.MIN_VALUE)
         cacheExitCode(mCompletionCode);

      return mCachedExitCode;
   }
   
   /**
    * Folds the children's exit codes into mCachedExitCode by the manager's style. Only completion
    * codes 4 and 2 aggregate anything; any other code leaves 0. Children that are not complete are
    * ignored. Example: complete children with codes 0, 3 and 5 give 8 for the sum style and 5 for
    * the maximum style. The first style gives the nonzero code of whichever child finished
    * earliest.
    */
   private void cacheExitCode(int completionCode)
   {
      int exitCodeCalcStyle = getFlowManager().getFlowExitCodeCalcStyle();
      
      mCachedExitCode = 0;
      // Taking into account whether the flow failed or completed. 
      if ((completionCode == 4) || (completionCode == 2))
      {
         // Finish time of the child whose code is currently held under the first style;
         // Long.MAX_VALUE lets the first nonzero child with a finish time win.
         long finishTimeOfCapturedItem = Long.MAX_VALUE;
         Iterator<RunningItem> iter = mSubItems.iterator();
         while (iter.hasNext())
         {
            RunningItem item = iter.next();
            if (!item.isComplete())
               continue;
            
            int foundExitCode = 0;
            if (item instanceof RunningJob)
            {
              foundExitCode = ((RunningJob)item).getReturnCode();
            }
            else if (item instanceof RunningFlow)
            {
               // Subflows contribute their own aggregated exit code, which recurses down the tree.
               foundExitCode = ((RunningFlow)item).getExitCode();
            }

            switch (exitCodeCalcStyle)
            {
               case Exit_Code_Sum:
                  mCachedExitCode += foundExitCode;
                  break;
               // Zero codes and children without a finish time never count here, so the result
               // stays 0 if no child failed with a nonzero code.
               case Exit_Code_First:
                  if ((foundExitCode != 0) && (item.getFinishTime() != null) && 
                     (item.getFinishTime().getTimeInMillis() < finishTimeOfCapturedItem))
                  {
                     finishTimeOfCapturedItem = item.getFinishTime().getTimeInMillis();
                     mCachedExitCode = foundExitCode;
                  }
                  break;
               case Exit_Code_Max:
               default:
                  mCachedExitCode = Math.max(mCachedExitCode, foundExitCode);
                  break;
            }
         }   	
      }  
   }
   
   /**
    * Runs one scheduling pass and returns true while the flow still has unfinished work.
    * outputNextCheckTime holds 0 for unset, or the earliest future time worth checking again. Each
    * condition check writes into a clone, and the clone's time is copied back only if it lies
    * after serverTime and before the current value. Example: serverTime 10:00, unset, one job asks
    * for 10:05 and another for 10:02; the result is 10:02. Runnable jobs are appended to
    * outputJobsToDeploy, which the caller deploys.
    */
   public boolean execute(final Calendar serverTime, final String instanceID, final Calendar outputNextCheckTime, 
	   List<RunningJob> outputJobsToDeploy)
   {
      synchronized (getFlowManager())
      {
         // Untriggered or held flows do nothing and report not running, so their children are not
         // examined either.
         if (!mTriggered)
            return false;
         
         if (mHeld)
            return false;
         
         // A subflow counts as finished when all its descendants are, so this descends the whole
         // tree.
         if (!areAllSubItemsFinished())
         {
            if (mStartTime == null)
            {
                if (getFlow() instanceof TopLevelFlow)
                    getFlowManager().getLogger().logMessage(Level.FINEST, 
                    FlowManager.generateLogString("Execution", this, "Starting to execute flow."));
                else
                    getFlowManager().getLogger().logMessage(Level.FINEST, 
                    FlowManager.generateLogString("Execution", this, 
						"Starting to execute subflow: " + this.getFlow().getUniqueID()));
               
               mCompletionCode = 8; // in progress
               mStartTime = new GregorianCalendar();
               
               // Maximum run time is in minutes. Example: start at 09:00 with 30 minutes gives a
               // 09:30 deadline, which also becomes the next check time.
               if (getFlow().getMaximumRunTime() > 0)
               {
                  mDeadlineTime = (Calendar)mStartTime.clone();
                  mDeadlineTime.add(Calendar.MINUTE, getFlow().getMaximumRunTime());
				  outputNextCheckTime.setTimeInMillis(mDeadlineTime.getTimeInMillis());
               }
                 
               notifyTaskListeners(true);
            }
            else
            {
               if (mDeadlineTime != null)
               {
                  // On expiry, a non-forced kill is sent at once. A forced kill is scheduled after
                  // the manager's reluctant kill wait, queued as a deferred action, and taken
                  // under the same manager lock.
                  if (serverTime.getTimeInMillis() >= mDeadlineTime.getTimeInMillis())
                  {
                        getFlowManager().getLogger().logMessage(Level.FINE, 
                        FlowManager.generateLogString("Execution", this, "Flow has run out of time; attempting to kill."));
     
                     this.kill(false);
                     	
                     getFlowManager().getUtilityTimer().schedule(new TimerTask()
                     {
                        public void run()
                        {
                           RunningFlow.this.getFlowManager().addActionToNoPersistenceAsyncQueue(
                              new DeferredManagerAction(RunningFlow.this.getFlowManager()) 
                              {
                                 public void execute() 
                                 throws ShutdownException
                                 {
                                    synchronized (RunningFlow.this.getFlowManager())
                                    {
                                       RunningFlow.this.kill(true);     
                                    }
                                 }
                              });
                        }
                     },
                     getFlowManager().getReluctantKillWait());
                  }
					else if (outputNextCheckTime.getTimeInMillis() == 0 || 
						mDeadlineTime.getTimeInMillis() < outputNextCheckTime.getTimeInMillis())
					{
						// Before the deadline, the deadline competes with other candidates for the
						// earliest next check time.
						outputNextCheckTime.setTimeInMillis(mDeadlineTime.getTimeInMillis());
					}
                  
               }
               // After the first pass, completion is re-evaluated on every pass even if no child
               // has reported.
               this.completed(null);
            }
            
            Iterator<RunningItem> iter = mSubItems.iterator();
            while (iter.hasNext())
            {
               final RunningItem item = iter.next();
               if (item instanceof RunningJob)
               {
                  if (item.isComplete())
                     continue;
               
                  RunningJob job = (RunningJob)item;
                  boolean canExecute = false;
                  // A job triggered by ID skips its run conditions entirely.
                  if (job.getConditionSatisfied())
                  {
                     canExecute = true;
                  }
                  else
                  {
                     Calendar nextRunTime = (Calendar)(outputNextCheckTime.clone());
                     int code = job.getJob().getRunConditions().
                        canRunNow(getFlowManager(), serverTime, nextRunTime);
                     if (nextRunTime.getTimeInMillis() > serverTime.getTimeInMillis() &&
						  (outputNextCheckTime.getTimeInMillis() == 0 ||
						  nextRunTime.getTimeInMillis() < outputNextCheckTime.getTimeInMillis()))
                     {
                        outputNextCheckTime.setTimeInMillis(nextRunTime.getTimeInMillis());
                     }

                     // Codes come from canRunNow; any value other than 58 or 56 leaves the job
                     // waiting for a later pass.
                     if (code == 58) // can never run
                     {
                        job.markNotRunnable();
                     }
                     else if (code == 56) // can run now
					 {
                        canExecute = true;
                     }
                  }
                  
                  if (canExecute)
                  {
                     // A triggered job that has not started is queued for deployment; one already
                     // started is driven directly through its own execute.
                     if (job.getConditionSatisfied())
                     {
                        if (job.getStartTime() == null)
                        {
                            outputJobsToDeploy.add(job);
                        }
                        else
                           job.execute(serverTime, instanceID, outputNextCheckTime);
                        }       
                        else
                        {
                           outputJobsToDeploy.add(job);
                        }
                     }
                     
               }
               else if (item instanceof RunningFlow)
               {
                  RunningFlow flow = (RunningFlow)item;
					
                  // A subflow is skipped only when its descendants are done and it has itself been
                  // marked complete; otherwise it is re-entered so it can finish.
                  if (flow.areAllSubItemsFinished() && flow.isComplete())
                     continue;
               
                  boolean canExecute = false;
                  if (flow.isTriggered())
                  { 
                     canExecute = true;
                  }
                  else
                  {
                     Calendar nextRunTime = (Calendar)(outputNextCheckTime.clone());
                     int code = flow.getFlow().getRunConditions().
                        canRunNow(flow.getFlowManager(), serverTime, nextRunTime);
                     if (nextRunTime.getTimeInMillis() > serverTime.getTimeInMillis() &&
						  (outputNextCheckTime.getTimeInMillis() == 0 ||
						  nextRunTime.getTimeInMillis() < outputNextCheckTime.getTimeInMillis()))
                     {
                        outputNextCheckTime.setTimeInMillis(nextRunTime.getTimeInMillis());
                     }
                     
                     if (code == 58) // can never run
                     {
                        // Sent when the subflow's run conditions report 58 (can never run).
                        flow.markNotRunnable(); // recurse down
                     }
					 else if (code == 56) // can run now
					 {
                        canExecute = true;
                     }
                  }
                  
                  if (canExecute)
                  {
                     flow.trigger();
                     // The subflow writes into a clone, and its result is merged back with the
                     // same earliest-future rule used for jobs.
                     Calendar nextRunTime = (Calendar)outputNextCheckTime.clone();
                     flow.execute(serverTime, instanceID, nextRunTime, outputJobsToDeploy);
                     if (nextRunTime.getTimeInMillis() > serverTime.getTimeInMillis() &&
						  (outputNextCheckTime.getTimeInMillis() == 0 ||
						  nextRunTime.getTimeInMillis() < outputNextCheckTime.getTimeInMillis()))
                     {
                        outputNextCheckTime.setTimeInMillis(nextRunTime.getTimeInMillis());
                     }
                  }
               }
            
            }
            if (mSubItems.size() == 0)
            {  
               mCompletionCode = 4; // completed
               
               markCompleted();
            }
         
            return true; // It's running.   
       }
       else
       {
         // All children are finished. Only an empty flow is completed here; a non-empty flow
         // completes through completed as its children report.
         if (mSubItems.size() == 0)
         {
            if (!mComplete)
            {
               mCompletionCode = 4; // completed
               markCompleted();
            }
         }
         return false; // All the subitems are complete so no need to keep going
       }
     }
   }
   
   private boolean isTriggered()
   {
      return mTriggered;
   }
   
   /**
    * Appends without checking for duplicates; always returns true.
    */
   boolean addChild(RunningItem runItem)
   {
      mSubItems.add(runItem);
      return true;
   }

   public String getName()
   {
      return mFlow.getName();
   }
   
   /**
    * With recursive set, the listener is also attached to every descendant job and subflow, not
    * just to this flow.
    */
   public void addTaskEventListener(TaskEventInterface completionInterface, boolean recursive)
   {
      super.addTaskEventListener(completionInterface);
      
      if (recursive)
      {
         Iterator<RunningItem> iter = mSubItems.iterator();
         while (iter.hasNext())
         {
            RunningItem item = iter.next();
            
            if (item instanceof RunningFlow)
            {
               ((RunningFlow)item).addTaskEventListener(completionInterface, recursive);
            }
            else
            {
               item.addTaskEventListener(completionInterface);
            }
         }
      }
   }
   
   
   public void started(RunningItem startedItem)
   {
      // Currently nothing is done when a subitem is started.
   }
   
   /**
    * Listener callback, also called with null by execute. It decides whether the flow is over,
    * then sets the completion and exit codes. bleh is the list of required sub item IDs: null
    * means none were named, and an empty list is treated as naming every child. With requireAll,
    * every required child must finish. Without it, one finished required child is enough. With no
    * list at all, the flow waits for every child, but one child ending with code 1, 2, 128 or 32
    * ends the flow at once.
    */
   public void completed(RunningItem completedItem)
   { 
	   if (completedItem != null)
      getFlowManager().getLogger().logMessage(Level.FINEST, 
         FlowManager.generateLogString("Execution", this, 
		 "Item :" + completedItem.getUniqueID() + " has completed."));
      
      // An already complete flow only re-runs markCompleted, which notifies the listeners again.
      if (this.isComplete())
      {
         markCompleted();
         return;
      }
      
      List<String> bleh = mFlow.getRequiredSubItems();
      boolean requireAll = mFlow.getAllMustComplete();
      boolean subItemsNotInProgress = true;
      // Starts true when every required child must finish or none are named, and is disproved by a
      // running child. It starts false when any one required child is enough, and is proved by a
      // finished one.
      boolean flowIsCompleted = ((bleh == null) || requireAll);
      {
         Iterator<RunningItem> iter = mSubItems.iterator();
         while (iter.hasNext())
         {
            RunningItem item = iter.next();
            if (item.isComplete())
            {
               int completionCode = item.getCompletionCode();
               // Without required items, a killed, failed or ended item finishes the flow
               if ((bleh == null) &&
                   ((completionCode == 1) || 
                    (completionCode == 2) ||
                    (completionCode == 128) || 
                    (completionCode == 32)))
               {
                  flowIsCompleted = true;
                  break;
               }
                     
               // A finished child that is not required, or any finished child when all must
               // finish, is passed over here.
               if ((bleh == null) || requireAll || 
                   ((bleh.size() != 0) && !bleh.contains(item.getUniqueID())))
                  continue;

               // Reached only when not every required child must finish: this finished child is
               // required, or the list is empty, so it alone ends the flow.
               flowIsCompleted = true;
               break;
            }
            else
            {
               // Any running child means the flow is not idle; this decides the fallback below.
               subItemsNotInProgress = false;
               if (bleh == null)
               {
                  // With no list the loop continues, so a later failed child can still end the
                  // flow. Example: B running, then A failed, gives true; A completed with code 4
                  // and B running gives false.
                  flowIsCompleted = false;
                  continue;
               }

               if (!requireAll || ((bleh.size() != 0) && !bleh.contains(item.getUniqueID())))
                  continue;

               flowIsCompleted = false;
               break;
            }
         }
         
         // A flow with no children, or whose children have all finished, is complete whatever the
         // rules above found.
         if ((mSubItems.size() == 0) || subItemsNotInProgress)
         {
            flowIsCompleted = true;
         }
         
         if (flowIsCompleted)
         {
            // With this option each child is passed to killRemainingJobs: a started child is
            // killed and an unstarted one is marked not runnable.
            boolean killRemainingJobs = mFlow.getKillRunningItemsWhenComplete();
            
            boolean someFailed = false;
            // Counts only finished children. Example: finished codes 1 and 1 give killed; 4 and 2
            // give failed; 4 and 4 give completed.
            boolean allKilled = true;
            Iterator<RunningItem> iter3 = mSubItems.iterator();
            while (iter3.hasNext())
            {
               RunningItem item = iter3.next();
               if (!item.isComplete())
               {
                  if (killRemainingJobs)
                  {
                     killRemainingJobs(item);
                  }
                  continue;
               }
               
               int completionCode = item.getCompletionCode();
               if (completionCode != 1)
                  allKilled = false;
               if ((completionCode == 1) ||
                     (completionCode == 2) ||
                     (completionCode == 128))
               {
                  someFailed = true;
               }
                  			    
               if (killRemainingJobs)
               {
                  killRemainingJobs(item);
               }
            }
			
           // A flow killed while running always reports 1; otherwise the code is decided only
           // while it is still 8 or 16, so a code set earlier is kept.
           if (mKilled)
           {
              mCompletionCode = 1; // killed
           }
           else if (mCompletionCode == 8 ||
              mCompletionCode == 16)
           {
              if (allKilled)
              {
                 mCompletionCode = 1; // killed
              }
              else if (someFailed)
              {
                 mCompletionCode = 2; // failed
              }
              else
              {
                 mCompletionCode = 4; // completed
              }
           }
            
            // Computed here because exit codes depend on the completion code just chosen.
            cacheExitCode(mCompletionCode);
               
            markCompleted();
            
            return;
         }
      }
  }
      
 
   /**
    * Non-forced kill for a started child; a child never started is marked not runnable instead.
    */
   private void killRemainingJobs(RunningItem item)
   {
      if (item.getStartTime() != null)
      {
         item.kill(false);
      }
      else
      {
         item.markNotRunnable(false);
      }
   }
   
   /**
    * Recursive test over the subtree; an empty flow, or children that are neither job nor flow,
    * count as finished.
    */
   boolean areAllSubItemsFinished()
   {
      Iterator<RunningItem> iter1 = mSubItems.iterator();
      while (iter1.hasNext())
      {
         RunningItem item = iter1.next();
         boolean areSubitemsDone = true;
         if (item instanceof RunningJob)
         {
            areSubitemsDone = ((RunningJob)item).isComplete();
         }
         else if (item instanceof RunningFlow)
         {
            areSubitemsDone = ((RunningFlow)item).areAllSubItemsFinished();
         }
         
         if (!areSubitemsDone)
         {
            return false; 
         }
      }

      return true;
   }
   
   
   /**
    * Sets the finish time only once and only if the flow had started. Listeners are notified on
    * every call, with false as opposed to the true sent at start.
    */
   private void markCompleted()
   {
      synchronized (getFlowManager())
      {
         if (!mComplete)
         {
            mComplete = true;
            if (mStartTime != null) 
               mFinishTime = new GregorianCalendar();
         }
      
         // Notified even when the flow was already complete, so parents re-evaluate every time.
         notifyTaskListeners(false);    
      }
   } 
    
   public String getID() 
   { return mID; }
      
   public String getUserName() 
   { return mFlow.getUserName(); }
      
   public int getCompletionCode()
   { return mCompletionCode; }
      
   public Flow getFlow()
   { return mFlow; }
      
   public List<RunningItem> getSubItems()
   { return mSubItems; }

   /**
    * Propagates to every child whatever their state; always returns true.
    */
   boolean kill(boolean force)
   {
      synchronized (getFlowManager())
      {
         // A flow that has already finished keeps its completion code instead of turning into
         // killed.
         if (!mComplete)
            mKilled = true;
 
         Iterator<RunningItem> iter = mSubItems.iterator();
         while (iter.hasNext())
         {
            RunningItem item = iter.next();
            item.kill(force);
         }
      }

      return true;
   }

   /**
    * Depth-first search among descendants, not this flow itself. The first subflow or job whose
    * unique ID matches is killed, and the search stops; a matching subflow is killed with its
    * whole subtree. Returns whether anything matched.
    */
   public boolean kill(String subItemID, boolean force)
   {
      boolean found = false;

      Iterator<RunningItem> iter = mSubItems.iterator();
      while (iter.hasNext())
      {
         RunningItem item = iter.next();
         if (item instanceof RunningFlow)
         {
            RunningFlow flow  = (RunningFlow)item;
            if (flow.getFlow().getUniqueID().equals(subItemID))
            {
               found = true;
               flow.kill(force);
            }
            else
            {
               // No match inside this subflow lets the search go on with the next sibling.
               found = flow.kill(subItemID, force);
               if (!found)
                  continue;
            }
         }
         else
         {
            if (!(item instanceof RunningJob))
               continue;
         
            RunningJob job = (RunningJob)item;
            if (job.getJob().getUniqueID().equals(subItemID))
            {
               found = true;
               job.kill(force);
            }
            else
            {
                continue;
            }
         }
         
         break;
      }

      return found;
   }

   /**
    * Same depth-first search as kill(String, boolean). A matching subflow is triggered; a matching
    * job is marked condition satisfied, so execute deploys it without checking its run conditions.
    */
   public boolean trigger(String subItemID)
   {
      boolean found = false;
      Iterator<RunningItem> iter = mSubItems.iterator();
      while (iter.hasNext())
      {
         RunningItem item = iter.next();
         if (item instanceof RunningFlow)
         {
            RunningFlow flow = (RunningFlow)item;
            if (flow.getFlow().getUniqueID().equals(subItemID))
            {
               found = true;
               flow.trigger();
            }
            else
            {
               found = flow.trigger(subItemID);
               if (!found)
                  continue;
            }
         }
         else
         {
            if (!(item instanceof RunningJob))
               continue;
      
            RunningJob job = (RunningJob)item;
            if (job.getJob().getUniqueID().equals(subItemID))
            {
               found = true;
               job.setConditionSatisifed(true);
            }
            else
               continue;
         }
         
         break;
      }
      
      return found;
   }
     
   public String getUniqueID()
   {
      return mFlow.getUniqueID();
   }
   
   /**
    * The copy gets a new child list with copied children, but shares the same Flow definition
    * object as the source.
    */
   protected RunningItem copy()
   {
      RunningFlow newFlow = new RunningFlow(getFlowManager());
      newFlow.copyFrom(this);
      
      return newFlow;
   }

   protected void copyFrom(RunningItem sourceItem)
   {
      super.copyFrom(sourceItem);
      
      if (sourceItem instanceof RunningFlow)
      {
         RunningFlow rFlow = (RunningFlow)sourceItem;
         
         mDeleted = rFlow.mDeleted;
         mID = rFlow.mID;
         mInvokingUser = rFlow.mInvokingUser;
         mKilled = rFlow.mKilled;
         mTriggered = rFlow.mTriggered;
         mFlow = rFlow.mFlow;
         mSubItems = new ArrayList<RunningItem>();

         Iterator<RunningItem> iter = rFlow.mSubItems.iterator();
         while (iter.hasNext())
         {
            RunningItem subItem = iter.next();
            // Each child is copied through its own copy, so the running tree is rebuilt with this
            // copy as parent.
            RunningItem copiedItem = subItem.copy();
            copiedItem.mParent = this;
            addChild(copiedItem);
         }
      }
   }
   
    public String toString()
   {
      String parentString = super.toString();
      StringBuffer buffer = new StringBuffer();

      buffer.append(parentString);
      buffer.append("ID: ").append(mID);

      buffer.append("Deleted?: ").append(mDeleted);
      buffer.append("Invoking user: ").append(mInvokingUser);
      buffer.append("Killed? :").append(mKilled);
      buffer.append("Subitem count: ").append(mSubItems.size());
      buffer.append("Triggered: ").append(mTriggered);
      
      return buffer.toString();
   }
	
	/**
	 * Restores state from a history record, treating the flow as complete by default. A flow still
	 * in progress, code 8, is reopened: triggered and incomplete, with start time defaulting to
	 * now when the record has none. Its deadline is recomputed from the restored start time, so a
	 * stale deadline may already be past on the first pass.
	 */
	public void initializeFromHistory(FlowHistory hist)
	{
		mStartTime = hist.getStartTime();
		mFinishTime = hist.getFinishTime();
		mComplete = true;
		mCompletionCode = hist.getCompletionCode();
		if (mCompletionCode == 1) // killed
			mKilled = true;
		
		mInvokingUser = hist.getInvoker();
		mDeleted = false;
		mHeld = false;
		mID = hist.getID();
		// Can't determine where the execution was queued or running
		// so these are never completed
		if (getParent() == null && mCompletionCode == 16)
		mCompletionCode = 8;

		mDeadlineTime = null;
		if (mCompletionCode == 8)
		{
           mTriggered = true;
           mComplete = false;
           if (mStartTime == null) 
              mStartTime = new GregorianCalendar();
           if (getFlow().getMaximumRunTime() > 0)
           {
              mDeadlineTime = (Calendar)mStartTime.clone();
              mDeadlineTime.add(Calendar.MINUTE, getFlow().getMaximumRunTime());
           }
		}
	}
	
   /**
    * Collects the file dependencies that still matter: those of subflows not yet triggered and of
    * jobs still not started. Every subflow is searched whether or not it was triggered. This
    * flow's own run conditions are not included.
    */
   public List<FileDependency> findActiveFileConditions()
   {
      List<FileDependency> results = new ArrayList<FileDependency>();
	   
      Iterator<RunningItem> iter = mSubItems.iterator();
      while (iter.hasNext())
      {
         RunningItem item = iter.next();
         if (item instanceof RunningFlow)
         {
            RunningFlow rf = (RunningFlow)item;
            if (!rf.isTriggered())
            {
               FileDependency.findAllFileDependencies(rf.getFlow().getRunConditions(), results);
            }
            // Might get contained active jobs. 
            List<FileDependency> otherDeps = rf.findActiveFileConditions();
            results.addAll(otherDeps);
         }
         else
         {
            if (item instanceof RunningJob)
            {
               RunningJob rj = (RunningJob)item;
               if (rj.getCompletionCode() == 16) // not started
               {
                  FileDependency.findAllFileDependencies(rj.getJob().getRunConditions(), results);
               }
            }
         }
      }
      return results;
   }
}

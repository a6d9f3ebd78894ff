package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.visuals.swing.TriggeringEventPanel;

import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The class for launching a Deployed Flow onto a oma servers.
 */
public class SubmitFlow {
	
	/**
	 * Source of all user-facing reason, warning and confirmation texts in this class.
	 */
	private final static ResourceBundle m_bundle               = MetaUtilities.getMyResourceBundle(SubmitFlow.class);

	protected boolean m_success;
	
	protected DeployedFlow m_flow;
	
    protected Scheduler m_scheduler;
    
    protected boolean m_flowModified;
    protected boolean m_errorOnDelete;
    
    protected TriggeringEventPanel m_triggerEventPanel = null;
	
	/**
	 * Set by the inner ScheduleFlow and ScheduleFlowNow runs, which write these outer fields. Each
	 * run resets them, so they describe only the last run.
	 */
	private boolean m_bReturnCode;
	private String  m_reason;
	private String  m_warning;

	public SubmitFlow(DeployedFlow flowMetadata) {
		this(flowMetadata, false, false);
	}

	public SubmitFlow(DeployedFlow flowMetadata, boolean flowModified) {
		this(flowMetadata, flowModified, false);
	}

    /**
     * The scheduler is read from the flow here. The batch and status calls read it again before
     * connecting.
     */
    public SubmitFlow(DeployedFlow flowMetadata, boolean flowModified, boolean errorOnDelete) {
        m_flow = flowMetadata;
        m_scheduler = m_flow.getSchedulingServer();
        m_flowModified = flowModified;
        m_errorOnDelete = errorOnDelete;
    }

	/**
	 * Checks to see if the Flow has been submitted to the scheduler.
	 * 
	 * @return true if the flow has been submitted
	 * @throws MdException
	 * @throws RemoteException
	 */
	public boolean isFlowSubmitted() throws MdException, RemoteException {
		return m_flow.isFlowSubmitted();
	}

	public Scheduler getScheduler() {
		return m_scheduler;
	}

   /** 
    * This initiates the actual execution of the given FlowInfo on 
    * the server in the background, by running the scheduling server
    * command line.  The scheduling server of the DeployedFlow is used.
    *
    * @param user     The user name to make a connection to the scheduling server
    * @param pass     The password for the user name.
    *
    * @return Returns true or false based on whether or not the command line
    *         executed properly.
    * @throws SchedulerException
    */
	@Deprecated
	public boolean batchSubmit(String user, String pass) throws SchedulerException 
	{
		// A null password stays null; any other value is wrapped in a SealedString before
		// delegating.
		return batchSubmit(user, pass != null ? new SealedString(pass) : null);
	}
   
	/** 
	 * This initiates the actual execution of the given FlowInfo on the server in the background, by running the
	 * scheduling server command line.
	 * 
	 * @param user
	 * @param pass
	 * @return true if the flow was submitted
	 * @throws SchedulerException
	 */
	public boolean batchSubmit(String user, SealedString pass) throws SchedulerException 
	{
		boolean rc = false;
		
		// This is in case the server was set in this object, and now
		// is being overwritten by a different server.
		if (m_scheduler != null) {
			// Any connection already held is closed first, even when the flow still names the same
			// server.
			m_scheduler.closeConnection();
		}
		
		try 
		{
			m_scheduler = m_flow.getSchedulingServer();

			// Only a makeConnection result of exactly 1 counts as connected. Any other value
			// returns false without submitting.
			if ((m_scheduler == null) || 
			    (m_scheduler.makeConnection(user, pass) != 1)) 
			{
			    rc = false;
			}
			else 
			{
				// run() is called directly, so scheduling happens on the calling thread before the
				// next line. removeAndSubmit is true, so an already scheduled flow is rescheduled.
				ScheduleFlow scheduleThread = new ScheduleFlow(m_flow, true);
				scheduleThread.run();
				
				// Reads the outcome that run() stored in the outer field.
				rc = this.m_bReturnCode;
			}

		}
		catch(RuntimeException rEx) {
			rc = false;
		}
		finally 
		{
			// Only OSScheduler connections are closed here. Other schedulers stay connected until
			// the next call closes them at its start.
			if (m_scheduler instanceof OSScheduler) {
				m_scheduler.closeConnection();
			}
		}
		
		return rc;
	}

	/**
	 * Returns the finish time of the flow.
	 * 
	 * @param user
	 * @param password
	 * @return the finish time, or null if it cannot be determined
	 * @throws SchedulerException
	 * @throws NotOwnerException
	 */
	@Deprecated
	public Date getFinishTime(String user, String password) 
       throws NotOwnerException, SchedulerException {
		return getFinishTime(user, password != null ? new SealedString(password) : null);
	}
	/**
	 * Returns the finish time of the flow.
	 * 
	 * @param user
	 * @param password
	 * @return the finish time, or null if it cannot be determined
	 * @throws SchedulerException
	 * @throws NotOwnerException
	 */
	public Date getFinishTime(String user, SealedString password) 
	   throws NotOwnerException, SchedulerException {
	    
		Date rc = null;
		
		try 
		{
			// This method uses the scheduler already held and does not read it again from the
			// flow. RuntimeException is not caught here.
			if (m_scheduler != null) {
				m_scheduler.closeConnection();
			}

		      if ((m_scheduler == null) || (m_scheduler.makeConnection(user, password))!=1) {
			    	rc = null;
			    }
			    else {
			    	long flowid;
			    	
				    flowid = m_flow.getScheduleID();
				    // Schedule id -2 means unknown and triggers a lookup on the server. After the
				    // lookup, -1 means not the owner and -2 means still unknown.
				    if (flowid == -2) {
				    	// The schedule id is unknown, ask the scheduling server.
				    	flowid = m_scheduler.getFlowInstance(m_flow.getInfo());
				    }
				    
				    // Not the owner of the flow.
				    if (flowid == -1) { 
				    	NotOwnerException ex = new NotOwnerException();
				    	throw ex;
				    }
				    else if (flowid == -2) {  // attempt to identify job failed.
				    	rc = null;
				    }
				    else { 
				    	// Storing the found id lets later calls skip the server lookup.
				    	m_flow.setScheduleID(flowid);
				    	
				        rc = m_scheduler.getFinishTime(flowid);
				    }
	        }
		}
		finally 
		{
			if (m_scheduler instanceof OSScheduler) {
				m_scheduler.closeConnection();
			}
		}

		return rc;
	}
	
	/**
	 * Returns the Start time of the FlowInfo.
	 * @param user
	 * @param password
	 * @return the start time, or null if it cannot be determined
	 * @throws SchedulerException
	 * @throws NotOwnerException
	 */
	public Date getStartTime(String user, String password) 
	   throws NotOwnerException, SchedulerException {
		    
		Date rc = null;
		
		try 
		{
			if (m_scheduler != null) {
				m_scheduler.closeConnection();
			}
			m_scheduler = m_flow.getSchedulingServer();

		      if ((m_scheduler == null) || 
		    		  (m_scheduler.makeConnection(user, password != null ? new SealedString(password) : null)) != 1) {
			    	rc = null;
			    }
			    else {
			    	long flowid;
			    	
				    flowid = m_flow.getScheduleID();
				    // Same id rules as getFinishTime: -2 looks up, -1 throws NotOwnerException,
				    // and any other id is stored on the flow.
				    if (flowid == -2) {
				    	// The schedule id is unknown, ask the scheduling server.
				    	flowid = m_scheduler.getFlowInstance(m_flow.getInfo());
				    }
				    
				    // Not the owner of the flow.
				    if (flowid == -1) { 
				    	NotOwnerException ex = new NotOwnerException();
				    	throw ex;
				    }
				    else if (flowid == -2) {  // attempt to identify job failed.
				    	rc = null;
				    }
				    else { 
				    	m_flow.setScheduleID(flowid);
				    	
				    	rc = m_scheduler.getStartTime(flowid);
				    }
	        }
		}
		catch(RuntimeException rEx){
			rc = null;
		}
		finally 
		{
			if (m_scheduler instanceof OSScheduler) {
				m_scheduler.closeConnection();
			}
		}
		
		return rc;
	}

	/**
	 * Returns the state of the FlowInfo job.
	 * @param user
	 * @param password
	 * @return the state, or -1 if it cannot be determined
	 * @throws SchedulerException
	 * @throws NotOwnerException
	 */
	public int getState(String user, String password) 
	   throws NotOwnerException, SchedulerException {

		int rc = -1;
		
		try 
		{
			if (m_scheduler != null) {
				m_scheduler.closeConnection();
			}
			
			m_scheduler = m_flow.getSchedulingServer();

			if ((m_scheduler == null) || 
			    (m_scheduler.makeConnection(user, password != null ? new SealedString(password) : null)) != 1) 
			{
				rc = -1;
			}
			else {
				long flowid;

				flowid = m_flow.getScheduleID();
				// Same id rules as getFinishTime. A failed connection, an unknown id or a
				// RuntimeException all return -1.
				if (flowid == -2) {
					// The schedule id is unknown, ask the scheduling server.
					flowid = m_scheduler.getFlowInstance(m_flow.getInfo());						
				}

				// Not the owner of the flow.
				if (flowid == -1) { 
					NotOwnerException ex = new NotOwnerException();
					throw ex;
				}
				else if (flowid == -2) {  //cannot determine the id.
					rc = -1;
				}
				else { 
					m_flow.setScheduleID(flowid);
					rc = m_scheduler.getState(flowid);
				}
			}
		}
		catch(RuntimeException rEx){
			rc = -1;
		}
		finally 
		{
			if (m_scheduler instanceof OSScheduler) {
				m_scheduler.closeConnection();
			}
		}

		return rc;
	}

	/**
	 * Returns the status of the FlowInfo, or -1 if it is not available.
     * 
	 * @param user
	 * @param password
	 * @return the status
	 * @throws SchedulerException
	 * @throws NotOwnerException
	 */
	public int getStatus(String user, String password) 
	   throws NotOwnerException, SchedulerException {

		int rc = -1;

		try 
		{
			if (m_scheduler != null) {
				m_scheduler.closeConnection();
			}
			
			m_scheduler = m_flow.getSchedulingServer();

			if ((m_scheduler == null) || 
			    (m_scheduler.makeConnection(user, password != null ? new SealedString(password) : null)) != 1) 
			{
				rc = -1;
			}
			else {
				long flowid;

				flowid = m_flow.getScheduleID();
				// Same id rules as getFinishTime. A failed connection, an unknown id or a
				// RuntimeException all return -1.
				if (flowid == -2) {
					// The schedule id is unknown, ask the scheduling server.
					flowid = m_scheduler.getFlowInstance(m_flow.getInfo());	
				}

				// Not the owner of the flow.
				if (flowid == -1) { 
					NotOwnerException ex = new NotOwnerException();
					throw ex;
				}
				else if (flowid == -2) {  // attempt to identify job failed.
					rc = -1;
				}
				else { 
					m_flow.setScheduleID(flowid);
					
					rc = m_scheduler.getStatus(flowid);
				}
			}
		}
		catch(RuntimeException rEx){
			rc = -1;
		}
		finally 
		{
			if (m_scheduler instanceof OSScheduler) {
				m_scheduler.closeConnection();
			}
		}
		
		return rc;
	}

	/************************************************************************
	 *                            static methods                            *
	 *                            --------------                            *
	 ************************************************************************/

	/**
	 * Will return a list of FlowInfo objects, for all of the submitted flows
	 * from a list of FlowInfo objects.
	 * 
	 * @param notscheduled
	 * @param store
	 * @param repos
	 * @return the submitted flows, or null on a metadata error
	 * @throws RemoteException
	 * @throws SchedulerException
	 */
	public static List<FlowInfo> getSubmittedFlowInfos(List<FlowInfo> notscheduled, MdObjectStore store, String repos)
	   throws RemoteException, SchedulerException {

		String reposID;
		List<FlowInfo> list = null;

		// The first nine characters are replaced by "A0000001.", which is also nine characters
		// long. For example, "B7654321.XYZ" becomes "A0000001.XYZ". A repos shorter than nine
		// characters throws StringIndexOutOfBoundsException.
		reposID = repos.substring(9);

		// Metadata and remote errors are swallowed here, so callers must handle a null list.
		try {
			list = MetaUtilities.getSubmittedFlowInfos(notscheduled, store, "A0000001." + reposID);
		}
		catch (MdException ignore) {
			list = null;
		} 
		catch (RemoteException ignore) {
			list = null;
		}
		
		return list;
	}

	/**
	 * Will return a list of FlowInfo objects, for all of the submitted flows
	 * in the repository.
	 * 
	 * @param store
	 * @param repos
	 * @return the submitted flows, or null on a metadata error
	 * @throws RemoteException
	 * @throws SchedulerException
	 */
	public static List<FlowInfo> getSubmittedFlowInfos(MdObjectStore store, String repos)
	   throws RemoteException, SchedulerException {

		String reposID;
		List<FlowInfo> list = null;

		// Same repository id rewrite as above.
		reposID = repos.substring(9);

		try {
			list = MetaUtilities.getSubmittedFlowInfos(store, "A0000001." + reposID);
		}
		catch (MdException ignore) {
			list = null;
		} 
		catch (RemoteException ignore) {
			list = null;
		}
		
		return list;
	}

	/**
	 * Will return a list of Deployed flows, for all of the submitted flows
	 * from the list of deployable flows.
	 * 
	 * @param notscheduled
	 * @param store
	 * @param repos
	 * @return the submitted flows, or null on a metadata error
	 * @throws RemoteException
	 */
	public static List<?> getSubmittedFlows(List<DeployedFlow> notscheduled, MdObjectStore store, String repos)
	   throws RemoteException {

		String reposID;
		List<?> list = null;

		// Same repository id rewrite as above.
		reposID = repos.substring(9);

		try {
			list = MetaUtilities.getSubmittedFlows(notscheduled, store, "A0000001." + reposID);
		}
		catch (MdException ignore) {
			list = null;
		} 
		catch (RemoteException ignore) {
			list = null;
		}
		
		return list;
	}

	/**
	 * Will return a list of Deployed flows, for all of the submitted flows
	 * stored within the OMR.
	 * 
	 * @param store
	 * @param repos
	 * @return the submitted flows, or null on a metadata error
	 * @throws RemoteException
	 */
	public static List<?> getSubmittedFlows(MdObjectStore store, String repos)
	   throws RemoteException {

		String reposID;
		List<?> list = null;

		// Same repository id rewrite as above.
		reposID = repos.substring(9);

		try {
			list = MetaUtilities.getSubmittedFlows(store, "A0000001." + reposID);
		}
		catch (MdException ignore) {
			list = null;
		} 
		catch (RemoteException ignore) {
			list = null;
		}
		
		return list;
	}

	/**
	 * Called from the Dialog box to schedule the single
	 * flows.
	 * 
	 * @param info
	 * @return the result of the scheduling request
	 */
	public static SchedulerResultSet ScheduleFlow(FlowInfo info, Scheduler scheduler, boolean removeAndSubmit) {
		return ScheduleFlow(info, scheduler, removeAndSubmit, false);
	}


	/**
	 * Called from the Dialog box to schedule the single
	 * flows.
	 * 
	 * @param info
	 * @return the result of the scheduling request
	 */
	public static SchedulerResultSet ScheduleFlow(FlowInfo info, Scheduler scheduler, boolean removeAndSubmit, boolean errorOnDelete) {
		String reason = null;
		String warning = null;

		try 
		{
			// The dependency check runs first for every trigger type. A null info makes it throw
			// NullPointerException, which the catch below turns into the reason.
			warning = checkDependencies(scheduler, info, warning);

            String triggerType = (info != null ? info.getTriggerType() : "");
			// The trigger type is matched exactly and case-sensitively. Any other value, including
			// "" for a null info, goes to normal scheduling.
			if (triggerType.compareTo("RunNow")==0) {
				if (!scheduler.scheduleFlowNow(info))
					reason = m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
			}
			// Only remove and resubmit a flow that is already scheduled;
			// a flow that has not been submitted is just submitted.
			else if (removeAndSubmit && scheduler.isFlowScheduled(info)) {
                try {
                    // Code 1 only warns, and code 2 is an error. Code 0 and any other value add no
                    // message, so a confirmation follows.
                    switch(scheduler.rescheduleFlow(info, errorOnDelete)) {
                        case 1:  // the previous flow could not be removed.
                            warning = m_bundle.getString("SubmitFlow.UnableToRemovePreviousFromScheduler.txt");
                            break;
                        case 2:
                            reason = m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
                            break;
                    }
                }
                catch (UnsupportedOperationException unsExe) {
                    // An operation the server does not support is reported as a warning, not an
                    // error.
                    warning = unsExe.getLocalizedMessage();
                }
			}
			else {
                try {
    				if (!scheduler.scheduleFlow(info)) {
    				    reason = m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
    	            }
                }
                catch (UnsupportedOperationException unsExe) {
                    warning = unsExe.getLocalizedMessage();
                }
			}
		}
		catch (InvalidParameterException invExe) {
		    reason = invExe.getLocalizedMessage();
		}
		catch (SchedulerException schExe) {
		    reason = schExe.getLocalizedMessage();
		    // Falls back to the cause's message when the exception carries none.
		    if (reason == null && schExe.getCause() != null) {
		        reason = schExe.getCause().getLocalizedMessage();
		    }
		}
		catch (UnsupportedOperationException unsExe) {
		    reason = unsExe.getLocalizedMessage();
		}
		catch (NullPointerException npe) {
		    reason = npe.toString();
		    if (MetaUtilities.isDebug())
		        npe.printStackTrace();
		}
		catch(RuntimeException rEx) {
		    reason = rEx.getLocalizedMessage();
		    // An empty or missing message is replaced by toString, which at least names the
		    // exception class.
		    if (reason == null || reason.length() == 0) {
		        reason = rEx.toString();
		    }
		}

		// Result codes: 0 error, 1 confirmation, 2 warning.
		if (warning != null && reason != null) {
		    // When both are present the result is an error, with the reason first and the warning
		    // on the next line.
		    return new SchedulerResultSet(0, reason + "\n" + warning, info);
		}
		else if (warning != null) {
		    return new SchedulerResultSet(2, warning, info);
		}
		else if (reason != null) {
		    return new SchedulerResultSet(0, reason, info);
		}
		else {
		    // The confirmation names the flow and the scheduler's server component.
		    String named = MetaUtilities.messageString(m_bundle.getString("SubmitFlow.Confirmation.msg.fmt"), 
		                                               info != null ? info.getName() : "",
		                                               scheduler.getServerComponent().getName());
		    return new SchedulerResultSet(1,
                                          named,
                                          info);
		}
	}

	/************************************************************************
	 *                          non-static methods                          *
	 *                          ------------------                          *
	 ************************************************************************/

	protected boolean isFlowEmpty() {
		return isFlowEmpty(m_flow);
	}

	/************************************************************************
	 *                 static methods referenced by above                   *
	 *                 ----------------------------------                   *
	 ************************************************************************/
	
	protected static boolean isFlowEmpty(DeployedFlow flow) {
		// A flow is empty only when its job list has size zero.
		boolean bNoJobs = true;
		
		List<?> jobs = flow.getJobs();

		if (jobs.size() > 0) 
			bNoJobs = false;

		return bNoJobs;
	}

   /**
    * Submits a flow to the scheduling server and records the
    * outcome in the enclosing SubmitFlow.
    */
	protected class ScheduleFlow implements Runnable {

       /**
        * m_dflow stays null when the FlowInfo constructor is used. Success is then not recorded on
        * any deployed flow.
        */
       private DeployedFlow m_dflow;
       private FlowInfo m_myflow;
       private boolean m_removeAndSubmit;
		
	   /**
	    * Uses the given FlowInfo; store and repos are not used.
	    */
		public ScheduleFlow(MdObjectStore store, String repos, FlowInfo flow, boolean removeAndSubmit)
		   throws IllegalArgumentException, RemoteException, SchedulerException {
			
			// store and repos are accepted but not kept.
			m_myflow = flow;
			m_removeAndSubmit = removeAndSubmit;
	    }
		
		public ScheduleFlow(DeployedFlow flow, boolean removeAndSubmit)
		   throws SchedulerException {

		   m_dflow = flow;
		   m_myflow = flow.getInfo();
		   m_removeAndSubmit = removeAndSubmit;
		}

	    /**
	     * Process the submit request.  An already scheduled flow is
	     * rescheduled when removeAndSubmit is set, otherwise the flow
	     * is scheduled.  On success the deployed flow is marked as
	     * submitted; problems are recorded as reason or warning.
	     */
		@Override
		public void run() {
		    
		    // These are the enclosing SubmitFlow's fields, cleared so that results from an earlier
		    // run do not leak into this one.
		    m_reason = null;
		    m_warning = null;
		    
		    m_bReturnCode = true;

		    // The dependency warning is stored as a reason while the return code stays true, so
		    // getReason can be non-null on success.
		    try {
		    	
		    	//This checks to see if the flow has dependencies defined,
		    	//if not then checks to see if they are enabled on the scheduling server.
		    	SubmitFlow.this.m_reason = SubmitFlow.checkDependencies(m_scheduler, m_myflow, SubmitFlow.this.m_reason);
		    	
                // Uses the enclosing instance's scheduler. If it is null, the NullPointerException
                // is caught below and the run fails.
                if (m_removeAndSubmit && m_scheduler.isFlowScheduled(m_myflow)) {
                    m_bReturnCode = true;
                    
                    try {
                        switch(m_scheduler.rescheduleFlow(m_myflow, m_errorOnDelete)) {
                            // Only code 0 marks the flow as submitted and commits it. Code 1 keeps
                            // a true return code with a warning. Any other unexpected code returns
                            // true with no message and does not mark the flow.
                            case 0: if (m_dflow != null) {
                                        m_dflow.setFlowSubmitted(true);
                                        m_dflow.commitChangesWithNoValidation();
                                    }
                                    break;
                            case 1:  // the previous flow could not be removed.
                                m_warning = SubmitFlow.m_bundle.getString("SubmitFlow.UnableToRemovePreviousFromScheduler.txt");
                                break;
                            case 2: m_bReturnCode = false;
                                    m_reason = SubmitFlow.m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
                                    break;
                        }
                    }
                    catch (UnsupportedOperationException unsExe) {
                        m_warning = unsExe.getLocalizedMessage();
                    }
                }
		        else {
		            // A plain schedule marks the flow as submitted only when scheduleFlow returns
		            // true.
		            m_bReturnCode = m_scheduler.scheduleFlow(m_myflow);
		            if (m_bReturnCode) {
		                if (m_dflow != null) {
		                    m_dflow.setFlowSubmitted(true);
		                    m_dflow.commitChangesWithNoValidation();
		                }
		            }
			        else {
	                    m_reason = SubmitFlow.m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
			        }
		        }
			    
		    }
		    catch (InvalidParameterException invExe){
		    	m_bReturnCode = false;
		    	m_reason = invExe.getLocalizedMessage();
		    }
		    catch (SchedulerException schExe) {
		        m_bReturnCode = false;
		        m_reason = schExe.getLocalizedMessage(); 
		    }
		    catch (UnsupportedOperationException unsExe) {
		        // An unsupported operation still counts as success, with its message kept as the
		        // reason.
		        m_bReturnCode = true;
		        m_reason = unsExe.getLocalizedMessage();
		    }
		    catch (NullPointerException npe) {
		        m_bReturnCode = false;
		        m_reason = npe.toString();
		    }
		    catch(RuntimeException rEx){
		    	m_bReturnCode = false;
		    
		    	m_reason = rEx.getLocalizedMessage();
		    	if (m_reason == null || m_reason.length() == 0)
		    		m_reason = rEx.toString();
		    }
	    }


		/**
		 * Reads the enclosing instance's reason and warning, with the reason first and a newline
		 * between them.
		 */
		public String getReason() {
			if (m_warning != null && m_reason != null)
				return m_reason + "\n" + m_warning;
			else if (m_warning != null)
				return m_warning;
			else if (m_reason != null)
				return m_reason;
			else
				return null;
		}
		
		/**
		 * This is for single flows, and not batch of flows right now.
		 * 
		 * @return the return code of the last run
		 */
		public boolean getReturnCode() {
			return m_bReturnCode;
		}
	}

	
	/**
	 * Runs a flow immediately on the scheduling server and records
	 * the outcome in the enclosing SubmitFlow.
	 */
	protected class ScheduleFlowNow implements Runnable {
	
	   /**
	    * This runner never marks a deployed flow as submitted; it only records the outcome.
	    */
	   private FlowInfo m_myflow;
	
		public ScheduleFlowNow(FlowInfo flow) {
		   m_myflow = flow;
	    }
		
		public ScheduleFlowNow(DeployedFlow flow)
		   throws SchedulerException {

		   m_myflow = flow.getInfo();
		}

	    /**
	     * Process the immediate submit request.  Problems are
	     * recorded as reason.
	     */
		@Override
		public void run() {
		    
		    m_reason = null;
		    m_warning = null;
		    
		    m_bReturnCode = true;

		    try {
		    	
		    	//This checks to see if the flow has dependencies defined,
		    	//if not then checks to see if they are enabled on the scheduling server.
		    	SubmitFlow.this.m_reason = SubmitFlow.checkDependencies(m_scheduler, m_myflow, SubmitFlow.this.m_reason);
		    	
		        m_bReturnCode = true;
		        
		        // Overwrites the true set above with the scheduler's answer.
		        m_bReturnCode = m_scheduler.scheduleFlowNow(m_myflow);
		        
		        if (!m_bReturnCode) {
                    m_reason = SubmitFlow.m_bundle.getString("SubmitFlow.SchedulerNotAvailable.txt");
		        }
			    
		    }
		    catch (InvalidParameterException invExe){
		    	m_bReturnCode = false;
		    	m_reason = invExe.getLocalizedMessage();
		    }
            catch (SchedulerException schExe) {
                m_bReturnCode = false;
                m_reason = schExe.getLocalizedMessage();
            }
            catch (UnsupportedOperationException unsExe) {
                // As in ScheduleFlow, an unsupported operation is treated as success with a
                // reason.
                m_bReturnCode = true;
                m_reason = unsExe.getLocalizedMessage();
            }
            catch (NullPointerException npe) {
                m_bReturnCode = false;
                m_reason = npe.toString();
            }
		    catch(RuntimeException rEx){
		    	m_bReturnCode = false;
                    
		    	m_reason = rEx.getLocalizedMessage();
		    	if (m_reason == null || m_reason.length() == 0)
		    		m_reason = rEx.toString();
		    }
	    }
	}
	
    /**
     * Reason and warning are joined in the same order as ScheduleFlow.getReason. Null means the
     * last run left no message.
     */
    protected String getReason() {
        if (m_warning != null && m_reason != null)
            return m_reason + "\n" + m_warning;
        else if (m_warning != null)
            return m_warning;
        else if (m_reason != null)
            return m_reason;
        else
            return null;
    }
    
    /**
     * This is for single flows, and not batch of flows right now.
     * 
     * @return the return code of the last submit
     */
    public boolean getReturnCode() {
        return m_bReturnCode;
    }


    /**
     * Warns only when the flow has more than one job, none of its jobs has any events, and the
     * server has dependencies enabled. For example, three jobs with zero events each give a total
     * of 0 and the warning. In every other case the incoming message is returned unchanged, and it
     * may be null.
     */
    static protected String checkDependencies(Scheduler scheduler, FlowInfo flow, String message) {
    	String returnString = message; 
    	
    	//If there is only one job in a flow, no need to check for dependencies
    	if(flow.getJobs().size() > 1) {
        	int numDepends = 0;
        	Iterator<?> it = flow.getJobs().iterator();
        	while(it.hasNext()) {
        		Object obj = it.next();
        		// Each job element is cast to DisplayInfo to count its events.
        		numDepends += flow.getEvents((DisplayInfo)obj).size();
        	}
        	
    		if (numDepends == 0) {
    			if (scheduler.isDependenciesEnabled()) {
    				if (message == null) {
    					returnString = m_bundle.getString("SubmitFlow.NoJobDependenciesWarning.txt");
    				}   
    				else {
    					// An existing message is kept, with the warning appended on a new line.
    					returnString = message +"\n" + m_bundle.getString("SubmitFlow.NoJobDependenciesWarning.txt");
    				}
    	    	}
    		}
    	}
     
    	return returnString;
    }
}

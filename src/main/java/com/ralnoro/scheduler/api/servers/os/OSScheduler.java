package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.sasprocs.ProcScheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The scheduler of the Operating System Services scheduling server. Flows are
 * converted to PROC SCHEDULER code (see {@link ProcScheduler}) and submitted to
 * the SAS workspace server that the scheduling server's connection names;
 * PROC SCHEDULER then hands them to the operating system's scheduler. The
 * connection to the workspace server is made by makeConnection and held until
 * closeConnection.
 */
public class OSScheduler extends SchedulerIMPL
{
	/** The m_bundle. */
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(OSScheduler.class);

	private static final Logger LOGGER = LogManager.getLogger(OSScheduler.class);

	/** The class identifier of the Operating System Services scheduling server. */
	private static final String CLASSID = "b379c9c1-89e0-4e72-ba43-6a416899b5dd";

	/** The connection to the workspace server that runs PROC SCHEDULER. */
	private IWorkspaceServer m_workspaceServer = null;

	/**
	 * Instantiates a new OS scheduler.
	 * 
	 * @param info the scheduling server
	 */
	public OSScheduler(SchedulerServerInfo info)
	{
		super(info);
	}

	/**
	 * Returns the class identifier of the Operating System Services scheduling
	 * server.
	 * 
	 * @return the class id
	 */
	public String getClassId()
	{
		return CLASSID;
	}

	/**
	 * A flow name is valid when it is not empty, starts with a letter (or the
	 * substitution character) and holds none of the invalid flow name
	 * characters: the name becomes part of the PROC SCHEDULER names
	 * "user:flow" and "flow:job{id}".
	 * 
	 * @param name the flow name
	 * @return true if the name is valid
	 */
	public boolean isValidFlowName(String name)
	{
		// A null name throws NullPointerException; an empty name returns false.
		int namelen = name.length();
		if (namelen == 0)
		{
			return false;
		}
		char c = name.charAt(0);
		// The first character must be a Unicode identifier start or SUBCHAR, so a name that starts
		// with a digit is rejected.
		if (!Character.isUnicodeIdentifierStart(c) && (c != SUBCHAR))
		{
			return false;
		}
		// The scan includes the first character, so even SUBCHAR fails if
		// INVALIDFLOWNAMECHARACTERS holds it.
		for (int i = 0; i < namelen; i++)
		{
			if (INVALIDFLOWNAMECHARACTERS.indexOf(name.charAt(i)) != -1)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @see OSJob#isValidName(String)
	 */
	public boolean isValidJobName(String name)
	{
		return OSJob.isValidName(name);
	}

	/**
	 * Returns the invalid characters of flow names (flow true) or job names.
	 * 
	 * @param flow true for flow names, false for job names
	 * @return the invalid characters
	 */
	public String getInvalidChars(boolean flow)
	{
		if (flow)
		{
			return INVALIDFLOWNAMECHARACTERS;
		}
		return OSJob.getInValidChars();
	}

	/**
	 * PROC SCHEDULER writes the history of flows and users.
	 */
	public boolean isHistorySupported() throws InvalidParameterException
	{
		return true;
	}

	/**
	 * Job dependencies are supported, except by a 9.1 server.
	 */
	public boolean isJobDependenciesEnabled() throws InvalidParameterException
	{
		// Only exactly 9.1 turns job dependencies off; every other version, 9.0 and 9.2 included,
		// keeps them on.
		return !(m_majorVersion == 9 && m_minorVersion == 1);
	}

	/**
	 * Time events are supported.
	 */
	public boolean isTimeDependenciesEnabled() throws InvalidParameterException
	{
		return true;
	}

	/**
	 * File events are supported.
	 */
	public boolean isFileDependenciesEnabled() throws InvalidParameterException
	{
		return true;
	}

	/**
	 * The operating system's scheduler cannot be asked by name whether it holds
	 * a flow, so a flow known only by name is taken as not scheduled.
	 * 
	 * @param flowName the flow name
	 * @return false
	 */
	public boolean isFlowScheduled(String flowName)
	{
		return false;
	}

	/**
	 * @see #verifyFlowScheduled(FlowInfo)
	 */
	public boolean isFlowScheduled(FlowInfo flow)
	{
		return verifyFlowScheduled(flow);
	}

	/**
	 * Returns whether the flow is recorded as submitted.
	 * 
	 * @param flow the flow
	 * @return true if the flow has been submitted
	 */
	public boolean verifyFlowScheduled(FlowInfo flow)
	{
		return flow.isFlowSubmitted();
	}

	/**
	 * Checks that the workspace server of the scheduling server can be
	 * reached with the scheduling server's credentials. The version is that of
	 * the metadata, so nothing is updated.
	 * 
	 * @param schedulerImpl the scheduler to update
	 * @return false, the version information is left as it is
	 * @throws SchedulerException if no connection can be made
	 */
	public boolean checkVersion(SchedulerIMPL schedulerImpl) throws SchedulerException
	{
		// Called only to connect, or throw if connecting fails; the workspace itself is not used.
		getWorkspace();
		return false;
	}

	/**
	 * Returns the name under which a flow is run now: the flow name with
	 * "RunNow_" put before the flow part (after the "user:" part, if any).
	 * 
	 * @param flowname the flow name
	 * @return the run now name
	 */
	public String runNowName(String flowname)
	{
		// Only the first colon counts: "user:Flow" becomes "user:RunNow_Flow". With no colon,
		// indexOf gives -1, the prefix is empty, and "Flow" becomes "RunNow_Flow".
		int colon = flowname.indexOf(':');
		return flowname.substring(0, colon + 1) + "RunNow_" + flowname.substring(colon + 1);
	}

	/**
	 * Adds the flow to PROC SCHEDULER and schedules it as its trigger type says:
	 * "Event" schedules it on its trigger, "Manual" only defines it, "RunNow"
	 * runs it now. A flow without a trigger type is only defined.
	 * 
	 * @param flow the flow to schedule
	 * @return true on success
	 * @throws SchedulerException
	 */
	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException
	{
		String trigger = flow.getTriggerType();
		if (trigger == null)
		{
			// With no trigger type, the flow is only defined and not run.
			trigger = "Manual";
		}
		submitFlow(flow, false, genFlowName(flow), trigger);
		// A RunNow run is not recorded as submitted, so it does not make the flow look scheduled.
		if (!trigger.equalsIgnoreCase("RunNow"))
		{
			flow.setFlowSubmitted(true, getCurrentUserID());
		}
		return true;
	}

	/**
	 * Adds the flow to PROC SCHEDULER under its run now name and runs it now.
	 * 
	 * @param flow the flow to run
	 * @return true on success
	 * @throws SchedulerException
	 */
	public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException
	{
		// The run-now name differs from the name scheduleFlow uses, so this run is kept apart from
		// the flow's scheduled definition. The flow is not marked submitted.
		submitFlow(flow, true, runNowName(genFlowName(flow)), "RunNow");
		return true;
	}

	/**
	 * Removes the named flow from PROC SCHEDULER.
	 * 
	 * @param flowName the flow name ("user:flow")
	 * @return true if PROC SCHEDULER removed it
	 * @throws SchedulerException
	 */
	public boolean removeFlow(String flowName) throws SchedulerException
	{
		// dispose in the finally block releases the step whether remove returns or throws.
		ProcScheduler proc = new ProcScheduler(this, getWorkspace(), getOutDir());
		try
		{
			boolean rc = proc.remove(flowName);
			report(proc);
			return rc;
		}
		finally
		{
			proc.dispose();
		}
	}

	/**
	 * Removes the flow from PROC SCHEDULER; on success the flow is no longer
	 * recorded as submitted.
	 * 
	 * @param flow the flow
	 * @param triggerType the type of trigger used in this flow
	 * @return true if removed
	 * @throws SchedulerException
	 */
	public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException
	{
		// The submitted flag is cleared only when removal succeeded; on false it stays set.
		boolean rc = super.removeFlow(flow, triggerType);
		if (rc)
		{
			flow.setFlowSubmitted(false);
		}
		return rc;
	}

	/**
	 * PROC SCHEDULER does not report instance identifiers.
	 * 
	 * @param flow the flow
	 * @return FLOWID_NOT_AVAILABLE
	 */
	public long getFlowInstance(FlowInfo flow) throws SchedulerException
	{
		return FLOWID_NOT_AVAILABLE;
	}

	/**
	 * Returns the latest history of the flow.
	 * 
	 * @param flow the flow
	 * @return the latest history, or null if there is none
	 * @throws SchedulerException
	 */
	public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException
	{
		// One item is asked for; the first one is returned, or null when the list is empty.
		List<FlowHistory> list = getFlowHistoryList(flow, 1);
		return (list.size() > 0) ? list.get(0) : null;
	}

	/**
	 * Returns the history of the flow, at most count items (all if 0).
	 * 
	 * @param flow the flow
	 * @param count the maximum number of items, 0 for all
	 * @return the history items
	 * @throws SchedulerException
	 */
	public List<FlowHistory> getFlowHistoryList(FlowInfo flow, int count) throws SchedulerException
	{
		// History is looked up under the name genFlowName gives, the same one scheduleFlow submits
		// under.
		ProcScheduler proc = new ProcScheduler(getCurrentUserID(), this, getWorkspace(), getOutDir());
		try
		{
			// Copied into a new list, which the caller may change without affecting
			// ProcScheduler's own list.
			return new ArrayList<FlowHistory>(proc.getHistory(genFlowName(flow), count));
		}
		finally
		{
			proc.dispose();
		}
	}

	/**
	 * Returns the history of the flows of a user, at most count items (all if
	 * 0).
	 * 
	 * @param userid the user
	 * @param count the maximum number of items, 0 for all
	 * @return the history items
	 * @throws SchedulerException
	 */
	public List<FlowHistory> getFlowHistoryList(String userid, int count) throws SchedulerException
	{
		ProcScheduler proc = new ProcScheduler(userid, this, getWorkspace(), getOutDir());
		try
		{
			return new ArrayList<FlowHistory>(proc.getUserHistory(userid, count));
		}
		finally
		{
			proc.dispose();
		}
	}

	/**
	 * Returns the calendar of the recurrence.
	 * 
	 * @param info the recurrence
	 * @return the calendar
	 * @throws SchedulerException
	 */
	public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		return new OSCalendar(info, this);
	}

	/**
	 * Returns the calendar of a name of the form "calendar@owner".
	 * 
	 * @param calname the calendar name
	 * @return the calendar
	 */
	public Calendar getCalendar(String calname) throws SchedulerException
	{
		// Split at the first '@': "Week@Sys" gives the name "Week" and the owner "Sys". With no
		// '@', the whole string is passed as the name.
		int at = calname.indexOf('@');
		if (at < 0)
		{
			return new OSCalendar(calname, null, null);
		}
		return new OSCalendar(calname.substring(0, at), null, calname.substring(at + 1), null);
	}

	/**
	 * Creates the calendar of the recurrence.
	 * 
	 * @param info the recurrence
	 * @return the calendar
	 * @throws SchedulerException
	 */
	public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		return new OSCalendar(info, this);
	}

	/**
	 * Creates a calendar from a name and an expression.
	 * 
	 * @param calname the calendar name
	 * @param expression the expression
	 * @return the calendar
	 */
	public Calendar createCalendar(String calname, String expression) throws SchedulerException
	{
		return new OSCalendar(calname, expression, null);
	}

	/**
	 * Connects to the workspace server named by the scheduling server's host
	 * and port, with the scheduling server's user name and password.
	 * 
	 * @return true if connected
	 * @throws SchedulerException if the credentials are refused or the server
	 *             cannot be reached
	 */
	protected boolean __maketheconnection() throws SchedulerException
	{
		// Any earlier connection is closed first, so reconnecting never leaves two open.
		closeWorkspace();
		int port = 0;
		try
		{
			// A null port also throws NumberFormatException, so it too ends up as 0.
			port = Integer.parseInt(m_schedulingServer.getPort());
		}
		catch (NumberFormatException e)
		{
			// no port: leave it to the connection to report
		}
		m_workspaceServer = new IWorkspaceServer(null, IWorkspaceServer.OSSCHEDULER_CLASSID,
				m_schedulingServer.getHost(), port);
		try
		{
			return m_workspaceServer.makeConnection(m_schedulingServer.getUsername(),
					getSchServerInfoPasswordSealedString());
		}
		catch (InvalidCredentialsException e)
		{
			// Refused credentials and connection-factory failures both give the same message, with
			// the server name and the cause kept.
			throw connectionError(e);
		}
		catch (FatalConnectionFactoryException e)
		{
			throw connectionError(e);
		}
	}

	/**
	 * Closes the connection to the workspace server.
	 */
	public boolean closeConnection()
	{
		// The workspace is closed before the parent's connection state is handled.
		closeWorkspace();
		return super.closeConnection();
	}

	/**
	 * Adds the flow to PROC SCHEDULER under the name and schedules it as the
	 * trigger says.
	 */
	private void submitFlow(FlowInfo flow, boolean now, String flowname, String trigger)
			throws SchedulerException
	{
		ProcScheduler proc;
		try
		{
			// getOutDir and getWorkspace may throw before the step exists. An encoding failure
			// leaves proc unset, so there is nothing to dispose.
			proc = new ProcScheduler(this, flow, now, getOutDir(), getWorkspace());
		}
		catch (SasPasswordEncodingException e)
		{
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
		try
		{
			// The flow must be processed before it can be scheduled under flowname with the
			// trigger.
			proc.processFlow();
			proc.schedule(flowname, trigger);
			report(proc);
		}
		catch (GenericError e)
		{
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
		catch (UnsupportedEncodingException e)
		{
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
		finally
		{
			// Runs whether the steps return or throw.
			proc.dispose();
		}
	}

	/**
	 * Returns the workspace of the connection, connecting first if needed.
	 */
	private IWorkspace getWorkspace() throws SchedulerException
	{
		// Reconnects when not flagged as connected, when there is no server object, or when the
		// server has dropped the connection.
		if (!m_connected || m_workspaceServer == null || !m_workspaceServer.isConnected())
		{
			if (!maketheConnection())
			{
				throw new SchedulerException(MetaUtilities.messageString(
						m_bundle.getString("OSScheduler.NotConnected.fmt"), m_schedulingServer.getName()));
			}
			// Set only after a successful connection.
			m_connected = true;
		}
		return m_workspaceServer.getWorkspace();
	}

	/**
	 * Returns the directory where PROC SCHEDULER keeps its files.
	 */
	private String getOutDir() throws SchedulerException
	{
		String outdir = m_schedulingServer.getOutDir();
		// An empty output directory is refused like a missing one, before any PROC SCHEDULER step
		// is built.
		if (outdir == null || outdir.length() == 0)
		{
			throw new SchedulerException(MetaUtilities.messageString(
					m_bundle.getString("OSScheduler.MissingOutDir.fmt"), m_schedulingServer.getName()));
		}
		return outdir;
	}

	private SchedulerException connectionError(Exception e)
	{
		SchedulerException se = new SchedulerException(MetaUtilities.messageString(
				m_bundle.getString("OSScheduler.ConnectionError.fmt"), m_schedulingServer.getName(),
				e.getLocalizedMessage()));
		se.initCause(e);
		return se;
	}

	private void closeWorkspace()
	{
		if (m_workspaceServer != null)
		{
			m_workspaceServer.closeConnection();
			// Cleared so that getWorkspace reconnects and a second call here does nothing.
			m_workspaceServer = null;
		}
	}

	/**
	 * In debug mode, shows the input and the log of the PROC SCHEDULER step.
	 */
	private void report(ProcScheduler proc)
	{
		// The text is built only in debug mode. It goes to the logger when debug logging is on,
		// otherwise to standard output.
		if (LOGGER.isDebugEnabled() || isDebug())
		{
			StringBuffer s = new StringBuffer();
			if (proc.getINFile() != null)
			{
				// The input, if any, is printed before the log.
				s.append(proc.getINFile()).append('\n');
			}
			s.append(proc.getLog());
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug(s.toString());
			}
			else
			{
				System.out.println(s.toString());
			}
		}
	}
}

// END OF FILE

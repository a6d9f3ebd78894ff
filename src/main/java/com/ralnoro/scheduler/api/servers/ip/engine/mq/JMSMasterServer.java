/*
 * Forwards each master-server operation to the cluster master as a JMS message and turns the
 * master's answer back into typed results. Each public method passes `call` a lambda that stores
 * its arguments in numbered data properties. `call` registers the calling thread under a fresh
 * request ID, sends the message on the request queue, and polls until an answer for that ID
 * appears, the wait runs out, or the cluster starts shutting down. Small helpers decode the
 * answer: encoded strings become arrays, Boolean.TRUE becomes true, and XML text becomes flows,
 * instances or calendars, with entries that fail to parse dropped. Job start and end reports are
 * refused here.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.entities.GUID;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.MasterServer;
import com.ralnoro.scheduler.api.servers.ip.engine.PredefinedCalendar;
import com.ralnoro.scheduler.api.servers.ip.engine.ScheduleIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The master of a JMS cluster as seen from another member: each call is a request on the cluster request
 * queue, answered by the master's request thread on the cluster response queue
 * (see {@link JMSClusterSupport}). The caller waits for the answer.
 */
public class JMSMasterServer implements MasterServer
{
	/** How long a caller waits for the master's answer. */
	protected static final long ResponseWait = 60000L;

	/**
	 * The shared cluster support that every call goes through for the request queue, the node and
	 * cluster IDs, the logger, the manager, and the per-request responder and response
	 * bookkeeping.
	 */
	protected JMSClusterSupport mCluster;

	public JMSMasterServer(JMSClusterSupport cluster)
	{
		mCluster = cluster;
	}

	/**
	 * A request: the operation and its data, set on the request message.
	 */
	protected interface Request
	{
		/**
		 * Called inside the send callback after the operation, request ID, node ID and callback
		 * properties are set, so an implementation only adds its own data properties; it may throw
		 * JMSException while doing so.
		 */
		void setData(Message message) throws JMSException;
	}

	/**
	 * Sends a request to the master and waits for its answer.
	 * @return the answer's main data, or null if none came
	 */
	protected Object call(final String operation, final String sessionID, final Request request)
	{
		// A new GUID per call is what ties an answer to this call when several threads wait at
		// once.
		final String requestID = GUID.newGUID();
		// Registration happens before the send, so the request ID is already known to the cluster
		// support when the master's answer comes back.
		mCluster.addResponder(Thread.currentThread(), requestID);
		try
		{
			mCluster.getRequestQueue().send(session -> {
				// The message carries everything as properties and has no body; the queue supplies
				// the session it is built from.
				Message message = session.createMessage();
				message.setStringProperty(Tag_Operation, operation);
				message.setStringProperty(Tag_requestID, requestID);
				message.setStringProperty(Tag_clusterNodeID, mCluster.getNodeID());
				// The cluster ID goes under the "CallbackServer" property.
				message.setStringProperty("CallbackServer", mCluster.getClusterID());
				if (sessionID != null)
				{
					message.setStringProperty(Tag_sessionID, sessionID);
				}
				if (request != null)
				{
					request.setData(message);
				}
				return message;
			});
			// The 60-second deadline starts after the send. With 50 ms sleeps that is about 1200
			// polls at most, and an answer can be noticed up to 50 ms after it lands.
			long end = System.currentTimeMillis() + ResponseWait;
			while (!mCluster.hasResponse(requestID) && System.currentTimeMillis() < end && !mCluster.isShuttingDown())
			{
				Thread.sleep(50);
			}
			// This also logs the warning when the loop stopped early because of shutdown, not only
			// on timeout.
			if (!mCluster.hasResponse(requestID))
			{
				mCluster.getLogger().logMessage(Level.WARNING, "No answer from the scheduling cluster master to " + operation);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag for the caller. Control then falls through to fetch
			// whatever response exists, usually none.
			Thread.currentThread().interrupt();
		}
		catch (RuntimeException e)
		{
			// A runtime failure while sending or waiting is logged, not rethrown, so the caller
			// just sees an empty answer.
			mCluster.getLogger().logMessage(Level.WARNING, e);
		}
		// Reached on every path, so a timeout, an interrupt or a failure all yield whatever the
		// cluster support holds for this ID.
		return mCluster.getResponse(requestID);
	}

	private static String[] toArray(Object data)
	{
		// Anything that is not a String, including the null of a missing answer, becomes an empty
		// array. Array-returning methods therefore return empty results, never null.
		return (data instanceof String) ? Utilities.getArrayFromEncodedString((String)data) : new String[0];
	}

	private static boolean toBoolean(Object data)
	{
		// Only Boolean.TRUE counts as success. Null, Boolean.FALSE or any other type give false.
		return Boolean.TRUE.equals(data);
	}

	private static BufferedReader reader(String data)
	{
		return new BufferedReader(new StringReader(data));
	}

	private String[] callForArray(String operation, String sessionID, final String[] ids)
	{
		// All IDs travel encoded together in the single property data1, and the answer is decoded
		// back into an array.
		return toArray(call(operation, sessionID, m -> m.setStringProperty(Tag_data1, Utilities.createStringFromArray(ids))));
	}

	@Deprecated
	public AbstractUserSession createSession(String userID, String password)
	{
		// Wraps the plain password, keeping null as null so the overload below sends no password
		// property.
		return createSession(userID, password != null ? new SealedString(password) : null);
	}

	public AbstractUserSession createSession(final String userID, final SealedString password)
	{
		Object data = call("CreateSession", null, m -> {
			m.setStringProperty(Tag_user, userID);
			if (password != null)
			{
				// The sealed characters are turned into a String only to set the property. When
				// the password is null the property is absent.
				m.setStringProperty(Tag_pw, String.valueOf(password.getCharacters()));
			}
		});
		if (!(data instanceof String))
		{
			return null;
		}
		// The master answers with the session's text form, which the local execution provider
		// rebuilds. The flow manager is then attached so the rebuilt session works against this
		// node's manager.
		AbstractUserSession session = mCluster.getManager().getExecutionProvider().constructSession((String)data);
		if (session != null)
		{
			session.setFlowManager(mCluster.getManager());
		}
		return session;
	}

	public boolean terminateSession(String sessionID)
	{
		return toBoolean(call("TerminateSession", sessionID, null));
	}

	public boolean isAdministrator(String sessionID)
	{
		return toBoolean(call("IsAdministrator", sessionID, null));
	}

	public String[] addFlows(String sessionID, TopLevelFlow[] flows)
	{
		// Each flow is serialized in order, so the answer array lines up with the input. A null
		// flows array throws NullPointerException here.
		String[] definitions = new String[flows.length];
		for (int i = 0; i < flows.length; i++)
		{
			definitions[i] = flows[i].toSerializedForm();
		}
		return callForArray("AddFlows", sessionID, definitions);
	}

	public boolean updateFlow(String sessionID, final TopLevelFlow updatedValue)
	{
		return toBoolean(call("UpdateFlow", sessionID, m -> m.setStringProperty(Tag_data1, updatedValue.toSerializedForm())));
	}

	public String[] deleteFlows(String sessionID, String[] flowIDs)
	{
		return callForArray("DeleteFlows", sessionID, flowIDs);
	}

	public String[] runFlows(String sessionID, String[] flowIDs)
	{
		return callForArray("RunFlows", sessionID, flowIDs);
	}

	public String[] holdFlows(String sessionID, String[] flowIDs)
	{
		return callForArray("HoldFlows", sessionID, flowIDs);
	}

	public String[] releaseFlows(String sessionID, String[] flowIDs)
	{
		return callForArray("ReleaseFlows", sessionID, flowIDs);
	}

	public String[] killFlowInstances(String sessionID, final String[] flowInstanceIDs, final boolean forceKill)
	{
		// The forceKill flag rides beside the encoded instance IDs as a boolean property in data2.
		return toArray(call("KillFlows", sessionID, m -> {
			m.setStringProperty(Tag_data1, Utilities.createStringFromArray(flowInstanceIDs));
			m.setBooleanProperty(Tag_data2, forceKill);
		}));
	}

	public boolean killExecutionItem(String sessionID, final String flowInstanceID, final String executionItemID, final boolean forceKill)
	{
		return toBoolean(call("KillExecutionItem", sessionID, m -> {
			m.setStringProperty(Tag_data1, flowInstanceID);
			m.setStringProperty(Tag_data2, executionItemID);
			m.setBooleanProperty(Tag_data3, forceKill);
		}));
	}

	public boolean triggerExecutionItem(String sessionID, final String flowInstanceID, final String executionItemID)
	{
		return toBoolean(call("TriggerExecutionItem", sessionID, m -> {
			m.setStringProperty(Tag_data1, flowInstanceID);
			m.setStringProperty(Tag_data2, executionItemID);
		}));
	}

	public TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID)
	{
		List<TopLevelFlowIDInfo> infos = new ArrayList<TopLevelFlowIDInfo>();
		for (String data : toArray(call("GetAllFlowIDs", sessionID, null)))
		{
			// Each returned entry is parsed with the cluster logger. No check for null is made
			// here.
			infos.add(TopLevelFlowIDInfo.createFromSeralizedForm(data, mCluster.getLogger()));
		}
		return infos.toArray(new TopLevelFlowIDInfo[0]);
	}

	public TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs)
	{
		List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
		for (String data : callForArray("GetFlowDefinitions", sessionID, flowIDs))
		{
			try
			{
				// An entry that fails to parse is logged and skipped, so the result can hold fewer
				// flows than were asked for.
				flows.add(TopLevelFlow.createFromXML(reader(data), mCluster.getLogger()));
			}
			catch (Exception e)
			{
				mCluster.getLogger().logMessage(Level.WARNING, e);
			}
		}
		return flows.toArray(new TopLevelFlow[0]);
	}

	public FlowInstance[] getInstanceDefinitions(String sessionID, String[] instanceIDFilters)
	{
		List<FlowInstance> instances = new ArrayList<FlowInstance>();
		for (String data : callForArray("GetInstanceDefinitions", sessionID, instanceIDFilters))
		{
			try
			{
				// Same rule as for flows: unparseable instances are logged and left out.
				instances.add(FlowInstance.createFromXML(reader(data), mCluster.getLogger()));
			}
			catch (Exception e)
			{
				mCluster.getLogger().logMessage(Level.WARNING, e);
			}
		}
		return instances.toArray(new FlowInstance[0]);
	}

	private FlowHistory[] toHistories(Object data)
	{
		List<FlowHistory> histories = new ArrayList<FlowHistory>();
		for (String item : toArray(data))
		{
			// Histories that parse to null are dropped rather than returned as gaps.
			FlowHistory history = FlowHistory.GetHistoryFromString(item, mCluster.getLogger());
			if (history != null)
			{
				histories.add(history);
			}
		}
		return histories.toArray(new FlowHistory[0]);
	}

	public FlowHistory[] getFlowHistory(String sessionID, final HistorySearchOptions options)
	{
		return toHistories(call("SearchHistory", sessionID, m -> m.setStringProperty(Tag_data1, options.toSerializedForm())));
	}

	public FlowHistory[] getFlowHistories(String sessionID, final String[] flowIDs, final int histories)
	{
		return toHistories(call("GetFlowHistories", sessionID, m -> {
			m.setStringProperty(Tag_data1, Utilities.createStringFromArray(flowIDs));
			m.setIntProperty(Tag_data2, histories);
		}));
	}

	public String getFlowID(String sessionID, final String flowName)
	{
		Object data = call("GetFlowByName", sessionID, m -> m.setStringProperty(Tag_data1, flowName));
		// A missing or non-string answer gives "" here, unlike the null returned for routing
		// rules.
		return (data instanceof String) ? (String)data : "";
	}

	/**
	 * Shared by the output and error stream methods, which differ only in the operation name.
	 * Returns -1 when no holder came back. Otherwise it appends the holder's text and returns its
	 * count; for example, a holder with "abc" and a count of 3 appends "abc" and returns 3.
	 */
	private int getStreamData(String operation, String sessionID, final String flowID, final String flowInstanceID,
			final String jobID, final long seekPosition, final int maxBytesToGet, StringBuffer output)
	{
		Object data = call(operation, sessionID, m -> {
			m.setStringProperty(Tag_data1, flowID);
			m.setStringProperty(Tag_data2, flowInstanceID);
			m.setStringProperty(Tag_data3, jobID);
			m.setLongProperty(Tag_data4, seekPosition);
			m.setIntProperty(Tag_data5, maxBytesToGet);
		});
		// A timed-out call also lands here, leaving output untouched.
		if (!(data instanceof OutputHolder))
		{
			return -1;
		}
		OutputHolder holder = (OutputHolder)data;
		output.append(holder.getData());
		return holder.getCharsRead();
	}

	public int getOutputStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition,
			int maxBytesToGet, StringBuffer output)
	{
		return getStreamData("GetOutputData", sessionID, flowID, flowInstanceID, jobID, seekPosition, maxBytesToGet, output);
	}

	public int getErrorStreamData(String sessionID, String flowID, String flowInstanceID, String jobID, long seekPosition,
			int maxBytesToGet, StringBuffer output)
	{
		return getStreamData("GetErrorData", sessionID, flowID, flowInstanceID, jobID, seekPosition, maxBytesToGet, output);
	}

	public List<Long> getNextTriggerTimes(final List<String> flowIDList, final Calendar at)
	{
		Object data = call("GetNextTriggerTimes", null, m -> {
			// A null list throws NullPointerException before anything is sent.
			m.setStringProperty(Tag_data1, Utilities.createStringFromArray(flowIDList.toArray(new String[0])));
			// A null time means now, taken when the message is built.
			m.setLongProperty(Tag_data2, (at != null ? at : Calendar.getInstance()).getTimeInMillis());
		});
		// Arrays.asList is fixed-size, so the copy into a new ArrayList gives the caller a list it
		// can change. A missing answer yields an empty list.
		return new ArrayList<Long>(Arrays.asList((data instanceof String)
				? Utilities.getLongArrayFromEncodedString((String)data) : new Long[0]));
	}

	/**
	 * Lists the times a flow's time triggers fire at between two times (see the flow manager).
	 */
	public List<Long> getScheduleOfTriggerTimes(String sessionID, final String flowID, final Calendar scheduleStartDateTime,
			final Calendar scheduleEndDateTime, final int maxRepeats)
	{
		Object data = call("GetScheduleOfTriggerTimes", sessionID, m -> {
			m.setStringProperty(Tag_data1, flowID);
			// A null start or end leaves its property unset rather than sending a sentinel value.
			if (scheduleStartDateTime != null)
			{
				m.setLongProperty(Tag_data2, scheduleStartDateTime.getTimeInMillis());
			}
			if (scheduleEndDateTime != null)
			{
				m.setLongProperty(Tag_data3, scheduleEndDateTime.getTimeInMillis());
			}
			m.setIntProperty(Tag_data4, maxRepeats);
		});
		return new ArrayList<Long>(Arrays.asList((data instanceof String)
				? Utilities.getLongArrayFromEncodedString((String)data) : new Long[0]));
	}

	/**
	 * Asks the master to shut down.
	 */
	public void shutDownServer(String sessionID)
	{
		// The answer is ignored; the method returns after the answer arrives or the wait ends.
		call("ShutDownServer", sessionID, null);
	}

	public String getJobRoutingRulesXML(String sessionID)
	{
		Object data = call("GetJobRoutingRules", sessionID, null);
		// Null when there is no answer, so callers must check for it.
		return (data instanceof String) ? (String)data : null;
	}

	public boolean setJobRoutingRulesXML(String sessionID, final String xml)
	{
		return toBoolean(call("SetJobRoutingRules", sessionID, m -> m.setStringProperty(Tag_data1, xml)));
	}

	public ScheduleIDInfo[] getPredefinedCalendarIDInfos(String sessionID)
	{
		List<ScheduleIDInfo> infos = new ArrayList<ScheduleIDInfo>();
		for (String data : toArray(call("GetPredefinedCalendarIDInfos", sessionID, null)))
		{
			// Each row is itself an encoded array. Only rows of exactly three fields become infos,
			// and any other row is skipped.
			String[] fields = Utilities.getArrayFromEncodedString(data);
			if (fields.length == 3)
			{
				infos.add(new ScheduleIDInfo(fields[0], fields[1], fields[2]));
			}
		}
		return infos.toArray(new ScheduleIDInfo[0]);
	}

	private PredefinedCalendar toCalendar(String data)
	{
		try
		{
			return PredefinedCalendar.createFromXML(reader(data), mCluster.getLogger());
		}
		catch (Exception e)
		{
			mCluster.getLogger().logMessage(Level.WARNING, e);
			// Returning null lets callers drop the calendar instead of failing the whole list.
			return null;
		}
	}

	public PredefinedCalendar[] getPredefinedCalendars(String sessionID, String[] listOfCalendarIDs)
	{
		List<PredefinedCalendar> calendars = new ArrayList<PredefinedCalendar>();
		for (String data : callForArray("GetPredefinedCalendars", sessionID, listOfCalendarIDs))
		{
			PredefinedCalendar calendar = toCalendar(data);
			if (calendar != null)
			{
				calendars.add(calendar);
			}
		}
		return calendars.toArray(new PredefinedCalendar[0]);
	}

	public boolean updatePredefinedCalendar(String sessionID, final PredefinedCalendar calendar)
	{
		return toBoolean(call("UpdatePredefinedCalendar", sessionID, m -> m.setStringProperty(Tag_data1, calendar.toSerializedForm())));
	}

	public String[] addPredefinedCalendars(String sessionID, PredefinedCalendar[] calendarsToAdd)
	{
		String[] definitions = new String[calendarsToAdd.length];
		for (int i = 0; i < calendarsToAdd.length; i++)
		{
			definitions[i] = calendarsToAdd[i].toSerializedForm();
		}
		return callForArray("AddPredefinedCalendars", sessionID, definitions);
	}

	public String[][] isPredefinedCalendarInUse(String sessionID, final String calendarID)
	{
		String[] rows = toArray(call("IsPredefinedCalendarInUse", sessionID, m -> m.setStringProperty(Tag_data1, calendarID)));
		// Rows are decoded one by one, and their lengths may differ.
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
		{
			result[i] = Utilities.getArrayFromEncodedString(rows[i]);
		}
		return result;
	}

	public PredefinedCalendar getCalendarForID(final String calendarID)
	{
		// Sent without a session ID. A non-string answer gives null without trying to parse it.
		Object data = call("GetCalendarForID", null, m -> m.setStringProperty(Tag_data1, calendarID));
		return (data instanceof String) ? toCalendar((String)data) : null;
	}

	/**
	 * Jobs report their start to the master on the results queue (see {@link JMSExecutionProvider}), not here.
	 */
	public void updateJobStartInfo(String sessionID, long jobRendererPID, String jobID)
	{
		throw new UnsupportedOperationException("Jobs report their start on the results queue.");
	}

	/**
	 * Jobs report their end to the master on the results queue (see {@link JMSExecutionProvider}), not here.
	 */
	public void markJobFinished(String jobID, int jobRendererPID, int exitCode)
	{
		throw new UnsupportedOperationException("Jobs report their end on the results queue.");
	}

	public Collection<JobRendererInfo> getJobRendererSnapshots()
	{
		List<JobRendererInfo> infos = new ArrayList<JobRendererInfo>();
		for (String data : toArray(call("GetRendererSnapshots", null, null)))
		{
			// Entries the factory cannot turn into an info come back null and are left out.
			JobRendererInfo info = JobRendererInfo.createFromData(data);
			if (info != null)
			{
				infos.add(info);
			}
		}
		return infos;
	}

	public Properties getMasterServerConfig()
	{
		Properties props = new Properties();
		// The answer is properties-file text. With no answer, or a read failure that is logged,
		// the method still returns a Properties object rather than null.
		Object data = call("GetMasterServerConfig", null, null);
		if (data instanceof String)
		{
			try
			{
				props.load(new StringReader((String)data));
			}
			catch (IOException e)
			{
				mCluster.getLogger().logMessage(Level.WARNING, e);
			}
		}
		return props;
	}
}

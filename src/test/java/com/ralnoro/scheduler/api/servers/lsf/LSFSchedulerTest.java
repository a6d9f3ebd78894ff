/*
 * Drives an LSFScheduler obtained from the default metadata store against the in-process JFServer
 * API. JFServer is emptied and given one user before each test. Tests build a two-job flow with
 * makeFlow and submit it through SubmitFlow or the scheduler directly. They then read the result
 * back through the JF managers: stored job attributes, generated calendars, the saved flow XML,
 * instance states, calendars, queues and the refused-login path. scheduler() always returns the
 * cached instance disconnected, so no test inherits another's connection.
 */
package com.ralnoro.scheduler.api.servers.lsf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.platform.LSFJobFlow.api.JFCalendar;
import com.platform.LSFJobFlow.api.JFCalendarManager;
import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowDefinitionManager;
import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.api.JFLoginManager;
import com.platform.LSFJobFlow.api.JFServer;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.oma.SubmitFlow;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flows scheduled on the Process Manager server of the stand-in metadata, against the Platform Process
 * Manager stand-in (JFServer), which keeps what is submitted to it.
 */
class LSFSchedulerTest {

	/**
	 * Must match the user added in emptyServer; flows are stored under "<USER>:<flow name>".
	 */
	private static final String USER = "sasdemo";

	private static final String GENERIC_BATCH_SERVER = "a1ff485f-9e44-4c82-90b5-062916cfa9b9";

	@BeforeEach
	void emptyServer() {
		// reset clears the server's users, flows and calendars; the test user is then re-added
		// with password "secret".
		JFServer.reset();
		JFServer.addUser(USER, "secret", false);
	}

	@Test
	void scheduleFlowWithDependencyCalendarAndFileEvent(@TempDir Path dir) throws Exception {
		LSFScheduler scheduler = connectedScheduler();
		// The scheduler writes the submitted flow's XML here as <flow name>.xml, which is read
		// back below.
		scheduler.setOutputDirectory(dir.toString());
		WeeklyRecurrence weekdays = new WeeklyRecurrence();
		weekdays.setDaysToRun(0x01 | 0x04); // Monday and Wednesday
		// Groups the time event and the file event so both go into the flow's trigger.
		GroupingEventInfo both = new GroupingEventInfo(null, 0);
		// The hour "8", minute "30" and 60 reappear in the saved event definition as
		// "<calendar>@<user>:8:30%60".
		both.addDependency(new TimeEventInfo(weekdays, USER, "8", "30", 60, -1, null));
		// The file path reappears in the saved XML as the event "exist (/tmp/in.csv)".
		both.addDependency(new FileEventInfo("/tmp/in.csv", 0, -1, 1L));
		FlowInfo flow = makeFlow("NightlyLoad", new TriggerEventInfo(both, scheduler.getServerComponent()));

		// false is passed for a first submission; rescheduleAndRemoveTheFlow passes true for a
		// flow that is already submitted.
		SchedulerResultSet result = SubmitFlow.ScheduleFlow(flow, scheduler, false);

		// A return value of 1 means success; the message is shown if it is not.
		assertEquals(1, result.getReturnValue(), result.getMessage());
		assertTrue(flow.isFlowSubmitted());
		JFFlow held = new JFFlowDefinitionManager().getFlow(USER + ":NightlyLoad");
		JFJob[] jobs = held.getJobs();
		assertEquals(2, jobs.length);
		// Extract carries its own command, user and resource string; Load has no user id, so its
		// UserName is the logged-on USER.
		assertEquals("sh /tmp/extract.sh", jobs[0].getAttribute("JobCmdLine"));
		assertEquals("etl", jobs[0].getAttribute("UserName"));
		assertEquals("mem>100", jobs[0].getAttribute("ResReqStr"));
		assertEquals("sh /tmp/load.sh", jobs[1].getAttribute("JobCmdLine"));
		assertEquals(USER, jobs[1].getAttribute("UserName"));
		// The calendar name is derived from the recurrence's short unique string through
		// makeValidName, and the calendar's description holds the recurrence XML.
		String calendarName = LSFCalendar.makeValidName(weekdays.toShortUniqueString());
		JFCalendar calendar = new JFCalendarManager().getCalendar(calendarName);
		assertEquals(weekdays.toXML(), calendar.getDescription());
		String saved = new String(Files.readAllBytes(dir.resolve("NightlyLoad.xml")), StandardCharsets.UTF_8);
		// The job dependency is saved as an event on Load's item that names job Extract.
		assertTrue(saved.contains("<Item Event=\"job(Extract) 0\"><JFJob Name=\"Load\">"), saved);
		assertTrue(saved.contains("<Event Definition=\"" + calendarName + "@" + USER + ":8:30%60\"/>"), saved);
		assertTrue(saved.contains("<Event Definition=\"exist (/tmp/in.csv)\"/>"), saved);
	}

	@Test
	void runNowThenReadKillSuspendAndResumeTheInstance() throws Exception {
		LSFScheduler scheduler = connectedScheduler();
		FlowInfo flow = makeFlow("AdHoc", new TriggerEventInfo("RunNow", scheduler.getServerComponent(), "RunNow"));

		assertEquals(1, SubmitFlow.ScheduleFlow(flow, scheduler, false).getReturnValue());

		// The instance ID returned is also stored on the flow as its schedule ID.
		long id = scheduler.getFlowInstance(flow);
		assertEquals(id, flow.getScheduleID());
		assertEquals(3, scheduler.getState(id)); // running
		// While running, status is 0, a start time is set and there is no finish time yet.
		assertEquals(0, scheduler.getStatus(id));
		assertNotNull(scheduler.getStartTime(id));
		assertNull(scheduler.getFinishTime(id));
		List<FlowHistory> history = scheduler.getFlowHistoryList(flow);
		assertEquals(1, history.size());
		FlowHistory instance = history.get(0);
		assertEquals(id, instance.getID());
		assertTrue(scheduler.pauseFlowInstance(instance));
		assertEquals(4, scheduler.getState(id)); // suspended
		assertTrue(scheduler.resumeFlowInstance(instance));
		assertEquals(3, scheduler.getState(id));
		assertTrue(scheduler.killFlowInstance(instance));
		assertEquals(2, scheduler.getState(id)); // killed
		// Killing sets a finish time, and a killed instance can no longer be resumed.
		assertNotNull(scheduler.getFinishTime(id));
		assertThrows(SchedulerException.class, () -> scheduler.resumeFlowInstance(instance));
	}

	@Test
	void rescheduleAndRemoveTheFlow() throws Exception {
		LSFScheduler scheduler = connectedScheduler();
		FlowInfo flow = makeFlow("Weekly", new TriggerEventInfo("Manual", scheduler.getServerComponent(), "Manual"));
		// The flow is scheduled first, then its first job's command is changed before
		// rescheduling.
		assertTrue(scheduler.scheduleFlow(flow));
		((JobInfo) flow.getJobs().get(0)).setCommandLine("sh /tmp/extract2.sh");

		// Rescheduling with true replaces the stored definition, so the new command is what the
		// server holds.
		assertEquals(1, SubmitFlow.ScheduleFlow(flow, scheduler, true).getReturnValue());
		assertEquals("sh /tmp/extract2.sh", new JFFlowDefinitionManager().getFlow(USER + ":Weekly").getJobs()[0].getAttribute("JobCmdLine"));

		// Removing clears the submitted flag and deletes the definition; a second remove of the
		// same flow throws UnsupportedOperationException.
		assertTrue(scheduler.removeFlow(flow, "Manual"));
		assertFalse(flow.isFlowSubmitted());
		assertThrows(JFException.class, () -> new JFFlowDefinitionManager().getFlow(USER + ":Weekly"));
		assertThrows(UnsupportedOperationException.class, () -> scheduler.removeFlow(flow, "Manual"));
	}

	@Test
	void calendarsAndQueues() throws Exception {
		// The queue is added before connecting and must appear after UseDefaultQueue and "normal"
		// in the list.
		JFServer.addQueue("night");
		LSFScheduler scheduler = connectedScheduler();

		// The calendar is created with an expression and owned by the logged-on USER.
		LSFCalendar holidays = scheduler.createCalendar("Holidays", "*:12:25");
		List<Calendar> calendars = scheduler.getCalendars();
		assertEquals(1, calendars.size());
		assertEquals("Holidays", calendars.get(0).getName());
		assertEquals(USER, calendars.get(0).getOwner());
		assertEquals("*:12:25", new JFCalendarManager().getCalendar("Holidays").getExpression());
		assertTrue(scheduler.removeCalendar(holidays));
		assertFalse(scheduler.calendarExists("Holidays"));
		assertEquals(Arrays.asList(LSFJob.UseDefaultQueue, "normal", "night"), scheduler.getQueues());
	}

	@Test
	void calendarOfAScheduledFlowIsNotReplaced() throws Exception {
		LSFScheduler scheduler = connectedScheduler();
		WeeklyRecurrence mondays = new WeeklyRecurrence();
		mondays.setDaysToRun(0x01);
		TimeEventInfo time = new TimeEventInfo(mondays, USER, "6", "0", 30, -1, null);
		assertTrue(scheduler.scheduleFlow(makeFlow("Mondays", new TriggerEventInfo(time, scheduler.getServerComponent()))));
		// Scheduling created a calendar under this derived name; createCalendar on the same name
		// throws and leaves its description unchanged.
		String calendarName = LSFCalendar.makeValidName(mondays.toShortUniqueString());

		assertThrows(SchedulerException.class, () -> scheduler.createCalendar(calendarName, "*:*:1"));
		assertEquals(mondays.toXML(), new JFCalendarManager().getCalendar(calendarName).getDescription());
	}

	@Test
	void refusedLoginIsReportedAndNothingIsSubmitted() throws Exception {
		// This scheduler is not connected; the login below uses the wrong password.
		LSFScheduler scheduler = scheduler();

		SchedulerException refused = assertThrows(SchedulerException.class,
				() -> scheduler.makeConnection(USER, new SealedString("wrong")));

		assertTrue(refused.getMessage().startsWith("Unable to log on to the Platform Process Manager server on host localhost"),
				refused.getMessage());
		assertFalse(scheduler.isConnected());
		FlowInfo flow = makeFlow("Refused", new TriggerEventInfo("Manual", scheduler.getServerComponent(), "Manual"));
		// ScheduleFlow on a scheduler that failed to log on returns 0 and leaves the flow
		// unsubmitted.
		assertEquals(0, SubmitFlow.ScheduleFlow(flow, scheduler, false).getReturnValue());
		assertFalse(flow.isFlowSubmitted());
		// The test logs on with the right password itself so the lookup below runs as a valid user
		// and fails only because the flow is absent.
		JFLoginManager.login(USER, "secret");
		assertThrows(JFException.class, () -> new JFFlowDefinitionManager().getFlow(USER + ":Refused"));
	}

	/** The Process Manager server of the stand-in metadata, connected as the test user. */
	private static LSFScheduler connectedScheduler() throws Exception {
		LSFScheduler scheduler = scheduler();
		// makeConnection returns 1 on a successful logon.
		assertEquals(1, scheduler.makeConnection(USER, new SealedString("secret")));
		return scheduler;
	}

	/** The (cached) scheduler of the Process Manager server, not connected. */
	private static LSFScheduler scheduler() throws Exception {
		SchedulerServerInfo info = new SchedulerServerInfo("Process Manager Server - localhost", SchedulerServerInfo.ClassID_LSF);
		info.setId("A5000001.SS000005");
		LSFScheduler scheduler = (LSFScheduler) MetaUtilities.getSchedulingServer(info, MetaUtilities.getDefaultStore());
		// Closing the connection means each test starts disconnected, whatever an earlier test
		// left on the cached instance.
		scheduler.closeConnection();
		return scheduler;
	}

	/** A flow of two jobs, Load running when Extract is done; Extract runs as "etl" on hosts with "mem>100". */
	private static FlowInfo makeFlow(String name, TriggerEventInfo trigger) {
		BatchServerInfo batchServer = new BatchServerInfo("SASApp - Generic Batch Server", GENERIC_BATCH_SERVER);
		JobInfo extract = new JobInfo("Extract", "A5000001.JB000001", batchServer);
		extract.setCommandLine("sh /tmp/extract.sh");
		extract.setUserId("etl");
		extract.setSchedulerResources("mem>100");
		JobInfo load = new JobInfo("Load", "A5000001.JB000002", batchServer);
		load.setCommandLine("sh /tmp/load.sh");
		// The trigger's scheduler also becomes the flow's scheduler.
		FlowInfo info = new FlowInfo(name, trigger, Arrays.asList(extract, load), trigger.getScheduler());
		// Load waits on an event of Extract, which is the dependency the saved XML and job order
		// reflect.
		info.addEvent(load, new JobEventInfo(extract, 0, 0, 0));
		return info;
	}
}

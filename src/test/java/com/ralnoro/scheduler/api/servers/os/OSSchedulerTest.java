/*
 * Tests the Operating System Services scheduler on flows saved in the default metadata store.
 * makeFlow connects a scheduler, builds a two-job flow in which Load waits on Extract, and commits
 * it to the repository. The scheduling tests then submit, run or remove that flow inside
 * submitted, which turns on the Debug property and captures System.out, and check the scheduler
 * code it printed. The remaining tests call the scheduler's string helpers for condition strings
 * and name validation directly.
 */
package com.ralnoro.scheduler.api.servers.os;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.oma.SubmitFlow;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Flows made in the stand-in metadata store, scheduled on its Operating System Services server. The
 * workspace stand-in keeps the submitted code as its log; in debug mode the scheduler shows the flow
 * definition (the IN= file) and that log.
 */
class OSSchedulerTest {

	/**
	 * User the scheduler connects as; scheduled flow names carry it as a prefix, as in
	 * 'sasdemo:NightlyLoad'.
	 */
	private static final String USER = "sasdemo";

	private static final String REPOS = "A5000001";

	/**
	 * Id of the batch server that every job in makeFlow runs on.
	 */
	private static final String GENERIC_BATCH_SERVER = "a1ff485f-9e44-4c82-90b5-062916cfa9b9";

	@Test
	void scheduleFlowSubmitsItsDefinitionAndMarksItSubmitted() throws Throwable {
		DeployedFlow flow = makeFlow("NightlyLoad", null);
		SubmitFlow submit = new SubmitFlow(flow);

		// batchSubmit runs inside submitted so the code it sends is captured; the PASSWORD= option
		// is checked only by its prefix.
		String code = submitted(() -> assertTrue(submit.batchSubmit(USER, new SealedString("secret"))));

		assertTrue(code.contains("Proc Scheduler PASSWORD="), code);
		assertTrue(code.contains("<FlowDef  Name=\"NightlyLoad\""), code);
		assertTrue(code.contains("<JobDef Name=\"NightlyLoad:Extract\""), code);
		assertTrue(code.contains("<JobCmdLine  Value=\"sh /tmp/extract.sh\"/>"), code);
		assertTrue(code.contains("<JobDef Name=\"NightlyLoad:Load\""), code);
		assertTrue(code.contains("<JobCmdLine  Value=\"sh /tmp/load.sh\"/>"), code);
		// (?s) lets .* cross line ends; the Load dependency block must be followed by a done
		// condition on Extract.
		assertTrue(code.matches("(?s).*<Dependencies [^>]*Reference=\"NightlyLoad:Load\".*<done Depend=\"[^\"]*Extract.*"), code);
		// The daily trigger at 8:30 for 60 minutes shows as the time 8:30:60, with or without a
		// leading zero.
		assertTrue(code.matches("(?s).*<TriggerEvents CombinationType=\"And\">.*<time>0?8:30:60</time>.*</TriggerEvents>.*"), code);
		assertTrue(code.contains("Schedule 'sasdemo:NightlyLoad'"), code);
		assertTrue(flow.isFlowSubmitted());
	}

	@Test
	void runNowAndManualStart() throws Throwable {
		OSScheduler scheduler = connectedScheduler();
		FlowInfo now = makeFlow("RunNowFlow", "RunNow").getInfo();
		FlowInfo manual = makeFlow("ManualFlow", "Manual").getInfo();

		String nowCode = submitted(() -> assertScheduled(SubmitFlow.ScheduleFlow(now, scheduler, false)));
		String manualCode = submitted(() -> assertScheduled(SubmitFlow.ScheduleFlow(manual, scheduler, false)));

		// A run-now flow is renamed with a RunNow_ prefix and the user, and is scheduled with /
		// NOW.
		assertTrue(nowCode.contains("<xmlFlowDef Name=\"sasdemo:RunNow_RunNowFlow\">"), nowCode);
		assertTrue(nowCode.contains("Schedule 'sasdemo:RunNow_RunNowFlow' / NOW"), nowCode);
		assertTrue(manualCode.contains("<FlowDef  Name=\"ManualFlow\""), manualCode);
		// A manual flow is defined without any Schedule statement, yet it still counts as
		// submitted.
		assertFalse(manualCode.contains("Schedule '"), manualCode);
		assertTrue(manual.isFlowSubmitted());
	}

	@Test
	void unscheduleRemovesTheFlow() throws Throwable {
		DeployedFlow flow = makeFlow("RemovedFlow", null);
		// The flow is submitted outside the capture, so only the removal code is checked.
		assertTrue(new SubmitFlow(flow).batchSubmit(USER, new SealedString("secret")));
		connectedScheduler();

		String code = submitted(() -> assertTrue(flow.unschedule()));

		assertTrue(code.contains("Remove 'sasdemo:RemovedFlow';"), code);
		assertFalse(flow.isFlowSubmitted());
	}

	@Test
	void timeConditionStrings() {
		// No connection is needed for the string helpers.
		OSScheduler scheduler = new OSScheduler(new SchedulerServerInfo(null, SchedulerServerInfo.ClassID_OS));

		// The format is calendar@user:hours:minute:duration. Hours given as '1;13' are read back
		// as '1,13'.
		String condition = scheduler.createConditionString("Weekdays", USER, "1;13", "30", "60");

		assertEquals("Weekdays@sasdemo:1;13:30:60", condition);
		assertEquals("Weekdays", scheduler.getCalNameFromConditionString(condition));
		assertEquals(USER, scheduler.getUserNameFromConditionString(condition));
		assertEquals("1,13", scheduler.getHourFromConditionString(condition));
		assertEquals("30", scheduler.getMinuteFromConditionString(condition));
		assertEquals("60", scheduler.getDurationFromConditionString(condition));
		// The range 8-10 expands to each hour in it.
		assertArrayEquals(new int[] { 8, 9, 10 }, scheduler.getListFromHourMinuteStr("8-10"));
		// A condition without a calendar@user part has no calendar name.
		assertNull(scheduler.getCalNameFromConditionString("8:30:60"));
	}

	@Test
	void flowAndJobNames() throws Exception {
		OSScheduler scheduler = connectedScheduler();

		assertTrue(scheduler.isValidFlowName("Nightly_Load"));
		assertFalse(scheduler.isValidFlowName("Nightly:Load"));
		assertFalse(scheduler.isValidFlowName("9Lives"));
		// '/' becomes '_' while the space is kept, and the leading digit gets an '_' prefix, so '9
		// Lives/Load' becomes '_9 Lives_Load'.
		String made = scheduler.makeValidFlowname("9 Lives/Load");
		assertEquals("_9 Lives_Load", made);
		assertTrue(scheduler.isValidFlowName(made));
		assertTrue(scheduler.isValidJobName("Extract step"));
		assertFalse(scheduler.isValidJobName("Extract{1}"));
		// A DeployedFlow refuses a name that the scheduler finds invalid.
		assertThrows(IllegalArgumentException.class,
				() -> new DeployedFlow("Nightly:Load", MetaUtilities.getDefaultStore(), REPOS, scheduler));
	}

	private static void assertScheduled(SchedulerResultSet result) {
		// Return value 1 counts as scheduled; otherwise the result's message is shown.
		assertEquals(1, result.getReturnValue(), result.getMessage());
	}

	/** The Operating System Services server of the stand-in metadata, connected as the test user. */
	private static OSScheduler connectedScheduler() throws Exception {
		SchedulerServerInfo info = new SchedulerServerInfo("Operating System Services - localhost", SchedulerServerInfo.ClassID_OS);
		// The fixed id selects the server object in the store's metadata.
		info.setId("A5000001.SS000001");
		OSScheduler scheduler = (OSScheduler) MetaUtilities.getSchedulingServer(info, MetaUtilities.getDefaultStore());
		// makeConnection returns 1 when the connection is made.
		assertEquals(1, scheduler.makeConnection(USER, new SealedString("secret")));
		return scheduler;
	}

	/**
	 * A flow of two jobs, Load running when Extract is done; triggered daily at 8:30 (for 60 minutes)
	 * unless a trigger type ("RunNow", "Manual") is given.
	 */
	private static DeployedFlow makeFlow(String name, String triggerType) throws Exception {
		OSScheduler scheduler = connectedScheduler();
		SchedulerServerInfo server = scheduler.getServerComponent();
		BatchServerInfo batchServer = new BatchServerInfo("SASApp - Generic Batch Server", GENERIC_BATCH_SERVER);
		JobInfo extract = new JobInfo("Extract", null, batchServer);
		extract.setCommandLine("sh /tmp/extract.sh");
		JobInfo load = new JobInfo("Load", null, batchServer);
		load.setCommandLine("sh /tmp/load.sh");
		// A null triggerType gives a daily time trigger; otherwise the type string serves as both
		// the trigger's name and its type.
		TriggerEventInfo trigger = (triggerType == null)
				? new TriggerEventInfo(new TimeEventInfo(new DailyRecurrence(), USER, "8", "30", 60, -1, null), server)
				: new TriggerEventInfo(triggerType, server, triggerType);
		FlowInfo info = new FlowInfo(name, trigger, Arrays.asList(extract, load), server);
		info.addEvent(load, new JobEventInfo(extract, 0, 0, 0));
		DeployedFlow flow = new DeployedFlow(info, scheduler, MetaUtilities.getDefaultStore(), REPOS);
		// The flow is committed to the repository before any test submits or unschedules it.
		assertTrue(flow.commitChanges());
		return flow;
	}

	/** Runs the action in debug mode and returns what the scheduler showed of the PROC SCHEDULER step. */
	private static String submitted(Executable action) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// The scheduler shows its code only while Debug is true.
		System.setProperty("Debug", "true");
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		// The finally block puts back System.out and clears Debug even when the action or its
		// assertion fails, so later tests do not run in debug mode.
		try {
			action.execute();
		}
		finally {
			System.setOut(out);
			System.clearProperty("Debug");
		}
		// Decoded as UTF-8, matching the captured stream.
		return shown.toString("UTF-8");
	}
}

/*
 * Runs the SASJFScheduler client end to end against one JFS service and broker started for the
 * whole class, in the order the @Order values fix, because later tests read the flows, run
 * processes and histories that earlier ones leave in the static fields. Setup points the
 * scheduling server's naming provider URL at that broker, so each scheduler call goes to this
 * service. Scheduling calls are expected to save the flow first and only then throw the licence
 * refusal; runs are started as child processes by orchestrate and polled with waitFor until their
 * instances and histories show up. The test at order 9 stops the service, so its calls must time
 * out; the two tests without @Order use no service and run after the ordered ones.
 */
package com.ralnoro.scheduler.api.servers.sasjfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.jms.TextMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.sasjfs.engine.SASJFSProperties;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.XMLFactory;

/**
 * The job flow scheduler of the metadata store's JFS scheduling server, pointed at a broker on a free port
 * with the JFS service running in this JVM; flows run now are run by FlowOrchestrator in child JVMs.
 * The launcher stand-in is not licensed, so every launch (trigger tool, orchestrator) is refused.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SASJFSchedulerTest {
	/**
	 * Owner of every flow here; each flow definition id is checked to be USER + "_" + the flow's
	 * name.
	 */
	private static final String USER = "jfsuser";
	/**
	 * The exact message each refused scheduling call must carry; compared with assertEquals, so
	 * any change in wording fails the tests.
	 */
	private static final String LICENCE_REFUSAL = "The launcher has no valid license for the job flow scheduler.";

	/**
	 * Static, so JUnit makes one directory for the class; it holds the service's content and is
	 * passed to every orchestrated run.
	 */
	@TempDir
	static Path dir;
	private static JfsService jfs;
	/**
	 * A second client of the same service, used to read its state straight from the service
	 * instead of through the scheduler.
	 */
	private static JMSClientSupport inspector;
	private static SASJFScheduler scheduler;
	/**
	 * Set by the tests at orders 1 and 2 and read by the later ones, so those tests only work
	 * after them.
	 */
	private static FlowInfo nightly, hello, longrun;
	/**
	 * Child processes of the runs; any still alive are killed in stop.
	 */
	private static Process helloRun, longrunRun, otherRun;

	@BeforeAll
	static void startBrokerAndService() throws Exception {
		// The name given here is also the target of the "exit" request that stops the service in
		// the test at order 9.
		jfs = JfsService.start(dir.resolve("content"), "jfs-test", USER);
		inspector = jfs.client();

		// Takes the first JFS scheduling server found in the default metadata store under that id.
		scheduler = (SASJFScheduler) MetaUtilities.getSchedulingServer(MetaUtilities
				.getSchedulerServers(SchedulerServerInfo.ClassID_SASJFS, MetaUtilities.getDefaultStore(), "A0000001.A5000001")
				.get(0));
		SchedulerServerInfo server = scheduler.getServerComponent();
		// With the broker's URL put here, the scheduler's calls reach the service started above.
		server.setJavaNamingProviderUrlDataBinding(jfs.url());
		server.setUsername(USER);
		server.setPassword("secret");
	}

	@AfterAll
	static void stop() throws Exception {
		// A run can still be alive here, for instance longrun when the test that kills it failed
		// first; destroying it keeps child JVMs from outliving the tests.
		for (Process p : new Process[] { helloRun, longrunRun, otherRun }) {
			if (p != null) {
				p.destroyForcibly();
			}
		}
		// Null when start threw in setup.
		if (jfs != null) {
			jfs.stop();
		}
	}

	@Test
	@Order(1)
	void schedulingAFlowWithATimeTriggerSavesItAndStopsAtTheLicenceRefusal() throws Exception {
		// A daily time event at hour "2", minute "30" for USER; the hours string is read back at
		// the end of this test.
		TriggerEventInfo trigger = new TriggerEventInfo(
				new TimeEventInfo(new DailyRecurrence(), USER, "2", "30", 60, -1, null), scheduler.getServerComponent());
		nightly = newFlow("nightly", trigger, "echo nightly");

		// The refusal comes after the flow is saved, so the checks below still find its id and its
		// entry in the scheduled flows.
		SchedulerException refusal = assertThrows(SchedulerException.class, () -> scheduler.scheduleFlow(nightly));
		assertEquals(LICENCE_REFUSAL, refusal.getMessage());

		// scheduleFlow fills the definition id into the FlowInfo passed to it.
		assertEquals(USER + "_nightly", nightly.getFlowDefinitionIdDataBinding());
		assertEquals(Arrays.asList("nightly"), names(scheduler.getScheduledFlows(null, USER)));
		// the flow as the orchestrator reads it (no run: instance -1)
		TriggerEventInfo held = inspector.getFlowInfo(USER + "_nightly", "-1", false).getTriggerEvent();
		// The hours come back as the string "2" that was given.
		assertEquals("2", ((TimeEventInfo) held.getEvent()).getHours());
	}

	@Test
	@Order(2)
	void runningFlowsNowIsRefusedAndTheOrchestratorsRunsShowUpThroughTheApi() throws Exception {
		// No trigger: both are run-now flows. One line goes to standard out and one to standard
		// error, and both are read back at order 3.
		hello = newFlow("hello", null, "echo out line; echo err line >&2");
		longrun = newFlow("longrun", null, "sleep 60");
		for (FlowInfo flow : Arrays.asList(hello, longrun)) {
			// The loop variable is effectively final, so the lambda can capture it.
			SchedulerException refusal = assertThrows(SchedulerException.class, () -> scheduler.scheduleFlowNow(flow));
			assertEquals(LICENCE_REFUSAL, refusal.getMessage());
			assertEquals(USER + "_" + flow.getName(), flow.getFlowDefinitionIdDataBinding());
		}
		// a run-now flow is not a scheduled one
		assertEquals(Arrays.asList("nightly"), names(scheduler.getScheduledFlows(null, USER)));
		// -1 means no instance, as no run of hello has started yet.
		assertEquals(-1, scheduler.getFlowInstance(hello));

		helloRun = orchestrate(hello);
		// instanceOf wraps the checked exception, as a BooleanSupplier may not throw it.
		waitFor(() -> instanceOf(hello) > 0, "the first run's instance");
		longrunRun = orchestrate(longrun); // started after: an instance id is the start time in ms
		waitFor(() -> instanceOf(longrun) > 0, "the second run's instance");
	}

	@Test
	@Order(3)
	void listsRunningJobsTheFlowHistoryAndAFinishedJobsOutput() throws Exception {
		// Only longrun is still running here (its job sleeps 60 seconds); a running job's parent
		// name is its flow definition id.
		waitFor(() -> parents(scheduler.getRunningJobs(null, USER)).contains(USER + "_longrun"), "the running job");
		// Running jobs are filtered by user, so another user sees none.
		assertTrue(scheduler.getRunningJobs(null, "someoneelse").isEmpty());

		// hello's history entry appears only once its run has ended, hence the wait.
		waitFor(() -> !scheduler.getFlowHistoryList(hello, 1).isEmpty(), "the history of hello");
		FlowHistory history = (FlowHistory) scheduler.getFlowHistoryList(hello, 1).get(0);
		assertEquals("hello", history.getFlowName());
		assertEquals(FlowHistory.State_Done, history.getState());
		// A history id is the same number as the flow instance id.
		assertEquals(scheduler.getFlowInstance(hello), history.getID());
		// Finish and start may be equal; only a finish before the start fails.
		assertFalse(history.getFinishTime().before(history.getStartTime()));
		assertTrue(ids(scheduler.getAllFlowHistory()).contains(history.getID()));

		String instance = String.valueOf(history.getID());
		// Standard out must be exactly the echoed line, while standard error is only searched, as
		// the shell's trace comes first.
		assertEquals("out line\n", scheduler.getStandardOut(instance, "job").toString());
		String err = scheduler.getStandardError(instance, "job").toString();
		assertTrue(err.contains("\nerr line\n"), err); // after the shell's trace of the command
		// An unknown job name gives empty output rather than an exception.
		assertEquals("", scheduler.getStandardOut(instance, "nosuchjob").toString());
	}

	@Test
	@Order(4)
	void killsHoldsAndReleasesAFlowInstance() throws Exception {
		// longrun's instance, which test 3 only saw running.
		String instance = String.valueOf(scheduler.getFlowInstance(longrun));
		assertTrue(scheduler.killFlowInstance(instance));
		waitFor(() -> !scheduler.getFlowHistoryList(longrun, 1).isEmpty(), "the history of the killed run");
		// A killed run's history records State_Killed.
		assertEquals(FlowHistory.State_Killed, ((FlowHistory) scheduler.getFlowHistoryList(longrun, 1).get(0)).getState());

		instance = String.valueOf(scheduler.getFlowInstance(hello));
		// The inspector reads the instance state straight from the service: "suspend" while held
		// and "Runnable" after the release.
		assertTrue(scheduler.holdFlow(instance));
		assertEquals("suspend", inspector.getFlowState(instance));
		assertTrue(scheduler.releaseFlow(instance));
		assertEquals("Runnable", inspector.getFlowState(instance));
		assertFalse(scheduler.releaseFlow(instance), "an instance not held is not released");
	}

	@Test
	@Order(5)
	void eachUsersHistoryListsOnlyThatUsersFlows() throws Exception {
		String other = "otheruser";
		// Saved through the inspector as otheruser; the id it returns is what the orchestrated run
		// needs.
		String flowId = inspector.setFlowInfo("mine", other, XMLFactory.generateXML(newFlow("mine", null, "true"), true), true);
		otherRun = jfs.orchestrate(dir, "mine", flowId, other);
		// Asks for up to 5 entries of otheruser's history.
		waitFor(() -> !scheduler.getFlowHistoryList(other, 5).isEmpty(), "history of " + other);

		assertEquals(Arrays.asList("mine"), flowNames(scheduler.getFlowHistoryList(other, 5)));
		// flowNames sorts the names, so the order of the history entries does not matter;
		// otheruser's "mine" must not be listed for USER.
		assertEquals(Arrays.asList("hello", "longrun"), flowNames(scheduler.getFlowHistoryList(USER, 5)));
	}

	/**
	 * Shares order 5 with the test above; neither depends on the other.
	 */
	@Test
	@Order(5)
	void aUserWhoseNameBeginsAnotherUsersNameSeesNoneOfTheirFlows() throws Exception {
		assertEquals(Arrays.asList("nightly"), names(scheduler.getScheduledFlows(null, USER)));
		// "jfs" begins "jfsuser", yet it must match none of that user's flows.
		assertTrue(scheduler.getScheduledFlows(null, "jfs").isEmpty());
	}

	@Test
	void storedPropertiesWithoutTheTimeOutTagsKeepTheDefaults() throws Exception {
		// A name then key=value pairs, all split by "_;_"; with no time-out tags in the string,
		// the read time-out stays 60000 and the quantum 10 seconds.
		SASJFSProperties.getPropertiesFromString("SASJFS Properties_;_MaxHistory=9999_;_MaxFlowHistory=25");
		assertEquals(60000, SASJFSProperties.getReadTimeOut());
		assertEquals(10, SASJFSProperties.getQuantumDurationSeconds());
	}

	@Test
	void aHistorySearchKeepsItsTimeRangeAndUserThroughItsSerializedForm() {
		// A round trip only, with no service.
		HistorySearchOptions options = new HistorySearchOptions();
		Calendar start = Calendar.getInstance();
		options.setStartTime(start);
		options.setUser(USER);
		HistorySearchOptions read = HistorySearchOptions.createFromSerializedForm(options.toSerializedForm());
		// Compared in milliseconds, as the Calendar read back is another object.
		assertEquals(start.getTimeInMillis(), read.getStartTime().getTimeInMillis());
		assertEquals(USER, read.getUser());
	}

	@Test
	@Order(6)
	void theServiceProxyListsTheServersFlowsAndNotARemovedOne() throws Exception {
		// The proxy connects on its own from the server component, which carries the broker URL
		// set in setup.
		SASJFSServiceProxy proxy = new SASJFSServiceProxy(scheduler.getServerComponent());
		assertTrue(proxy.connectToSchedulingServer());
		String id = scheduler.getServerComponent().getId();
		try {
			FlowInfo daily = newFlow("daily", null, "true");
			// Unlike the scheduler, the proxy reports success here instead of throwing the
			// refusal.
			assertTrue(proxy.scheduleFlow(daily));
			// The proxy's list order is not fixed, so it is sorted; nightly is still there from
			// order 1.
			assertEquals(Arrays.asList("daily", "nightly"), sorted(names(proxy.getScheduledFlows(id, USER))));
			assertTrue(proxy.removeFlow(daily));
			assertEquals(Arrays.asList("nightly"), names(proxy.getScheduledFlows(id, USER)));
		} finally {
			// Closed in finally so that a failed check does not leave the connection open.
			proxy.closeConnection();
		}
	}

	@Test
	@Order(7)
	void deletingAFlowRemovesItThenStopsAtTheLicenceRefusalForItsTrigger() throws Exception {
		// The flow is removed first and the refusal is then thrown for its trigger, so the list
		// below is already empty.
		SchedulerException refusal = assertThrows(SchedulerException.class, () -> scheduler.removeFlow(nightly));
		assertEquals(LICENCE_REFUSAL, refusal.getMessage());
		assertTrue(scheduler.getScheduledFlows(null, USER).isEmpty());
	}

	@Test
	@Order(8)
	void listsAndBrowsesTheMessageQueues() throws Exception {
		String id = scheduler.getServerComponent().getId();
		List<String> queues = scheduler.getMessageQueues(id);
		// The server has eight message queues.
		assertEquals(8, queues.size());
		assertTrue(queues.contains("jms/scheduler.sasjfs.scheduleManagementQueue"));
		// every answer has been taken
		assertEquals(new ArrayList<Object>(), scheduler.browseMessageQueue(id, "jms/scheduler.sasjfs.stringQueue"));
		// An unknown server id gives null rather than an empty list.
		assertNull(scheduler.getMessageQueues("another server"));
	}

	@Test
	@Order(9)
	void withNoServiceAnsweringEachCallReportsTheTimeOut() throws Exception {
		// The service thread ends on "exit"; join waits up to 10 seconds for it.
		inspector.sendRequestToServer("exit", "jfs-test", "exit");
		jfs.service().join(10000);
		assertFalse(jfs.service().isAlive());

		// the calls wait out their time-outs side by side
		ExecutorService calls = Executors.newFixedThreadPool(8);
		try {
			List<CompletableFuture<Object>> results = new ArrayList<CompletableFuture<Object>>();
			for (Supplier<Object> call : Arrays.<Supplier<Object>>asList(
					() -> scheduler.getScheduledFlows(null, USER),
					() -> scheduler.getRunningJobs(null, USER),
					() -> scheduler.getFlowHistoryList(USER, 5),
					() -> scheduler.getFlowHistoryList(hello, 1),
					() -> call(() -> scheduler.getFlowInstance(hello)),
					() -> call(() -> scheduler.getStandardOut("1", "job").toString()),
					() -> call(() -> scheduler.killFlowInstance("1")),
					() -> call(() -> scheduler.holdFlow("1")))) {
				results.add(CompletableFuture.supplyAsync(call, calls));
			}
			List<Object> answers = new ArrayList<Object>();
			for (CompletableFuture<Object> result : results) {
				answers.add(result.get(45, TimeUnit.SECONDS));
			}
			// On time-out each call gives its empty answer: four empty lists, -1 for the instance,
			// "" for the output and false for kill and hold.
			assertEquals(Arrays.asList(new ArrayList<Object>(), new ArrayList<Object>(), new ArrayList<Object>(),
					new ArrayList<Object>(), -1L, "", false, false), answers);
		} finally {
			calls.shutdownNow();
		}

		// the unanswered requests wait on the service's queue
		List<Object> waiting = scheduler.browseMessageQueue(scheduler.getServerComponent().getId(),
				"jms/scheduler.sasjfs.scheduleManagementQueue");
		List<String> requests = new ArrayList<String>();
		for (Object message : waiting) {
			// The action name is the part of the message text before the first "_;_".
			requests.add(((TextMessage) message).getText().split("_;_")[0]);
		}
		// containsAll, since other messages may also wait on the queue; on failure the message
		// shows the names found.
		assertTrue(requests.containsAll(Arrays.asList("getScheduledFlows", "getRunningJobs", "getHistory",
				"getFlowsHistory", "getFlowInstanceId", "getStdOut", "killFlowInst", "holdFlowInst")), requests.toString());
	}

	/**
	 * One job named "job", the name the output lookups in order 3 use.
	 */
	private static FlowInfo newFlow(String name, TriggerEventInfo trigger, String command) {
		FlowInfo flow = new FlowInfo(name, trigger, scheduler.getServerComponent());
		JobInfo job = new JobInfo("job", null, 0);
		job.setCommandLine(command);
		flow.setJobs(new ArrayList<Object>(Arrays.asList(job)));
		flow.setEndBehaviorDataBinding(1); // stop
		flow.setExitcodeBehaviorDataBinding(2); // sum of the exit codes
		return flow;
	}

	private static Process orchestrate(FlowInfo flow) throws Exception {
		// Needs the definition id, which scheduleFlow or scheduleFlowNow sets, so call it only
		// after one of them.
		return jfs.orchestrate(dir, flow.getName(), flow.getFlowDefinitionIdDataBinding(), USER);
	}

	/**
	 * Lets a polling condition call getFlowInstance, whose checked exception a BooleanSupplier
	 * cannot throw.
	 */
	private static long instanceOf(FlowInfo flow) {
		try {
			return scheduler.getFlowInstance(flow);
		} catch (SchedulerException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Checks the condition every half second and fails with "No " + what once 60 seconds pass; a
	 * condition already true returns at once without sleeping.
	 */
	private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "No " + what);
			Thread.sleep(500);
		}
	}

	/**
	 * Like Supplier, but run may throw SchedulerException.
	 */
	private interface Call {
		Object run() throws SchedulerException;
	}

	private static Object call(Call call) {
		try {
			return call.run();
		} catch (SchedulerException e) {
			return e;
		}
	}

	private static List<String> names(List<ScheduledFlowInfo> flows) {
		List<String> names = new ArrayList<String>();
		for (ScheduledFlowInfo flow : flows) {
			names.add(flow.getName());
		}
		return names;
	}

	/**
	 * Sorts in place and returns the same list.
	 */
	private static List<String> sorted(List<String> names) {
		Collections.sort(names);
		return names;
	}

	/**
	 * Sorted, so the order of the history entries does not matter to the checks.
	 */
	private static List<String> flowNames(List<?> histories) {
		List<String> names = new ArrayList<String>();
		for (Object history : histories) {
			names.add(((FlowHistory) history).getFlowName());
		}
		return sorted(names);
	}

	private static List<String> parents(List<RunHistory> jobs) {
		List<String> parents = new ArrayList<String>();
		for (RunHistory job : jobs) {
			parents.add(job.getParentNameDataBinding());
		}
		return parents;
	}

	private static List<Long> ids(List<?> histories) {
		List<Long> ids = new ArrayList<Long>();
		for (Object history : histories) {
			ids.add(((FlowHistory) history).getID());
		}
		return ids;
	}
}

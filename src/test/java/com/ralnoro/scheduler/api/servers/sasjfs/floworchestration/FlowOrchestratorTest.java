/*
 * Integration tests that start a message broker and the job flow scheduler service once, store
 * five flows through the JMS client, and launch every orchestrator child process before any test
 * runs, so the runs overlap and each test only waits on or steers its own process. Results are
 * read back two ways: flow histories through the client, and the service's files under root, which
 * are an index of instance ids per flow and a per-instance file of pipe-separated key=value job
 * records. All tests share the static client, processes and temporary directory, and the hold and
 * kill tests act on their runs while these are still going.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.JfsService;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFSFlowHistory;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSClientSupport;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIReturnCodes;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.XMLFactory;

/**
 * The JFS run: a broker, the service started by JFSScheduleManagerMain in this JVM, and
 * FlowOrchestrator runs in child JVMs, all started together (a flow takes its runner's 10 s quanta).
 */
class FlowOrchestratorTest {
	/**
	 * Owner of every flow but the killed one; the service returns flow ids as owner + "_" + name,
	 * as the assertion after the first setFlowInfo shows.
	 */
	private static final String USER = "tester";

	/**
	 * Static, so one directory serves the whole class: the service's content, the orchestrators'
	 * config and the unblock file of the kill test.
	 */
	@TempDir
	static Path dir;
	private static JfsService jfs;
	private static JMSClientSupport client;
	private static File root;
	/**
	 * One orchestrator process per scenario, started in the setup and forcibly destroyed at the
	 * end if still alive.
	 */
	private static Process threeJobs, failedDep, unknownFlow, noService, held, andGroup, killed;

	@BeforeAll
	static void startBrokerServiceAndRuns() throws Exception {
		// The directory under the service's content that holds the run index and the per-run job
		// files read by instanceOf and jobHistoriesOf.
		root = dir.resolve("content/sascontent/System/Applications/SAS Scheduler/SASJFSRoot").toFile();
		jfs = JfsService.start(dir.resolve("content"), "test-client", USER);
		client = jfs.client();

		// three jobs: second and third after the first ends, the third exits 2
		FlowInfo flow = newFlow("three");
		JobInfo first = addJob(flow, "first", "echo one; echo two");
		// A dependency with 1 as its second argument lets the job start once the first ends
		// whatever its code; depfails uses 0 so its second job needs exit code zero.
		flow.addEvent(addJob(flow, "second", "echo second"), new JobEventInfo(first, 1, -1, 0));
		flow.addEvent(addJob(flow, "third", "echo third; exit 2"), new JobEventInfo(first, 1, -1, 0));
		// The returned id, e.g. "tester_three", is the flow definition id the orchestrator is
		// launched with.
		String threeId = client.setFlowInfo("three", USER, XMLFactory.generateXML(flow, true), true);
		assertEquals(USER + "_three", threeId);

		// the second job runs only if the first ends 0; the first exits 1
		flow = newFlow("depfails");
		// Exit code 1 breaks the zero-code dependency, so only one job history is expected and the
		// summed flow code is 1.
		first = addJob(flow, "first", "exit 1");
		flow.addEvent(addJob(flow, "second", "echo never"), new JobEventInfo(first, 0, -1, 0));
		String depId = client.setFlowInfo("depfails", USER, XMLFactory.generateXML(flow, true), true);

		// a -> second -> third, held while the first runs
		flow = newFlow("held");
		// The 8 s sleep keeps the first job running long enough for the test to see it and put a
		// hold on the flow.
		first = addJob(flow, "first", "sleep 8");
		JobInfo second = addJob(flow, "second", "echo second");
		flow.addEvent(second, new JobEventInfo(first, 1, -1, 0));
		flow.addEvent(addJob(flow, "third", "echo third"), new JobEventInfo(second, 1, -1, 0));
		String heldId = client.setFlowInfo("held", USER, XMLFactory.generateXML(flow, true), true);

		// no end behaviour; the last job waits for the first AND the second to end, and fails
		flow = new FlowInfo("andgroup", null, flow.getScheduler());
		flow.setJobs(new ArrayList<Object>());
		// Type 0 here, against 1 for the OR group in OSTriggerTest; the last job must wait until
		// both dependencies are met.
		GroupingEventInfo both = new GroupingEventInfo(null, 0);
		both.addDependency(new JobEventInfo(addJob(flow, "first", "echo first"), 1, -1, 0));
		both.addDependency(new JobEventInfo(addJob(flow, "second", "sleep 3"), 1, -1, 0));
		flow.addEvent(addJob(flow, "last", "exit 3"), both);
		String andId = client.setFlowInfo("andgroup", USER, XMLFactory.generateXML(flow, true), true);

		// the flow's code is its last job's; another user's, it is killed while its one job runs (until a file is there)
		flow = newFlow("killed");
		// Overrides newFlow's summing behaviour (2) so the flow's code is its last job's.
		flow.setExitcodeBehaviorDataBinding(1);
		// The job polls once a second for the unblock file, which the kill test only creates after
		// the kill, so the job outlives the flow.
		addJob(flow, "first", "while [ ! -f '" + dir.resolve("unblock") + "' ]; do sleep 1; done");
		// Stored for user "other", giving the id "other_killed"; its running jobs are then listed
		// under "other".
		String killedId = client.setFlowInfo("killed", "other", XMLFactory.generateXML(flow, true), true);

		held = jfs.orchestrate(dir, "held", heldId, USER);
		andGroup = jfs.orchestrate(dir, "andgroup", andId, USER);
		threeJobs = jfs.orchestrate(dir, "three", threeId, USER);
		killed = jfs.orchestrate(dir, "killed", killedId, "other");
		Thread.sleep(2000); // a run's instance id is its start time in ms: the two runs must not share one
		failedDep = jfs.orchestrate(dir, "depfails", depId, USER);
		// An id the service never stored; the test expects the orchestrator to end with
		// PERM_DENIED.
		unknownFlow = jfs.orchestrate(dir, "unknown", "nosuchflow", USER);
		// no service reads the queues of another prefix
		noService = jfs.orchestrate(dir, "noservice", threeId, USER, "-Dsas.sasjfs.jms.queuePrefix=nobody.");
	}

	@AfterAll
	static void stop() throws Exception {
		// A process can still be null if the setup failed partway; destroyForcibly ends any run a
		// failed test left behind, such as the killed flow's blocked job.
		for (Process p : new Process[] { threeJobs, failedDep, unknownFlow, noService, held, andGroup, killed }) {
			if (p != null) {
				p.destroyForcibly();
			}
		}
		if (jfs != null) {
			jfs.stop();
		}
	}

	@Test
	void runsThreeJobsInOrderAndTheServiceHoldsTheirHistoryAndTheFlows() throws Exception {
		// This is the orchestrator process's exit code, 0 here although the flow itself ends in
		// Exit state with code 2.
		assertEquals(0, waitFor(threeJobs, "three"));

		List<Map<String, String>> jobs = jobHistories(USER + "_three");
		assertEquals(3, jobs.size(), jobs.toString());
		Map<String, String> first = job(jobs, "first"), second = job(jobs, "second"), third = job(jobs, "third");
		assertEquals("0", first.get("ExitCode"));
		// Newlines in the captured output are stored percent-encoded, so "echo one; echo two" is
		// recorded as "one%0Atwo%0A".
		assertEquals("one%0Atwo%0A", first.get("Stdout"));
		assertEquals("second%0A", second.get("Stdout"));
		assertEquals("2", third.get("ExitCode"));
		for (Map<String, String> later : Arrays.asList(second, third)) {
			// Times are epoch milliseconds; a dependent job may start in the same millisecond its
			// dependency finished, hence <=.
			assertTrue(Long.parseLong(first.get("FinishTime")) <= Long.parseLong(later.get("StartTime")));
			assertTrue(Long.parseLong(later.get("StartTime")) <= Long.parseLong(later.get("FinishTime")));
		}

		SASJFSFlowHistory history = flowHistory(USER + "_three");
		assertEquals("three", history.getFlowName());
		assertEquals(FlowHistory.State_Exit, history.getState());
		// With the summing behaviour the code is 0 + 0 + 2 = 2 from the three jobs.
		assertEquals(2, history.getErrorCode());
		assertNotNull(history.getStartTime());
		assertFalse(history.getFinishTime().before(history.getStartTime()));
	}

	@Test
	void doesNotRunAJobWhoseDependencyOnExitCodeZeroFails() throws Exception {
		assertEquals(0, waitFor(failedDep, "depfails"));

		List<Map<String, String>> jobs = jobHistories(USER + "_depfails");
		// The second job never started, so the run file holds one record.
		assertEquals(1, jobs.size(), jobs.toString());
		assertEquals("1", job(jobs, "first").get("ExitCode"));

		SASJFSFlowHistory history = flowHistory(USER + "_depfails");
		assertEquals(FlowHistory.State_Exit, history.getState());
		assertEquals(1, history.getErrorCode());
	}

	@Test
	void exitsWithItsCodeForAnUnknownFlowOrNoService() throws Exception {
		assertEquals(CLIReturnCodes.PERM_DENIED.getValue(), waitFor(unknownFlow, "unknown"));
		assertEquals(CLIReturnCodes.TRY_AGAIN.getValue(), waitFor(noService, "noservice"));
	}

	@Test
	void aHeldFlowStartsNoFurtherJobUntilItIsReleased() throws Exception {
		String flowId = USER + "_held";
		// Waits until a running job whose parent is this flow is listed, i.e. the first job has
		// started.
		until(() -> parents(client.getRunningJobs(USER)).contains(flowId), "the first job running");
		// The run's instance id comes back as a number; hold, release and state calls take it as a
		// string.
		String instance = String.valueOf(client.getFlowInstance(USER, flowId));
		assertTrue(client.holdFlow(instance));
		until(() -> "Runnable".equals(client.getFlowState(instance)), "the orchestrator taking the hold");
		// The hold does not stop the running job; its record appears when it ends after about 8 s.
		until(() -> jobHistoriesOf(instance).size() == 1, "the first job's end");
		Thread.sleep(15000); // more than a quantum
		assertEquals(1, jobHistoriesOf(instance).size());
		assertTrue(client.getRunningJobs(USER).isEmpty());

		// Taken before releasing, so the second job's start must be at or after this time if
		// nothing ran during the hold.
		long released = System.currentTimeMillis();
		assertTrue(client.releaseFlow(instance));
		assertEquals(0, waitFor(held, "held"));
		List<Map<String, String>> jobs = jobHistories(flowId);
		assertEquals(3, jobs.size(), jobs.toString());
		assertTrue(Long.parseLong(job(jobs, "second").get("StartTime")) >= released);
		// All three jobs exit 0, so the flow ends Done rather than Exit.
		assertEquals(FlowHistory.State_Done, flowHistory(flowId).getState());
	}

	@Test
	void runsAnAndGroupInOrderAndWithNoEndBehaviourEndsWithTheFailingLastJobsCode() throws Exception {
		assertEquals(0, waitFor(andGroup, "andgroup"));

		List<Map<String, String>> jobs = jobHistories(USER + "_andgroup");
		assertEquals(3, jobs.size(), jobs.toString());
		// Both members of the AND group must have finished before the last job starts, including
		// the 3 s sleep.
		long lastStart = Long.parseLong(job(jobs, "last").get("StartTime"));
		for (String before : Arrays.asList("first", "second")) {
			assertTrue(Long.parseLong(job(jobs, before).get("FinishTime")) <= lastStart);
		}
		SASJFSFlowHistory history = flowHistory(USER + "_andgroup");
		assertEquals(FlowHistory.State_Exit, history.getState());
		// With no exit-code behaviour set the flow ends with the failing last job's 3.
		assertEquals(3, history.getErrorCode());
	}

	@Test
	void aKilledFlowWhoseCodeIsItsLastJobsEndsKilled() throws Exception {
		String flowId = "other_killed";
		until(() -> parents(client.getRunningJobs("other")).contains(flowId), "the job running");
		// The kill is sent while the job is still blocked on the missing unblock file.
		assertTrue(client.killFlowInstance(String.valueOf(client.getFlowInstance("other", flowId))));
		Thread.sleep(20000); // more than a quantum: the flow ends before its job
		// Lets the blocked job end so the orchestrator process can exit and waitFor returns.
		Files.createFile(dir.resolve("unblock"));
		assertEquals(0, waitFor(killed, "killed"));
		// The flow stays Killed even though its job ended afterwards.
		assertEquals(FlowHistory.State_Killed, flowHistory(flowId).getState());
	}

	/**
	 * Like a supplier of booleans but allowed to throw the checked exceptions of the client calls.
	 */
	private interface Condition {
		boolean met() throws Exception;
	}

	/**
	 * Polls every 500 ms and fails with "No <what>" once 60 s have passed without the condition
	 * holding.
	 */
	private static void until(Condition condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.met()) {
			assertTrue(System.currentTimeMillis() < end, "No " + what);
			Thread.sleep(500);
		}
	}

	/**
	 * Running jobs are matched to a flow through their parent name, which holds the flow id.
	 */
	private static List<String> parents(List<RunHistory> jobs) {
		List<String> parents = new ArrayList<String>();
		for (RunHistory job : jobs) {
			parents.add(job.getParentNameDataBinding());
		}
		return parents;
	}

	private static FlowInfo newFlow(String name) {
		SchedulerServerInfo scheduler = new SchedulerServerInfo();
		scheduler.setName("SASJFS");
		scheduler.setJobExecutionProviderDataBinding("operatingSystem");
		FlowInfo flow = new FlowInfo(name, null, scheduler);
		flow.setJobs(new ArrayList<Object>());
		flow.setEndBehaviorDataBinding(1); // stop
		flow.setExitcodeBehaviorDataBinding(2); // sum of the exit codes
		return flow;
	}

	/**
	 * Appends by building a new list from the current jobs and setting it back; jobs keep the
	 * order they were added in.
	 */
	private static JobInfo addJob(FlowInfo flow, String name, String command) {
		JobInfo job = new JobInfo(name, null, 0);
		job.setCommandLine(command);
		List<Object> jobs = new ArrayList<Object>(flow.getJobs());
		jobs.add(job);
		flow.setJobs(jobs);
		return job;
	}

	/**
	 * Fails the test if the process is still running after 150 s; otherwise returns its exit code.
	 */
	private static int waitFor(Process p, String name) throws Exception {
		assertTrue(p.waitFor(150, TimeUnit.SECONDS), name + " did not end");
		return p.exitValue();
	}

	/** The instance id of the last run of a flow, from the service's index of runs. */
	private static String instanceOf(String flowDefId) throws Exception {
		// Each index line is split on "_:_" into the flow definition id and the instance id; the
		// first line whose first field matches wins.
		for (String line : Files.readAllLines(new File(root, "FlowHistoryInstances.dat").toPath())) {
			String[] parts = line.split("_:_");
			if (parts[0].equals(flowDefId)) {
				return parts[1];
			}
		}
		throw new AssertionError("No run of " + flowDefId);
	}

	private static SASJFSFlowHistory flowHistory(String flowDefId) throws Exception {
		// The instance id is read from the index again and must equal the history's numeric id.
		SASJFSFlowHistory history = client.retrieveFlowHistoryforInstance(instanceOf(flowDefId));
		assertNotNull(history);
		assertEquals(Long.parseLong(instanceOf(flowDefId)), history.getID());
		return history;
	}

	private static List<Map<String, String>> jobHistories(String flowDefId) throws Exception {
		return jobHistoriesOf(instanceOf(flowDefId));
	}

	/** The job histories of a run (none before its first job ends). */
	private static List<Map<String, String>> jobHistoriesOf(String instance) throws Exception {
		List<Map<String, String>> jobs = new ArrayList<Map<String, String>>();
		// The file only exists once a job of the run has ended, so an empty list lets the hold
		// test poll until the first record appears.
		File file = new File(root, "FlowDef/FlowInst_" + instance + ".dat");
		if (!file.exists()) {
			return jobs;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, String> fields = new HashMap<String, String>();
			// Splits on a literal pipe (escaped for the regex); a field with no '=' or one
			// starting with '=' is skipped, and the value keeps any later '=', so
			// "Name=first|ExitCode=0" gives {Name=first, ExitCode=0}.
			for (String field : line.split("\\|")) {
				int eq = field.indexOf('=');
				if (eq > 0) {
					fields.put(field.substring(0, eq), field.substring(eq + 1));
				}
			}
			jobs.add(fields);
		}
		return jobs;
	}

	/**
	 * Looks a record up by its Name field; failing, the message lists every record found.
	 */
	private static Map<String, String> job(List<Map<String, String>> jobs, String name) {
		for (Map<String, String> job : jobs) {
			if (name.equals(job.get("Name"))) {
				return job;
			}
		}
		throw new AssertionError("No history of job " + name + ": " + jobs);
	}
}

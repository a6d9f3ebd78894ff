/*
 * Exercises PIPScheduler end to end against an embedded ActiveMQ broker, a cluster master and one
 * command-line job runner. All three are started once in start() and shared by every test. Tests
 * write shell-script jobs into the JUnit temp directory and schedule flows of them. They then poll
 * the scheduler's flow history through waitFor and histories until runs finish, and check run
 * order, exit state, captured output, hold, release, trigger, kill, delete, per-flow history,
 * construction from metadata and predefined calendars on the master. Because the cluster and
 * scheduler are static, flows from one test stay visible to the others, so each test uses its own
 * flow names.
 */
package com.ralnoro.scheduler.api.servers.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.PredefinedCalendar;
import com.ralnoro.scheduler.api.servers.ip.engine.TimeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.EmbeddedCluster;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.CommandLineJobServerFromMetadata;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JMSClientSupport;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PIPScheduler against a master and a job runner on an embedded broker.
 */
class PIPSchedulerTest {

	/**
	 * A static temp directory is shared by the whole class and holds the broker store, the
	 * runner's settings file and every job script.
	 */
	@TempDir
	static Path dir;
	/**
	 * Set in start() and torn down in stop(); every test talks to the same cluster, runner and
	 * scheduler.
	 */
	static EmbeddedCluster cluster;
	static JMSClientSupport runner;
	static PIPScheduler pip;

	@BeforeAll
	static void start() throws Exception {
		// the cluster name and unbound destinations of the README's dip.properties, as a PIPScheduler made from the
		// metadata server's distributed scheduling server has them
		cluster = new EmbeddedCluster("D-IPScheduler", dir.resolve("store").toFile());
		// The trimming must happen before startBroker, startMaster and writeSettings, because the
		// master reads these settings and writeSettings copies them at call time, so the broker
		// side and the runner get the same trimmed set.
		cluster.settings.keySet().removeIf(key -> key.toString().startsWith("queue.") || key.toString().startsWith("topic."));
		cluster.startBroker();
		cluster.startMaster();
		// The runner reads its connection settings from a properties file written from the same
		// cluster settings, with no extra keys.
		runner = CommandLineJobServerFromMetadata.start(new String[] {
				cluster.writeSettings(dir.resolve("runner.properties").toFile(), new Properties()).getPath() });
		SchedulerServerInfo ssi = new SchedulerServerInfo("DIP", SchedulerServerInfo.ClassID_DIP);
		ssi.setId("pip-test");
		ssi.setUsername("Anonymous");
		// The scheduler is built straight from the in-memory cluster settings, not from a file.
		pip = new PIPScheduler(ssi, IPScheduler.getLogger(), cluster.settings);
	}

	@AfterAll
	static void stop() throws Exception {
		// The runner is shut down before the cluster stops the master and broker that it is
		// connected to.
		runner.shutdown(0);
		cluster.stop();
	}

	/**
	 * Polls every 200 ms for up to 60 s, then asserts the condition once more, so a timeout fails
	 * the test instead of returning quietly, and a condition that turns true at the last moment
	 * still passes.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Writes the script to <name>.sh and gives the job the id <name>-id; for example job("first",
	 * ...) runs "sh <dir>/first.sh" with id "first-id", which is the id later passed to
	 * getStandardOut.
	 */
	static JobInfo job(String name, String script) throws Exception {
		File file = dir.resolve(name + ".sh").toFile();
		Files.write(file.toPath(), script.getBytes());
		JobInfo job = new JobInfo(name, name + "-id", 0);
		job.setCommandLine("sh " + file, false);
		return job;
	}

	/**
	 * Returns at most 5 runs of the named flow, and rethrows checked exceptions as
	 * IllegalStateException so the call can sit inside a BooleanSupplier lambda.
	 */
	static List<FlowHistory> histories(String flow) {
		try {
			return pip.getFlowHistoryList(flow, (String)null, 5);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void twoDependentJobsRunInOrderAndTheirHistoryAndOutputComeBack() throws Exception {
		// Both scripts append their name to this file, so its lines show the order in which the
		// jobs ran.
		File order = dir.resolve("order.txt").toFile();
		JobInfo first = job("first", "echo first >> " + order + "\necho out-first\n");
		JobInfo second = job("second", "echo second >> " + order + "\necho err-second >&2\nexit 3\n");
		FlowInfo flow = new FlowInfo("two", null, Arrays.asList(first, second), null);
		// second waits on an event of job first, which is what makes the expected file contents
		// "first" then "second".
		flow.addEvent(second, new JobEventInfo("first", 0, 21, 0));

		assertTrue(pip.scheduleFlowNow(flow));
		// Waits for exactly one run of "two" that has a finish time, so the assertions below see a
		// completed run.
		waitFor(() -> histories("two").size() == 1 && histories("two").get(0).getFinishTime() != null);

		assertEquals(Arrays.asList("first", "second"), Files.readAllLines(order.toPath()));
		FlowHistory history = histories("two").get(0);
		// second ends with exit 3, so the flow as a whole is expected to end in State_Exit.
		assertEquals(FlowHistory.State_Exit, history.getState());
		String instance = history.getInstanceName();
		// Output is looked up by flow instance name plus job id: first's stdout and second's
		// stderr.
		assertTrue(pip.getStandardOut(instance, "first-id").toString().startsWith("out-first"));
		assertTrue(pip.getStandardError(instance, "second-id").toString().startsWith("err-second"));
	}

	@Test
	void listsTriggersHoldsReleasesKillsAndDeletes() throws Exception {
		File done = dir.resolve("nap-done").toFile();
		JobInfo next = job("next", "touch " + done + "\n");
		// nap touches "<done>-started", sleeps 4 s and then touches done; next also touches done
		// but only runs after nap's event, so done exists only if either job got past the sleep.
		FlowInfo flow = new FlowInfo("sleeper", null, Arrays.asList(job("nap", "touch " + done + "-started\nsleep 4\ntouch " + done + "\n"), next), null);
		flow.addEvent(next, new JobEventInfo("nap", 1, 21, 0));
		// scheduleFlow, unlike scheduleFlowNow, does not start a run, so nothing executes until
		// triggerFlow below.
		assertTrue(pip.scheduleFlow(flow));
		String flowID = pip.getUserSession().getFlowID("sleeper");
		ScheduledFlowInfo listed = pip.getScheduledFlows(null, null).stream()
				.filter(f -> f.getName().equals("sleeper")).findFirst().get();
		// The listed flow's schedule definition binding is the same ID the user session reports
		// for the flow name.
		assertEquals(flowID, listed.getScheduleDefinitionIdDataBinding());
		assertFalse(pip.getJobRenderers(null).isEmpty());

		assertTrue(pip.holdFlow(flowID));
		// A held flow is expected to show up in the listing as display-only.
		waitFor(() -> pip.getScheduledFlows(null, null).stream().anyMatch(f -> f.getName().equals("sleeper") && f.isDisplayOnly()));
		assertTrue(pip.releaseFlow(flowID));

		// Waiting for both the running-jobs entry and the started marker ensures the kill lands
		// while nap is inside its sleep.
		assertTrue(pip.triggerFlow(flowID));
		waitFor(() -> pip.getRunningJobs(null, null).stream().anyMatch(j -> j.getItemNameDataBinding().equals("nap")));
		waitFor(() -> new File(done + "-started").exists());
		String instance = histories("sleeper").get(0).getInstanceName();
		assertTrue(pip.killFlowInstance(instance));
		waitFor(() -> histories("sleeper").get(0).getState() == FlowHistory.State_Killed);
		// Sleeping 4.5 s, longer than nap's 4 s sleep, gives any job that survived the kill time
		// to create done.
		Thread.sleep(4500);
		assertFalse(done.exists());

		assertTrue(pip.deleteFlow(flowID));
		assertFalse(pip.getScheduledFlows(null, null).stream().anyMatch(f -> f.getName().equals("sleeper")));
	}

	@Test
	void eachFlowsHistoryListsOnlyItsOwnRuns() throws Exception {
		FlowInfo alpha = new FlowInfo("alpha", null, Arrays.asList(job("a", "exit 0\n")), null);
		FlowInfo beta = new FlowInfo("beta", null, Arrays.asList(job("b", "exit 0\n")), null);
		// With && beta is only scheduled if alpha was scheduled successfully.
		assertTrue(pip.scheduleFlowNow(alpha) && pip.scheduleFlowNow(beta));
		waitFor(() -> histories("alpha").size() == 1 && histories("alpha").get(0).getFinishTime() != null
				&& histories("beta").size() == 1 && histories("beta").get(0).getFinishTime() != null);

		for (FlowInfo flow : new FlowInfo[] { alpha, beta }) {
			// getFlowHistoryList(FlowInfo) must return only this flow's single run, the same
			// instance that the name-based lookup finds.
			List<FlowHistory> own = pip.getFlowHistoryList(flow);
			assertEquals(1, own.size());
			assertEquals(histories(flow.getName()).get(0).getInstanceName(), own.get(0).getInstanceName());
		}
	}

	@Test
	void aPIPSchedulerFromTheMetadataServersDistributedSchedulingServerListsTheFlows() throws Exception {
		// The flow is scheduled through pip; a second scheduler built from metadata must then see
		// it.
		assertTrue(pip.scheduleFlow(new FlowInfo("listed", null, Arrays.asList(job("listed", "exit 0\n")), null)));
		ServerComponent server = MetaUtilities.getSchedulerServers(SchedulerServerInfo.ClassID_DIP, MetaUtilities.getDefaultStore(),
				"A0000001.A5000001").get(0);
		// the content names the broker on localhost:61616; this test's broker is on a free port
		for (Object property : server.getProperties()) {
			// Only the property whose name equals PropJMSNamingProviderURL gets its default value
			// replaced with this test's broker URL.
			if (((Property)property).getPropertyName().equals(PIPScheduler.PropJMSNamingProviderURL)) {
				((Property)property).setDefaultValue(cluster.settings.getProperty(PIPScheduler.PropJMSNamingProviderURL));
			}
		}
		PIPScheduler fromMetadata = (PIPScheduler)MetaUtilities.getSchedulingServer(server);
		// The username is set on the server component before listing.
		fromMetadata.getServerComponent().setUsername("sasdemo");
		// Finding "listed" shows that the metadata-built scheduler reaches the same master as pip.
		assertTrue(fromMetadata.getScheduledFlows(null, null).stream().anyMatch(f -> f.getName().equals("listed")));
	}

	@Test
	void predefinedCalendarIsAddedListedFoundInUseAndUpdatedOnTheMaster() throws Exception {
		AbstractUserSession session = pip.getUserSession();
		FlowManager manager = session.getFlowManager();
		PredefinedCalendar calendar = new PredefinedCalendar(IPScheduler.getLogger());
		calendar.setName("weekdays");
		calendar.setRecurrence(new DailyRecurrence());
		// addPredefinedCalendars returns one ID per calendar passed, in order; index 0 is this
		// calendar's ID.
		String id = manager.addPredefinedCalendars(session.getSessionID(), new PredefinedCalendar[] { calendar })[0];
		assertTrue(Arrays.stream(manager.getPredefinedCalendarIDInfos(session.getSessionID()))
				.anyMatch(info -> info.getID().equals(id) && info.getName().equals("weekdays")));
		// A calendar that no flow uses yet yields an empty array.
		assertEquals(0, manager.isPredefinedCalendarInUse(session.getSessionID(), id).length);

		TopLevelFlow flow = new TopLevelFlow(IPScheduler.getLogger());
		flow.setName("on-calendar");
		TimeDependency time = new TimeDependency(IPScheduler.getLogger());
		time.setCalendarID(id);
		flow.setTriggerConditions(time);
		String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
		// Once the flow's time dependency names the calendar, the first row's first element of the
		// in-use result is that flow's ID.
		assertEquals(flowID, manager.isPredefinedCalendarInUse(session.getSessionID(), id)[0][0]);
		// Three trigger times are asked for, and the entry at index 3 is expected to be
		// INVALID_TIME.
		assertEquals(FlowManager.INVALID_TIME, session.getScheduledTriggerTimes(flowID, null, null, 3).get(3));

		PredefinedCalendar stored = manager.getPredefinedCalendars(session.getSessionID(), new String[] { id })[0];
		stored.setDescription("changed");
		assertTrue(manager.updatePredefinedCalendar(session.getSessionID(), stored));
		// The update is checked on the master's own calendar store, not through the session.
		assertEquals("changed", cluster.master.getCalendarForID(id).getDescription());
		// The flow is deleted again so it does not stay in the shared master for the other tests.
		session.deleteFlows(new String[] { flowID });
	}
}

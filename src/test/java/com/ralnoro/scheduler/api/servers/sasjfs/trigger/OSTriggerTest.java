/*
 * Tests the trigger tool OSTrigger, the trigger service OSTriggerService and LinuxTaskScheduler,
 * with a broker and the service's client in this JVM and the tool and service run as child JVMs by
 * java and assertExit. Setup writes a log4j2 configuration and an executable script that runs
 * FlowOrchestrator on the test class path, then stores HA, the broker and that script as
 * properties of the scheduling server in the metadata store; teardown deletes those properties.
 * Most tests rewrite the user's real crontab and read it back with crontabLines. The ordered tests
 * share the service identity: order 1 lets the service become primary and then stops it, and order
 * 3 claims the primary id for the client.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.JfsService;
import com.ralnoro.scheduler.api.servers.sasjfs.floworchestration.FlowOrchestrator;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.LinuxTaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIReturnCodes;
import com.ralnoro.scheduler.model.AbstractRecurrence;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;
import com.ralnoro.scheduler.model.XMLFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trigger tool and the trigger service against the running job flow scheduler service: an ActiveMQ broker on a
 * free localhost port and the service (JFSScheduleManagerMain, HA on) in this JVM; the programs end with System.exit,
 * so they run in child JVMs. The user's real crontab is saved first and put back at the end.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OSTriggerTest {

	/**
	 * Also passed to the service as its -name.
	 */
	private static final String JFS_SERVER = "SAS Job Flow Scheduler - localhost";
	private static final String USER = "tester";
	/**
	 * A line the tests put in crontab themselves; every scheduling change must leave it in place.
	 */
	private static final String KEEP = "5 4 * * * echo keep-me";

	private static JfsService s_jfs;
	@TempDir
	static Path s_dir;
	private static String s_savedCrontab;
	private static ServerComponent s_server;
	/**
	 * Exactly the properties added in setup, kept so teardown removes those and no others.
	 */
	private static List<Property> s_settings = new ArrayList<Property>();
	private static OSTriggerClient s_client;
	/**
	 * Path of the orchestrator script; it appears in every crontab line the tool writes.
	 */
	private static String s_orchestrator;

	@BeforeAll
	static void startService() throws Exception {
		// crontab -l exits non-zero when the user has no crontab; null then makes teardown remove
		// the crontab instead of restoring it.
		Run saved = crontab("-l");
		s_savedCrontab = saved.exitCode == 0 ? saved.output : null;
		// Written into the config directory, which every child JVM gets as -config; the trigger
		// package logs at debug.
		Files.write(s_dir.resolve("log4j2.xml"), Arrays.asList("<Configuration status=\"warn\"><Appenders>",
				"<Console name=\"Out\" target=\"SYSTEM_OUT\"><PatternLayout pattern=\"%-5p %c{1} - %m%n\"/></Console></Appenders>",
				"<Loggers><Logger name=\"com.ralnoro.scheduler.api.servers.sasjfs.trigger\" level=\"debug\"/>",
				"<Root level=\"warn\"><AppenderRef ref=\"Out\"/></Root></Loggers></Configuration>"));
		s_orchestrator = s_dir.resolve("orchestrator.sh").toString();
		// The script passes -config and -user and then forwards its own arguments with "$@"; the
		// single quotes keep paths with spaces whole, and exec makes the script's exit code the
		// orchestrator's.
		Files.write(Paths.get(s_orchestrator), Arrays.asList("#!/bin/sh", "exec '" + javaCommand() + "' -cp '"
				+ System.getProperty("java.class.path") + "' " + FlowOrchestrator.class.getName() + " -config '" + s_dir
				+ "' -user " + USER + " \"$@\""));
		// Without the execute bit, neither crontab nor the service could run the script.
		new File(s_orchestrator).setExecutable(true);

		// Only the broker now; the service is started below, after the settings are saved in
		// metadata.
		s_jfs = JfsService.startBroker("ostrigger");

		// the scheduling server's settings: HA on (so the trigger service can be the primary node), the orchestrator
		MdObjectStore store = MetaUtilities.getDefaultStore();
		SchedulerServerInfo info = new SchedulerServerInfo(JFS_SERVER, null);
		// The fixed id the scheduling server is looked up by in the default store.
		info.setId("A5000001.SS000002");
		s_server = MetaUtilities.getSchedulerServer(info, store);
		String[][] settings = { { "UseHA", "true" }, { "java.naming.provider.url", s_jfs.url() },
				{ "java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory" },
				{ "FlowOrchCommand", s_orchestrator }, { "OSCommandPath", "/usr/bin" } };
		for (String[] setting : settings) {
			// Each property is also kept in s_settings for teardown.
			s_settings.add(MetaUtilities.setProperty(s_server, setting[0], store.getFactory(), store, setting[1]));
		}
		s_server.updateMetadataAll();

		// Starts the service in this JVM with an OSTriggerClient for it; "-name" selects the
		// scheduling server configured above.
		s_client = s_jfs.startService(s_dir.resolve("content"), OSTriggerClient::new, "ostrigger-test", USER, "-name",
				JFS_SERVER);
	}

	@AfterAll
	static void stopService() throws Exception {
		// Puts the saved crontab back from a file.
		if (s_savedCrontab != null) {
			Path saved = s_dir.resolve("saved-crontab");
			Files.write(saved, s_savedCrontab.getBytes(StandardCharsets.UTF_8));
			crontab(saved.toString());
		} else {
			crontab("-r");
		}
		if (s_jfs != null) {
			s_jfs.stop();
		}
		// Each added property is taken out of the server's list and deleted, and the server is
		// then saved once.
		AssociationList properties = s_server.getProperties();
		for (Property setting : s_settings) {
			properties.remove(properties.indexOf(setting));
			MetaUtilities.getDefaultStore().getFactory().deleteMetadataObject(setting);
		}
		s_server.updateMetadataAll();
	}

	@Test
	@Order(1)
	void serviceBecomesPrimaryAnswersStatusRefusesUnlicensedLaunchesAndStopsThenStatusSaysNotRunning() throws Exception {
		File log = s_dir.resolve("service.log").toFile();
		// The service's output goes to service.log, which is shown when a check fails.
		Process service = java(OSTriggerService.class, log, "-start", "-jmsUrl", s_jfs.url(), "-config", s_dir.toString());
		try {
			// Waits up to 40 seconds for the client to see the primary id as the service's id.
			String primary = JMSUtilities.generatePrimaryId();
			long deadline = System.currentTimeMillis() + 40000;
			while (!primary.equals(s_client.getServiceId()) && System.currentTimeMillis() < deadline) {
				Thread.sleep(500);
			}
			assertEquals(primary, s_client.getServiceId(), read(log));
			// a stale answer (no time stamp) waiting on the queue is passed over for the service's own
			s_client.getSchedulerResultsQueue().setMessageTimestampEnabled(false);
			// An answer of "0" with no time stamp, left on the results queue before the status
			// call.
			s_client.sendResponseToClient(s_client.getSchedulerResultsQueue(), "0", primary, "status");
			s_client.getSchedulerResultsQueue().setMessageTimestampEnabled(true);
			// -status exits 0 while the service runs.
			assertExit(0, OSTriggerService.class, "-status");

			// the launcher's licence check refuses: the request is answered, nothing is launched
			File launched = s_dir.resolve("launched").toFile();
			// The request is answered with PERM_DENIED.
			assertEquals(CLIReturnCodes.PERM_DENIED.getValue(),
					request(primary, "scheduleflow", "touch " + launched, USER, "secret", "ScheduleFlow"));
			// no user for the launcher: no process, and still an answer
			assertEquals(CLIReturnCodes.TRY_AGAIN.getValue(),
					request(primary, "executeflow", "touch " + launched, "", "secret", "ExecuteFlow"));
			// Neither request created the file, so no command ran.
			assertFalse(launched.exists());

			assertExit(0, OSTriggerService.class, "-stop");
			// The service must end within 20 seconds with exit code 0.
			assertTrue(service.waitFor(20, TimeUnit.SECONDS), read(log));
			assertEquals(0, service.exitValue());
			assertExit(255, OSTriggerService.class, "-status"); // -1: not running
		} finally {
			service.destroyForcibly();
		}
	}

	@Test
	@Order(2)
	void schedulesReschedulesAndUnschedulesTheFlowsTimeTriggersInCrontab() throws Exception {
		setCrontab(KEEP);
		// Two time events in an OR group: Monday and Wednesday at 8:30 and every day at 17:45.
		String flowId = saveFlow("nightly", triggers(weekly(AbstractRecurrence.MONDAY | AbstractRecurrence.WEDNESDAY, "8", "30"),
				daily("17", "45")), false);
		// The tail of each crontab line; the leading space divides it from the time fields.
		String command = " " + s_orchestrator + " -execute " + flowId + " -jmsUrl " + s_jfs.url();

		assertExit(0, OSTrigger.class, "-schedule", flowId);
		// KEEP stays first; Monday and Wednesday become days 1,3 in the day-of-week field, and the
		// daily event has * there.
		assertEquals(Arrays.asList(KEEP, "30 8 * * 1,3" + command, "45 17 * * *" + command), crontabLines());
		// Scheduling records a trigger id for the flow.
		assertFalse(s_client.getTriggerId(flowId).isEmpty());

		// Saving the same name again replaces its triggers; -reschedule then swaps both lines for
		// one.
		saveFlow("nightly", triggers(weekly(AbstractRecurrence.FRIDAY, "6", "15")), false);
		assertExit(0, OSTrigger.class, "-reschedule", flowId);
		assertEquals(Arrays.asList(KEEP, "15 6 * * 5" + command), crontabLines());

		assertExit(0, OSTrigger.class, "-unschedule", flowId);
		assertEquals(Collections.singletonList(KEEP), crontabLines());
	}

	@Test
	@Order(3)
	void executeRunsTheFlowNowAndExitsWithTheOrchestratorsCode() throws Exception {
		// Claims the primary id for the client in this JVM, as the service of order 1 has stopped.
		assertTrue(s_client.setServiceId(JMSUtilities.generatePrimaryId()));
		File ran = s_dir.resolve("ran").toFile();
		// A run-now flow with no trigger, whose job writes the file checked below.
		String flowId = saveFlow("now", null, true, "echo ran > " + ran);

		// The flow is run by the orchestrator script, which makes the file.
		assertExit(0, OSTrigger.class, "-execute", flowId);
		assertTrue(ran.exists());
		// an unknown flow: the orchestrator refuses it and the tool passes its code on
		assertExit(CLIReturnCodes.PERM_DENIED.getValue(), OSTrigger.class, "-execute", "nosuchflow");
	}

	@Test
	@Order(4)
	void withoutAFlowIdOrATimeTriggerNothingIsScheduled() throws Exception {
		setCrontab(KEEP);
		// triggers() with no events gives null, so this flow has no trigger.
		String manual = saveFlow("manual", triggers(), false);

		// An empty flow id and a flow with no time trigger both give TRY_AGAIN, and crontab keeps
		// only KEEP.
		assertExit(CLIReturnCodes.TRY_AGAIN.getValue(), OSTrigger.class, "-schedule", "");
		assertExit(CLIReturnCodes.TRY_AGAIN.getValue(), OSTrigger.class, "-schedule", manual);
		assertEquals(Collections.singletonList(KEEP), crontabLines());
	}

	@Test
	void aFlowAlreadyInCrontabHasItsLinesReplaced() throws Exception {
		// Starts with no crontab; the exit code is not checked.
		crontab("-r");
		// Scheduled twice under the same name "resync"; the second time must replace the first
		// line, not add to it.
		LinuxTaskScheduler first = new LinuxTaskScheduler(Arrays.asList(daily("1", "10")), "run -execute resync", "resync", null);
		assertNotNull(first.scheduleTask());
		LinuxTaskScheduler again = new LinuxTaskScheduler(Arrays.asList(daily("2", "20")), "run -execute resync", "resync", null);
		assertNotNull(again.scheduleTask());
		assertEquals(Collections.singletonList("20 2 * * * run -execute resync"), crontabLines());
	}

	@Test
	void unschedulingWithoutACrontabSucceeds() throws Exception {
		crontab("-r");
		// Deleting works with no events, no command and no crontab at all.
		assertTrue(new LinuxTaskScheduler(null, null, "nothing", null).deleteTask());
	}

	@Test
	void aTriggerEveryOtherFridayRunsOnFridays() throws Exception {
		crontab("-r");
		TimeEventInfo fortnightly = weekly(AbstractRecurrence.FRIDAY, "6", "15");
		((WeeklyRecurrence) fortnightly.getRecurrence()).setSkipCount(2);
		assertNotNull(new LinuxTaskScheduler(Arrays.asList(fortnightly), "run -execute other", "other", null).scheduleTask());
		assertEquals(Collections.singletonList("15 6 * * 5 run -execute other"), crontabLines());
	}

	@Test
	void aConfigDirWithASpaceIsFound() throws Exception {
		// A directory name with a space, holding a copy of the log configuration.
		Path config = Files.createDirectories(s_dir.resolve("sas config"));
		Files.copy(s_dir.resolve("log4j2.xml"), config.resolve("log4j2.xml"));
		File output = File.createTempFile("OSTrigger", ".log", s_dir.toFile());
		// An empty flow id gives TRY_AGAIN, which shows the tool started and ran with this config
		// directory.
		Process p = java(OSTrigger.class, output, "-schedule", "", "-jmsUrl", s_jfs.url(), "-config", config.toString());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "OSTrigger did not end");
		assertEquals(CLIReturnCodes.TRY_AGAIN.getValue(), p.exitValue(), read(output));
	}

	@Test
	void theOrchestratorCommandNamesTheJmsUrlOnlyWhenOneIsSet() {
		// With no JMS URL the command has only -execute and the flow id; with one, -jmsUrl and
		// -jmsContextFactory follow, and code 4 adds -runNow.
		assertEquals("orch -execute f1", OSTriggerUtilities.buildFlowOrchestratorCommand(1, "orch", "f1", null, null));
		assertEquals("orch -runNow -execute f1 -jmsUrl tcp://localhost:1 -jmsContextFactory F",
				OSTriggerUtilities.buildFlowOrchestratorCommand(4, "orch", "f1", "tcp://localhost:1", "F"));
	}

	/** Sends a launch request to the trigger service and returns its answer. */
	private static int request(String serviceId, String action, String command, String user, String key, String tag)
			throws Exception {
		// The fields are joined by "_;_": action, command, host, port, user, key and "false"; the
		// tag also matches the reply to its request.
		s_client.sendResponseToClient(s_client.getSchedulerRequestQueue(), action + "_;_" + command + "_;_localhost_;_1981_;_"
				+ user + "_;_" + key + "_;_false", serviceId, tag);
		// Waits up to 20 seconds for the reply with the same service id and tag.
		Message reply = s_client.receiveRequestFromServer(s_client.getSchedulerResultsQueue(), serviceId, tag, 20000);
		assertNotNull(reply, tag + " not answered");
		return JMSUtilities.getInt(reply);
	}

	/** Saves a flow of one job with its trigger in the service, as the job flow scheduler does. */
	private static String saveFlow(String name, TriggerEventInfo trigger, boolean runNow, String... command) throws Exception {
		SchedulerServerInfo scheduler = new SchedulerServerInfo();
		scheduler.setName("SASJFS");
		scheduler.setJobExecutionProviderDataBinding("operatingSystem");
		FlowInfo flow = new FlowInfo(name, trigger, scheduler);
		flow.setEndBehaviorDataBinding(1); // stop; the flow's exit code is its last job's
		JobInfo job = new JobInfo("job", null, 0);
		job.setCommandLine(command.length > 0 ? command[0] : "true");
		flow.setJobs(new ArrayList<Object>(Collections.singletonList(job)));
		// Run-now and scheduled flows are written by different forms of generateXML; setFlowInfo
		// gets the runNow flag as well and returns the flow id.
		String xml = runNow ? XMLFactory.generateXML(flow, true) : XMLFactory.generateXML(flow, true, true, true);
		return s_client.setFlowInfo(name, USER, xml, runNow);
	}

	/** The trigger of a flow: its one time event, or any of them (an OR group); none without events. */
	private static TriggerEventInfo triggers(TimeEventInfo... events) {
		// No events: a flow with no trigger.
		if (events.length == 0) {
			return null;
		}
		if (events.length == 1) {
			return new TriggerEventInfo(events[0], null);
		}
		// A GroupingEventInfo with 1 here is the OR group; each time event is added to it.
		GroupingEventInfo any = new GroupingEventInfo(null, 1);
		for (TimeEventInfo event : events) {
			any.addDependency(event);
		}
		return new TriggerEventInfo(any, null);
	}

	private static TimeEventInfo weekly(int days, String hours, String minutes) {
		WeeklyRecurrence recurrence = new WeeklyRecurrence();
		recurrence.setDaysToRun(days);
		// Takes the same 60 and -1 as daily.
		return new TimeEventInfo(recurrence, USER, hours, minutes, 60, -1, null);
	}

	private static TimeEventInfo daily(String hours, String minutes) {
		return new TimeEventInfo(new DailyRecurrence(), USER, hours, minutes, 60, -1, null);
	}

	/** The exit code and output of a program. */
	private static final class Run {
		final int exitCode;
		final String output;

		Run(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	private static String javaCommand() {
		// The running JVM's own java, so child JVMs use the same runtime.
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	/** Starts the main class in a child JVM with the test class path, its output going to the file. */
	private static Process java(Class<?> main, File output, String... args) throws Exception {
		List<String> command = new ArrayList<String>(
				Arrays.asList(javaCommand(), "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard out, and both go to the file.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	/** Runs the main class in a child JVM against the service and checks its exit code. */
	private static void assertExit(int expected, Class<?> main, String... args) throws Exception {
		// A log file of its own for each run, shown in the message when the exit code is wrong.
		File output = File.createTempFile(main.getSimpleName(), ".log", s_dir.toFile());
		List<String> all = new ArrayList<String>(Arrays.asList(args));
		// -jmsUrl and -config are always added after the given arguments.
		all.addAll(Arrays.asList("-jmsUrl", s_jfs.url(), "-config", s_dir.toString()));
		Process p = java(main, output, all.toArray(new String[0]));
		// A child that runs past 60 seconds fails the test.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), main.getSimpleName() + " did not end");
		assertEquals(expected, p.exitValue(), main.getSimpleName() + " " + all + "\n" + read(output));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Run crontab(String arg) throws Exception {
		Process p = new ProcessBuilder("crontab", arg).redirectErrorStream(true).start();
		// Output is read before waitFor, so a full pipe cannot stall crontab.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(p.waitFor(), output);
	}

	private static void setCrontab(String... lines) throws Exception {
		Path file = s_dir.resolve("crontab");
		Files.write(file, Arrays.asList(lines));
		// The file must be installed as the crontab.
		assertEquals(0, crontab(file.toString()).exitCode);
	}

	private static List<String> crontabLines() throws Exception {
		Run list = crontab("-l");
		assertEquals(0, list.exitCode, list.output);
		// Split into lines and empty ones dropped, so a trailing newline adds no entry.
		List<String> lines = new ArrayList<String>(Arrays.asList(list.output.split("\n")));
		lines.removeIf(String::isEmpty);
		return lines;
	}
}

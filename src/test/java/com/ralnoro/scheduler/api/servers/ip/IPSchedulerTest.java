/*
 * Runs flows on one IPScheduler, opened in @BeforeAll with its persistence folder under a
 * temporary directory shared by all tests. Each job is a shell script that appends its name to
 * ran.txt and prints out-name. ran() therefore shows which jobs ran and in what order, and
 * output() reads a job's first output line back through the user session. Tests schedule flows on
 * triggers due now or run them at once, then poll with waitFor and finished until the latest
 * history ends. The restart test runs main in a second JVM on another folder and reopens that
 * folder here.
 */
package com.ralnoro.scheduler.api.servers.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.JobHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.RunHistory;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.svcs.mail.client.MailService;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flows of the model scheduled on the in-process scheduling server, their jobs run as processes of this machine,
 * with a persistence folder in a temporary directory.
 */
class IPSchedulerTest {

	@TempDir
	static Path dir;
	static IPScheduler scheduler;

	@BeforeAll
	static void start() {
		// The file-trigger property is set to 500 only while the scheduler is built and is cleared
		// straight afterwards.
		System.setProperty(ExecutionProviderBase.PropFileTrigger, "500");
		scheduler = open("ip-test", dir.resolve("store"));
		System.clearProperty(ExecutionProviderBase.PropFileTrigger);
	}

	@Test
	void triggeredFlowRunsItsJobsInOrderAndKeepsTheirHistories() throws Exception {
		JobInfo first = job("first", "exit 0");
		JobInfo second = job("second", "exit 0");
		JobInfo third = job("third", "exit 3");
		FlowInfo flow = flow("Three", dueNow(), first, second, third);
		// second and third both depend on first alone, so only their order relative to first is
		// asserted.
		flow.addEvent(second, new JobEventInfo(first, 0, 0, 0));
		flow.addEvent(third, new JobEventInfo(first, 0, 0, 0));

		assertTrue(scheduler.scheduleFlow(flow));
		IPFlowHistory history = (IPFlowHistory)finished(scheduler, flow);

		List<String> ran = ran();
		assertTrue(ran.indexOf("first") < ran.indexOf("second") && ran.indexOf("first") < ran.indexOf("third"), ran.toString());
		// The flow ends in State_Exit with error code 3, the exit code of third, which is the only
		// job that exits non-zero.
		assertEquals(FlowHistory.State_Exit, history.getState());
		assertEquals(3, history.getErrorCode());
		List<RunHistory> jobs = history.getRunHistory().getSubHistories();
		JobHistory thirdRun = find(jobs, "third");
		assertEquals(Arrays.asList(0, 0, 3), Arrays.asList(find(jobs, "first").getReturnCode(),
				find(jobs, "second").getReturnCode(), thirdRun.getReturnCode()));
		// The finish time must not be before the start time, which allows equal times for a job
		// that ends at once.
		assertFalse(thirdRun.getFinishTime().before(thirdRun.getStartTime()));
		// The first captured line of third is the out-third echo, written before exit 3.
		assertEquals("out-third", output(scheduler, history, thirdRun));
	}

	@Test
	void runNowSkipsAJobOnAFailedExitCodeAndRunsAFileJobOnceTheFileAppears() throws Exception {
		File file = dir.resolve("arrived.txt").toFile();
		JobInfo fails = job("fails", "exit 1");
		JobInfo onSuccess = job("onSuccess", "exit 0");
		JobInfo onFile = job("onFile", "exit 0");
		// The flow has no trigger; scheduleFlowNow starts it at once.
		FlowInfo flow = flow("Now", null, fails, onSuccess, onFile);
		// onSuccess waits on fails with the values 3, 21 and 0. Since fails exits 1, onSuccess is
		// expected to be skipped and recorded as not run.
		flow.addEvent(onSuccess, new JobEventInfo(fails, 3, 21, 0));
		// onFile waits on arrived.txt, which does not exist yet.
		flow.addEvent(onFile, new FileEventInfo(file.getPath(), 0, 0, 0));

		assertTrue(scheduler.scheduleFlowNow(flow));
		waitFor(() -> ran().contains("fails"));
		// The pause lets the file checks run while the file is still missing, so onFile must not
		// have started.
		Thread.sleep(600);
		assertFalse(ran().contains("onFile"));
		// Creating the file releases onFile, and finished then waits for the whole flow to end.
		assertTrue(file.createNewFile());
		FlowHistory history = finished(scheduler, flow);

		assertTrue(ran().contains("onFile"));
		assertFalse(ran().contains("onSuccess"));
		List<RunHistory> jobs = ((IPFlowHistory)history).getRunHistory().getSubHistories();
		assertEquals(RunHistory.COMPLETION_CODE_NOTRUN, find(jobs, "onSuccess").getCompletionCode());
	}

	@Test
	void aFileExistsTriggerStartsItsFlowOnceForACheckThatFindsTheFile() throws Exception {
		File file = dir.resolve("exists.txt").toFile();
		// The trigger fires when the file exists. The job deletes the file, so later checks find
		// nothing and the flow starts only once.
		FlowInfo flow = flow("OnExists", new TriggerEventInfo(new FileEventInfo(file.getPath(), 0, 0, 0), null),
				job("onExists", "rm " + file));

		assertTrue(scheduler.scheduleFlow(flow));
		assertTrue(file.createNewFile());
		waitFor(() -> ran().contains("onExists"));
		// Waits past further file checks, so a second start would show up as a second onExists
		// line.
		Thread.sleep(1500);
		assertEquals(1, Collections.frequency(ran(), "onExists"));
	}

	@Test
	void aFlowWithEmailNotificationOnStartAndEndWritesItsMessagesToTheMailFolder() throws Exception {
		Path mail = dir.resolve("mail");
		// While the property is set, MailService writes each message as a file in this folder.
		System.setProperty(MailService.FolderProperty, mail.toString());
		FlowInfo flow = flow("Mailed", null, job("mailed", "exit 0"));
		flow.setEmailNotification(true, 1, "ops@localhost");
		// Three messages are expected in all: two to the flow address and one to the job address,
		// as the sorted To lines below show.
		flow.setJobDefaultEmailNotification(true, 4, "dev@localhost");

		assertTrue(scheduler.scheduleFlowNow(flow));
		finished(scheduler, flow);
		// The messages are counted after finished, since the test does not rely on them being
		// written before the history ends.
		waitFor(() -> mail.toFile().list() != null && mail.toFile().list().length == 3);
		System.clearProperty(MailService.FolderProperty);
		List<String> to = new ArrayList<String>();
		for (File message : mail.toFile().listFiles()) {
			to.addAll(Files.readAllLines(message.toPath()).stream().filter(line -> line.startsWith("To: ")).collect(Collectors.toList()));
		}
		// The lines are sorted because the order of the file listing is not fixed.
		Collections.sort(to);
		assertEquals(Arrays.asList("To: dev@localhost", "To: ops@localhost", "To: ops@localhost"), to);
	}

	@Test
	void killARunningFlowInstanceThenRemoveTheFlow() throws Exception {
		// sleep 30 keeps the job running long enough for the test to see State_Running and kill
		// it.
		FlowInfo flow = flow("Long", null, job("sleeper", "sleep 30"));

		assertTrue(scheduler.scheduleFlowNow(flow));
		waitFor(() -> ran().contains("sleeper"));
		FlowHistory running = scheduler.getFlowHistory(flow);
		assertEquals(FlowHistory.State_Running, running.getState());
		assertTrue(scheduler.killFlowInstance(running));
		assertEquals(FlowHistory.State_Killed, finished(scheduler, flow).getState());

		// removeFlow must also clear the flow's submission state and its history list.
		assertTrue(scheduler.removeFlow(flow, null));
		assertFalse(scheduler.isFlowScheduled(flow));
		assertFalse(flow.isFlowSubmitted());
		assertTrue(scheduler.getFlowHistoryList(flow).isEmpty());
	}

	@Test
	void aRestartedSchedulerStillHasTheFlowsAndHistoriesOfItsFolder() throws Exception {
		Path restartDir = dir.resolve("restart");
		// Launches this class's main in a new JVM with the same class path and the restart folder
		// as its argument. Its output goes to first-life.log, which is shown as the failure
		// message if the process exits non-zero.
		Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), IPSchedulerTest.class.getName(), restartDir.toString())
				.redirectErrorStream(true).redirectOutput(dir.resolve("first-life.log").toFile()).start();
		assertTrue(first.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue(), new String(Files.readAllBytes(dir.resolve("first-life.log"))));

		// Reopens the same id and store folder that main used, so this scheduler must find what
		// main persisted.
		IPScheduler restarted = open("ip-restart", restartDir.resolve("store"));
		// Only the name Kept is shared with main's flow, and no trigger or jobs are given. The
		// lookups below still expect main's flow and its single finished run.
		FlowInfo flow = flow("Kept", null);
		assertTrue(restarted.isFlowScheduled(flow));
		List<FlowHistory> histories = restarted.getFlowHistoryList(flow);
		assertEquals(1, histories.size());
		assertEquals(FlowHistory.State_Done, histories.get(0).getState());
		IPFlowHistory history = (IPFlowHistory)histories.get(0);
		assertEquals("out-kept", output(restarted, history, (JobHistory)history.getRunHistory().getSubHistories().get(0)));
	}

	@Test
	void aHistoryNameWithBackslashesReadsBackAsWritten() {
		String name = "C:\\charts\\daily.sh";
		// The name has backslashes in it; escaping and then unescaping must return it unchanged.
		assertEquals(name, RunHistory.getUnescapedString(RunHistory.getEscapedString(name)));
	}

	@Test
	void aHistorySearchKeepsItsTimeRangeThroughItsSerializedForm() {
		HistorySearchOptions options = new HistorySearchOptions();
		Calendar start = Calendar.getInstance();
		options.setStartTime(start);
		// Only the start time is compared, to the millisecond, after the serialized form is read
		// back.
		HistorySearchOptions read = HistorySearchOptions.createFromSerializedForm(options.toSerializedForm());
		assertEquals(start.getTimeInMillis(), read.getStartTime().getTimeInMillis());
	}

	/**
	 * The first life of the restarted scheduler, in a process of its own: it schedules a flow on a trigger due now
	 * on the folder given, waits for the run to be kept and ends.
	 */
	public static void main(String[] args) throws Exception {
		// Any failure prints its stack trace and exits with 1. The parent test sees that as a
		// non-zero exit value and shows this output.
		try {
			dir = Files.createDirectories(Paths.get(args[0]));
			IPScheduler first = open("ip-restart", dir.resolve("store"));
			FlowInfo flow = flow("Kept", dueNow(), job("kept", "exit 0"));
			first.scheduleFlow(flow);
			finished(first, flow);
			File instances = dir.resolve("store").resolve("instances.dat").toFile();
			// main exits only once instances.dat has zero length. The parent then expects the
			// run's history to be read back from the folder.
			waitFor(() -> instances.length() == 0);
			System.exit(0);
		}
		catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The persistence folder is set as a system property only around the constructor and
	 * getUserSession, and getUserSession runs before the property is cleared. Each scheduler
	 * therefore takes the folder given when it was opened.
	 */
	static IPScheduler open(String id, Path folder) {
		SchedulerServerInfo server = new SchedulerServerInfo("In-Process", SchedulerServerInfo.ClassID_IP);
		server.setId(id);
		System.setProperty(IPScheduler.PropPersistenceFolder, folder.toString());
		IPScheduler opened = new IPScheduler(server);
		opened.getUserSession();
		System.clearProperty(IPScheduler.PropPersistenceFolder);
		return opened;
	}

	/** A daily trigger at this minute, open for two minutes. */
	static TriggerEventInfo dueNow() {
		// For example, at 14:07 the trigger is daily at hour 14 and minute 7, with 2 and -1 as its
		// further arguments.
		Calendar now = Calendar.getInstance();
		return new TriggerEventInfo(new TimeEventInfo(new DailyRecurrence(), null, Integer.toString(now.get(Calendar.HOUR_OF_DAY)),
				Integer.toString(now.get(Calendar.MINUTE)), 2, -1, null), null);
	}

	static FlowInfo flow(String name, TriggerEventInfo trigger, JobInfo... jobs) {
		return new FlowInfo(name, trigger, Arrays.asList(jobs), null);
	}

	/** A job that notes its name in ran.txt, writes out-name to its output, then runs the rest of the script. */
	static JobInfo job(String name, String rest) throws Exception {
		// The script is dir/name.sh. For the name first it appends first to ran.txt, prints
		// out-first and then runs rest, whose last command sets the script's exit status.
		File script = dir.resolve(name + ".sh").toFile();
		Files.write(script.toPath(), ("echo " + name + " >> " + dir.resolve("ran.txt") + "\necho out-" + name + "\n" + rest + "\n").getBytes());
		JobInfo job = new JobInfo(name, null, 0);
		job.setCommandLine("sh " + script, false);
		return job;
	}

	static List<String> ran() {
		try {
			Path ran = dir.resolve("ran.txt");
			// Returns an empty list until some job has written ran.txt. I/O errors are rethrown as
			// IllegalStateException so the method can be used inside BooleanSupplier lambdas.
			return Files.exists(ran) ? Files.readAllLines(ran) : new ArrayList<String>();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the flow's latest run to end and returns its history. */
	static FlowHistory finished(IPScheduler on, FlowInfo flow) throws Exception {
		// Done, Exit and Killed count as ended states; a null history means no run has been
		// recorded yet.
		waitFor(() -> {
			try {
				FlowHistory latest = on.getFlowHistory(flow);
				return latest != null && Arrays.asList(FlowHistory.State_Done, FlowHistory.State_Exit, FlowHistory.State_Killed)
						.contains(latest.getState());
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return on.getFlowHistory(flow);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms for up to 40 seconds and then asserts once more, so a timeout fails
		// the test instead of returning quietly.
		long deadline = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Matches jobs by item name and returns null when none matches, so a caller that dereferences
	 * the result fails with NullPointerException on a missing job.
	 */
	static JobHistory find(List<RunHistory> jobs, String name) {
		for (RunHistory job : jobs) {
			if (job.getItemName().equals(name)) {
				return (JobHistory)job;
			}
		}
		return null;
	}

	static String output(IPScheduler on, IPFlowHistory history, JobHistory job) throws Exception {
		// Only the first line is read, which for these scripts is the out-name echo.
		try (BufferedReader reader = new BufferedReader(on.getUserSession().getOutputStreamData(history.getSchedulerFlowName(),
				history.getInstanceName(), job.getUniqueID()))) {
			return reader.readLine();
		}
	}
}

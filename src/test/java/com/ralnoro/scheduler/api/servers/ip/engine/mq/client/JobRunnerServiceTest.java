/*
 * Starts JobRunnerService before any broker exists, and captures the engine package's log messages
 * through a handler. It brings the broker and master up 3 s later and waits for the log lines that
 * report a failed attempt and then a successful JMS setup. It then runs a job that sleeps 3 s and
 * stops the service while that job is running. Finally it checks that the job finished and that
 * the flow history records it as done. The handler is removed and the cluster stopped in finally.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.RunHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.EmbeddedCluster;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job runner service started before the broker, and stopped with a job in hand.
 */
class JobRunnerServiceTest {

	/**
	 * Polls every 200 ms until ms elapses, then asserts the condition once more so a timeout fails
	 * the test.
	 */
	static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void retriesUntilTheBrokerIsUpThenServesAndFinishesTheJobInHandWhenStopped(@TempDir Path dir) throws Exception {
		// Log records are published from service threads while the test streams the list, hence a
		// copy-on-write list.
		List<String> log = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { log.add(String.valueOf(record.getMessage())); }
			public void flush() { }
			public void close() { }
		};
		// The handler is attached to the engine package logger and removed in finally so it does
		// not collect records from later tests.
		Logger.getLogger("com.ralnoro.scheduler.api.servers.ip.engine").addHandler(handler);
		EmbeddedCluster cluster = new EmbeddedCluster("service-test", dir.resolve("store").toFile());
		// The settings can be written before the broker exists because the constructor has already
		// fixed the port.
		File settings = cluster.writeSettings(dir.resolve("runner.properties").toFile(), new Properties());
		// The no-argument constructor is not public, so reflection makes it accessible.
		Constructor<JobRunnerService> constructor = JobRunnerService.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		JobRunnerService service = constructor.newInstance();
		try {
			service.start(new String[] { settings.getPath() });
			// The 3 s pause lets the service fail to connect at least once before the broker
			// starts.
			Thread.sleep(3000);
			cluster.startBroker();
			cluster.startMaster();
			// Waits up to 40 s for the retry report and then for the successful initialisation
			// message.
			waitFor(() -> log.stream().anyMatch(m -> m.startsWith("Have received 1 failures")), 40000);
			waitFor(() -> log.stream().anyMatch(m -> m.startsWith("Successfully initialized required JMS objects for Distributed-IP scheduler job runner")), 40000);

			File started = dir.resolve("started").toFile();
			File finished = dir.resolve("finished").toFile();
			Job job = new Job(cluster.master.getLogger());
			job.setName("slow");
			// started marks that the job began, finished that it got through its 3 s sleep.
			job.setCommand("touch " + started + "; sleep 3; touch " + finished);
			TopLevelFlow flow = new TopLevelFlow(cluster.master.getLogger());
			flow.setName("slow");
			flow.addSubItem(job);
			AbstractUserSession session = cluster.master.createSession("tester", new SealedString("pw"));
			String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
			session.runFlows(new String[] { flowID });
			waitFor(started::exists, 30000);

			// finished is checked right after stop(0) returns, so the test requires stop to have
			// let the job in hand complete.
			service.stop(0);
			assertTrue(finished.exists());
			HistorySearchOptions options = new HistorySearchOptions();
			options.addFlowID(flowID);
			// Only flow runs with a DONE completion status match, and the test waits until exactly
			// one does.
			options.setCompletionStatusMask(RunHistory.COMPLETION_CODE_DONE);
			waitFor(() -> session.getFlowHistory(options).length == 1, 20000);
			FlowHistory history = session.getFlowHistory(options)[0];
			// The job's sub-history must also carry the DONE completion code.
			assertEquals(RunHistory.COMPLETION_CODE_DONE, history.getSubHistories().get(0).getCompletionCode());
		} finally {
			Logger.getLogger("com.ralnoro.scheduler.api.servers.ip.engine").removeHandler(handler);
			cluster.stop();
		}
	}
}

package com.ralnoro.scheduler.api.servers.ip.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlowManagerTest {

	private static final ClientLogger LOGGER = new ClientLogger() {
		public void logMessage(Level level, Throwable t) { }
		public void logMessage(Level level, String message) { }
	};

	private static Job job(String name, File script, File order, String exit) throws Exception {
		Files.write(script.toPath(), ("echo " + name + " >> " + order + "\necho out-" + name + "\nexit " + exit + "\n")
				.getBytes(StandardCharsets.UTF_8));
		Job job = new Job(LOGGER);
		job.setName(name);
		job.setCommand("sh " + script);
		job.setCaptureOutputStream(true);
		return job;
	}

	private static RunCondition after(Job job) {
		RunItemStatusDependency done = new RunItemStatusDependency(LOGGER);
		done.setExecutionItem(job);
		return done;
	}

	@Test
	void threeJobFlowRunsInDependencyOrderAndKeepsItsHistoryAcrossARestart(@TempDir Path dir) throws Exception {
		File order = dir.resolve("order.txt").toFile();
		Job first = job("first", dir.resolve("first.sh").toFile(), order, "0");
		Job second = job("second", dir.resolve("second.sh").toFile(), order, "0");
		Job third = job("third", dir.resolve("third.sh").toFile(), order, "3");
		second.setRunConditions(after(first));
		third.setRunConditions(after(first));
		TopLevelFlow flow = new TopLevelFlow(LOGGER);
		flow.setName("three");
		flow.addSubItem(first);
		flow.addSubItem(second);
		flow.addSubItem(third);

		File persistence = dir.resolve("store").toFile();
		FlowManager manager = FlowManager.createFlowManager(new SimpleProcessProvider(LOGGER, persistence, 0), LOGGER);
		AbstractUserSession session = manager.createSession("tester", new SealedString("pw"));
		String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
		String instanceID = session.runFlows(new String[] { flowID })[0];

		HistorySearchOptions options = new HistorySearchOptions();
		options.addFlowID(flowID);
		options.setCompletionStatusMask(RunHistory.COMPLETION_CODE_EXIT | RunHistory.COMPLETION_CODE_DONE);
		long deadline = System.currentTimeMillis() + 20000;
		while (session.getFlowHistory(options).length == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		List<String> lines = Files.readAllLines(order.toPath());
		assertEquals(3, lines.size());
		assertEquals("first", lines.get(0));
		try (BufferedReader reader = new BufferedReader(session.getOutputStreamData(flowID, instanceID, first.getUniqueID()))) {
			assertEquals("out-first", reader.readLine());
		}
		session.shutDownServer();

		FlowManager restarted = FlowManager.createFlowManager(new SimpleProcessProvider(LOGGER, persistence, 0), LOGGER);
		AbstractUserSession again = restarted.createSession("tester", new SealedString("pw"));
		assertEquals(flowID, again.getFlowID("three"));
		FlowHistory[] histories = again.getFlowHistory(options);
		assertEquals(1, histories.length);
		assertEquals(RunHistory.COMPLETION_CODE_EXIT, histories[0].getCompletionCode());
		assertEquals(3, histories[0].getExitCode());
		JobHistory thirdHistory = (JobHistory)histories[0].getSubHistories().get(2);
		assertEquals(3, thirdHistory.getReturnCode());
		assertTrue(thirdHistory.getStartTime() != null && thirdHistory.getFinishTime() != null);
		again.shutDownServer();
	}
}

/*
 * Checks that CommandLineConfigUpdater delivers job routing rules to the master of an embedded
 * cluster. The only job runner is limited to application ID "special", so a job can run only if
 * the rules route it to that queue. One test sends valid rules and confirms that the master stores
 * them and that a matching job then runs. The other sends truncated XML, captures stderr and
 * confirms that the master's rules did not change. Both tests share one cluster, and the second
 * compares against a snapshot, so it holds in either test order.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.EmbeddedCluster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config updater sends job routing rules to the master of a cluster on an embedded broker.
 */
class CommandLineConfigUpdaterTest {

	/**
	 * One rule: any job whose Command contains "routed" goes to the queue "special".
	 */
	static final String RULES = "<Rules><Rule queue=\"special\"><Condition operation=\"contains\" selector=\"Command\" data=\"routed\"/></Rule></Rules>";

	@TempDir
	static Path dir;
	static EmbeddedCluster cluster;
	static JMSClientSupport runner;

	@BeforeAll
	static void start() throws Exception {
		cluster = new EmbeddedCluster("updater-test", dir.resolve("store").toFile());
		cluster.startBroker();
		cluster.startMaster();
		Properties special = new Properties();
		// Limits the runner to the "special" application ID, so it serves only jobs routed there.
		special.setProperty(CommandLineJobServer.Config_ApplicationIDs, "special");
		runner = CommandLineJobServerFromMetadata.start(new String[] {
				cluster.writeSettings(dir.resolve("runner.properties").toFile(), special).getPath() });
	}

	@AfterAll
	static void stop() throws Exception {
		runner.shutdown(0);
		cluster.stop();
	}

	/**
	 * Writes the rules to <name>.xml, writes a settings file whose routing key points at it, and
	 * returns that settings path as the only argument.
	 */
	static String[] updaterArgs(String name, String rules) throws Exception {
		File rulesFile = dir.resolve(name + ".xml").toFile();
		Files.write(rulesFile.toPath(), rules.getBytes());
		Properties props = new Properties();
		props.setProperty(CommandLineConfigUpdater.Config_JobRoutingXMLFile, rulesFile.getPath());
		return new String[] { cluster.writeSettings(dir.resolve(name + ".properties").toFile(), props).getPath() };
	}

	@Test
	void sentRulesRouteAMatchingJobToTheQueueTheyName() throws Exception {
		assertTrue(new CommandLineConfigUpdater().configure(updaterArgs("rules", RULES)));
		// Compared after trim, so whitespace around the master's stored copy does not matter.
		assertEquals(RULES, cluster.master.getExecutionProvider().getJobRoutingRulesXML().trim());

		// the only job runner serves the queue "special": the job runs only if the rule routes it there
		File marker = dir.resolve("routed.txt").toFile();
		Job job = new Job(cluster.master.getLogger());
		job.setName("routed");
		// The command contains "routed" through the marker's file name, which is what the rule
		// matches on.
		job.setCommand("touch " + marker);
		TopLevelFlow flow = new TopLevelFlow(cluster.master.getLogger());
		flow.setName("routing");
		flow.addSubItem(job);
		AbstractUserSession session = cluster.master.createSession("tester", new SealedString("pw"));
		// addFlows returns the new flow IDs, which are passed straight to runFlows.
		session.runFlows(session.addFlows(new TopLevelFlow[] { flow }));
		// Waits up to 30 s for the routed job to create its marker.
		long deadline = System.currentTimeMillis() + 30000;
		while (!marker.exists() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(marker.exists());
	}

	@Test
	void malformedRulesAreReportedAndNotSent() throws Exception {
		// Snapshot taken first so the check below holds whether or not the other test already sent
		// rules.
		String before = cluster.master.getExecutionProvider().getJobRoutingRulesXML();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		// stderr is redirected to capture the updater's error report and is restored in finally
		// even if the assertion fails.
		System.setErr(new PrintStream(err, true));
		try {
			// The XML is cut off after an open Rule element, so parsing fails and configure
			// returns false.
			assertFalse(new CommandLineConfigUpdater().configure(updaterArgs("broken", "<Rules><Rule queue=\"x\">")));
		} finally {
			System.setErr(saved);
		}
		assertTrue(err.toString().contains("Error parsing Job Routing XML"));
		assertEquals(before, cluster.master.getExecutionProvider().getJobRoutingRulesXML());
	}
}

/*
 * Tests the Oozie scheduler against a local OozieServer that answers both Oozie REST calls and
 * WebHDFS, keeping its HDFS files in a temporary directory. A one-time setup rewrites the metadata
 * store's Oozie server component so that its connection port and WebNameNode property point at
 * that server, saves it, and connects the scheduler. Every test then shares that scheduler through
 * static fields. Tests either render a workflow with OozieWorkflowJob and inspect it through the
 * DOM helpers, or submit a flow and read back the job properties and files the server kept. Each
 * test uses its own flow name, so the HDFS files of different tests do not collide.
 */
package com.ralnoro.scheduler.api.servers.oozie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieDeployJob;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieException;
import com.ralnoro.scheduler.api.servers.oozie.job.OozieWorkflowJob;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.oozie.standin.OozieServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Oozie scheduler of the metadata store's Oozie scheduling server, pointed at the Oozie and
 * WebHDFS stand-in.
 */
class OozieSchedulerTest {

	/**
	 * Repository-qualified id used both to look up the scheduler server component and to find the
	 * Machine object.
	 */
	private static final String REPOS = "A0000001.A5000001";

	/**
	 * JUnit makes this directory once for the class, and the server keeps its HDFS files under it,
	 * so server.getFile turns an HDFS path into a local Path that the tests can read or write.
	 */
	@TempDir
	static Path hdfs;

	/**
	 * Started in setup and stopped after all tests; its port and URL are what the server component
	 * is rewritten to.
	 */
	private static OozieServer server;
	/**
	 * Connected once in setup and shared by every test that submits a flow or needs its server
	 * component.
	 */
	private static OozieScheduler scheduler;
	/**
	 * Kept so the file-copy test can look up a Machine in the same store the scheduler came from.
	 */
	private static MdObjectStore store;

	@BeforeAll
	static void pointTheOozieServerAtTheStandIn() throws Exception {
		// The server is built before anything reads its port or URL.
		server = new OozieServer(hdfs);
		store = MetaUtilities.getDefaultStore();
		// Takes the first Oozie server component of the repository, so the metadata must hold at
		// least one.
		ServerComponent sc = MetaUtilities.getSchedulerServers(OozieScheduler.CLASSID, store, REPOS).get(0);
		((TCPIPConnection) sc.getSourceConnections().get(0)).setPort(server.getPort());
		// Only the WebNameNode property is repointed; every other property is left as stored.
		for (Object o : sc.getProperties()) {
			Property p = (Property) o;
			if (p.getPropertyName().equals("WebNameNode")) {
				p.setDefaultValue(server.getURL());
			}
		}
		// Saves the changed port and property back before the scheduler is built, so
		// getSchedulingServer reads the updated component.
		sc.updateMetadataAll();
		scheduler = (OozieScheduler) MetaUtilities.getSchedulingServer(sc);
		// Fails the whole class early if the scheduler cannot reach the server.
		assertTrue(scheduler.connectToSchedulingServer());
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** load, then transform and report, which both wait for load to be done. */
	private static FlowInfo buildFlow(String name, TriggerEventInfo trigger) {
		// The env strings differ by job: load has none, and transform's 'MODE=full;LEVEL=2' later
		// shows up as two env-var elements.
		JobInfo load = job("load", "A5.J1", "/opt/jobs/load.sh -log hdfs://localhost/user/sasdemo/logs/load.log", "");
		JobInfo transform = job("transform", "A5.J2", "/opt/jobs/transform.sh full", "MODE=full;LEVEL=2");
		JobInfo report = job("report", "A5.J3", "/opt/jobs/report.sh", "OUT=/tmp/report");
		FlowInfo flow = new FlowInfo(name, trigger, Arrays.asList(load, transform, report),
				scheduler.getServerComponent());
		// Both dependents wait on the same job, which is what makes the workflow fork after load
		// and join transform and report.
		flow.addEvent(transform, new JobEventInfo(load, 0, 0, 0));
		flow.addEvent(report, new JobEventInfo(load, 0, 0, 0));
		return flow;
	}

	/**
	 * Every job gets the same source directory and a source file named after the job, for example
	 * load.sas for load, which the HDFS-path test expects to find as /user/sasdemo/jobs/load.sas.
	 */
	private static JobInfo job(String name, String id, String command, String env) {
		JobInfo job = new JobInfo(name, id, null);
		job.setCommandLine(command, false);
		job.setSourceDir(new DirectoryInfo("Jobs", "/tmp/SASApp/Jobs"));
		job.setSourceFile(name + ".sas");
		job.setSchedulerResources(env);
		return job;
	}

	/**
	 * Finds the first descendant with the tag anywhere below parent, not only a direct child; when
	 * none exists it returns null, and the caller's getAttribute then throws NullPointerException.
	 */
	private static Element child(Element parent, String tag) {
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	/**
	 * Linear search over every action element for a matching name attribute; returns null when
	 * none matches.
	 */
	private static Element action(Document doc, String name) {
		NodeList actions = doc.getElementsByTagName("action");
		for (int i = 0; i < actions.getLength(); i++) {
			Element a = (Element) actions.item(i);
			if (a.getAttribute("name").equals(name)) {
				return a;
			}
		}
		return null;
	}

	@Test
	void workflowForksAfterTheFirstJobAndJoinsTheOtherTwo() throws Exception {
		// A null trigger is enough for OozieWorkflowJob to render the XML; nothing is submitted
		// here.
		String xml = new OozieWorkflowJob(buildFlow("daily", null), scheduler.getServerComponent()).getXML();

		Document doc = GeneralUtilities.parseXML(xml);
		Element app = doc.getDocumentElement();
		assertEquals("workflow-app", app.getTagName());
		// Only the namespace prefix is checked, so any workflow schema version passes.
		assertTrue(app.getAttribute("xmlns").startsWith("uri:oozie:workflow:"), xml);
		assertEquals("load", child(app, "start").getAttribute("to"));
		Element fork = child(app, "fork");
		// load's ok transition must name the fork, whatever name the generator gives it.
		assertEquals(fork.getAttribute("name"), child(action(doc, "load"), "ok").getAttribute("to"));
		List<String> paths = new ArrayList<String>();
		// The path elements are read in document order, so the expected list also checks that the
		// fork keeps the job order transform, report.
		for (int i = 0; i < fork.getElementsByTagName("path").getLength(); i++) {
			paths.add(((Element) fork.getElementsByTagName("path").item(i)).getAttribute("start"));
		}
		assertEquals(Arrays.asList("transform", "report"), paths);
		Element join = child(app, "join");
		assertEquals(join.getAttribute("name"), child(action(doc, "transform"), "ok").getAttribute("to"));
		assertEquals(join.getAttribute("name"), child(action(doc, "report"), "ok").getAttribute("to"));
		assertEquals("end", join.getAttribute("to"));
		assertEquals("kill", child(action(doc, "transform"), "error").getAttribute("to"));

		Element shell = child(action(doc, "transform"), "shell");
		assertTrue(shell.getAttribute("xmlns").startsWith("uri:oozie:shell-action:"), xml);
		assertEquals("localhost:8032", child(shell, "job-tracker").getTextContent());
		assertEquals("hdfs://localhost:8020", child(shell, "name-node").getTextContent());
		// The exec is one script per flow, named from the user and flow (sasdemo_w_daily.sh); the
		// argument, which begins with the job name, picks the job inside it.
		assertEquals("sasdemo_w_daily.sh", child(shell, "exec").getTextContent());
		assertTrue(child(shell, "argument").getTextContent().startsWith("transform_"));
		// The two env-var elements come from splitting 'MODE=full;LEVEL=2' at the semicolon, kept
		// in their order.
		NodeList env = shell.getElementsByTagName("env-var");
		assertEquals(2, env.getLength());
		assertEquals("MODE=full", env.item(0).getTextContent());
		assertEquals("LEVEL=2", env.item(1).getTextContent());
	}

	@Test
	void runNowWritesTheWorkflowAndScriptAndStartsTheJob() throws Exception {
		// The RunNow trigger lets scheduleFlowNow submit the workflow as a job directly.
		FlowInfo flow = buildFlow("now", new TriggerEventInfo("Run now", scheduler.getServerComponent(), "RunNow"));

		assertTrue(scheduler.scheduleFlowNow(flow));

		String id = flow.getScheduleDefinitionId();
		// The -W suffix marks a workflow job id, against -C for the coordinator jobs below.
		assertTrue(id.endsWith("-oozie-oozi-W"), id);
		// The server keeps each job's submitted properties, so the application path shows where
		// the workflow XML was uploaded under the name node.
		assertEquals("hdfs://localhost:8020/user/sasdemo/workflows/sasdemo_w_now.xml",
				server.getJobProperty(id, "oozie.wf.application.path"));
		assertEquals("sasdemo", server.getJobProperty(id, "user.name"));
		assertTrue(Files.readString(server.getFile("/user/sasdemo/workflows/sasdemo_w_now.xml"))
				.contains("<workflow-app"));
		// The script holds each job's command split into an executable and its arguments;
		// transform's 'full' argument appears with a trailing space.
		String script = Files.readString(server.getFile("/user/sasdemo/workflows/sasdemo_w_now.sh"));
		assertTrue(script.contains("executable=\"/opt/jobs/transform.sh\""), script);
		assertTrue(script.contains("args=\"full \""), script);
	}

	@Test
	void dailyTriggerSchedulesACoordinatorWithFrequencyStartEndAndTimeZone() throws Exception {
		DailyRecurrence daily = new DailyRecurrence();
		// clear() drops the current time, so with UTC the expected start is exactly
		// 2031-01-05T00:00Z.
		GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		start.clear();
		start.set(2031, 0, 5, 0, 0);
		// The clone keeps UTC and midnight, so only the date moves, to 31 December (Calendar month
		// 11).
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.set(2031, 11, 31);
		daily.setStartDate(start);
		daily.setEndDate(end);
		// Hour 6 and minute 30 become the cron-style frequency '30 6 * * * ', minute first and
		// with a trailing space. The start and end stay in UTC, and Europe/Paris goes into the
		// coordinator's own timezone attribute.
		TimeEventInfo time = new TimeEventInfo(daily, "", "6", "30", 1, -1, "Europe/Paris");
		FlowInfo flow = buildFlow("nightly", new TriggerEventInfo(time, scheduler.getServerComponent()));

		assertTrue(scheduler.scheduleFlow(flow));

		// scheduleFlow marks the flow submitted and stores the coordinator job id on it.
		assertTrue(flow.isFlowSubmitted());
		String id = flow.getScheduleDefinitionId();
		assertTrue(id.endsWith("-oozie-oozi-C"), id);
		String path = "/user/sasdemo/coordinators/sasdemo_c_nightly.xml";
		assertEquals("hdfs://localhost:8020" + path, server.getJobProperty(id, "oozie.coord.application.path"));
		Element app = GeneralUtilities.parseXML(Files.readString(server.getFile(path))).getDocumentElement();
		assertEquals("coordinator-app", app.getTagName());
		assertEquals("30 6 * * * ", app.getAttribute("frequency"));
		assertEquals("2031-01-05T00:00Z", app.getAttribute("start"));
		assertEquals("2031-12-31T00:00Z", app.getAttribute("end"));
		assertEquals("Europe/Paris", app.getAttribute("timezone"));
		assertEquals("hdfs://localhost:8020/user/sasdemo/workflows/sasdemo_w_nightly.xml",
				child(app, "app-path").getTextContent());
		// Scheduling a coordinator also uploads the workflow it points at.
		assertTrue(Files.exists(server.getFile("/user/sasdemo/workflows/sasdemo_w_nightly.xml")));
	}

	@Test
	void everySecondWeekStartsOnTheChosenWeekdayNotTheStartDatesWeekday() throws Exception {
		WeeklyRecurrence weekly = new WeeklyRecurrence();
		GregorianCalendar start = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		start.clear();
		start.set(2031, 0, 5, 0, 0); // a Sunday
		weekly.setStartDate(start);
		// A skip count of 2 means every second week. The expected start, 2031-01-08, is the
		// Wednesday after the Sunday start date, so the coordinator starts on the first chosen
		// weekday.
		weekly.setSkipCount(2);
		weekly.setDaysToRun(4); // Wednesday
		TimeEventInfo time = new TimeEventInfo(weekly, "", "12", "0", 1, -1, "UTC");
		FlowInfo flow = buildFlow("fortnightly", new TriggerEventInfo(time, scheduler.getServerComponent()));

		assertTrue(scheduler.scheduleFlow(flow));

		Element app = GeneralUtilities.parseXML(Files.readString(
				server.getFile("/user/sasdemo/coordinators/sasdemo_c_fortnightly.xml"))).getDocumentElement();
		// Only the date is checked; the time part is not asserted.
		assertTrue(app.getAttribute("start").startsWith("2031-01-08T"), app.getAttribute("start"));
	}

	@Test
	void aFlowWithNoJobsGoesFromStartToEnd() throws Exception {
		// An empty job list still gives a workflow whose start goes straight to end.
		FlowInfo flow = new FlowInfo("empty", null, new ArrayList<JobInfo>(), scheduler.getServerComponent());

		Element app = GeneralUtilities.parseXML(new OozieWorkflowJob(flow, scheduler.getServerComponent()).getXML())
				.getDocumentElement();

		assertEquals(child(app, "end").getAttribute("name"), child(app, "start").getAttribute("to"));
	}

	@Test
	void aSourceDirectoryOnAnHdfsHostGivesTheFileItsPathOnly() throws Exception {
		FlowInfo flow = buildFlow("onhdfs", null);
		((JobInfo) flow.getJobs().get(0)).setSourceDir(new DirectoryInfo("Jobs", "hdfs://namenode:8020/user/sasdemo/jobs"));

		Document doc = GeneralUtilities.parseXML(new OozieWorkflowJob(flow, scheduler.getServerComponent()).getXML());

		NodeList files = child(action(doc, "load"), "shell").getElementsByTagName("file");
		assertEquals("/user/sasdemo/jobs/load.sas", files.item(files.getLength() - 1).getTextContent());
	}

	@Test
	void textFileIsCopiedToHdfsAndARefusedWriteCarriesTheServersMessage() throws Exception {
		// The localhost Machine from the same store is the host for the HDFS write.
		Machine machine = (Machine) store.getFactory().getOMIUtil().getMetadataObjectsSubset(store, REPOS,
				"Machine", 8584, "<XMLSELECT search=\"*[@Name='localhost']\" />").get(0);

		// The text goes to HDFS on the test server and is read back through its local directory.
		assertTrue(CommandUtilities.saveToHDFSFile3(null, "/user/sasdemo/data/notes.txt", machine, "first line\n"));
		assertEquals("first line\n", Files.readString(server.getFile("/user/sasdemo/data/notes.txt")));

		OozieDeployJob deploy = new OozieDeployJob(null, scheduler.getServerComponent());
		// Writing below a path that is a file is refused, and the OozieException message carries
		// the server's reason.
		OozieException e = assertThrows(OozieException.class,
				() -> deploy.deploy("/user/sasdemo/data/notes.txt/more.txt", "more\n"));
		assertTrue(e.getMessage().contains("Parent path is not a directory: /user/sasdemo/data/notes.txt"),
				e.getMessage());
	}

	@Test
	void refusedWorkflowUploadFailsTheRunWithThePathAndStatus() throws Exception {
		// A plain file named blocked sits where the workflow folder would go, so the upload below
		// it is refused.
		Files.createDirectories(server.getFile("/user/sasdemo"));
		Files.writeString(server.getFile("/user/sasdemo/blocked"), "a file, not a folder");
		// Built straight from SchedulerServerInfo rather than the store, so the workflow path can
		// point under the blocked file.
		SchedulerServerInfo ssi = new SchedulerServerInfo("Oozie", OozieScheduler.CLASSID);
		ssi.setUsername("sasdemo");
		ssi.setRestApiPath(server.getURL());
		ssi.setWebNameNode(server.getURL());
		ssi.setNameNode("hdfs://localhost:8020");
		ssi.setWorkflowPath("/user/sasdemo/blocked/workflows");
		OozieScheduler blocked = new OozieScheduler(ssi);

		SchedulerException e = assertThrows(SchedulerException.class,
				() -> blocked.scheduleFlowNow(buildFlow("blocked", null)));
		// The message nests the upload error, with its WebHDFS URL and the 403 status, inside the
		// submit error that names the flow.
		assertEquals("Unable to submit the flow blocked to the Oozie server: Unable to write the Oozie workflow to "
				+ server.getURL() + "/webhdfs/v1/user/sasdemo/blocked/workflows/sasdemo_w_blocked.xml (HTTP status 403).",
				e.getMessage());
	}

	@Test
	void hadoopConfigurationGivesNameNodeWebNameNodeAndJobTracker(@TempDir Path conf) throws Exception {
		Files.writeString(conf.resolve("core-site.xml"), "<configuration><property><name>fs.defaultFS</name>"
				+ "<value>hdfs://localhost:9000</value></property></configuration>");
		Files.writeString(conf.resolve("hdfs-site.xml"), "<configuration><property>"
				+ "<name>dfs.namenode.http-address</name><value>localhost:9870</value></property></configuration>");
		Files.writeString(conf.resolve("yarn-site.xml"), "<configuration><property>"
				+ "<name>yarn.resourcemanager.address</name><value>localhost:8050</value></property></configuration>");
		SchedulerServerInfo ssi = new SchedulerServerInfo("Oozie", OozieScheduler.CLASSID);

		OozieScheduler.parseConfig(ssi, conf.toString());

		assertEquals("hdfs://localhost:9000", ssi.getNameNode());
		assertEquals("http://localhost:9870", ssi.getWebNameNode());
		assertEquals("localhost:8050", ssi.getJobTracker());
	}
}

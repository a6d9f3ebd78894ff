/*
 * Builds a two-job flow on the Operating System Services scheduler and writes it out through the
 * CSV, XML and SAS reporters. Each reporter gets a DeployedFlow, a base output name, the temporary
 * directory and a fresh workspace session. flow() builds an uncommitted DeployedFlow, and stored()
 * commits it and reopens it from a new object store, so the tests cover both the in-memory and the
 * stored form. The last test feeds the XML report to ImportFlowFromXML and checks that the jobs
 * and the dependency of Load come back.
 */
package com.ralnoro.scheduler.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.build.ImportFlowFromXML;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reports of a flow of two jobs (Load runs when Extract exits with a code below 8) on the Operating System Services
 * server of the stand-in metadata, written through a workspace session of the stand-in workspace server.
 */
class ReportFlowTest {

	@TempDir
	Path m_dir;

	@Test
	void writesTheFlowsJobsAsCsvAndXmlFiles() throws Exception {
		DeployedFlow flow = flow("NightlyReport");
		ReportFlowToCSV csv = new ReportFlowToCSV(flow, "jobs", m_dir.toString(), workspace());
		ReportFlowToXML xml = new ReportFlowToXML(flow, "jobs", m_dir.toString(), workspace());

		assertTrue(csv.writeFlow());
		assertTrue(xml.writeFlow());

		// The output file is the directory joined with the base name plus a .csv extension, so
		// jobs becomes jobs.csv.
		assertEquals(m_dir.resolve("jobs.csv").toString(), csv.getOutputFile());
		List<String> rows = Files.readAllLines(Path.of(csv.getOutputFile()));
		// The first row is the header, FlowInfo.getColumns(false) joined by commas. Later rows are
		// matched on their third and fourth fields, name and type, whatever the first two fields
		// hold.
		assertEquals(String.join(",", FlowInfo.getColumns(false)), rows.get(0));
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,NightlyReport,TopFlow,.*")), rows.toString());
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,Extract,Job,sh /tmp/extract.sh,.*")), rows.toString());
		// The dependency of Load on Extract appears as a row of its own, with type Event.
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,Load,Event,.*")), rows.toString());
		String written = Files.readString(Path.of(xml.getOutputFile()));
		// The Name attribute of the XML root carries the output file name, jobs.xml, not the flow
		// name.
		assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmlFlowDef Name=\"jobs.xml\" Version=\"1.0\">\n"), written);
		// The double space after the element name must match exactly, because contains compares
		// raw text.
		assertTrue(written.contains("<FlowDef  Name=\"NightlyReport\""), written);
		assertTrue(written.contains("<JobCmdLine  Value=\"sh /tmp/load.sh\"/>"), written);
		assertTrue(written.endsWith("</xmlFlowDef>\n"), written);
	}

	@Test
	void aCsvValueHoldingACommaIsQuoted() throws Exception {
		ReportFlowToCSV csv = new ReportFlowToCSV(flow("Nightly,Report"), "quoted", m_dir.toString(), workspace());
		assertTrue(csv.writeFlow());
		List<String> rows = Files.readAllLines(Path.of(csv.getOutputFile()));
		// A value holding a comma is wrapped in double quotes, so the row keeps the same field
		// positions. Without the quotes the [^,]* fields in the pattern would not line up and the
		// match would fail.
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,\"Nightly,Report\",TopFlow,.*")), rows.toString());
	}

	@Test
	void submitsTheCodeLoadingTheFlowsRowsIntoADataSet() throws Exception {
		ReportFlowToSAS sas = new ReportFlowToSAS(flow("NightlyData"), "jobs", m_dir.toString(), workspace());

		assertTrue(sas.writeFlow());

		// The log holds the SAS code that was submitted. These checks look for the data step that
		// reads rows from the tempDS fileref and takes Name from the third comma-separated field.
		String log = sas.getLog().toString();
		assertTrue(log.contains("data schedule.'jobs'n (drop=line);"), log);
		assertTrue(log.contains("infile tempDS MISSOVER LRECL=1024 PAD;"), log);
		assertTrue(log.contains("Name = scan(line, 3, ',');"), log);
		// getData returns the comma-separated rows handed to that data step, in the same layout as
		// the CSV rows.
		assertTrue(sas.getData().contains(",Extract,Job,sh /tmp/extract.sh,"), sas.getData());
	}

	@Test
	void theCsvAndSasReportsOfAStoredFlowHaveARowPerJobAndDependency() throws Exception {
		DeployedFlow flow = stored(flow("StoredRows"));
		ReportFlowToCSV csv = new ReportFlowToCSV(flow, "jobs", m_dir.toString(), workspace());
		ReportFlowToSAS sas = new ReportFlowToSAS(flow, "jobs", m_dir.toString(), workspace());

		assertTrue(csv.writeFlow());
		assertTrue(sas.writeFlow());

		// The same three rows are checked both in the CSV file text and in the SAS data string, so
		// both reporters must emit the jobs of the stored flow and its Event row.
		for (String rows : Arrays.asList(Files.readString(Path.of(csv.getOutputFile())), sas.getData())) {
			assertTrue(rows.contains(",Extract,Job,sh /tmp/extract.sh,"), rows);
			assertTrue(rows.contains(",Load,Job,sh /tmp/load.sh,"), rows);
			assertTrue(rows.contains(",Load,Event,"), rows);
		}
	}

	@Test
	void theXmlReportOfAStoredFlowIsImportedBack() throws Exception {
		ReportFlowToXML xml = new ReportFlowToXML(stored(flow("StoredXml")), "flows", m_dir.toString(), workspace());
		assertTrue(xml.writeFlow());
		ImportFlowFromXML importer = new ImportFlowFromXML(xml.getOutputFile(), workspace(), MetaUtilities.getDefaultStore(),
				"A5000001", "sasdemo", new SealedString("secret"));

		assertTrue(importer.parse(10));

		FlowInfo back = importer.getFlowInfo();
		assertEquals("StoredXml", back.getName());
		// Load is picked by name rather than by position, because the order of the jobs read back
		// is not asserted.
		JobInfo load = (JobInfo) back.getJobs().stream().filter(j -> j.getName().equals("Load")).findFirst().get();
		assertEquals(2, back.getJobs().size());
		// The only event of Load must point back at Extract with the operator 25 and the value 8
		// set in flow(), so both numbers survive the XML round trip.
		JobEventInfo exit = (JobEventInfo) back.getEvents(load).get(0);
		assertEquals("Extract", exit.getJobInfo().getName());
		assertEquals(25, exit.getOperator());
		assertEquals(8, exit.getValue());
	}

	/**
	 * Each call opens a new session on localhost port 8591 with the workspace class id.
	 */
	private static IWorkspace workspace() throws Exception {
		return IWorkspaceServer.makeConnection("sasdemo", "secret", IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);
	}

	/**
	 * Binds the flow to the scheduling server found by its id in the default store and connects it
	 * as sasdemo before use. Extract and Load share one batch server, and Load gets one job event
	 * on Extract, built with 3, 25 and 8.
	 */
	private static DeployedFlow flow(String name) throws Exception {
		SchedulerServerInfo server = new SchedulerServerInfo("Operating System Services - localhost", SchedulerServerInfo.ClassID_OS);
		server.setId("A5000001.SS000001");
		Scheduler scheduler = MetaUtilities.getSchedulingServer(server, MetaUtilities.getDefaultStore());
		scheduler.makeConnection("sasdemo", new SealedString("secret"));
		BatchServerInfo batchServer = new BatchServerInfo("SASApp - Generic Batch Server", "a1ff485f-9e44-4c82-90b5-062916cfa9b9");
		JobInfo extract = new JobInfo("Extract", null, batchServer);
		extract.setCommandLine("sh /tmp/extract.sh");
		JobInfo load = new JobInfo("Load", null, batchServer);
		load.setCommandLine("sh /tmp/load.sh");
		FlowInfo info = new FlowInfo(name, null, Arrays.asList(extract, load), server);
		info.addEvent(load, new JobEventInfo(extract, 3, 25, 8));
		// The DeployedFlow gets a fresh object store from MdFactoryImpl, together with the
		// repository id A5000001 used by the importer as well.
		return new DeployedFlow(info, scheduler, new MdFactoryImpl().createObjectStore(), "A5000001");
	}

	/** The flow committed and opened again from the store, as the console opens a stored flow. */
	private static DeployedFlow stored(DeployedFlow flow) throws Exception {
		// commitChanges must succeed first, so that the id later passed to getJFJob exists in the
		// store.
		assertTrue(flow.commitChanges());
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		// The reload uses a new object store, so the reopened flow is read back from the store and
		// not shared with the store that committed it. The reopened flow keeps the original
		// scheduling server.
		return new DeployedFlow(MetaUtilities.getJFJob(flow.getId(), store, "A0000001.A5000001"), store, flow.getSchedulingServer());
	}
}

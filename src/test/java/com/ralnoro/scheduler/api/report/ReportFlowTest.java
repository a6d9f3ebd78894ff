package com.ralnoro.scheduler.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.net.crypto.SealedString;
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
 * Reports of a flow of two jobs (Load runs when Extract is done) on the Operating System Services server of
 * the stand-in metadata, written through a workspace session of the stand-in workspace server.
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

		assertEquals(m_dir.resolve("jobs.csv").toString(), csv.getOutputFile());
		List<String> rows = Files.readAllLines(Path.of(csv.getOutputFile()));
		assertEquals(String.join(",", FlowInfo.getColumns(false)), rows.get(0));
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,NightlyReport,TopFlow,.*")), rows.toString());
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,Extract,Job,sh /tmp/extract.sh,.*")), rows.toString());
		assertTrue(rows.stream().anyMatch(row -> row.matches("[^,]*,[^,]*,Load,Event,.*")), rows.toString());
		String written = Files.readString(Path.of(xml.getOutputFile()));
		assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmlFlowDef Name=\"jobs.xml\" Version=\"1.0\">\n"), written);
		assertTrue(written.contains("<FlowDef  Name=\"NightlyReport\""), written);
		assertTrue(written.contains("<JobCmdLine  Value=\"sh /tmp/load.sh\"/>"), written);
		assertTrue(written.endsWith("</xmlFlowDef>\n"), written);
	}

	@Test
	void submitsTheCodeLoadingTheFlowsRowsIntoADataSet() throws Exception {
		ReportFlowToSAS sas = new ReportFlowToSAS(flow("NightlyData"), "jobs", m_dir.toString(), workspace());

		assertTrue(sas.writeFlow());

		String log = sas.getLog().toString();
		assertTrue(log.contains("data schedule.'jobs'n (drop=line);"), log);
		assertTrue(log.contains("infile tempDS MISSOVER LRECL=1024 PAD;"), log);
		assertTrue(log.contains("Name = scan(line, 3, ',');"), log);
		assertTrue(sas.getData().contains(",Extract,Job,sh /tmp/extract.sh,"), sas.getData());
	}

	private static IWorkspace workspace() throws Exception {
		return IWorkspaceServer.makeConnection("sasdemo", "secret", IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);
	}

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
		info.addEvent(load, new JobEventInfo(extract, 0, 0, 0));
		return new DeployedFlow(info, scheduler, new MdFactoryImpl().createObjectStore(), "A5000001");
	}
}

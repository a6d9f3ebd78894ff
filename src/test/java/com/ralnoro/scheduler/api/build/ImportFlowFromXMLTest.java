/*
 * Writes flow definitions as XML files into a temporary directory, runs ImportFlowFromXML on them
 * and checks the FlowInfo objects it builds. The checks cover job commands, batch servers,
 * dependencies and source files split out of a command line. One test commits the imported flows
 * with DeployedFlow and finds them again through a second object store. Another places a two-byte
 * character where the file crosses a 1024-byte boundary, and a third feeds a truncated file. Each
 * importer takes the file path, a workspace connection, an object store, the repository id and
 * credentials, and parse runs before any result is read.
 */
package com.ralnoro.scheduler.api.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Flow definitions read from an XML file of the batch host and saved in the stand-in metadata store. */
class ImportFlowFromXMLTest {

	/**
	 * Repository id shared by the importer, the commits and the existence checks.
	 */
	private static final String REPOS = "A5000001";

	/**
	 * Inserted into every FlowDef, so each flow names the same scheduling server id that the flow
	 * tests connect to.
	 */
	private static final String SCHEDULER = "<Scheduler Name=\"Operating System Services - localhost\""
			+ " ClassID=\"b379c9c1-89e0-4e72-ba43-6a416899b5dd\" Id=\"A5000001.SS000001\"/>\n";

	/**
	 * JUnit makes a new directory for each test and removes it afterwards.
	 */
	@TempDir
	Path m_dir;

	@Test
	void importsTheFlowsOfAnXmlFileIntoTheMetadataStore() throws Exception {
		// Two FlowDef elements with empty Id and Location. The Dependencies element makes Load
		// wait for Extract through its done element.
		Path file = Files.writeString(m_dir.resolve("flows.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xmlFlowDef Name=\"flows.xml\" Version=\"1.0\">\n"
				+ "<FlowDef  Name=\"ImportedWeekly\" Id=\"\" Description=\"Weekly cleanup\" Location=\"\" >\n" + SCHEDULER
				+ job("Cleanup", "sh /tmp/cleanup.sh") + "</FlowDef>\n"
				+ "<FlowDef  Name=\"ImportedNightly\" Id=\"\" Description=\"Nightly load\" Location=\"\" >\n" + SCHEDULER
				+ job("Extract", "sh /tmp/extract.sh") + job("Load", "sh /tmp/load.sh")
				+ job("Report", "sas -batch -sysin /tmp/SASApp/Programs/report.sas")
				+ "<Dependencies  Name=\"Completes successfully\" Type = \"Job\" Reference=\"Load\" Description=\"\">\n"
				+ "<Events CombinationType=\"OR\">\n<Event Type=\"Job\" Description=\"\">\n<done Depend=\"Extract\"/>\n</Event>\n</Events>\n"
				+ "</Dependencies>\n</FlowDef>\n</xmlFlowDef>\n");
		// The same store receives the imported objects and the commits below.
		MdObjectStore store = new MdFactoryImpl().createObjectStore();
		ImportFlowFromXML importer = new ImportFlowFromXML(file.toString(), workspace(), store, REPOS, "sasdemo",
				new SealedString("secret"));

		assertTrue(importer.parse(10));

		// Both FlowDef elements become flows; getFlowInfo is expected to return the last one in
		// the file, ImportedNightly.
		assertEquals(2, importer.getListofFlowInfo().size());
		FlowInfo nightly = importer.getFlowInfo();
		assertEquals("ImportedNightly", nightly.getName());
		JobInfo load = (JobInfo) nightly.getJobs().stream().filter(j -> j.getName().equals("Load")).findFirst().get();
		// The XML names only a host, yet Load is expected on the generic batch server.
		assertEquals("SASApp - Generic Batch Server", load.getBatchServer().getName());
		assertEquals("Extract", nightly.getEvents(load).get(0).toString());
		assertEquals("sh /tmp/load.sh", load.getCommandLine());
		JobInfo report = (JobInfo) nightly.getJobs().stream().filter(j -> j.getName().equals("Report")).findFirst().get();
		// The -sysin path /tmp/SASApp/Programs/report.sas is expected to split at its last slash
		// into report.sas and /tmp/SASApp/Programs.
		assertEquals("report.sas", report.getSourceFile());
		assertEquals("/tmp/SASApp/Programs", report.getSourceDir().getPath());
		// Each flow is committed on its own, so a failed commit fails the test at that flow.
		for (Object flow : importer.getListofFlowInfo()) {
			assertTrue(new DeployedFlow((FlowInfo) flow, store, REPOS).commitChanges());
		}
		// A new store is used, so the flows are found through a store other than the one that
		// wrote them.
		assertTrue(MetaUtilities.doesFlowExist("ImportedNightly", new MdFactoryImpl().createObjectStore(), REPOS));
		assertTrue(MetaUtilities.doesFlowExist("ImportedWeekly", new MdFactoryImpl().createObjectStore(), REPOS));
	}

	@Test
	void aCharacterAcrossTheReadBufferIsKept() throws Exception {
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmlFlowDef Name=\"flows.xml\" Version=\"1.0\">\n"
				+ "<FlowDef  Name=\"Cafe\" Id=\"\" Description=\"";
		// Head plus the x padding is 1023 ASCII bytes, so the first é takes bytes 1023 and 1024 in
		// UTF-8 and straddles a 1024-byte boundary. The description must still come back whole.
		String description = "x".repeat(1023 - head.length()) + "\u00e9t\u00e9";
		Path file = Files.writeString(m_dir.resolve("flows.xml"), head + description + "\" Location=\"\" >\n" + SCHEDULER
				+ job("Cleanup", "sh /tmp/cleanup.sh") + "</FlowDef>\n</xmlFlowDef>\n");
		ImportFlowFromXML importer = new ImportFlowFromXML(file.toString(), workspace(),
				new MdFactoryImpl().createObjectStore(), REPOS, "sasdemo", new SealedString("secret"));

		assertTrue(importer.parse(10));
		assertEquals(description, importer.getFlowInfo().getDescription());
	}

	@Test
	void aFileThatIsNotAFlowDefinitionIsRefused() throws Exception {
		// The elements are never closed, so the file is not well-formed XML; no user or password
		// is given.
		Path file = Files.writeString(m_dir.resolve("flows.xml"), "<xmlFlowDef Name=\"flows.xml\"><FlowDef Name=\"Broken\">");
		ImportFlowFromXML importer = new ImportFlowFromXML(file.toString(), workspace(),
				new MdFactoryImpl().createObjectStore(), REPOS, null, (SealedString) null);

		assertThrows(SchedulerException.class, () -> importer.parse(10));
	}

	/**
	 * Name and command are inserted without escaping, so they must hold no quotes, ampersands or
	 * angle brackets.
	 */
	private static String job(String name, String command) {
		return "<JobDef Name=\"" + name + "\" Type=\"Job\" Location=\"\" Description=\"\">\n<JobCmdLine  Value=\"" + command
				+ "\"/>\n<Host  Value=\"localhost\"/>\n</JobDef>\n";
	}

	/**
	 * Opens a new workspace connection to port 8591 on localhost at each call.
	 */
	private static IWorkspace workspace() throws Exception {
		return IWorkspaceServer.makeConnection("sasdemo", "secret", IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);
	}
}

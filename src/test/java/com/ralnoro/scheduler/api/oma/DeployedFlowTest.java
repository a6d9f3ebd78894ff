/*
 * Builds flows in the default metadata store through DeployedFlow, commits them and reads them
 * back from the repository. The checks cover jobs, dependency events, triggers, settings, XML
 * export and import, deletion and subflow loops. Most tests start from makeFlow, a three-job flow
 * on the Operating System Services scheduler, and use readBack, which scans every flow in the
 * repository for a matching id. Flows persist from test to test, so uniqueName numbers each flow
 * name and event counts are compared with a value taken before the change. Tests that read a flow
 * back first assert that commitChanges returned true.
 */
package com.ralnoro.scheduler.api.oma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Deployed flows kept in the stand-in metadata store, on its Operating System Services server.
 */
class DeployedFlowTest {

	/**
	 * Short repository id; the raw object queries and the XML import take it with the A0000001
	 * prefix.
	 */
	static final String REPOS = "A5000001";

	static final String USER = "sasdemo";

	/** Each flow gets its own name: the stand-in store lives as long as the test run. */
	private static int s_count = 0;

	@Test
	void createCommitAndReadBackAFlow() throws Exception {
		DeployedFlow flow = makeFlow(uniqueName("Nightly"));
		assertTrue(flow.commitChanges());

		// readBack returns null when no flow has this id.
		FlowInfo back = readBack(flow.getId());

		assertEquals(new TreeSet<String>(Arrays.asList("Extract", "Transform", "Load")), jobNames(back));
		// Transform has one event: the job event on Extract, of type 0.
		JobEventInfo done = (JobEventInfo) back.getEvent(job(back, "Transform"));
		assertEquals("Extract", done.getJobInfo().getName());
		assertEquals(0, done.getEventType());
		// Load's two conditions come back as one grouping event, not as two separate events.
		GroupingEventInfo group = (GroupingEventInfo) back.getEvent(job(back, "Load"));
		assertEquals(0, group.getEventType());
		List<AbstractEventInfo> members = group.getDependencies2();
		assertEquals(2, members.size());
		JobEventInfo exit = (JobEventInfo) find(members, JobEventInfo.class);
		assertEquals("Transform", exit.getJobInfo().getName());
		// Type 3, operator 25 and value 8 as set in makeFlow; the exit-code test shows "<" parsing
		// to operator 25.
		assertEquals(3, exit.getEventType());
		assertEquals(25, exit.getOperator());
		assertEquals("/tmp/in.csv", ((FileEventInfo) find(members, FileEventInfo.class)).getFileName());
		assertEquals("sh /tmp/transform.sh", ((JobInfo) job(back, "Transform")).getCommandLine());
		assertEquals("sh /tmp/load.sh", ((JobInfo) job(back, "Load")).getCommandLine());
		// Hours and minutes come back as the strings given, "8" and "30".
		TimeEventInfo time = (TimeEventInfo) back.getTriggerEvent().getEvent();
		assertEquals("8", time.getHours());
		assertEquals("30", time.getMinutes());
		assertInstanceOf(DailyRecurrence.class, time.getRecurrence());
	}

	@Test
	void aFlowTriggeredByEitherOfTwoEvents() throws Exception {
		Scheduler scheduler = scheduler();
		// A grouping of type 1 with no owning job; wrapped in a TriggerEventInfo, it becomes the
		// flow's trigger.
		GroupingEventInfo either = new GroupingEventInfo(null, 1);
		either.addDependency(new TimeEventInfo(new DailyRecurrence(), USER, "22", "00", 60, -1, null));
		either.addDependency(new FileEventInfo(scheduler.getServerComponent(), "/tmp/go.flag", 0, -1, 0));
		FlowInfo info = new FlowInfo(uniqueName("Either"), new TriggerEventInfo(either, scheduler.getServerComponent()),
				Arrays.asList(job("Only", new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID))),
				scheduler.getServerComponent());
		// Unlike makeFlow, this flow has a grouping trigger and no job dependencies.
		DeployedFlow flow = new DeployedFlow(info, scheduler, store(), REPOS);
		assertTrue(flow.commitChanges());

		GroupingEventInfo back = (GroupingEventInfo) readBack(flow.getId()).getTriggerEvent().getEvent();

		// The grouping type and both of its members must survive the round trip.
		assertEquals(1, back.getEventType());
		assertEquals(2, back.getDependencies2().size());
		assertNotNull(find(back.getDependencies2(), TimeEventInfo.class));
		assertNotNull(find(back.getDependencies2(), FileEventInfo.class));
	}

	@Test
	void aManualFlowChangedToAnAndGroupOfTwoEvents() throws Exception {
		Scheduler scheduler = scheduler();
		SchedulerServerInfo server = scheduler.getServerComponent();
		// The flow is created with a manual trigger first, so the edit below replaces an existing
		// trigger.
		FlowInfo created = new FlowInfo(uniqueName("Changed"), new TriggerEventInfo("Manual", server, "Manual"),
				Arrays.asList(job("Only", new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID))), server);
		DeployedFlow flow = new DeployedFlow(created, scheduler, store(), REPOS);
		assertTrue(flow.commitChanges());
		FlowInfo info = flow.getInfo();
		TriggerEventInfo time = new TriggerEventInfo(new TimeEventInfo(new DailyRecurrence(), USER, "5", "00", 60, -1, null), server);
		TriggerEventInfo file = new TriggerEventInfo(new FileEventInfo(server, "/tmp/ready.flag", 0, -1, 0), server);
		// Both events go into the trigger list and into one grouping of type 0, which then becomes
		// the trigger.
		info.addTriggerEventList(time);
		info.addTriggerEventList(file);
		GroupingEventInfo both = new GroupingEventInfo(null, 0);
		both.addDependency(time.getEvent());
		both.addDependency(file.getEvent());
		info.setTriggerEvent(new TriggerEventInfo(both, server));

		// This check must accept the edited info before the second commit writes it.
		assertTrue(flow.checkInfoAfterSelectingTriggers(info));
		assertTrue(flow.commitChanges());

		GroupingEventInfo back = (GroupingEventInfo) readBack(flow.getId()).getTriggerEvent().getEvent();
		assertEquals(0, back.getEventType());
		assertEquals(2, back.getDependencies2().size());
	}

	@Test
	void changeFlowSettingsAndReadThemBack() throws Exception {
		DeployedFlow flow = makeFlow(uniqueName("Settings"));
		// Sets completion at level 2 tied to Load, e-mail notification at level 1, a queue and
		// exception handler XML; all are read back below.
		flow.setCompletion(true, 2, Arrays.asList("Load"));
		flow.setEmailNotification(true, 1, "ops@localhost");
		flow.setQueue("night");
		flow.setJobDefaultExceptionHandlers("<Handlers><OnFail Action=\"Retry\"/></Handlers>");
		assertTrue(flow.commitChanges());

		FlowInfo back = readBack(flow.getId());

		assertTrue(back.hasAdvanceCompletion());
		assertEquals(2, back.completionLevel());
		assertEquals(Arrays.asList("Load"), back.completionSelectedJobs());
		assertTrue(back.isNotifyEmail());
		assertEquals("ops@localhost", back.emailAddress());
		assertEquals("night", back.getSchedulerQueue());
		assertEquals("<Handlers><OnFail Action=\"Retry\"/></Handlers>", back.getJobDefaultExceptionHandlers());
	}

	@Test
	void invalidNameAndCircularSubflows() throws Exception {
		// makeFlow must throw for a name holding a colon.
		assertThrows(IllegalArgumentException.class, () -> makeFlow("Bad:Name"));

		DeployedFlow inner = makeFlow(uniqueName("Inner"));
		assertTrue(inner.commitChanges());
		// Outer starts empty and holds inner only as a subflow.
		DeployedFlow outer = new DeployedFlow(uniqueName("Outer"), store(), REPOS, scheduler());
		assertTrue(outer.addSubFlowToFlow(inner));
		assertTrue(outer.commitChanges());

		// Checking inner's flow against outer's id must find the loop, since outer already holds
		// inner; the message joins the two names with a colon.
		InvalidParameterException loop = assertThrows(InvalidParameterException.class,
				() -> MetaUtilities.checkCircularDependencies(readBack(inner.getId()), outer.getId()));
		assertEquals(outer.getName() + ":" + inner.getName(), loop.getMessage());
	}

	@Test
	void exportAsXmlAndGenerateIntoAnotherFolder() throws Exception {
		DeployedFlow flow = makeFlow(uniqueName("Export"));
		assertTrue(flow.commitChanges());

		String xml = flow.getXML().toString();
		// The exported XML is parsed back into FlowInfo objects, with no credentials given.
		List<FlowInfo> flows = DeployedFlow.generateFlowsFromXML(xml, store(), "A0000001." + REPOS, USER, (SealedString) null);

		assertEquals(1, flows.size());
		FlowInfo copy = flows.get(0);
		assertEquals(flow.getName(), copy.getName());
		assertEquals("sh /tmp/transform.sh", ((JobInfo) job(copy, "Transform")).getCommandLine());
		// The DATA step job keeps its source file and directory rather than a command line.
		assertEquals("extract.sas", ((JobInfo) job(copy, "Extract")).getSourceFile());
		assertEquals("/tmp/SASApp/Programs", ((JobInfo) job(copy, "Extract")).getSourceDir().getPath());
		// The id is cleared and the flow renamed before committing the copy as a flow of its own.
		copy.setId(null);
		copy.setName(uniqueName("Imported"));
		copy.setLocation("/User Folders/sasdemo/My Folder");
		DeployedFlow imported = new DeployedFlow(copy, scheduler(), store(), REPOS);
		assertTrue(imported.commitChanges());
		FlowInfo back = readBack(imported.getId());
		assertEquals("/User Folders/sasdemo/My Folder", back.getLocation());
		assertEquals(new TreeSet<String>(Arrays.asList("Extract", "Transform", "Load")), jobNames(back));
		assertEquals("Extract", ((JobEventInfo) back.getEvents(job(back, "Transform")).get(0)).getJobInfo().getName());
		// Load still has its exit-code and file conditions, counted as two events.
		assertEquals(2, back.getEvents(job(back, "Load")).size());
		assertEquals("sh /tmp/load.sh", ((JobInfo) job(back, "Load")).getCommandLine());
		assertInstanceOf(TimeEventInfo.class, back.getTriggerEvent().getEvent());
	}

	@Test
	void exportAFlowWhoseNamesAndCommandHoldAmpersandsAndQuotes() throws Exception {
		Scheduler scheduler = scheduler();
		BatchServerInfo batch = new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID);
		// Ampersands in flow, job and command text, and quotes in the command, must survive export
		// and re-import.
		JobInfo qa = new JobInfo("Q&A", null, batch);
		qa.setCommandLine("sh /tmp/qa.sh \"a&b\"");
		JobInfo next = job("Sum&Load", batch);
		FlowInfo info = new FlowInfo(uniqueName("R&D"), null, Arrays.asList(qa, next), scheduler.getServerComponent());
		// Sum&Load depends on Q&A, so the reference between jobs is tested with both names holding
		// ampersands.
		info.addEvent(next, new JobEventInfo(qa, 0, 0, 0));
		DeployedFlow flow = new DeployedFlow(info, scheduler, store(), REPOS);
		assertTrue(flow.commitChanges());

		FlowInfo copy = DeployedFlow.generateFlowsFromXML(flow.getXML().toString(), store(), "A0000001." + REPOS, USER, (SealedString) null).get(0);

		assertEquals(flow.getName(), copy.getName());
		assertEquals("sh /tmp/qa.sh \"a&b\"", ((JobInfo) job(copy, "Q&A")).getCommandLine());
		assertEquals("Q&A", ((JobEventInfo) copy.getEvents(job(copy, "Sum&Load")).get(0)).getJobInfo().getName());
	}

	@Test
	void anExitCodeConditionKeepsItsOperator() throws Exception {
		JobEvent exit = new JobEvent();
		// Parsing the text condition must give the same operator 25 and value 8 that makeFlow
		// passes directly.
		assertTrue(exit.initFromCondition("exit(Extract) < 8", false));
		assertEquals(25, exit.getOperator());
		assertEquals(8, exit.getValue());
	}

	@Test
	void deleteAFlowAndItsEvents() throws Exception {
		DeployedFlow flow = makeFlow(uniqueName("Deleted"));
		assertTrue(flow.commitChanges());
		// Counted before the change, because flows made by earlier tests stay in the store.
		int events = count("Event");
		DeployedJob load = deployedJob(flow, "Load");

		// Removes Load's file condition, then the flow's trigger; after the commit there must be
		// two fewer events.
		flow.deleteEvent(load, (EventListItem) flow.getFileEvents(load, false).get(0));
		assertTrue(flow.removeTriggerEvent());
		assertTrue(flow.commitChanges());

		assertEquals(events - 2, count("Event"));
		FlowInfo back = readBack(flow.getId());
		assertNull(back.getTriggerEvent());
		// Only the job event on Transform is left for Load.
		assertInstanceOf(JobEventInfo.class, back.getEvents(job(back, "Load")).get(0));
		assertEquals(1, back.getEvents(job(back, "Load")).size());
		// delete must report success, and the flow can no longer be found afterwards.
		assertTrue(flow.delete());
		assertNull(readBack(flow.getId()));
	}

	@Test
	void updateTimeEventWritesTheDefinitionOfTheEditedEvent() throws Exception {
		DeployedFlow flow = makeFlow(uniqueName("Timed"));
		DeployedJob extract = deployedJob(flow, "Extract");
		// Adds a time event on Extract at 6:15 and commits it, so the entry can be edited from the
		// stored list.
		assertTrue(flow.addTimeEvent(extract, new TimeEvent(USER, flow.getSchedulingServer(), new DailyRecurrence(), "6", "15", 30, -1, null)));
		assertTrue(flow.commitChanges());

		EventListItem entry = (EventListItem) flow.getTimeEvents(extract, false).get(0);
		// The entry carries its TimeEvent under the eventObject property; its hours are changed on
		// that object.
		TimeEvent edited = (TimeEvent) entry.getProperty("eventObject");
		edited.setHours("7");
		assertTrue(flow.updateTimeEvent(entry, edited.toString(), "at seven"));

		String definition = entry.getEventProperty("Definition");
		// The entry's Definition must equal the regenerated definition of the edited event, not
		// the old one.
		assertEquals(edited.generateDefinition(), definition);
		// "RunTime:7:15:30" shows the new hour 7 with the other fields kept.
		assertTrue(definition.contains("RunTime:7:15:30"), definition);
	}

	@Test
	void markAndDestroyTheSchedulingObjectsOfADeletedJob() throws Exception {
		MdObjectStore store = store();
		// A plain Job made directly in the store, deployed on batch server BS000003 and placed in
		// a new flow.
		Job job = (Job) store.getFactory().createComplexMetadataObject(store, null, "Report", "Job", REPOS);
		DeployedJob deployed = new DeployedJob(job, MetaUtilities.getBatchServerComponent("A5000001.BS000003", store, "A0000001." + REPOS));
		DeployedFlow flow = new DeployedFlow(uniqueName("Reports"), store, REPOS, scheduler());
		assertTrue(flow.addJobToFlow(deployed));
		assertTrue(flow.commitChanges());
		JFJob jfjob = deployed.getDeployedJobObject();

		// Marking the job must also mark its deployed job and the flow that holds it, through
		// their transform roles.
		new SchedulingDeleteHelper().markForDeletion(job);

		assertEquals(MetaUtilities.JOB_ROLE_MARK_DELETE, jfjob.getTransformRole());
		assertEquals(MetaUtilities.FLOW_ROLE_MARK_DELETE, flow.getMetadataObject().getTransformRole());
		// Destroying the marked objects must leave no JFJob with either id.
		MetaUtilities.DestroyJFJobsMarkedForDeletion(store, "A0000001." + REPOS);
		assertEquals(0, count("JFJob", jfjob.getId()));
		assertEquals(0, count("JFJob", flow.getId()));
	}

	// --- helpers

	static DeployedJob deployedJob(DeployedFlow flow, String name) throws Exception {
		// Only DeployedJob entries whose name matches are returned.
		for (Object job : flow.getJobs()) {
			if (job instanceof DeployedJob && ((DeployedJob) job).getName().equals(name)) {
				return (DeployedJob) job;
			}
		}
		// Returns null when no deployed job has the name.
		return null;
	}

	/** The number of objects of the type in the repository, with the id if one is given. */
	static int count(String type, String... id) throws Exception {
		// Only the first id is used, placed in an XMLSELECT filter on Id.
		String search = (id.length == 0) ? "" : "<XMLSELECT search=\"*[@Id='" + id[0] + "']\"/>";
		return store().getFactory().getOMIUtil().getMetadataObjectsSubset(store(), "A0000001." + REPOS, type, 0, search).size();
	}

	static String uniqueName(String base) {
		// Pre-increment, so the first call gives, for example, Nightly1.
		return base + (++s_count);
	}

	/** The Operating System Services server of the stand-in metadata, connected as the test user. */
	static Scheduler scheduler() throws Exception {
		// Points at the same scheduling server id that the import test's XML names.
		SchedulerServerInfo info = new SchedulerServerInfo("Operating System Services - localhost", SchedulerServerInfo.ClassID_OS);
		info.setId("A5000001.SS000001");
		Scheduler scheduler = MetaUtilities.getSchedulingServer(info, store());
		// Connects as the test user before the scheduler is used.
		scheduler.makeConnection(USER, new SealedString("secret"));
		return scheduler;
	}

	static MdObjectStore store() {
		return MetaUtilities.getDefaultStore();
	}

	/**
	 * A flow started daily at 8:30: Transform runs when Extract (a DATA step program) is done, Load when
	 * Transform exits with a code below 8 and the file /tmp/in.csv exists.
	 */
	static DeployedFlow makeFlow(String name) throws Exception {
		Scheduler scheduler = scheduler();
		SchedulerServerInfo server = scheduler.getServerComponent();
		BatchServerInfo batch = new BatchServerInfo("SASApp - Generic Batch Server", MetaUtilities.BATCHSERVER_GenericServerID);
		BatchServerInfo dataStep = new BatchServerInfo("SASApp - SAS DATA Step Batch Server", MetaUtilities.BATCHSERVER_DataStepServerID);
		// Of the two batch servers, only the DATA step server gets an id here.
		dataStep.setId("A5000001.BS000001");
		JobInfo extract = new JobInfo("Extract", null, dataStep);
		extract.setSourceFile("extract.sas");
		// Extract gets a source file and directory instead of a command line.
		extract.setSourceDir(new DirectoryInfo("Deployed Programs", "/tmp/SASApp/Programs"));
		JobInfo transform = job("Transform", batch);
		JobInfo load = job("Load", batch);
		TriggerEventInfo trigger = new TriggerEventInfo(
				new TimeEventInfo(new DailyRecurrence(), USER, "8", "30", 60, -1, null), server);
		FlowInfo info = new FlowInfo(name, trigger, Arrays.asList(extract, transform, load), server);
		info.setLocation("/Shared Data/Flows");
		// A plain job dependency of type 0: Transform runs after Extract.
		info.addEvent(transform, new JobEventInfo(extract, 0, 0, 0));
		GroupingEventInfo group = new GroupingEventInfo(load, 0);
		// Type 3, operator 25, value 8 is the exit-code-below-8 condition; together with the file
		// event, it forms Load's one grouping.
		group.addDependency(new JobEventInfo(transform, 3, 25, 8));
		group.addDependency(new FileEventInfo(server, "/tmp/in.csv", 0, -1, 0));
		info.addEvent(load, group);
		return new DeployedFlow(info, scheduler, store(), REPOS);
	}

	private static JobInfo job(String name, BatchServerInfo batch) {
		JobInfo job = new JobInfo(name, null, batch);
		// Example: "Transform" gives "sh /tmp/transform.sh".
		job.setCommandLine("sh /tmp/" + name.toLowerCase() + ".sh");
		return job;
	}

	static FlowInfo readBack(String id) throws Exception {
		// Reads every flow of the repository and returns the first one with the id, so each call
		// scans the flows left by earlier tests as well.
		for (FlowInfo info : MetaUtilities.getFlowsFromRepository(store(), REPOS, false)) {
			if (id.equals(info.getId())) {
				return info;
			}
		}
		return null;
	}

	static TreeSet<String> jobNames(FlowInfo flow) {
		// A sorted set makes the comparison ignore job order.
		TreeSet<String> names = new TreeSet<String>();
		for (DisplayInfo job : flow.getJobs()) {
			names.add(job.getName());
		}
		return names;
	}

	static DisplayInfo job(FlowInfo flow, String name) {
		// Returns the first job with the name, or null.
		for (DisplayInfo job : flow.getJobs()) {
			if (job.getName().equals(name)) {
				return job;
			}
		}
		return null;
	}

	private static Object find(List<?> list, Class<?> type) {
		for (Object o : list) {
			if (type.isInstance(o)) {
				return o;
			}
		}
		// Reached only when nothing matched: it fails the test with the type's simple name as the
		// message, so the return below is never reached.
		assertNotNull(null, type.getSimpleName());
		return null;
	}
}

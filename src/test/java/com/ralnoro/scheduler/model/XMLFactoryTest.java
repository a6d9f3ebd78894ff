/*
 * Checks the flow XML written by XMLFactory.generateXML against what initFlowInfoFromXML and
 * SASJFSXMLFactory read from it. buildFlow gives each test a new three-job flow with one weekly
 * trigger. The tests compare the read-back jobs, events, grouping and triggers, and cut parts out
 * of the text as the job flow scheduler service does. They also cover the run-now form without
 * triggers, malformed XML, circular dependencies, successor lookup and keyed exception texts.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.scheduler.api.servers.sasjfs.utilities.SASJFSXMLFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class XMLFactoryTest {

	/**
	 * The class id of the flow's scheduler, compared after the round trip and reused for the
	 * server in the service test.
	 */
	private static final String JFS = "8b4dc45a-f7c7-11e7-8c3f-9a214cf093ae";

	/**
	 * Three jobs: load, transform waits for load to be done, report waits for load AND transform;
	 * the flow is triggered every Monday and Friday at 6:30.
	 */
	private static FlowInfo buildFlow() {
		SchedulerServerInfo scheduler = new SchedulerServerInfo("JFS", JFS);
		scheduler.setId("A5.SCH1");
		JobInfo load = new JobInfo("load", "A5.J1", null);
		load.setCommandLine("/opt/jobs/load.sh", false);
		JobInfo transform = new JobInfo("transform", "A5.J2", null);
		transform.setCommandLine("/opt/jobs/transform.sh", false);
		JobInfo report = new JobInfo("report", "A5.J3", null);
		report.setCommandLine("/opt/jobs/report.sh", false);

		WeeklyRecurrence weekly = new WeeklyRecurrence();
		weekly.setDaysToRun(0x01 | 0x10);
		TimeEventInfo time = new TimeEventInfo(weekly, "", "6", "30", 1, -1, null);
		TriggerEventInfo trigger = new TriggerEventInfo(time, scheduler);
		trigger.setName("Weekdays");
		trigger.setId("A5.TR1");

		FlowInfo flow = new FlowInfo("nightly", trigger, Arrays.asList(load, transform, report), scheduler);
		flow.setId("A5.F1");
		flow.setDescription("Nightly load \"and\" report");
		// The trigger is both the flow's trigger event and the only entry of its trigger list, and
		// the round trip compares each of these separately.
		flow.setTriggerEventList(new ArrayList<TriggerEventInfo>(Arrays.asList(trigger)));
		// transform waits on load through one job event, while report gets an AND group of two job
		// events. The read-back flow must list two events for report.
		flow.addEvent(transform, new JobEventInfo(load, 0, 0, 0));
		GroupingEventInfo and = new GroupingEventInfo(report, 0);
		and.addDependency(new JobEventInfo(load, 0, 0, 0));
		and.addDependency(new JobEventInfo(transform, 0, 0, 0));
		flow.addEvent(report, and);
		flow.setLogicalGrouping(report, new GroupingEventInfo(report, 0));
		return flow;
	}

	@Test
	void flowWithDependencyGroupAndWeeklyTriggerReadsBackEqual() throws Exception {
		FlowInfo flow = buildFlow();

		FlowInfo back = XMLFactory.initFlowInfoFromXML(XMLFactory.generateXML(flow, true, true, true));

		assertEquals("nightly", back.getName());
		assertEquals("A5.F1", back.getId());
		assertEquals(flow.getDescription(), back.getDescription());
		assertEquals(JFS, back.getScheduler().getClassId());
		List<String> names = new ArrayList<String>();
		for (DisplayInfo job : back.getJobs()) {
			// Each job becomes name/id/command line, so one list comparison checks order, ids and
			// commands.
			names.add(job.getName() + "/" + job.getId() + "/" + ((JobInfo) job).getCommandLine());
		}
		assertEquals(Arrays.asList("load/A5.J1//opt/jobs/load.sh", "transform/A5.J2//opt/jobs/transform.sh",
				"report/A5.J3//opt/jobs/report.sh"), names);
		for (DisplayInfo job : flow.getJobs()) {
			// The original is looked up by job object and the read-back flow by job name, since
			// its jobs are built anew from the XML.
			assertEquals(flow.getEvent(job), back.getEvent(job.getName()), "events of " + job.getName());
		}
		GroupingEventInfo group = (GroupingEventInfo) back.getEvent("report");
		assertEquals(0, group.getEventType());
		assertEquals("A5.J1", ((JobEventInfo) group.getDependencies2().get(0)).getJobDataBinding().getId());
		assertEquals(0, back.getLogicalGrouping((JobInfo) back.getJob("report")).getEventType());
		assertEquals(flow.getTriggerEvent(), back.getTriggerEvent());
		assertEquals("A5.TR1", back.getTriggerId());
		assertEquals(flow.getFlowTriggerEvents(), back.getFlowTriggerEvents());
		assertEquals(2, back.getEvents(back.getJob("report")).size());
	}

	/**
	 * The job flow scheduler service reads the flow's ids and its trigger from the text, and writes its server's
	 * settings (unset ones as "null") over the attributes of the Scheduler element.
	 */
	@Test
	void theServiceFindsIdsTriggerAndServerInTheText() throws Exception {
		FlowInfo flow = buildFlow();
		flow.setFlowDefinitionIdDataBinding("tester_nightly");
		String xml = XMLFactory.generateXML(flow, true, true, true);

		// Id=" also occurs inside FlowDefId=", so this check passes only when the Id attribute
		// comes before FlowDefId on the FlowDef element.
		assertTrue(xml.split("<FlowDef")[1].split("Id=\"")[1].startsWith("A5.F1\""), xml);
		assertTrue(xml.split("<FlowDef")[1].split("FlowDefId=\"")[1].startsWith("tester_nightly\""), xml);
		// Splitting on the element name keeps the text between its first two occurrences, from the
		// attributes to the closing "</". Prefixing "<TriggerEvents" and appending
		// "TriggerEvents>" then rebuilds the whole element, which works only while no inner tag
		// contains that name.
		String triggerXML = "<TriggerEvents" + xml.split("TriggerEvents")[1] + "TriggerEvents>";
		assertEquals("A5.TR1", SASJFSXMLFactory.getTriggerIdFromXML(triggerXML));
		assertEquals(Arrays.asList(flow.getTriggerEvent()), SASJFSXMLFactory.getTriggersFromXML(triggerXML));

		SchedulerServerInfo server = new SchedulerServerInfo("JFS", JFS);
		server.setId("A5.SCH1");
		server.setHost("localhost");
		String[] parts = xml.split("<Scheduler");
		// The Scheduler element, from its name to the first "/>" after it, is replaced by one
		// built from the service's server. This holds only while that element is self-closing.
		FlowInfo back = XMLFactory.initFlowInfoFromXML(parts[0] + "<Scheduler " + SASJFSXMLFactory.generateSchedulerInfoXML(server)
				+ "/>" + parts[1].substring(parts[1].indexOf("/>") + 2));
		assertEquals("localhost", back.getScheduler().getHost());
		// The port was never set on the server, so the flow must read it back as null rather than
		// as text.
		assertNull(back.getScheduler().getFlowOrchPortDataBinding());
	}

	@Test
	void malformedFlowXMLIsRefused() {
		// An unclosed document and a FlowDef without the xmlFlowDef root must both fail as
		// SchedulerException, not as a parser error.
		assertThrows(SchedulerException.class, () -> XMLFactory.initFlowInfoFromXML("<xmlFlowDef><FlowDef Name=\"f\">"));
		assertThrows(SchedulerException.class, () -> XMLFactory.initFlowInfoFromXML("<FlowDef Name=\"f\"/>"));
		// a dependency of a job the flow does not hold
		assertThrows(SchedulerException.class, () -> XMLFactory.initFlowInfoFromXML(
				"<xmlFlowDef><FlowDef Name=\"f\"><JobDef Name=\"a\"/><Dependencies Reference=\"b\">"
				+ "<Event Type=\"Job\"><done Depend=\"a\"/></Event></Dependencies></FlowDef></xmlFlowDef>"));
	}

	@Test
	void runNowXMLLeavesTriggersOut() throws Exception {
		FlowInfo back = XMLFactory.initFlowInfoFromXML(XMLFactory.generateXML(buildFlow(), true));

		assertNull(back.getTriggerEvent());
		assertTrue(back.getFlowTriggerEvents().isEmpty());
		// Without triggers the dependencies are still written: one for transform and one for
		// report.
		assertEquals(2, back.getJobDependenciesDataBinding().size());
	}

	@Test
	void circularDependencyIsFoundAndNamed() {
		FlowInfo flow = buildFlow();
		// The flow as built has no cycle, so this first check must not throw. Making load depend
		// on report then closes the loop load, report, load.
		flow.checkCircularDependencies();
		JobInfo load = (JobInfo) flow.getJob("load");
		flow.addEvent(load, new JobEventInfo((JobInfo) flow.getJob("report"), 1, 0, 0));

		InvalidParameterException ex = assertThrows(InvalidParameterException.class, () -> flow.checkCircularDependencies());
		assertTrue(ex.getMessage().contains("load") && ex.getMessage().contains("report"), ex.getMessage());
	}

	@Test
	void successorsFollowTheKindOfJobEvent() {
		FlowInfo flow = buildFlow();
		JobInfo load = (JobInfo) flow.getJob("load");
		JobInfo transform = (JobInfo) flow.getJob("transform");
		// After this kind 7 event on transform is added to report, report must be a failed
		// successor of transform. Load's only completes successor stays transform.
		flow.addEvent(flow.getJob("report"), new JobEventInfo(transform, 7, 0, 0));

		assertEquals(Arrays.asList(transform), flow.getCompletesSuccessors(load));
		assertEquals(Arrays.asList(flow.getJob("report")), flow.getFailedSuccessors(transform));
		assertTrue(flow.getCompletesSuccessors(transform).isEmpty());
	}

	@Test
	void keyedExceptionTakesItsTextFromTheBundle() {
		SchedulerException ex = new SchedulerException("fallback", FlowInfo.class, "FlowInfo.CircularDependency.fmt",
				new Object[] { "nightly" });
		// The key is looked up in the bundle for FlowInfo and its argument fills the text. An
		// unknown key leaves the first argument as the message.
		assertTrue(ex.getLocalizedMessage().startsWith("The flow nightly has"), ex.getLocalizedMessage());
		assertEquals("fallback", new SchedulerException("fallback", FlowInfo.class, "No.Such.Key", null).getLocalizedMessage());
	}
}

/*
 * Round-trips event definitions and checks what the readers refuse. Events are written with
 * generateXML or generateDefinition, read back through createFromXML, the FileEventInfo condition
 * parsers or TriggerEventInfo.initFromNode, and compared with equals. A weekly schedule with no
 * day must throw InvalidRecurrenceException.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EventXMLTest {

	@Test
	void groupOfTimeFileAndJobEventsReadsBackEqual() throws SchedulerException {
		WeeklyRecurrence weekly = new WeeklyRecurrence();
		weekly.setDaysToRun(AbstractRecurrence.MONDAY | AbstractRecurrence.THURSDAY);
		TimeEventInfo time = new TimeEventInfo(weekly, "sasdemo", "6", "30", 1, 4, "Europe/Paris");
		// The quoted description and the file name with an ampersand and spaces also test XML
		// escaping on the round trip.
		time.setDescription("early \"weekly\" run");
		FileEventInfo file = new FileEventInfo("/data/in & out.csv", 1, 24, 100L);
		JobEventInfo job = new JobEventInfo("extract", 3, 26, 4);

		// The inner group has type 1 and the outer group type 0, so the round trip must keep two
		// different group types.
		GroupingEventInfo inner = new GroupingEventInfo(null, 1);
		inner.addDependency(file);
		inner.addDependency(job);
		GroupingEventInfo group = new GroupingEventInfo(null, 0);
		group.addDependency(time);
		group.addDependency(inner);

		AbstractEventInfo read = AbstractEventInfo.createFromXML(group.generateXML());
		assertEquals(group, read);
		// getDependencies2 and getEvents both list a group's members in the order they were added:
		// the time event first, then the inner group.
		TimeEventInfo readTime = (TimeEventInfo) ((GroupingEventInfo) read).getDependencies2().get(0);
		assertEquals("Europe/Paris", readTime.getTimezoneId());
		assertEquals(4, readTime.getOccur());
		GroupingEventInfo readInner = (GroupingEventInfo) ((GroupingEventInfo) read).getEvents().get(1);
		JobEventInfo readJob = (JobEventInfo) readInner.getEvents().get(1);
		assertEquals("extract", readJob.getName());
		// A job event built from a name alone has no bound JobInfo, and reading it back keeps
		// none.
		assertNull(readJob.getJobDataBinding());
	}

	@Test
	void fileEventDefinitionIsReadBackAsItsCondition() {
		FileEventInfo file = new FileEventInfo("/tmp/trigger.flag", 3, 23, 15L);
		String definition = file.generateDefinition();
		assertEquals(3, FileEventInfo.getFileTypeFromConditionString(definition));
		assertEquals(23, FileEventInfo.getFileOperatorFromConditionString(definition));
		assertEquals(15L, FileEventInfo.getFileValueFromConditionString(definition));
		// A condition string not in the form that generateDefinition writes yields -1 as its type.
		assertEquals(-1, FileEventInfo.getFileTypeFromConditionString("exists(/tmp/x)"));
	}

	@Test
	void timeEventWithMalformedRecurrenceIsRefused() {
		String xml = "<Event Type=\"Time\" Description=\"\"><schedule Type=\"Weekly\" Days=\"0\"/><time>6:30:1</time></Event>";
		assertThrows(InvalidRecurrenceException.class, () -> AbstractEventInfo.createFromXML(xml));
	}

	@Test
	void triggerReadFromTimeEventNodeCarriesTheTimeEvent() throws SchedulerException {
		DailyRecurrence daily = new DailyRecurrence();
		daily.setWeekDays(true);
		TimeEventInfo time = new TimeEventInfo(daily, "", "22", "05", 1, -1, null);
		TriggerEventInfo trigger = new TriggerEventInfo();
		// The root of the time event's own XML is passed in, so a trigger can be read straight
		// from a time Event node.
		trigger.initFromNode(GeneralUtilities.parseXML(time.generateXML()).getDocumentElement());
		assertEquals(time, trigger.getTimeEventDataBinding());
		assertTrue(trigger.getTimeEventDataBinding().getRecurrence() instanceof DailyRecurrence);
	}
}

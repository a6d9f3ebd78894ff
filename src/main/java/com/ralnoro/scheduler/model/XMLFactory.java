/*
 * Turns a FlowInfo into an xmlFlowDef document by building strings, and parses such a document
 * back into a new FlowInfo. generateXML wraps appendFlow, which writes the FlowDef attributes and
 * then, in this order, the scheduler, completion jobs, jobs and nested flows, dependencies,
 * groupings and the optional triggers; nested flows are written by the same method.
 * initFlowInfoFromXML parses the text and checks that the root holds one FlowDef. readFlow then
 * reads the children in one pass: it builds the jobs at once and holds back dependencies,
 * groupings and triggers until every job is known by name. Parse and format problems are raised as
 * SchedulerException.
 */
package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a flow as XML and reads it back: the flow with its settings, its scheduling server, its jobs
 * and subflows, what each of them depends on, the logical grouping of each job, and its triggers.
 * This is the form in which flows travel to and from the job flow scheduler, whose service reads parts
 * of it as text: the Id and FlowDefId of the first FlowDef, the self-closing Scheduler element (whose
 * attributes it replaces by those of its server) and the one TriggerEvents element (whose Id, the last
 * attribute, it sets; the events inside hold no Id).
 * <pre>
 * &lt;xmlFlowDef Name=&gt;
 *  &lt;FlowDef Name= Id= FlowDefId= ... &gt;
 *   &lt;Scheduler Name= ClassId= Id= ... /&gt;
 *   &lt;CompletionJob Name=/&gt; ...
 *   &lt;JobDef Name= Id= Type="0" ...&gt;&lt;JobCmdLine Value=/&gt;&lt;/JobDef&gt; &lt;FlowDef ...&gt;...&lt;/FlowDef&gt; ...
 *   &lt;Dependencies Reference="job name"&gt; event XML &lt;/Dependencies&gt; ...
 *   &lt;Grouping Reference="job name" CombinationType="AND|OR"/&gt; ...
 *   &lt;TriggerEvents Name= Value="TimeEvent|FileEvent|GroupingEvent|RunNow|Manual|" Id=&gt; event XML &lt;/TriggerEvents&gt;
 *   &lt;AvailableTriggers&gt; &lt;Trigger Name= Id= Type=&gt; event XML &lt;/Trigger&gt; ... &lt;/AvailableTriggers&gt;
 *  &lt;/FlowDef&gt;
 * &lt;/xmlFlowDef&gt;
 * </pre>
 */
public class XMLFactory {

	/**
	 * The writer and the reader share these element names, so renaming one changes both sides, and
	 * XML written under the old name would then fail with an unknown-element error.
	 */
	public static final String XML_Flow_Tag = "xmlFlowDef";
	public static final String XML_FlowDef_Tag = "FlowDef";
	public static final String XML_Job_Tag = "JobDef";
	public static final String XML_JobCmdLine_Tag = "JobCmdLine";
	public static final String XML_Scheduler_Tag = "Scheduler";
	public static final String XML_Dependencies_Tag = "Dependencies";
	public static final String XML_Grouping_Tag = "Grouping";
	public static final String XML_TriggerEvents_Tag = "TriggerEvents";
	public static final String XML_Trigger_Tag = "Trigger";
	public static final String XML_AvailableTriggers_Tag = "AvailableTriggers";
	public static final String XML_CompletionJob_Tag = "CompletionJob";

	/**
	 * Quotes a value for an XML attribute.
	 * @param value the value, may be null
	 * @return the quoted value ("" for null)
	 */
	public static String quote(String value) {
		// Null becomes empty text, though attr never passes null here because it leaves out null
		// values.
		if (value == null) {
			return "";
		}
		// Each character is handled once, so nothing is escaped twice: a<b&"c" becomes
		// a&lt;b&amp;&quot;c&quot;. A newline is written as &#10; because XML attribute
		// normalization would turn a raw newline into a space when the text is parsed.
		StringBuffer buf = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\n': buf.append("&#10;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * A null string leaves the attribute out, so the reader's get returns null. An empty string is
	 * written as Name="", which get reads back as "" and getSet reads back as null.
	 */
	private static void attr(StringBuffer xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(quote(value)).append('"');
		}
	}

	/**
	 * Numbers are always written and have no absent state. Callers that want one skip the call, as
	 * appendFlow does for EndBehavior. Int values widen to this overload.
	 */
	private static void attr(StringBuffer xml, String name, long value) {
		xml.append(' ').append(name).append("=\"").append(value).append('"');
	}

	/**
	 * Always written as true or false, and read back by getBoolean, which takes a missing
	 * attribute as false.
	 */
	private static void attr(StringBuffer xml, String name, boolean value) {
		xml.append(' ').append(name).append("=\"").append(value).append('"');
	}

	/**
	 * Writes a flow with its jobs and dependencies (no triggers).
	 * @param flow the flow
	 * @param includeScheduler true to write the settings of the flow's scheduling server
	 * @return the XML
	 */
	public static String generateXML(FlowInfo flow, boolean includeScheduler) {
		return generateXML(flow, includeScheduler, false, false);
	}

	/**
	 * Writes a flow.
	 * @param flow the flow
	 * @param includeScheduler true to write the settings of the flow's scheduling server
	 * @param includeTrigger true to write the active trigger
	 * @param includeAvailableTriggers true to write the triggers available to the flow
	 * @return the XML
	 */
	public static String generateXML(FlowInfo flow, boolean includeScheduler, boolean includeTrigger,
			boolean includeAvailableTriggers) {
		// One StringBuffer is passed through the whole recursion. The root element repeats the
		// flow's name.
		StringBuffer xml = new StringBuffer();
		xml.append('<').append(XML_Flow_Tag);
		attr(xml, "Name", flow.getName());
		xml.append(">\n");
		appendFlow(xml, flow, includeScheduler, includeTrigger, includeAvailableTriggers);
		xml.append("</").append(XML_Flow_Tag).append(">\n");
		return xml.toString();
	}

	private static void appendFlow(StringBuffer xml, FlowInfo flow, boolean includeScheduler, boolean includeTrigger,
			boolean includeAvailableTriggers) {
		xml.append('<').append(XML_FlowDef_Tag);
		attr(xml, "Name", flow.getName());
		// always written, and first: the service reads the first Id= and FlowDefId= after <FlowDef
		attr(xml, "Id", flow.getId() != null ? flow.getId() : "");
		// A null Id or FlowDefId is written as "" so the attribute is always present, and
		// readFlow's getSet turns "" back into null.
		attr(xml, "FlowDefId", flow.getFlowDefinitionIdDataBinding() != null ? flow.getFlowDefinitionIdDataBinding() : "");
		attr(xml, "Description", flow.getDescription());
		attr(xml, "Location", flow.getLocation());
		attr(xml, "TriggerType", flow.getTriggerType());
		attr(xml, "ScheduleDefinitionId", flow.getScheduleDefinitionId());
		attr(xml, "ScheduleID", flow.getScheduleID());
		attr(xml, "Submitted", flow.isFlowSubmitted());
		attr(xml, "ScheduledUser", flow.getScheduledUser());
		attr(xml, "Queue", flow.getSchedulerQueue());
		attr(xml, "NotifyEmail", flow.isNotifyEmail());
		attr(xml, "EmailLevel", flow.emailNotificationLevel());
		attr(xml, "EmailAddress", flow.emailAddress());
		attr(xml, "AdvanceCompletion", flow.hasAdvanceCompletion());
		attr(xml, "CompletionLevel", flow.completionLevel());
		// These two boxed values are written only when non-null. readFlow calls their setters only
		// when the attribute exists, so null survives a round trip.
		if (flow.getEndBehaviorDataBinding() != null) {
			attr(xml, "EndBehavior", flow.getEndBehaviorDataBinding().intValue());
		}
		if (flow.getExitcodeBehaviorDataBinding() != null) {
			attr(xml, "ExitcodeBehavior", flow.getExitcodeBehaviorDataBinding().intValue());
		}
		attr(xml, "Exclusive", flow.hasExclusive());
		attr(xml, "JobDefaultNotifyEmail", flow.isJobDefaultNotifyEmail());
		attr(xml, "JobDefaultEmailLevel", flow.jobDefaultEmailNotificationLevel());
		attr(xml, "JobDefaultEmailAddress", flow.jobDefaultEmailAddress());
		attr(xml, "JobDefaultPriority", flow.getJobDefaultPriority());
		attr(xml, "JobDefaultEnvironmentVariables", flow.getJobDefaultEnvironmentVariables());
		attr(xml, "JobDefaultExceptionHandlers", flow.getJobDefaultExceptionHandlers());
		xml.append(">\n");

		// Only the top flow writes a Scheduler, because nested flows are written with every flag
		// false. It comes before the jobs because readFlow hands the scheduler read so far to each
		// nested flow.
		if (includeScheduler && flow.getScheduler() != null) {
			appendScheduler(xml, flow.getScheduler());
		}
		// Each completion job is written as one empty element holding its name. The reader
		// collects these in document order and applies them after its child loop.
		for (String name : flow.completionSelectedJobs()) {
			xml.append('<').append(XML_CompletionJob_Tag);
			attr(xml, "Name", name);
			xml.append("/>\n");
		}

		// Items are written in list order, and items that are neither flows nor jobs are skipped.
		// Nested flows carry no Scheduler, TriggerEvents or AvailableTriggers of their own.
		for (DisplayInfo item : flow.getJobs()) {
			if (item instanceof FlowInfo) {
				appendFlow(xml, (FlowInfo) item, false, false, false);
			}
			else if (item instanceof JobInfo) {
				appendJob(xml, (JobInfo) item);
			}
		}

		// A dependency with no event, or whose event writes null XML, is left out, so it is not
		// there on read-back. The reader matches Reference against job names.
		for (JobDependency dep : flow.getJobDependenciesDataBinding()) {
			if (dep.getEvent() == null) {
				continue;
			}
			String eventXML = dep.getEvent().generateXML();
			if (eventXML == null) {
				continue;
			}
			xml.append('<').append(XML_Dependencies_Tag);
			attr(xml, "Reference", dep.getNodeId());
			xml.append(">\n").append(eventXML).append("</").append(XML_Dependencies_Tag).append(">\n");
		}
		for (Map.Entry<String, GroupingEventInfo> e : flow.getLogicalGroupings().entrySet()) {
			xml.append('<').append(XML_Grouping_Tag);
			attr(xml, "Reference", e.getKey());
			// Event type 0 is written as AND and any other type as OR. The reader maps AND to 0
			// and OR to 1, so a type of 2 comes back as 1.
			attr(xml, "CombinationType", e.getValue().getEventType() == 0 ? "AND" : "OR");
			xml.append("/>\n");
		}

		// With includeTrigger set, a TriggerEvents element is written even when the flow has no
		// trigger; it is then empty and the reader turns it into no active trigger.
		if (includeTrigger) {
			appendTriggerEvents(xml, flow.getTriggerEvent());
		}
		if (includeAvailableTriggers) {
			// The wrapper is written even for an empty list, which the reader turns into an empty
			// trigger list.
			xml.append('<').append(XML_AvailableTriggers_Tag).append(">\n");
			for (TriggerEventInfo trigger : flow.getFlowTriggerEvents()) {
				appendTrigger(xml, trigger);
			}
			xml.append("</").append(XML_AvailableTriggers_Tag).append(">\n");
		}
		xml.append("</").append(XML_FlowDef_Tag).append(">\n");
	}

	/**
	 * The attribute names are those of SASJFSXMLFactory.generateSchedulerInfoXML, which the service writes in
	 * place of these attributes when the element names a server (Id) it knows.
	 */
	private static void appendScheduler(StringBuffer xml, SchedulerServerInfo s) {
		xml.append('<').append(XML_Scheduler_Tag);
		attr(xml, "Name", s.getName());
		attr(xml, "ClassId", s.getClassId());
		// A null Id is written as "", which getSet reads back as null. Other values are written as
		// they are, and the reader turns the text "null" back into null through getServer.
		attr(xml, "Id", s.getId() != null ? s.getId() : "");
		attr(xml, "Description", s.getDescription());
		attr(xml, "Host", s.getHost());
		attr(xml, "Port", s.getPort());
		attr(xml, "Protocol", s.getProtocol());
		attr(xml, "JobExecutionProvider", s.getJobExecutionProvider());
		attr(xml, "RestAPIPath", s.getRestAPIPath());
		attr(xml, "FlowOrchHost", s.getFlowOrchestratorHost());
		attr(xml, "FlowOrchPort", s.getFlowOrchestratorPort());
		attr(xml, "FlowOrchCommand", s.getFlowOrchestrationCommand());
		attr(xml, "TriggerCommand", s.getTriggerCommand());
		attr(xml, "OSCommandPath", s.getOSCommandPath());
		attr(xml, "AuthInfoPath", s.getAuthInfo());
		attr(xml, "JavaNamingFactory", s.getJavaNamingFactoryDataBinding());
		attr(xml, "JavaNamingProviderUrl", s.getJavaNamingProviderUrlDataBinding());
		attr(xml, "UseHA", s.isUseHADataBinding());
		xml.append("/>\n");
	}

	private static void appendJob(StringBuffer xml, JobInfo job) {
		xml.append('<').append(XML_Job_Tag);
		attr(xml, "Name", job.getName());
		attr(xml, "Id", job.getId());
		// Type is always 0, and readJob does not read it.
		attr(xml, "Type", 0);
		attr(xml, "Description", job.getDescription());
		attr(xml, "UserId", job.getUserId());
		attr(xml, "SourceFile", job.getSourceFile());
		// The directory is written as two attributes, and readJob rebuilds it only when SourceDir
		// is present.
		if (job.getSourceDir() != null) {
			attr(xml, "SourceDirName", job.getSourceDir().getName());
			attr(xml, "SourceDir", job.getSourceDir().getPath());
		}
		attr(xml, "Location", job.getLocation());
		attr(xml, "Priority", job.getJobPriority());
		attr(xml, "SchedulerProperties", job.getSchedulerProperties());
		attr(xml, "SchedulerResources", job.getSchedulerResources());
		attr(xml, "Subflow", job.isSubflow());
		// The command line goes in its own child element, the only child readJob accepts inside a
		// JobDef.
		xml.append(">\n<").append(XML_JobCmdLine_Tag);
		attr(xml, "Value", job.getCommandLine());
		xml.append("/>\n</").append(XML_Job_Tag).append(">\n");
	}

	/**
	 * Writes the active trigger (an empty element without one): Value names the kind of its event, or its
	 * type when it has no event; Id comes last, as the service replaces it up to the end of the start tag.
	 */
	private static void appendTriggerEvents(StringBuffer xml, TriggerEventInfo trigger) {
		AbstractEventInfo event = (trigger != null) ? trigger.getEvent() : null;
		xml.append('<').append(XML_TriggerEvents_Tag);
		if (trigger != null) {
			attr(xml, "Name", trigger.getName());
		}
		// Value is the event's class name without a trailing Info, so TimeEventInfo gives
		// TimeEvent. Without an event it is the trigger's type, such as RunNow, and without a
		// trigger it is "". The reader uses Value only when there is no event child.
		attr(xml, "Value", (event != null) ? event.getClass().getSimpleName().replaceFirst("Info$", "")
				: (trigger != null && trigger.getType() != null) ? trigger.getType() : "");
		attr(xml, "Id", (trigger != null && trigger.getId() != null) ? trigger.getId() : "");
		xml.append(">\n");
		// readTriggerEvents later requires exactly one element child whenever any child is
		// present.
		String eventXML = (event != null) ? event.generateXML() : null;
		if (eventXML != null) {
			xml.append(eventXML);
		}
		xml.append("</").append(XML_TriggerEvents_Tag).append(">\n");
	}

	private static void appendTrigger(StringBuffer xml, TriggerEventInfo trigger) {
		// Here Id and Type are left out when null, unlike in TriggerEvents, and they are read back
		// with plain get.
		xml.append('<').append(XML_Trigger_Tag);
		attr(xml, "Name", trigger.getName());
		attr(xml, "Id", trigger.getId());
		attr(xml, "Type", trigger.getType());
		xml.append(">\n");
		String eventXML = trigger.generateXML();
		if (eventXML != null) {
			xml.append(eventXML);
		}
		xml.append("</").append(XML_Trigger_Tag).append(">\n");
	}

	/**
	 * Reads a flow written by {@link #generateXML(FlowInfo, boolean, boolean, boolean)}.
	 * @param xml the XML
	 * @return the flow
	 * @throws SchedulerException if the XML can not be parsed or is not a valid flow
	 */
	public static FlowInfo initFlowInfoFromXML(String xml) throws SchedulerException {
		Document doc = GeneralUtilities.parseXML(xml);
		Element root = doc.getDocumentElement();
		if (root == null || !XML_Flow_Tag.equals(root.getNodeName())) {
			throw new SchedulerException("Not a flow: the document element is not <" + XML_Flow_Tag + ">");
		}
		// children skips text and comments, so whitespace between tags does not count. Exactly one
		// element is allowed, and it must be a FlowDef.
		List<Element> flows = children(root);
		if (flows.size() != 1 || !XML_FlowDef_Tag.equals(flows.get(0).getNodeName())) {
			throw new SchedulerException("<" + XML_Flow_Tag + "> must hold one <" + XML_FlowDef_Tag + ">");
		}
		// The top flow has no parent scheduler.
		return readFlow(flows.get(0), null);
	}

	private static String get(Element e, String name) {
		// A missing attribute gives null, while one present but empty gives "".
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** An attribute that is always written: empty means not set. */
	private static String getSet(Element e, String name) {
		// For example, Id="" gives null and Id="abc" gives abc.
		String value = get(e, name);
		return (value == null || value.length() == 0) ? null : value;
	}

	private static boolean getBoolean(Element e, String name) {
		// getAttribute yields "" for a missing attribute, and parseBoolean("") is false. Only a
		// case-insensitive "true" gives true.
		return Boolean.parseBoolean(e.getAttribute(name));
	}

	private static long getLong(Element e, String name, long dflt) throws SchedulerException {
		// A missing attribute gives the default. " 42 " gives 42 after trimming, while an empty or
		// non-numeric value is raised as SchedulerException with the parse error as cause.
		if (!e.hasAttribute(name)) {
			return dflt;
		}
		try {
			return Long.parseLong(e.getAttribute(name).trim());
		}
		catch (NumberFormatException nfe) {
			SchedulerException se = new SchedulerException("Invalid value of " + name + " in <" + e.getNodeName() + ">: "
					+ e.getAttribute(name));
			se.initCause(nfe);
			throw se;
		}
	}

	/**
	 * Only direct element children are returned, in document order.
	 */
	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element firstChild(Element e) throws SchedulerException {
		List<Element> list = children(e);
		// Zero children or two or more fail, so a Dependencies or TriggerEvents element holds
		// exactly one event.
		if (list.size() != 1) {
			throw new SchedulerException("<" + e.getNodeName() + "> must hold exactly one event element");
		}
		return list.get(0);
	}

	private static FlowInfo readFlow(Element e, SchedulerServerInfo parentScheduler) throws SchedulerException {
		String name = get(e, "Name");
		// An empty Name is rejected just like a missing one.
		if (name == null || name.length() == 0) {
			throw new SchedulerException("<" + XML_FlowDef_Tag + "> has no Name");
		}
		// The flow starts with the parent's scheduler, which a Scheduler child then replaces.
		FlowInfo flow = new FlowInfo(name, null, parentScheduler);
		flow.setId(getSet(e, "Id"));
		flow.setDescription(get(e, "Description"));
		flow.setLocation(get(e, "Location"));
		flow.setTriggerType(get(e, "TriggerType"));
		flow.setFlowDefinitionIdDataBinding(getSet(e, "FlowDefId"));
		flow.setScheduleDefinitionId(get(e, "ScheduleDefinitionId"));
		// If ScheduleID is absent, the value is -2. The email level defaults to 0, while the job
		// default email level and priority below default to -1.
		flow.setScheduleID(getLong(e, "ScheduleID", -2));
		flow.setFlowSubmitted(getBoolean(e, "Submitted"), get(e, "ScheduledUser"));
		flow.setSchedulerQueue(get(e, "Queue"));
		flow.setEmailNotification(getBoolean(e, "NotifyEmail"), (int) getLong(e, "EmailLevel", 0), get(e, "EmailAddress"));
		if (e.hasAttribute("EndBehavior")) {
			flow.setEndBehaviorDataBinding((int) getLong(e, "EndBehavior", 0));
		}
		if (e.hasAttribute("ExitcodeBehavior")) {
			flow.setExitcodeBehaviorDataBinding((int) getLong(e, "ExitcodeBehavior", 0));
		}
		flow.setExclusive(getBoolean(e, "Exclusive"));
		flow.setJobDefaultEmailNotification(getBoolean(e, "JobDefaultNotifyEmail"), (int) getLong(e, "JobDefaultEmailLevel", -1),
				get(e, "JobDefaultEmailAddress"));
		flow.setJobDefaultPriority((int) getLong(e, "JobDefaultPriority", -1));
		flow.setJobDefaultEnvironmentVariables(get(e, "JobDefaultEnvironmentVariables"));
		flow.setJobDefaultExceptionHandlers(get(e, "JobDefaultExceptionHandlers"));

		// These collect the elements that must wait until every job has been read, so references
		// resolve whatever the element order.
		List<String> completionJobs = new ArrayList<String>();
		Map<String, DisplayInfo> jobsByName = new HashMap<String, DisplayInfo>();
		List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
		List<Element> dependencies = new ArrayList<Element>();
		List<Element> groupings = new ArrayList<Element>();
		List<Element> triggers = new ArrayList<Element>();
		Element activeTrigger = null;

		// One pass in document order. For a duplicate job name, the later job wins in jobsByName
		// while both stay in jobs. A second TriggerEvents or Scheduler also replaces the first.
		for (Element child : children(e)) {
			String tag = child.getNodeName();
			if (XML_Scheduler_Tag.equals(tag)) {
				flow.setScheduler(readScheduler(child));
			}
			else if (XML_CompletionJob_Tag.equals(tag)) {
				completionJobs.add(child.getAttribute("Name"));
			}
			else if (XML_FlowDef_Tag.equals(tag) || XML_Job_Tag.equals(tag)) {
				// A nested flow takes the scheduler as it stands at this point, so a Scheduler
				// element placed after it would not reach it.
				DisplayInfo job = XML_FlowDef_Tag.equals(tag) ? readFlow(child, flow.getScheduler()) : readJob(child);
				jobs.add(job);
				jobsByName.put(job.getName(), job);
			}
			else if (XML_Dependencies_Tag.equals(tag)) {
				dependencies.add(child);
			}
			else if (XML_Grouping_Tag.equals(tag)) {
				groupings.add(child);
			}
			else if (XML_TriggerEvents_Tag.equals(tag)) {
				activeTrigger = child;
			}
			else if (XML_AvailableTriggers_Tag.equals(tag)) {
				triggers.addAll(children(child));
			}
			else {
				// Any unknown tag rejects the whole document.
				throw new SchedulerException("Unknown element <" + tag + "> in <" + XML_FlowDef_Tag + ">");
			}
		}
		// The jobs are set before completion, dependencies and groupings, which name jobs from
		// this list.
		flow.setJobs(jobs);
		flow.setCompletion(getBoolean(e, "AdvanceCompletion"), (int) getLong(e, "CompletionLevel", 0), completionJobs);

		for (Element dep : dependencies) {
			DisplayInfo job = findItem(jobsByName, get(dep, "Reference"), XML_Dependencies_Tag);
			// The single child is parsed as an event and then linked to the flow's job objects by
			// resolve.
			AbstractEventInfo event = AbstractEventInfo.createFromNode(firstChild(dep));
			flow.addEvent(job, resolve(event, job, jobsByName));
		}
		for (Element grouping : groupings) {
			DisplayInfo job = findItem(jobsByName, get(grouping, "Reference"), XML_Grouping_Tag);
			// Groupings are accepted only for plain jobs, not for nested flows.
			if (!(job instanceof JobInfo)) {
				throw new SchedulerException("<" + XML_Grouping_Tag + "> must name a job: " + job.getName());
			}
			String combination = grouping.getAttribute("CombinationType");
			// The comparison ignores case, so "and" is accepted, but an empty or missing
			// CombinationType is rejected.
			if (!"AND".equalsIgnoreCase(combination) && !"OR".equalsIgnoreCase(combination)) {
				throw new SchedulerException("Invalid CombinationType: \"" + combination + "\"");
			}
			flow.setLogicalGrouping((JobInfo) job, new GroupingEventInfo((JobInfo) job, "AND".equalsIgnoreCase(combination) ? 0 : 1));
		}

		List<TriggerEventInfo> available = new ArrayList<TriggerEventInfo>();
		// The active trigger is read first so that a matching available trigger can be replaced by
		// the same object.
		TriggerEventInfo active = (activeTrigger != null) ? readTriggerEvents(activeTrigger, flow.getScheduler()) : null;
		for (Element t : triggers) {
			TriggerEventInfo trigger = readTrigger(t, flow.getScheduler());
			// the active trigger is one of the available ones: keep one object for both
			if (active != null && active.equals(trigger) && java.util.Objects.equals(active.getId(), trigger.getId())) {
				// A match needs the same type, equal events and the same Id.
				trigger = active;
			}
			available.add(trigger);
		}
		flow.setTriggerEventList(available);
		// The TriggerType read from the FlowDef is saved and set again after setTriggerEvent, so
		// the flow keeps the value from the XML.
		String triggerType = flow.getTriggerType();
		if (active != null) {
			flow.setTriggerEvent(active);
			flow.setTriggerType(triggerType);
		}
		return flow;
	}

	private static DisplayInfo findItem(Map<String, DisplayInfo> jobsByName, String name, String tag) throws SchedulerException {
		// A missing Reference fails like an unknown one, and the message then shows null.
		DisplayInfo job = (name != null) ? jobsByName.get(name) : null;
		if (job == null) {
			throw new SchedulerException("<" + tag + "> names no job of the flow: " + name);
		}
		return job;
	}

	/**
	 * Links the job events read back to the jobs of the flow, and makes a grouping target the job waiting for it.
	 */
	private static AbstractEventInfo resolve(AbstractEventInfo event, DisplayInfo owner, Map<String, DisplayInfo> jobsByName)
			throws SchedulerException {
		if (event instanceof JobEventInfo) {
			JobEventInfo jei = (JobEventInfo) event;
			// The event's name is looked up among the flow's jobs. A plain job is linked directly,
			// and a nested flow becomes a new JobInfo with its name and Id, marked as a subflow.
			DisplayInfo job = jobsByName.get(jei.getName());
			if (job instanceof JobInfo) {
				jei.setJobDataBinding((JobInfo) job);
			}
			else if (job instanceof FlowInfo) {
				JobInfo sub = new JobInfo(job.getName(), job.getId(), null);
				sub.setAsSubflow();
				jei.setJobDataBinding(sub);
			}
			else {
				throw new SchedulerException("A job event depends on a job the flow does not hold: " + jei.getName());
			}
			return jei;
		}
		if (event instanceof GroupingEventInfo) {
			GroupingEventInfo read = (GroupingEventInfo) event;
			// The grouping targets the owning job, or a new subflow JobInfo when the owner is a
			// flow. Its children are resolved recursively with the same owner.
			JobInfo target = (owner instanceof JobInfo) ? (JobInfo) owner : null;
			if (owner instanceof FlowInfo) {
				target = new JobInfo(owner.getName(), owner.getId(), null);
				target.setAsSubflow();
			}
			GroupingEventInfo group = new GroupingEventInfo(target, read.getEventType());
			group.setDescription(read.getDescription());
			for (AbstractEventInfo child : read.getDependencies2()) {
				group.addDependency(resolve(child, owner, jobsByName));
			}
			return group;
		}
		// Other events, such as time and file events, are returned unchanged.
		return event;
	}

	private static JobInfo readJob(Element e) throws SchedulerException {
		String name = get(e, "Name");
		if (name == null || name.length() == 0) {
			throw new SchedulerException("<" + XML_Job_Tag + "> has no Name");
		}
		// Id is read with get, so Id="" stays "" here, unlike a flow's Id.
		JobInfo job = new JobInfo(name, get(e, "Id"), null);
		job.setDescription(get(e, "Description"));
		for (Element child : children(e)) {
			if (!XML_JobCmdLine_Tag.equals(child.getNodeName())) {
				throw new SchedulerException("Unknown element <" + child.getNodeName() + "> in <" + XML_Job_Tag + ">");
			}
			// Each JobCmdLine sets the command line, so the last one wins. Without one, the
			// command line is not set.
			job.setCommandLine(get(child, "Value"), false);
		}
		job.setUserId(get(e, "UserId"));
		job.setSourceFile(get(e, "SourceFile"));
		if (e.hasAttribute("SourceDir")) {
			// SourceDirName is null when it is absent.
			job.setSourceDir(new DirectoryInfo(get(e, "SourceDirName"), get(e, "SourceDir")));
		}
		job.setLocation(get(e, "Location"));
		job.setJobPriority((int) getLong(e, "Priority", -1));
		job.setSchedulerProperties(get(e, "SchedulerProperties"));
		job.setSchedulerResources(get(e, "SchedulerResources"));
		if (getBoolean(e, "Subflow")) {
			job.setAsSubflow();
		}
		return job;
	}

	/** The service writes the unset values of its server as "null". */
	private static String getServer(Element e, String name) {
		// For example, Host="null" gives null, while Host="" stays "".
		String value = get(e, name);
		return "null".equals(value) ? null : value;
	}

	private static SchedulerServerInfo readScheduler(Element e) {
		SchedulerServerInfo s = new SchedulerServerInfo(getServer(e, "Name"), getServer(e, "ClassId"));
		// Id uses getSet instead, so the "" written for a null Id becomes null.
		s.setId(getSet(e, "Id"));
		s.setDescription(getServer(e, "Description"));
		s.setHost(getServer(e, "Host"));
		s.setPort(getServer(e, "Port"));
		s.setProtocol(getServer(e, "Protocol"));
		s.setJobExecutionProvider(getServer(e, "JobExecutionProvider"));
		s.setRestApiPath(getServer(e, "RestAPIPath"));
		s.setFlowOrchestratorHost(getServer(e, "FlowOrchHost"));
		s.setFlowOrchestratorPort(getServer(e, "FlowOrchPort"));
		s.setFlowOrchestrationCommand(getServer(e, "FlowOrchCommand"));
		s.setTriggerCommand(getServer(e, "TriggerCommand"));
		s.setOSCommandPath(getServer(e, "OSCommandPath"));
		s.setAuthInfo(getServer(e, "AuthInfoPath"));
		s.setJavaNamingFactoryDataBinding(getServer(e, "JavaNamingFactory"));
		s.setJavaNamingProviderUrlDataBinding(getServer(e, "JavaNamingProviderUrl"));
		s.setUseHADataBinding(getBoolean(e, "UseHA"));
		return s;
	}

	private static TriggerEventInfo readTriggerEvents(Element e, SchedulerServerInfo scheduler) throws SchedulerException {
		TriggerEventInfo trigger;
		// With an event child, the trigger is an Event trigger whatever Value says. Without one, a
		// non-empty Value gives that type. Otherwise the result is null, as for the empty element
		// written without a trigger.
		if (!children(e).isEmpty()) {
			trigger = new TriggerEventInfo(get(e, "Name"), scheduler, TriggerEventInfo.TYPE_EVENT);
			// setEvent renames the trigger after the event's text when that text is not empty, so
			// the Name attribute may be overwritten.
			trigger.setEvent(AbstractEventInfo.createFromNode(firstChild(e)));
		}
		else if (getSet(e, "Value") != null) {
			trigger = new TriggerEventInfo(get(e, "Name"), scheduler, get(e, "Value"));
		}
		else {
			return null;
		}
		// An Id of "" becomes null.
		trigger.setId(getSet(e, "Id"));
		return trigger;
	}

	private static TriggerEventInfo readTrigger(Element e, SchedulerServerInfo scheduler) throws SchedulerException {
		// Only Trigger elements are allowed inside AvailableTriggers.
		if (!XML_Trigger_Tag.equals(e.getNodeName())) {
			throw new SchedulerException("Unknown element <" + e.getNodeName() + "> among the triggers");
		}
		// A missing Type gives a null type. Id="" stays "" because it is read with get.
		TriggerEventInfo trigger = new TriggerEventInfo(get(e, "Name"), scheduler, get(e, "Type"));
		trigger.setId(get(e, "Id"));
		if (!children(e).isEmpty()) {
			trigger.setEvent(AbstractEventInfo.createFromNode(firstChild(e)));
		}
		return trigger;
	}
}

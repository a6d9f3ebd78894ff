package com.ralnoro.scheduler.model;

import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A flow: its items (jobs, and subflows as nested flows), what each item depends on (one event per item,
 * often a grouping of events), how the events of an item are combined by default, what triggers the flow
 * (the active trigger and the triggers available to it), the scheduling server it is for, and the
 * settings of its run (completion, email notification, job defaults, queue) and of its schedule.
 */
public class FlowInfo extends DisplayInfo {

	/**
	 * Loaded once, with the default locale at the time the class is first used.
	 */
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle(
			FlowInfo.class.getPackage().getName() + ".PropertyBundle", Locale.getDefault());

	/** Image of a flow in trees and lists. */
	public static final String IconName = "Flow.gif";
	/** Image of the new flow action. */
	public static final String IconNewName = "Flow.gif;New.gif";
	/** Image of a flow with errors. */
	public static final String IconError = "Flow.gif;Error.gif";
	/** Image of a scheduled flow. */
	public static final String IconScheduledName = "Flow.gif;Scheduled.gif";
	/** Image of a scheduled flow with errors. */
	public static final String IconScheduledError = "Flow.gif;Scheduled.gif;Error.gif";

	public static final String ArithmeticOperator_Equal_Text = "Equal to";
	public static final String ArithmeticOperator_Equal_Symbol = "==";
	public static final String ArithmeticOperator_NotEqual_Text = "Not equal to";
	public static final String ArithmeticOperator_NotEqual_Symbol = "!=";
	public static final String ArithmeticOperator_GreaterThan_Text = "Greater than";
	public static final String ArithmeticOperator_GreaterThan_Symbol = ">";
	public static final String ArithmeticOperator_GreaterThanEqual_Text = "Greater than or equal to";
	public static final String ArithmeticOperator_GreaterThanEqual_Symbol = ">=";
	public static final String ArithmeticOperator_LessThan_Text = "Less than";
	public static final String ArithmeticOperator_LessThan_Symbol = "<";
	public static final String ArithmeticOperator_LessThanEqual_Text = "Less than or equal to";
	public static final String ArithmeticOperator_LessThanEqual_Symbol = "<=";

	/** Names of the columns of {@link #getData()}, as reports name their variables. */
	private static final String[] COLUMN_KEYS = { "Status", "Id", "Name", "Type", "Detail", "Location", "User", "Description" };

	/**
	 * Holds jobs and subflows in flow order; getData lists them in this order.
	 */
	private List<DisplayInfo> m_jobs = new ArrayList<DisplayInfo>();
	private List<JobDependency> m_dependencies = new ArrayList<JobDependency>();
	/**
	 * Keyed by item name, not id, so renaming an item outside convertJobInfoToFlowInfo loses its
	 * grouping. Insertion order is kept.
	 */
	private Map<String, GroupingEventInfo> m_groupings = new LinkedHashMap<String, GroupingEventInfo>();
	private TriggerEventInfo m_trigger;
	private List<TriggerEventInfo> m_triggers = new ArrayList<TriggerEventInfo>();
	private SchedulerServerInfo m_scheduler;
	private FlowPFD m_pfd;
	private String m_location;
	private String m_locationId;
	private String m_triggerType;

	private boolean m_flowSubmitted = false;
	private String m_scheduledUser;
	private String m_scheduleDefinitionId;
	/**
	 * -2 means no schedule id is known.
	 */
	private long m_scheduleID = -2;
	private String m_flowDefinitionId;

	private boolean m_notifyEmail = false;
	private int m_emailNotificationLevel = 0;
	private String m_emailAddress;

	private boolean m_advanceCompletion = false;
	private int m_completionLevel = 0;
	private List<String> m_completionSelectedJobs = new ArrayList<String>();
	private Integer m_endBehavior;
	private Integer m_exitcodeBehavior;
	private boolean m_exclusive = false;
	private boolean m_saveLayout = false;
	private String m_schedulerQueue;

	private boolean m_jobDefaultNotifyEmail = false;
	/**
	 * -1 means the job default is not set; this applies to the priority too.
	 */
	private int m_jobDefaultEmailNotificationLevel = -1;
	private String m_jobDefaultEmailAddress;
	private int m_jobDefaultPriority = -1;
	private String m_jobDefaultEnvironmentVariables;
	private String m_jobDefaultExceptionHandlers;

	public FlowInfo() {
		super();
	}

	/**
	 * @param name the flow name
	 * @param trigger the active trigger, may be null
	 * @param scheduler the scheduling server, may be null
	 */
	public FlowInfo(String name, TriggerEventInfo trigger, SchedulerServerInfo scheduler) {
		super(name, null, null);
		m_scheduler = scheduler;
		// The scheduler is set first, then setTriggerEvent makes the flow's trigger type follow
		// the trigger.
		setTriggerEvent(trigger);
	}

	/**
	 * @param name the flow name
	 * @param trigger the active trigger, may be null
	 * @param jobs the jobs and subflows of the flow
	 * @param scheduler the scheduling server, may be null
	 */
	public FlowInfo(String name, TriggerEventInfo trigger, Collection<?> jobs, SchedulerServerInfo scheduler) {
		this(name, trigger, scheduler);
		setJobs(jobs);
	}

	// --- items ------------------------------------------------------------

	/** @return the jobs and subflows of the flow */
	public List<DisplayInfo> getJobs() {
		return m_jobs;
	}

	/**
	 * @param jobs the jobs (JobInfo) and subflows (FlowInfo) of the flow; other objects are ignored
	 */
	public void setJobs(Collection<?> jobs) {
		// A fresh list, so the caller's collection is neither shared nor changed. Any DisplayInfo
		// is kept; nulls and other objects are skipped.
		m_jobs = new ArrayList<DisplayInfo>();
		if (jobs != null) {
			for (Object job : jobs) {
				if (job instanceof DisplayInfo) {
					m_jobs.add((DisplayInfo) job);
				}
			}
		}
	}

	/**
	 * Finds an item of the flow by id, or by name if no item has that id.
	 * @param key the id or name
	 * @return the item, or null
	 */
	public DisplayInfo getJob(String key) {
		if (key == null) {
			return null;
		}
		// Every item is checked by id before any by name. An item whose name equals another item's
		// id is only found when no id matches.
		for (DisplayInfo job : m_jobs) {
			if (key.equals(job.getId())) {
				return job;
			}
		}
		for (DisplayInfo job : m_jobs) {
			if (key.equals(job.getName())) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Replaces a job that stands for a subflow by the subflow itself, keeping its events.
	 * @param job the job standing for the subflow
	 * @param subflow the subflow
	 */
	public void convertJobInfoToFlowInfo(JobInfo job, FlowInfo subflow) {
		int index = m_jobs.indexOf(job);
		// If the job is not in the flow, or there is no subflow, nothing changes.
		if (index < 0 || subflow == null) {
			return;
		}
		m_jobs.set(index, subflow);
		// Dependencies and groupings are keyed by name, so they move to the subflow's name when
		// the names differ.
		if (job.getName() != null && !job.getName().equals(subflow.getName())) {
			JobDependency dep = findDependency(job.getName());
			if (dep != null) {
				m_dependencies.remove(dep);
				// The moved dependency goes to the end of the list, after all others.
				m_dependencies.add(new JobDependency(subflow.getName(), dep.getEvent()));
			}
			GroupingEventInfo grouping = m_groupings.remove(job.getName());
			if (grouping != null) {
				m_groupings.put(subflow.getName(), grouping);
			}
		}
	}

	// --- events -----------------------------------------------------------

	private JobDependency findDependency(String jobName) {
		for (JobDependency dep : m_dependencies) {
			// Dependencies are found by item name. A dependency without a node id never matches.
			if (dep.getNodeId() != null && dep.getNodeId().equals(jobName)) {
				return dep;
			}
		}
		return null;
	}

	/**
	 * Sets what an item of the flow depends on; a null event removes its dependency.
	 * @param job the job or subflow
	 * @param event the event (a single event or a grouping of events)
	 */
	public void addEvent(DisplayInfo job, AbstractEventInfo event) {
		if (job == null) {
			return;
		}
		// Looked up by name, so two items sharing a name share one dependency.
		JobDependency dep = findDependency(job.getName());
		if (event == null) {
			if (dep != null) {
				m_dependencies.remove(dep);
			}
		}
		else if (dep != null) {
			// The existing dependency keeps its place in the list; only its event changes.
			dep.setEvent(event);
		}
		else {
			m_dependencies.add(new JobDependency(job.getName(), event));
		}
	}

	/**
	 * @param id the id (or name) of an item of the flow
	 * @return the event the item depends on, or null
	 */
	public AbstractEventInfo getEvent(String id) {
		DisplayInfo job = getJob(id);
		// If no item has this id or name, the key itself is taken as an item name.
		JobDependency dep = findDependency(job != null ? job.getName() : id);
		return dep != null ? dep.getEvent() : null;
	}

	/**
	 * @param job an item of the flow
	 * @return the event the item depends on, or null
	 */
	public AbstractEventInfo getEvent(DisplayInfo job) {
		JobDependency dep = (job != null) ? findDependency(job.getName()) : null;
		return dep != null ? dep.getEvent() : null;
	}

	/**
	 * Gives the events of the flow that have one id another id (the id an event got when it was stored).
	 * @param oldId the id the events have
	 * @param newId the id to give them
	 */
	public void resetEventId(String oldId, String newId) {
		// A null old id changes nothing; the new id may be null.
		if (oldId == null) {
			return;
		}
		for (JobDependency dep : m_dependencies) {
			resetEventId(dep.getEvent(), oldId, newId);
		}
		for (GroupingEventInfo grouping : m_groupings.values()) {
			resetEventId(grouping, oldId, newId);
		}
	}

	private static void resetEventId(AbstractEventInfo event, String oldId, String newId) {
		if (event == null) {
			return;
		}
		if (oldId.equals(event.getId())) {
			event.setId(newId);
		}
		// Recurses into groupings, so nested events get the new id too.
		if (event instanceof GroupingEventInfo) {
			for (AbstractEventInfo child : ((GroupingEventInfo) event).getDependencies2()) {
				resetEventId(child, oldId, newId);
			}
		}
	}

	/**
	 * @param job an item of the flow
	 * @return the events the item depends on: the events of its grouping, or its single event
	 */
	public List<AbstractEventInfo> getEvents(DisplayInfo job) {
		List<AbstractEventInfo> events = new ArrayList<AbstractEventInfo>();
		JobDependency dep = (job != null) ? findDependency(job.getName()) : null;
		if (dep != null && dep.getEvent() != null) {
			if (dep.getEvent() instanceof GroupingEventInfo) {
				// Only one level is opened: a grouping inside the grouping is returned as one
				// event, not as its children.
				events.addAll(((GroupingEventInfo) dep.getEvent()).getDependencies2());
			}
			else {
				events.add(dep.getEvent());
			}
		}
		return events;
	}

	/** @return the dependency of every item of the flow that has one */
	public List<JobDependency> getJobDependenciesDataBinding() {
		// This is the stored list itself; changes to it change the flow.
		return m_dependencies;
	}

	/**
	 * @param job a job of the flow
	 * @return how the job's events are combined by default, or null if not set
	 */
	public GroupingEventInfo getLogicalGrouping(JobInfo job) {
		return job != null ? m_groupings.get(job.getName()) : null;
	}

	public void setLogicalGrouping(JobInfo job, GroupingEventInfo grouping) {
		if (job != null) {
			if (grouping == null) {
				m_groupings.remove(job.getName());
			}
			else {
				m_groupings.put(job.getName(), grouping);
			}
		}
	}

	/** @return the logical grouping of each job, by job name */
	Map<String, GroupingEventInfo> getLogicalGroupings() {
		return m_groupings;
	}

	/**
	 * Collects the names of the items an event makes its owner wait for.
	 */
	private static void collectPredecessors(AbstractEventInfo event, List<String> names) {
		if (event instanceof JobEventInfo) {
			JobEventInfo jei = (JobEventInfo) event;
			// A job event names its item by its job's name when it has a job, otherwise by its own
			// name.
			String name = jei.getJobDataBinding() != null ? jei.getJobDataBinding().getName() : jei.getName();
			if (name != null) {
				names.add(name);
			}
		}
		else if (event instanceof GroupingEventInfo) {
			for (AbstractEventInfo child : ((GroupingEventInfo) event).getDependencies2()) {
				collectPredecessors(child, names);
			}
		}
	}

	/**
	 * @return for every item name, the names of the items it waits for
	 */
	private Map<String, List<String>> getPredecessorMap() {
		// Flow order is kept so the search, and the circle it reports, is the same on every run.
		// Items with no dependency still get an entry.
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (DisplayInfo job : m_jobs) {
			map.put(job.getName(), new ArrayList<String>());
		}
		for (JobDependency dep : m_dependencies) {
			List<String> names = map.get(dep.getNodeId());
			// A dependency on a name that is not an item of the flow still gets an entry, so its
			// waits are checked too.
			if (names == null) {
				names = new ArrayList<String>();
				map.put(dep.getNodeId(), names);
			}
			collectPredecessors(dep.getEvent(), names);
		}
		return map;
	}

	/**
	 * Checks that no item of the flow waits, directly or through other items, for itself.
	 * @throws InvalidParameterException naming the items of a circle, in order, if there is one
	 */
	public void checkCircularDependencies() throws InvalidParameterException {
		Map<String, List<String>> preds = getPredecessorMap();
		// 1 means the item is on the current path; 2 means it was fully searched and leads to no
		// circle.
		Map<String, Integer> state = new HashMap<String, Integer>(); // 1 visiting, 2 done
		for (String name : preds.keySet()) {
			// findCircle leaves the path as it found it when it returns false, so a fresh path per
			// start holds only one chain.
			List<String> path = new ArrayList<String>();
			if (findCircle(name, preds, state, path)) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < path.size(); i++) {
					if (i > 0) {
						buf.append(" -> ");
					}
					buf.append(path.get(i));
				}
				// Stops at the first circle found, so only one circle is reported.
				throw new InvalidParameterException(buf.toString());
			}
		}
	}

	private static boolean findCircle(String name, Map<String, List<String>> preds, Map<String, Integer> state, List<String> path) {
		Integer s = state.get(name);
		// Fully searched items are skipped, so each item is searched once.
		if (s != null && s.intValue() == 2) {
			return false;
		}
		path.add(name);
		// The item was reached again while still on the path. If A waits for B, B for C and C for
		// A, the path becomes A, B, C, A and the message reads "A -> B -> C -> A".
		if (s != null && s.intValue() == 1) {
			// keep only the circle itself
			int start = path.indexOf(name);
			path.subList(0, start).clear();
			return true;
		}
		state.put(name, Integer.valueOf(1));
		List<String> next = preds.get(name);
		if (next != null) {
			for (String pred : next) {
				if (findCircle(pred, preds, state, path)) {
					return true;
				}
			}
		}
		// Marked done and taken off the path, so the path holds only the chain still being
		// followed.
		state.put(name, Integer.valueOf(2));
		path.remove(path.size() - 1);
		return false;
	}

	/**
	 * Builds the message telling the user which items make a circle.
	 * @param firstSentence a first sentence, may hold "{0}" (replaced by the flow name); null for the default
	 * @param successorObjects the items of the circle, as formatted text
	 * @param flow the flow
	 * @return the message
	 */
	public static String createCircularDependencyMessage(String firstSentence, String successorObjects, FlowInfo flow) {
		String flowName = (flow != null && flow.getName() != null) ? flow.getName() : "";
		String first = (firstSentence != null) ? firstSentence : m_bundle.getString("FlowInfo.CircularDependency.fmt");
		// Apostrophes are doubled so MessageFormat keeps them as text. Otherwise "can't" would
		// start a quoted part, lose its apostrophe, and hide a "{0}" after it.
		StringBuffer msg = new StringBuffer(MessageFormat.format(first.replace("'", "''"), flowName));
		if (successorObjects != null && successorObjects.length() > 0) {
			// The circle goes on its own line. A null or empty text adds nothing.
			msg.append('\n').append(successorObjects);
		}
		return msg.toString();
	}

	/**
	 * @param job a job of the flow
	 * @return the items that run when the job completes successfully (they wait for it to be done or to end)
	 */
	public List<DisplayInfo> getCompletesSuccessors(JobInfo job) {
		return getSuccessors(job, false);
	}

	/**
	 * @param job a job of the flow
	 * @return the items that run when the job fails (they wait for it to fail or to end)
	 */
	public List<DisplayInfo> getFailedSuccessors(JobInfo job) {
		return getSuccessors(job, true);
	}

	private List<DisplayInfo> getSuccessors(JobInfo job, boolean failed) {
		List<DisplayInfo> successors = new ArrayList<DisplayInfo>();
		if (job == null) {
			return successors;
		}
		for (JobDependency dep : m_dependencies) {
			List<AbstractEventInfo> events = new ArrayList<AbstractEventInfo>();
			collectJobEvents(dep.getEvent(), events);
			for (AbstractEventInfo event : events) {
				// collectJobEvents adds only JobEventInfo, so this cast holds.
				JobEventInfo jei = (JobEventInfo) event;
				String name = jei.getJobDataBinding() != null ? jei.getJobDataBinding().getName() : jei.getName();
				if (name == null || !name.equals(job.getName())) {
					continue;
				}
				// Only the last digit counts, so 27 and 7 both match a failure.
				int type = jei.getEventType() % 10;
				// 0 done (success), 1 ends (either), 7 fails
				boolean matches = failed ? (type == 7 || type == 1) : (type == 0 || type == 1);
				// The waiting item is found through the dependency's node id. It is listed once,
				// however many of its events name the job.
				DisplayInfo item = getJob(dep.getNodeId());
				if (matches && item != null && !successors.contains(item)) {
					successors.add(item);
				}
			}
		}
		return successors;
	}

	/**
	 * Recurses through nested groupings, unlike getEvents.
	 */
	private static void collectJobEvents(AbstractEventInfo event, List<AbstractEventInfo> events) {
		if (event instanceof JobEventInfo) {
			events.add(event);
		}
		else if (event instanceof GroupingEventInfo) {
			for (AbstractEventInfo child : ((GroupingEventInfo) event).getDependencies2()) {
				collectJobEvents(child, events);
			}
		}
	}

	// --- triggers ---------------------------------------------------------

	/** @return the active trigger of the flow */
	public TriggerEventInfo getTriggerEvent() {
		return m_trigger;
	}

	/**
	 * Sets the active trigger; the flow's trigger type becomes the trigger's type.
	 * @param trigger the trigger, or null for none
	 */
	public void setTriggerEvent(TriggerEventInfo trigger) {
		m_trigger = trigger;
		// A null trigger clears the active trigger but keeps the trigger type.
		if (trigger != null) {
			m_triggerType = trigger.getType();
		}
	}

	public void setActiveTriggerDataBinding(TriggerEventInfo trigger) {
		setTriggerEvent(trigger);
	}

	/** @return the id of the active trigger, or null */
	public String getTriggerId() {
		return m_trigger != null ? m_trigger.getId() : null;
	}

	/** @return the triggers available to the flow */
	public List<TriggerEventInfo> getFlowTriggerEvents() {
		return m_triggers;
	}

	/**
	 * @param type a trigger type ("Event", "RunNow", "Manual")
	 * @return the available triggers of that type
	 */
	public List<TriggerEventInfo> getFlowTriggerEvents(String type) {
		List<TriggerEventInfo> list = new ArrayList<TriggerEventInfo>();
		for (TriggerEventInfo trigger : m_triggers) {
			// A null type returns every trigger; case is ignored.
			if (type == null || type.equalsIgnoreCase(trigger.getType())) {
				list.add(trigger);
			}
		}
		return list;
	}

	public List<TriggerEventInfo> getAvailableTriggersDataBinding() {
		return m_triggers;
	}

	public void setTriggerEventList(List<TriggerEventInfo> triggers) {
		// A copy, so the caller's list is not shared.
		m_triggers = new ArrayList<TriggerEventInfo>();
		if (triggers != null) {
			m_triggers.addAll(triggers);
		}
	}

	public void addTriggerEventList(TriggerEventInfo trigger) {
		// Null and an equal trigger already listed are not added.
		if (trigger != null && !m_triggers.contains(trigger)) {
			m_triggers.add(trigger);
		}
	}

	public void removeTriggerEventList(TriggerEventInfo trigger) {
		m_triggers.remove(trigger);
		// Compared by identity. Removing the active trigger leaves the flow without one, but the
		// trigger type stays.
		if (m_trigger == trigger) {
			m_trigger = null;
		}
	}

	/**
	 * Replaces the available trigger with the same id (or adds the trigger if none has it).
	 * @param trigger the changed trigger
	 */
	public void updateTriggerEventList(TriggerEventInfo trigger) {
		if (trigger == null) {
			return;
		}
		for (int i = 0; i < m_triggers.size(); i++) {
			TriggerEventInfo t = m_triggers.get(i);
			// Matched by identity or by an equal non-null id, so a trigger without an id only
			// replaces itself. The active trigger follows its replacement.
			if (t == trigger || (t.getId() != null && t.getId().equals(trigger.getId()))) {
				m_triggers.set(i, trigger);
				if (m_trigger == t) {
					m_trigger = trigger;
				}
				return;
			}
		}
		m_triggers.add(trigger);
	}

	/** @return how the flow is started: "Event", "RunNow" or "Manual" */
	public String getTriggerType() {
		return m_triggerType;
	}

	public void setTriggerType(String type) {
		m_triggerType = type;
	}

	// --- scheduling server and schedule -----------------------------------

	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	public void setScheduler(SchedulerServerInfo scheduler) {
		m_scheduler = scheduler;
	}

	public void setSchedulerDataBinding(SchedulerServerInfo scheduler) {
		setScheduler(scheduler);
	}

	public boolean isFlowSubmitted() {
		return m_flowSubmitted;
	}

	public void setFlowSubmitted(boolean submitted) {
		m_flowSubmitted = submitted;
	}

	/**
	 * @param submitted whether the flow is scheduled
	 * @param user the user who scheduled it
	 */
	public void setFlowSubmitted(boolean submitted, String user) {
		m_flowSubmitted = submitted;
		m_scheduledUser = user;
	}

	/** @return the user who scheduled the flow */
	public String getScheduledUser() {
		return m_scheduledUser;
	}

	public String getScheduledUserIdDataBinding() {
		return m_scheduledUser;
	}

	public void setScheduledUserIdDataBinding(String user) {
		m_scheduledUser = user;
	}

	public String getScheduleDefinitionId() {
		return m_scheduleDefinitionId;
	}

	public void setScheduleDefinitionId(String id) {
		m_scheduleDefinitionId = id;
	}

	public long getScheduleID() {
		return m_scheduleID;
	}

	public void setScheduleID(long id) {
		m_scheduleID = id;
	}

	public String getFlowDefinitionIdDataBinding() {
		return m_flowDefinitionId;
	}

	public void setFlowDefinitionIdDataBinding(String id) {
		m_flowDefinitionId = id;
	}

	public String getSchedulerQueue() {
		return m_schedulerQueue;
	}

	public String getSchedulerQueueDataBinding() {
		return m_schedulerQueue;
	}

	public void setSchedulerQueue(String queue) {
		m_schedulerQueue = queue;
	}

	// --- display ----------------------------------------------------------

	public FlowPFD getPFD() {
		return m_pfd;
	}

	public void setPFD(FlowPFD pfd) {
		m_pfd = pfd;
	}

	/** @return the folder path of the flow */
	public String getLocation() {
		return m_location;
	}

	public void setLocation(String location) {
		m_location = location;
	}

	/** @return the id of the folder of the flow */
	public String getLocationId() {
		return m_locationId;
	}

	public void setLocationId(String locationId) {
		m_locationId = locationId;
	}

	/** @return true if only the information to display the flow was read */
	public boolean isDisplayInformationOnly() {
		// The same flag as isDisplayOnly.
		return isDisplayOnly();
	}

	/**
	 * @return the labels of the columns of {@link #getData()}
	 */
	public static Vector<String> getColumns() {
		return getColumns(true);
	}

	/**
	 * @param labels true for the labels shown to the user, false for the variable names
	 * @return the columns of {@link #getData()}
	 */
	public static Vector<String> getColumns(boolean labels) {
		Vector<String> columns = new Vector<String>();
		for (String key : COLUMN_KEYS) {
			// Labels come from the bundle under "FlowInfo.Column.<key>.txt". A missing one throws
			// MissingResourceException.
			columns.add(labels ? m_bundle.getString("FlowInfo.Column." + key + ".txt") : key);
		}
		return columns;
	}

	/** @return the rows describing the flow's items and their events */
	public Vector<Vector> getData() {
		return getData(false);
	}

	/**
	 * One row per item of the flow (with the items of subflows before it) and one per event it waits for.
	 * @param includeSubflows true to add the rows of subflows
	 * @return the rows, each with the columns of {@link #getColumns()}
	 */
	public Vector<Vector> getData(boolean includeSubflows) {
		Vector<Vector> data = new Vector<Vector>();
		for (DisplayInfo item : m_jobs) {
			if (item instanceof FlowInfo) {
				FlowInfo sub = (FlowInfo) item;
				if (includeSubflows) {
					// A subflow's rows, its own subflows included, come before the subflow's own
					// row.
					data.addAll(sub.getData(true));
				}
				addRow(data, item.getId(), item.getName(), "SubFlow", " ", sub.getLocation(), sub.getScheduledUser(), item.getDescription());
			}
			else if (item instanceof JobInfo) {
				JobInfo job = (JobInfo) item;
				addRow(data, job.getId(), job.getName(), "Job", job.getCommandLine(), job.getLocation(), job.getUserId(), job.getDescription());
			}
			else {
				addRow(data, item.getId(), item.getName(), "Item", " ", " ", " ", item.getDescription());
			}
			// The events come from getEvents, so a grouping shows its direct events, one row each.
			for (AbstractEventInfo event : getEvents(item)) {
				addRow(data, event.getId(), item.getName(), "Event", event.toString(), " ", " ", event.getDescription());
			}
		}
		return data;
	}

	private static void addRow(Vector<Vector> data, String id, String name, String type, String detail, String location,
			String user, String description) {
		Vector<String> row = new Vector<String>();
		// The status column is always blank. The order of the cells must match COLUMN_KEYS.
		row.add(" ");
		row.add(id);
		row.add(name);
		row.add(type);
		row.add(detail != null ? detail : " ");
		row.add(location != null ? location : " ");
		row.add(user != null ? user : " ");
		// The description is added as given and may be null, unlike the columns above it.
		row.add(description);
		data.add(row);
	}

	// --- run settings -----------------------------------------------------

	public boolean isNotifyEmail() {
		return m_notifyEmail;
	}

	public int emailNotificationLevel() {
		return m_emailNotificationLevel;
	}

	public String emailAddress() {
		return m_emailAddress;
	}

	/**
	 * @param notify whether to send email about the flow
	 * @param level when to send it
	 * @param address where to send it
	 */
	public void setEmailNotification(boolean notify, int level, String address) {
		m_notifyEmail = notify;
		m_emailNotificationLevel = level;
		m_emailAddress = address;
	}

	public boolean hasAdvanceCompletion() {
		return m_advanceCompletion;
	}

	/** @return when the flow counts as complete (2: when the selected jobs complete) */
	public int completionLevel() {
		return m_completionLevel;
	}

	public int getCompletionLevelDataBinding() {
		return m_completionLevel;
	}

	/** @return the names of the jobs whose completion completes the flow */
	public List<String> completionSelectedJobs() {
		return m_completionSelectedJobs;
	}

	public List<String> getCompletionSelectedJobNamesDataBinding() {
		return m_completionSelectedJobs;
	}

	/**
	 * @param advance whether the flow has its own completion rule
	 * @param level the completion level
	 * @param jobs the names of the jobs the rule selects, may be null
	 */
	public void setCompletion(boolean advance, int level, List<?> jobs) {
		m_advanceCompletion = advance;
		m_completionLevel = level;
		m_completionSelectedJobs = new ArrayList<String>();
		if (jobs != null) {
			for (Object job : jobs) {
				// Each entry is stored as String.valueOf of it, so entries of any type are
				// accepted.
				m_completionSelectedJobs.add(String.valueOf(job));
			}
		}
	}

	/** @return what happens to the flow when it ends, or null if not set */
	public Integer getEndBehaviorDataBinding() {
		return m_endBehavior;
	}

	public void setEndBehaviorDataBinding(int behavior) {
		// Stays null until set, which tells an unset behavior from the value 0.
		m_endBehavior = Integer.valueOf(behavior);
	}

	/** @return how the exit code of the flow is made, or null if not set */
	public Integer getExitcodeBehaviorDataBinding() {
		return m_exitcodeBehavior;
	}

	public void setExitcodeBehaviorDataBinding(int behavior) {
		m_exitcodeBehavior = Integer.valueOf(behavior);
	}

	public boolean hasExclusive() {
		return m_exclusive;
	}

	public void setExclusive(boolean exclusive) {
		m_exclusive = exclusive;
	}

	public boolean saveLayout() {
		return m_saveLayout;
	}

	public void setSaveLayout(boolean save) {
		m_saveLayout = save;
	}

	// --- job defaults -----------------------------------------------------

	public boolean isJobDefaultNotifyEmail() {
		return m_jobDefaultNotifyEmail;
	}

	public int jobDefaultEmailNotificationLevel() {
		return m_jobDefaultEmailNotificationLevel;
	}

	public int getJobDefaultEmailNotificationDataBinding() {
		return m_jobDefaultEmailNotificationLevel;
	}

	public String jobDefaultEmailAddress() {
		return m_jobDefaultEmailAddress;
	}

	public String getJobDefaultEmailAddressDataBinding() {
		return m_jobDefaultEmailAddress;
	}

	public void setJobDefaultEmailNotification(boolean notify, int level, String address) {
		m_jobDefaultNotifyEmail = notify;
		m_jobDefaultEmailNotificationLevel = level;
		m_jobDefaultEmailAddress = address;
	}

	public int getJobDefaultPriority() {
		return m_jobDefaultPriority;
	}

	public void setJobDefaultPriority(int priority) {
		m_jobDefaultPriority = priority;
	}

	public String getJobDefaultEnvironmentVariables() {
		return m_jobDefaultEnvironmentVariables;
	}

	public void setJobDefaultEnvironmentVariables(String variables) {
		m_jobDefaultEnvironmentVariables = variables;
	}

	public String getJobDefaultExceptionHandlers() {
		return m_jobDefaultExceptionHandlers;
	}

	public void setJobDefaultExceptionHandlers(String handlers) {
		m_jobDefaultExceptionHandlers = handlers;
	}
}

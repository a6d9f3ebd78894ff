package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A trigger of a deployed flow: what starts it. A trigger of type "Event" is kept in the metadata
 * as an Event (a time or file event) or, for a group of events, as the SyncStep that joins them;
 * the types "Manual" and "RunNow" have no metadata object.
 */
public class TriggerEvent {

	private Scheduler m_scheduler;
	private String m_name;
	private String m_type;
	private TriggerEventInfo m_info;
	private Event m_event;
	private Root m_object;

	/**
	 * Constructs a trigger without an event, such as "Manual" or "RunNow".
	 *
	 * @param scheduler the scheduling server
	 * @param name the name shown for the trigger
	 * @param type "Manual" or "RunNow"
	 */
	public TriggerEvent(Scheduler scheduler, String name, String type) {
		m_scheduler = scheduler;
		m_name = name;
		m_type = type;
	}

	/**
	 * Constructs a trigger from an Event stored in the metadata.
	 *
	 * @param scheduler the scheduling server
	 * @param event the event starting the flow
	 * @throws RemoteException if the event cannot be read
	 */
	public TriggerEvent(Scheduler scheduler, Event event) throws RemoteException {
		m_scheduler = scheduler;
		m_type = TriggerEventInfo.TYPE_EVENT;
		m_event = event;
		m_object = event;
		// The condition serves as the name. No description is kept, so the event is read through
		// the metadata Event.
		m_name = event.getCondition();
	}

	/**
	 * Constructs a trigger from the SyncStep holding the triggering events of a flow,
	 * without interpreting them.
	 *
	 * @param flowName the name of the flow
	 * @param scheduler the scheduling server
	 * @param step the trigger step of the flow
	 */
	public TriggerEvent(String flowName, Scheduler scheduler, SyncStep step) {
		// Only the step is kept; getEvent stays null and getId gives the step's ID.
		m_scheduler = scheduler;
		m_name = flowName;
		m_type = TriggerEventInfo.TYPE_EVENT;
		m_object = step;
	}

	/**
	 * Constructs a trigger from its description. For an event trigger the Event with the id of the
	 * description is looked up (and created when there is none); for a group of events the
	 * SyncStep with the id of the description is looked up.
	 *
	 * @param info the trigger description
	 * @param scheduler the scheduling server
	 * @param store the object store holding the metadata objects
	 * @param repos the repository id
	 * @throws MdException if there is a problem reading metadata
	 * @throws RemoteException if there is a networking problem reading metadata
	 * @throws SchedulerException if the event cannot be made for the scheduler
	 */
	public TriggerEvent(TriggerEventInfo info, Scheduler scheduler, MdObjectStore store, String repos)
			throws MdException, RemoteException, SchedulerException {
		m_scheduler = scheduler;
		m_info = info;
		m_name = info.getName();
		m_type = info.getType();
		// Only an "Event" trigger that has an event gets a metadata object. The comparison ignores
		// case. For Manual, RunNow or an eventless trigger, m_object stays null and getId falls
		// back to the description's ID.
		if (TriggerEventInfo.TYPE_EVENT.equalsIgnoreCase(m_type) && info.getEvent() != null) {
			if (info.getEvent() instanceof GroupingEventInfo) {
				m_object = MetaUtilities.getTrigger(info, scheduler, store, repos);
			} else {
				m_event = MetaUtilities.getTriggerEvent(info, scheduler, store, repos);
				m_object = m_event;
			}
		}
	}

	/**
	 * @return the Event of this trigger, or null
	 */
	public Event getEvent() {
		return m_event;
	}

	/**
	 * Sets the Event of this trigger.
	 *
	 * @param event the event starting the flow
	 */
	public void setEvent(Event event) {
		// Keeps m_object in step with m_event, and replaces a SyncStep if one was set.
		m_event = event;
		m_object = event;
	}

	/**
	 * @return the metadata object of this trigger (an Event or a SyncStep), or null
	 */
	public Root getObject() {
		return m_object;
	}

	/**
	 * @return "Event", "Manual" or "RunNow"
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * @return the id of the metadata object of this trigger, or of its description
	 * @throws RemoteException if the object cannot be read
	 */
	public String getId() throws RemoteException {
		// The metadata object's ID wins over the ID in the description.
		if (m_object != null) {
			return m_object.getId();
		}
		return (m_info != null) ? m_info.getId() : null;
	}

	/**
	 * Returns the event of this trigger as a time, file or grouping event.
	 *
	 * @return the event, or null when the trigger has none
	 * @throws SchedulerException if the event cannot be read
	 */
	public AbstractEventInterface getAbstractEvent() throws SchedulerException {
		// A description, when present, wins over the metadata Event. A grouping or other
		// description is returned as it is.
		if (m_info != null && m_info.getEvent() != null) {
			AbstractEventInfo ei = m_info.getEvent();
			if (ei instanceof TimeEventInfo) {
				return new TimeEvent((TimeEventInfo) ei, m_scheduler);
			}
			if (ei instanceof FileEventInfo) {
				return new FileEvent((FileEventInfo) ei);
			}
			return ei;
		}
		if (m_event == null) {
			return null;
		}
		try {
			return DeployedFlow.processWaitEvent(m_event, m_scheduler);
		} catch (IOException e) {
			// The IOException stays attached as the cause.
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * @return the time event of this trigger, or null when it is not a time event
	 * @throws SchedulerException if the event cannot be read
	 */
	public TimeEvent getTimeEvent() throws SchedulerException {
		AbstractEventInterface ae = getAbstractEvent();
		return (ae instanceof TimeEvent) ? (TimeEvent) ae : null;
	}

	/**
	 * Returns the description of the event of this trigger. A trigger step gives a grouping event
	 * of its triggering events.
	 *
	 * @return the event description, or null when the trigger has no event
	 * @throws SchedulerException if the event is not one a trigger can have
	 */
	public AbstractEventInfo getEventInfo() throws SchedulerException {
		// A description is returned as it is, even when its event is null.
		if (m_info != null) {
			return m_info.getEvent();
		}
		try {
			if (m_object instanceof SyncStep) {
				SyncStep step = (SyncStep) m_object;
				// Only the role "OR", in any case, gives 1. Every other role gives 0, the AND
				// grouping.
				int condition = step.getTransformRole().equalsIgnoreCase("OR") ? 1 : 0;
				GroupingEventInfo gei = new GroupingEventInfo(null, condition);
				Iterator<?> it = step.getTriggeringEvents().iterator();
				while (it.hasNext()) {
					// Each triggering event gets a fresh info-less trigger. An event that is
					// neither a time nor a file event makes the whole call throw.
					gei.addDependency(new TriggerEvent(m_scheduler, (Event) it.next()).getEventInfo());
				}
				return gei;
			}
		} catch (RemoteException e) {
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		} catch (MdException e) {
			SchedulerException se = new SchedulerException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
		AbstractEventInterface ae = getAbstractEvent();
		if (ae instanceof TimeEvent) {
			return ((TimeEvent) ae).getInfo();
		}
		if (ae instanceof FileEvent) {
			return ((FileEvent) ae).getInfo();
		}
		// With no Event (Manual, RunNow or a bare trigger) the result is null. An Event of any
		// other kind is an error.
		if (m_event == null) {
			return null;
		}
		throw new SchedulerException(MetaUtilities.messageString(
				MetaUtilities.getMyResourceBundle(TriggerEvent.class).getString("TriggerEvent.UnknownEvent.fmt"),
				String.valueOf(m_name)));
	}

	/**
	 * @return the description of this trigger
	 * @throws SchedulerException if the event is not one a trigger can have
	 */
	public TriggerEventInfo getInfo() throws SchedulerException {
		if (m_info != null) {
			return m_info;
		}
		// A trigger without a scheduler gets a description with null server info.
		SchedulerServerInfo ssi = (m_scheduler != null) ? m_scheduler.getServerComponent() : null;
		// Non-event types are described by name and type alone.
		if (!TriggerEventInfo.TYPE_EVENT.equalsIgnoreCase(m_type)) {
			return new TriggerEventInfo(m_name, ssi, m_type);
		}
		AbstractEventInfo ei = getEventInfo();
		if (ei instanceof TimeEventInfo) {
			return new TriggerEventInfo((TimeEventInfo) ei, ssi);
		}
		if (ei instanceof FileEventInfo) {
			return new TriggerEventInfo((FileEventInfo) ei, ssi);
		}
		if (ei instanceof GroupingEventInfo) {
			return new TriggerEventInfo((GroupingEventInfo) ei, ssi);
		}
		// Reached when an event trigger has no event.
		return null;
	}

	/**
	 * Generates the <code>&lt;TriggerEvents&gt;</code> XML of the triggering events, as read back
	 * by {@link DeployedFlow#generateFlowsFromXML}.
	 *
	 * @return the XML, or null when the trigger has no event
	 * @throws MdException if there is a problem reading metadata
	 * @throws RemoteException if there is a networking problem reading metadata
	 * @throws SchedulerException if an event cannot be read
	 */
	public String generateXML() throws MdException, RemoteException, SchedulerException {
		List<Event> events = new ArrayList<Event>();
		// AND unless a trigger step's role is "OR".
		String combination = "AND";
		if (m_object instanceof SyncStep) {
			SyncStep step = (SyncStep) m_object;
			if (step.getTransformRole().equalsIgnoreCase("OR")) {
				combination = "OR";
			}
			Iterator<?> it = step.getTriggeringEvents().iterator();
			while (it.hasNext()) {
				events.add((Event) it.next());
			}
		} else if (m_event != null) {
			events.add(m_event);
		}
		StringBuffer buffer = new StringBuffer();
		Iterator<Event> it = events.iterator();
		while (it.hasNext()) {
			AbstractEventInterface ae = new TriggerEvent(m_scheduler, it.next()).getAbstractEvent();
			// Events that produce no XML are skipped. When all are skipped the result is null, not
			// an empty element.
			String xml = (ae != null) ? ae.generateXML(true) : null;
			if (xml != null) {
				buffer.append(xml);
			}
		}
		if (buffer.length() == 0) {
			return null;
		}
		return "<TriggerEvents CombinationType=\"" + combination + "\">\n" + buffer + "</TriggerEvents>\n";
	}

	/**
	 * Makes a trigger name from an event condition. The conditions of the Process Manager server
	 * may hold characters not allowed in a name; those are replaced.
	 *
	 * @param condition the event condition
	 * @param classid the class id of the scheduling server
	 * @return the name
	 */
	public static String makeValidTriggerName(String condition, String classid) {
		// A null condition gives an empty name, never null.
		if (condition == null) {
			return "";
		}
		// Only conditions for the LSF class ID are rewritten. Every character listed in
		// INVALIDCHARACTERS becomes SUBCHAR.
		if (!SchedulerServerInfo.ClassID_LSF.equals(classid)) {
			return condition;
		}
		String name = condition;
		for (int i = 0; i < MetaUtilities.INVALIDCHARACTERS.length(); i++) {
			name = name.replace(MetaUtilities.INVALIDCHARACTERS.charAt(i), MetaUtilities.SUBCHAR);
		}
		return name;
	}

	/**
	 * @return the name of this trigger
	 */
	public String toString() {
		return m_name;
	}
}

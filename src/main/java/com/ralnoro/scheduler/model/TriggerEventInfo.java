package com.ralnoro.scheduler.model;

import org.w3c.dom.Node;

/**
 * A trigger of a flow: what starts it. Its type is "Event" (the flow starts when its event, a time, file
 * or grouping event, is true), "RunNow" (it runs once, now) or "Manual" (it is started by hand).
 */
public class TriggerEventInfo extends DisplayInfo {

	/** The type of a trigger started by an event */
	public static final String TYPE_EVENT = "Event";

	private AbstractEventInfo m_event;
	private SchedulerServerInfo m_scheduler;
	private String m_type;

	/**
	 * Creates an event trigger without an event yet.
	 */
	public TriggerEventInfo() {
		// The name and scheduler stay null until they are set.
		m_type = TYPE_EVENT;
	}

	/**
	 * Creates a trigger without an event.
	 *
	 * @param name the name shown
	 * @param scheduler the scheduling server
	 * @param type "Event", "RunNow" or "Manual"
	 */
	public TriggerEventInfo(String name, SchedulerServerInfo scheduler, String type) {
		setName(name);
		m_scheduler = scheduler;
		m_type = type;
	}

	/**
	 * Creates a trigger started by a time event.
	 */
	public TriggerEventInfo(TimeEventInfo event, SchedulerServerInfo scheduler) {
		this((AbstractEventInfo) event, scheduler);
	}

	/**
	 * Creates a trigger started by a file event.
	 */
	public TriggerEventInfo(FileEventInfo event, SchedulerServerInfo scheduler) {
		this((AbstractEventInfo) event, scheduler);
	}

	/**
	 * Creates a trigger started by a group of events.
	 */
	public TriggerEventInfo(GroupingEventInfo event, SchedulerServerInfo scheduler) {
		this((AbstractEventInfo) event, scheduler);
	}

	/**
	 * Shared by the three typed constructors. The name starts null, and setEvent replaces it with
	 * the event's text when that text is not empty.
	 */
	private TriggerEventInfo(AbstractEventInfo event, SchedulerServerInfo scheduler) {
		this(null, scheduler, TYPE_EVENT);
		setEvent(event);
	}

	/**
	 * @return the event starting the flow, or null
	 */
	public AbstractEventInfo getEvent() {
		return m_event;
	}

	/**
	 * Sets the event; the trigger is named as the event shows (a time event's time, a file event's file and condition).
	 *
	 * @param event the event starting the flow
	 */
	public void setEvent(AbstractEventInfo event) {
		m_event = event;
		// An event whose toString is empty leaves the current name as it is.
		if (event != null && event.toString().length() > 0) {
			setName(event.toString());
		}
	}

	/**
	 * @return the time event starting the flow, or null when the event is not a time event
	 */
	public TimeEventInfo getTimeEventDataBinding() {
		return (m_event instanceof TimeEventInfo) ? (TimeEventInfo) m_event : null;
	}

	/**
	 * @return the scheduling server, or null
	 */
	public SchedulerServerInfo getScheduler() {
		return m_scheduler;
	}

	/**
	 * @return "Event", "RunNow" or "Manual"
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * @return the XML of the event, or null without one
	 */
	public String generateXML() {
		return (m_event != null) ? m_event.generateXML() : null;
	}

	/**
	 * Makes this an event trigger for the event read from an <code>&lt;Event&gt;</code> or <code>&lt;Events&gt;</code> node.
	 *
	 * @param node the node
	 * @throws SchedulerException if the node is not a valid event
	 */
	public void initFromNode(Node node) throws SchedulerException {
		// The type is reset to Event even when the trigger was RunNow or Manual.
		m_type = TYPE_EVENT;
		setEvent(AbstractEventInfo.createFromNode(node));
	}

	/**
	 * Two triggers are equal when they have the same type and equal events.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TriggerEventInfo)) {
			return false;
		}
		TriggerEventInfo other = (TriggerEventInfo) obj;
		// Name, Id and scheduler take no part in equality. String.valueOf lets a null type compare
		// without a NullPointerException.
		return String.valueOf(m_type).equals(String.valueOf(other.m_type))
				&& (m_event == null ? other.m_event == null : m_event.equals(other.m_event));
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal triggers hash alike.
		return String.valueOf(m_type).hashCode() * 31 + (m_event == null ? 0 : m_event.hashCode());
	}
}

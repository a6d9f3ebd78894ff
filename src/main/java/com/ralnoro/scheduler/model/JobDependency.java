package com.ralnoro.scheduler.model;

/**
 * The dependency of one item of a flow (a job or a subflow, named by its node id, the item's name)
 * on an event: what has to happen before the item may run.
 */
public class JobDependency {

	private String m_nodeId;
	private AbstractEventInfo m_event;

	/**
	 * @param nodeId the name of the job or subflow that waits
	 * @param event what it waits for
	 */
	public JobDependency(String nodeId, AbstractEventInfo event) {
		m_nodeId = nodeId;
		m_event = event;
	}

	public String getNodeId() {
		return m_nodeId;
	}

	public AbstractEventInfo getEvent() {
		return m_event;
	}

	/**
	 * Package-private, so only classes of this model package can replace the event; elsewhere the
	 * dependency keeps the event given to the constructor.
	 */
	void setEvent(AbstractEventInfo event) {
		m_event = event;
	}
}

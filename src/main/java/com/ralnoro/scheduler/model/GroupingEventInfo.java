package com.ralnoro.scheduler.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A group of events combined with AND (condition 0: all must be true) or OR (condition 1: one must be true),
 * for the job (target) that waits for them. Groups may hold groups.
 * <p>
 * XML (as api.oma.GroupingEvent writes it): <code>&lt;Events CombinationType="AND|OR"&gt;...events...&lt;/Events&gt;</code>
 */
public class GroupingEventInfo extends AbstractEventInfo {

	/** The icon shown for grouping events */
	public static final String IconName = "GroupingEvent.gif";

	private static final String XML_Combination_Attr = "CombinationType";

	private JobInfo m_target;
	private int m_condition;
	private List<AbstractEventInfo> m_dependencies = new ArrayList<AbstractEventInfo>();

	/**
	 * Creates an empty AND group without a target.
	 */
	public GroupingEventInfo() {
		this(null, 0);
	}

	/**
	 * Creates an empty group.
	 *
	 * @param target the job waiting for the group, may be null
	 * @param condition 0 for AND, 1 for OR
	 */
	public GroupingEventInfo(JobInfo target, int condition) {
		m_target = target;
		m_condition = condition;
		if (target != null) {
			// The group takes the id of its target job; without a target, setId is not called.
			setId(target.getId());
		}
	}

	/**
	 * @return the job waiting for the group, or null
	 */
	public JobInfo getTargetDataBinding() {
		return m_target;
	}

	/**
	 * @return 0 for AND, 1 for OR
	 */
	public int getEventType() {
		return m_condition;
	}

	/**
	 * @return 0 for AND, 1 for OR
	 */
	public int getConditionDataBinding() {
		return m_condition;
	}

	/**
	 * Adds an event to the group.
	 *
	 * @param event the event
	 * @return true
	 */
	public boolean addDependency(AbstractEventInfo event) {
		// Neither nulls nor duplicates are rejected; ArrayList.add always returns true.
		return m_dependencies.add(event);
	}

	/**
	 * @return the events of the group
	 */
	public List<?> getDependencies() {
		// All three getters return the same live list, so changes made through any of them change
		// the group.
		return m_dependencies;
	}

	/**
	 * @return the events of the group
	 */
	public List<AbstractEventInfo> getDependencies2() {
		return m_dependencies;
	}

	/**
	 * @return the events of the group
	 */
	public List<AbstractEventInfo> getEvents() {
		return m_dependencies;
	}

	/**
	 * @return the <code>&lt;Events&gt;</code> XML with the XML of every event of the group
	 */
	public String generateXML() {
		StringBuffer xml = new StringBuffer();
		// Only condition 0 is written as AND; any other value is written as OR.
		xml.append('<').append(XML_Events_Tag).append(' ').append(XML_Combination_Attr).append("=\"")
				.append(m_condition == 0 ? "AND" : "OR").append("\">\n");
		for (AbstractEventInfo event : m_dependencies) {
			String child = event.generateXML();
			// Events whose XML is null are left out.
			if (child != null) {
				xml.append(child);
			}
		}
		xml.append("</").append(XML_Events_Tag).append(">\n");
		return xml.toString();
	}

	/**
	 * Fills this group from its <code>&lt;Events&gt;</code> element.
	 *
	 * @param node the element
	 * @throws SchedulerException if the element or one of its events is not valid
	 */
	public void initFromNode(Node node) throws SchedulerException {
		if (!(node instanceof Element) || !XML_Events_Tag.equals(node.getNodeName())) {
			throw new SchedulerException("Not an <" + XML_Events_Tag + "> element");
		}
		Element element = (Element) node;
		// DOM returns an empty string for a missing attribute, so a missing CombinationType
		// reaches the exception below. Case is ignored.
		String combination = element.getAttribute(XML_Combination_Attr);
		if ("AND".equalsIgnoreCase(combination)) {
			m_condition = 0;
		} else if ("OR".equalsIgnoreCase(combination)) {
			m_condition = 1;
		} else {
			throw new SchedulerException("Invalid CombinationType: \"" + combination + "\"");
		}
		// Events are collected in a new list and assigned only after all of them parse, so a
		// failing child leaves the old events in place, though m_condition is already changed.
		List<AbstractEventInfo> dependencies = new ArrayList<AbstractEventInfo>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text and comment nodes, such as whitespace between events, are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				dependencies.add(createFromNode(child));
			}
		}
		m_dependencies = dependencies;
	}
}

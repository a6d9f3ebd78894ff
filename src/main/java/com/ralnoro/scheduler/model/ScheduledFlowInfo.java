package com.ralnoro.scheduler.model;

/**
 * A flow as a scheduling server lists it among its scheduled flows: the flow name, the id of its schedule
 * definition, the user who scheduled it and the id of its trigger. A held flow is marked display only.
 */
public class ScheduledFlowInfo extends DisplayInfo {

	private String m_scheduleDefinitionId;
	private String m_scheduledUser;
	private String m_triggerId;

	/**
	 * @param name the flow name
	 * @param scheduleDefinitionId the id of the flow's schedule definition on the server
	 * @param scheduledUser the user who scheduled the flow
	 * @param triggerId the id of the flow's trigger
	 */
	public ScheduledFlowInfo(String name, String scheduleDefinitionId, String scheduledUser, String triggerId) {
		// The schedule definition id also serves as the DisplayInfo id.
		super(name, null, scheduleDefinitionId);
		m_scheduleDefinitionId = scheduleDefinitionId;
		m_scheduledUser = scheduledUser;
		m_triggerId = triggerId;
	}

	public String getScheduleDefinitionIdDataBinding() {
		return m_scheduleDefinitionId;
	}

	/**
	 * Two entries are the same scheduled flow when name, schedule definition, user and trigger agree.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScheduledFlowInfo)) {
			return false;
		}
		ScheduledFlowInfo other = (ScheduledFlowInfo) obj;
		// Only these four values decide equality, and anything else DisplayInfo holds is ignored.
		// Each comparison is null-safe, so two null triggers match.
		return java.util.Objects.equals(getName(), other.getName())
				&& java.util.Objects.equals(m_scheduleDefinitionId, other.m_scheduleDefinitionId)
				&& java.util.Objects.equals(m_scheduledUser, other.m_scheduledUser)
				&& java.util.Objects.equals(m_triggerId, other.m_triggerId);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the values equals compares, so equal entries always share a hash code.
		return java.util.Objects.hash(getName(), m_scheduleDefinitionId, m_scheduledUser, m_triggerId);
	}
}

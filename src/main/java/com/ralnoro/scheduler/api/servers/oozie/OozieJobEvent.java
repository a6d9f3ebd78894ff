package com.ralnoro.scheduler.api.servers.oozie;

import com.ralnoro.scheduler.model.JobEventInfo;

/**
 * Scheduler API implementation of an Oozie Job based precedent trigger class.
 *
 */
public class OozieJobEvent extends JobEventInfo {

	/** The serialVersionUID for object de-serialization */
	private static final long serialVersionUID = 1L;

	private String m_command;

	/**
	 * JobEventInfo's no-arg constructor runs first, and then the inherited bindings are set
	 * directly. No precedent name is passed.
	 */
	public OozieJobEvent(String command, int type, int operator, int value) {
		 typeDataBinding = type;
		 operatorDataBinding = operator;
		 valueDataBinding = value;
		 m_command = command;
	}

	/**
	 * The event object is this instance itself.
	 */
	public Object getEvent() {
		return this;
	}
	
	public String getCommand() { return m_command; }
}

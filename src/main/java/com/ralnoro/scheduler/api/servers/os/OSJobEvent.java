/*
 * Pairs a command string with the type, operator and value bindings that it writes into fields
 * inherited from JobEventInfo.
 */
package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.model.JobEventInfo;

/**
 * The Class OSJobEvent.
 */
public class OSJobEvent extends JobEventInfo
{
	private static final long serialVersionUID=1L;
	private String m_command;
	
	public OSJobEvent(String command, int type, int operator, int value)
	{
		typeDataBinding=type;
		operatorDataBinding=operator;
		valueDataBinding=value;
		m_command=command;
	}

	public Object getEvent()
	{
		// Returns this same instance, so callers receive the command together with its bindings.
		return this;
	}

	public String getCommand()
	{
		return m_command;
	}
}

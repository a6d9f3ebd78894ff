/*
 * Stand-in for the Platform Process Manager server: the one in-memory store behind the client API stand-in.
 * It keeps the configuration, the signed-in user, the accounts and queues, the submitted flow definitions
 * (the JFFlow objects as handed over), the calendars and the flow instances. Not the real server.
 */
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class JFServer
{
	static final Properties config = new Properties();
	static String user = null;
	static final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>(); // user -> {password, admin}
	static final List<String> queues = new ArrayList<String>();
	static final Map<String, JFFlow> flows = new LinkedHashMap<String, JFFlow>(); // "user:flow" -> definition
	static final Map<String, JFCalendar> calendars = new LinkedHashMap<String, JFCalendar>(); // "name@owner" -> calendar
	static final Map<Long, JFPseudoFlowInstance> instances = new TreeMap<Long, JFPseudoFlowInstance>();
	static long nextId = 1;

	static
	{
		reset();
	}

	private JFServer()
	{
	}

	/** Empty the server: no accounts, flows, calendars or instances; one queue "normal"; version 10.13. */
	public static synchronized void reset()
	{
		config.clear();
		config.setProperty("JS_VERSION", "10.13");
		config.setProperty("JS_IM_ACTIVEPOLICY", "");
		user = null;
		accounts.clear();
		queues.clear();
		queues.add("normal");
		flows.clear();
		calendars.clear();
		instances.clear();
		nextId = 1;
	}

	/** Create an account that may sign in ("guest" may always sign in). */
	public static synchronized void addUser(String name, String password, boolean admin)
	{
		accounts.put(name, new String[] { password != null ? password : "", String.valueOf(admin) });
	}

	/** Add a queue that jobs may be sent to. */
	public static synchronized void addQueue(String queue)
	{
		queues.add(queue);
	}

	/** The signed-in user; a JFException if nobody is signed in. */
	static synchronized String currentUser() throws JFException
	{
		if (user == null)
		{
			throw new JFException("Not connected to the Process Manager server: nobody is logged in.");
		}
		return user;
	}

	/** A flow name qualified by its user folder ("user:flow"). */
	static String qualify(String flowName) throws JFException
	{
		return flowName.indexOf(':') > 0 ? flowName : currentUser() + ":" + flowName;
	}

	/** The key of a calendar ("name@owner"); an unqualified name is the user's calendar, else the system one. */
	static String calendarKey(String name, String owner) throws JFException
	{
		if (name.indexOf('@') >= 0)
		{
			return name;
		}
		if (owner != null && owner.length() > 0)
		{
			return name + "@" + owner;
		}
		String key = name + "@" + currentUser();
		if (!calendars.containsKey(key) && calendars.containsKey(name + "@Sys"))
		{
			key = name + "@Sys";
		}
		return key;
	}

	static JFPseudoFlowInstance instance(long id) throws JFException
	{
		currentUser();
		JFPseudoFlowInstance inst = instances.get(Long.valueOf(id));
		if (inst == null)
		{
			throw new JFException("No flow instance " + id + ".");
		}
		return inst;
	}
}

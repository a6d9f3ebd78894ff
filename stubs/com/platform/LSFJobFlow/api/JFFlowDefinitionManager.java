/*
 * Stand-in for the Platform Process Manager client API: submitting flow definitions to the stand-in server, which
 * keeps the JFFlow objects as given under "user:flow" (an unqualified name goes in the signed-in user's folder).
 * Not the real library.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class JFFlowDefinitionManager extends JFManager
{
	public JFFlowDefinitionManager() throws JFException
	{
		super();
	}

	/** Keep the flow; a flow of that name must not exist yet. */
	public void submitFlow(JFFlow flow, boolean activate, String clientId) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			String name = JFServer.qualify(flow.getName());
			if (JFServer.flows.containsKey(name))
			{
				throw new JFException("Flow " + name + " already exists.");
			}
			JFServer.flows.put(name, flow);
		}
	}

	/** Keep the flow, replacing one of the same name. */
	public void submitAndUpdateFlow(JFFlow flow, boolean activate, String clientId) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFServer.flows.put(JFServer.qualify(flow.getName()), flow);
		}
	}

	/** Keep the flow (replacing one of the same name) and start an instance of it now; returns the instance id. */
	public long submitAndRunFlow(JFFlow flow, Properties variables, String clientId) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			String name = JFServer.qualify(flow.getName());
			JFServer.flows.put(name, flow);
			long id = JFServer.nextId++;
			int run = 1;
			for (JFPseudoFlowInstance inst : JFServer.instances.values())
			{
				if (inst.getFlowName().equals(name))
				{
					run++;
				}
			}
			JFServer.instances.put(Long.valueOf(id),
					new JFPseudoFlowInstance(id, name, name + ":" + run, JFPseudoFlowInstance.RUNNING, new Date()));
			return id;
		}
	}

	public void removeFlow(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			if (JFServer.flows.remove(JFServer.qualify(name)) == null)
			{
				throw new JFException("No flow " + name + ".");
			}
		}
	}

	public JFFlow getFlow(String name) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFFlow flow = JFServer.flows.get(JFServer.qualify(name));
			if (flow == null)
			{
				throw new JFException("No flow " + name + ".");
			}
			return flow;
		}
	}
}

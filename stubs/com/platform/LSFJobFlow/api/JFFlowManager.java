/* Stand-in for the Platform Process Manager client API: the flow instances of the stand-in server and their states. Not the real library. */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JFFlowManager extends JFManager
{
	public JFFlowManager() throws JFException
	{
		super();
	}

	public JFPseudoFlowInstance getInstance(long id) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			return JFServer.instance(id);
		}
	}

	/** The instances of the filter's user's flows (all instances if it names no user). */
	public JFPseudoFlowInstance[] getPseudoInstances(JFFilter filter) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFServer.currentUser();
			List<JFPseudoFlowInstance> list = new ArrayList<JFPseudoFlowInstance>();
			for (JFPseudoFlowInstance inst : JFServer.instances.values())
			{
				if (filter.getUser() == null || inst.getFlowName().startsWith(filter.getUser() + ":"))
				{
					list.add(inst);
				}
			}
			return list.toArray(new JFPseudoFlowInstance[0]);
		}
	}

	/** Kill an instance that has not finished. */
	public void killInstance(long id) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFPseudoFlowInstance inst = JFServer.instance(id);
			if (inst.m_finishTime != null)
			{
				throw new JFException("Flow instance " + id + " has already finished.");
			}
			inst.m_state = JFPseudoFlowInstance.KILLED;
			inst.m_finishTime = new Date();
		}
	}

	/** Suspend a waiting or running instance. */
	public void suspendInstance(long id) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFPseudoFlowInstance inst = JFServer.instance(id);
			if (inst.m_state != JFPseudoFlowInstance.RUNNING && inst.m_state != JFPseudoFlowInstance.WAITING)
			{
				throw new JFException("Flow instance " + id + " is not running.");
			}
			inst.m_state = JFPseudoFlowInstance.SUSPENDED;
		}
	}

	/** Resume a suspended instance. */
	public void resumeInstance(long id) throws JFException, IOException
	{
		synchronized (JFServer.class)
		{
			JFPseudoFlowInstance inst = JFServer.instance(id);
			if (inst.m_state != JFPseudoFlowInstance.SUSPENDED)
			{
				throw new JFException("Flow instance " + id + " is not suspended.");
			}
			inst.m_state = JFPseudoFlowInstance.RUNNING;
		}
	}
}

package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.PIPNonMasterExecutionProvider;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The distributed in-process scheduling server as used inside the Schedule Manager
 * (system property <code>DIP_RunningInsideScheduleManager</code>): a member of the scheduling cluster that
 * is not the master and forwards every request to the master over JMS. The JMS settings and the cluster
 * name are taken from the system properties of the process.
 */
public class DIPServiceProxy extends IPScheduler
{
	/** The cluster member of each scheduling server (by ID) in this process. */
	private static Map<String, ExecutionProvider> m_providers = new HashMap<String, ExecutionProvider>();

	public DIPServiceProxy(SchedulerServerInfo info)
	{
		super(info);
	}

	@Override
	public void initializeScheduler(ExecutionProvider serviceProvider, ClientLogger logger, SchedulerInitializationCallback initCallback)
			throws SecurityException
	{
		// A provider passed in is used as it is and never cached.
		ExecutionProvider provider = serviceProvider;
		if (provider == null)
		{
			// Checking and creating under one lock gives a single cluster member per server ID.
			// Every proxy with that ID in the process then reuses it.
			synchronized (m_providers)
			{
				provider = m_providers.get(m_schedulingServer.getId());
				if (provider == null)
				{
					Properties config = System.getProperties();
					// The cluster name defaults to D-IPScheduler when the system property is
					// unset.
					JMSClusterSupport cluster = new JMSClusterSupport(config,
							config.getProperty(PIPScheduler.PropClusterName, "D-IPScheduler"), false);
					provider = new PIPNonMasterExecutionProvider(logger, cluster);
					m_providers.put(m_schedulingServer.getId(), provider);
				}
			}
		}
		super.initializeScheduler(provider, logger, initCallback);
	}

	@Override
	public String getClassId()
	{
		return SchedulerServerInfo.ClassID_DIP;
	}
}

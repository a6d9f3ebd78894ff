package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.CommandLineJobServer;

import java.io.File;
import java.util.Properties;

/**
 * Starts a member of the distributed scheduling cluster that may become its master: the flow engine with a
 * {@link JMSExecutionProvider} and {@link JMSClusterSupport}. Its settings come from the property file named on
 * the command line: the JNDI settings of the JMS provider, the cluster name (PIP.JGroupsClusterName) and the
 * persistence folder (PIP.PersistenceName).
 */
public class ClusterMaster
{
	public static void main(String[] args)
	{
		// When the properties cannot be read, the process exits with status 1 before start.
		Properties props = new CommandLineJobServer().getProperties(args);
		if (props == null)
		{
			System.exit(1);
		}
		start(props);
	}

	/**
	 * Creates the flow engine of a cluster member and sets it going.
	 */
	public static FlowManager start(Properties props)
	{
		JMSClusterSupport cluster = new JMSClusterSupport(props, props.getProperty(PIPScheduler.PropClusterName, "D-IPScheduler"), true);
		// Defaults apply when the file omits these settings: cluster name D-IPScheduler, and
		// folder dip-persistence relative to the working directory.
		File folder = new File(props.getProperty(PIPScheduler.PropPersistenceName, "dip-persistence"));
		// The provider and the manager share the default logger.
		return FlowManager.createFlowManager(new JMSExecutionProvider(FlowManager.getDefaultLogger(), folder, props, cluster),
				FlowManager.getDefaultLogger());
	}
}

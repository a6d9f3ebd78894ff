/*
 * Test helper that runs an ActiveMQ broker and a cluster master in-process and holds the settings
 * clients need to reach them. The constructor fixes a free port and builds the JNDI, destination
 * and cluster properties. startBroker must be called before startMaster, because the master
 * connects through those settings. writeSettings hands the same properties to runners and tools in
 * separate files. stop shuts the master down and then the broker, skipping either one if it was
 * never started. main is independent of the instance and only runs a bare broker.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;

/**
 * Test help: an ActiveMQ broker on a free localhost port, the cluster settings for it, and a cluster master.
 * Its main runs a broker alone on localhost (port 61616, or the one given) until the process is stopped.
 */
public class EmbeddedCluster
{
	/**
	 * Non-persistent broker without JMX, bound on the given port or 61616; waitUntilStopped keeps
	 * the process alive.
	 */
	public static void main(String[] args) throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + (args.length > 0 ? args[0] : "61616"));
		broker.start();
		broker.waitUntilStopped();
	}

	public final int port;
	public final Properties settings = new Properties();
	public BrokerService broker;
	public FlowManager master;

	public EmbeddedCluster(String clusterName, File persistence) throws IOException
	{
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so the
		// broker can bind that port later.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// This is a JVM-wide system property, so it applies to every cluster created in the same
		// test JVM.
		System.setProperty(JMSClusterSupport.Cluster_Master_Wait_Key, "1000");
		settings.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		settings.setProperty("java.naming.provider.url", "tcp://localhost:" + port);
		// For each destination constant the JNDI name is the full constant and the physical name
		// drops its first four characters, in the "queue.<jndi>=<physical>" form that
		// ActiveMQInitialContextFactory reads.
		for (String queue : new String[] { JMSExecutionProvider.Queue_Job, JMSExecutionProvider.Queue_Results,
				JMSExecutionProvider.Queue_Output, JMSClusterSupport.Queue_ClusterRequest, JMSClusterSupport.Queue_ClusterResponse })
		{
			settings.setProperty("queue." + queue, queue.substring(4));
		}
		settings.setProperty("topic." + JMSClusterSupport.Topic_Cluster, JMSClusterSupport.Topic_Cluster.substring(4));
		settings.setProperty("topic." + JMSExecutionProvider.Topic_Broadcast, JMSExecutionProvider.Topic_Broadcast.substring(4));
		settings.setProperty("PIP.JGroupsClusterName", clusterName);
		settings.setProperty("PIP.PersistenceName", persistence.getPath());
		settings.setProperty("PIP.JobPollFrequency", "300");
		settings.setProperty("PIP.JMSReceiveTimeout", "1000");
	}

	public void startBroker() throws Exception
	{
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// The broker name is tied to its port, so brokers from separate clusters in one JVM get
		// different names.
		broker.setBrokerName("test" + port);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		broker.waitUntilStarted();
	}

	/** Starts the master and waits until it has taken the cluster over. */
	public void startMaster() throws Exception
	{
		// Polls every 100 ms for up to 30 s until the master's execution provider reports it is
		// master, and throws if it never does.
		master = ClusterMaster.start(settings);
		long deadline = System.currentTimeMillis() + 30000;
		while (!master.getExecutionProvider().isMaster() && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(100);
		}
		if (!master.getExecutionProvider().isMaster())
		{
			throw new IllegalStateException("No master");
		}
	}

	/**
	 * extra is put after settings, so its keys override the cluster's; the same file is returned
	 * so callers can chain getPath().
	 */
	public File writeSettings(File file, Properties extra) throws IOException
	{
		Properties props = new Properties();
		props.putAll(settings);
		props.putAll(extra);
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, null);
		}
		return file;
	}

	public void stop() throws Exception
	{
		if (master != null)
		{
			master.getExecutionProvider().shutdown(1000);
		}
		if (broker != null)
		{
			broker.stop();
		}
	}
}

package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.naming.Context;

/**
 * The job server of the distributed scheduler, set up from its property file and from the distributed
 * scheduling server defined on the metadata server: the server's properties (JMS settings, pace of the job
 * runner ...) and its connection (the JMS URL, tcp://host:port) fill in what the property file leaves out.
 * The scheduling server is the one named by {@link #Config_SchedulingServer}, else the first one defined.
 */
public class CommandLineJobServerFromMetadata extends CommandLineJobServer
{
	/** Setting: the name of the distributed scheduling server on the metadata server. */
	public static final String Config_SchedulingServer = "sas.dip.SchedulingServerName";

	/**
	 * Guards mShutdownRequested between start and externalShutdown, which may run on different
	 * threads.
	 */
	private static final Object mLock = new Object();
	private static boolean mShutdownRequested = false;

	public static void main(String[] args)
	{
		start(args);
	}

	/**
	 * Starts the job server; returns once it is connected to the job queue.
	 *
	 * @param args the command line: the property file path, if any
	 * @return the job server's connection to the cluster, or null if it could not start or was stopped meanwhile
	 */
	public static JMSClientSupport start(String[] args)
	{
		synchronized (mLock)
		{
			// Cleared at the start, so a stop requested before this call is discarded and only one
			// made during startup counts.
			mShutdownRequested = false;
		}
		CommandLineJobServerFromMetadata server = new CommandLineJobServerFromMetadata();
		Properties props = server.getProperties(args);
		if (props == null)
		{
			return null;
		}
		server.addMetadataSettings(props);
		JMSClientSupport support = server.createClientSupport(props);
		// Checked only after the connection is made, so a stop requested while connecting shuts
		// the new connection down here and the caller gets null.
		synchronized (mLock)
		{
			if (mShutdownRequested)
			{
				support.shutdown(0);
				return null;
			}
		}
		return support;
	}

	/**
	 * Stops a job server whose start has not returned yet: it shuts down as soon as it is connected.
	 */
	public static void externalShutdown()
	{
		synchronized (mLock)
		{
			mShutdownRequested = true;
		}
	}

	/**
	 * Adds the settings of the distributed scheduling server on the metadata server that the property file
	 * does not give.
	 */
	protected void addMetadataSettings(Properties props)
	{
		try
		{
			MdObjectStore store = MetaUtilities.getDefaultStore();
			if (store == null)
			{
				getLogger().logMessage(Level.INFO, "No metadata server; the job server uses its property file only.");
				return;
			}
			List<ServerComponent> servers = MetaUtilities.getSchedulerServers(SchedulerServerInfo.ClassID_DIP, store,
					MetaUtilities.getRepositoryID("Foundation", store));
			String name = props.getProperty(Config_SchedulingServer);
			for (ServerComponent server : servers)
			{
				// With a name set, only the server of that name is used; without one, the first
				// server listed is.
				if (name != null && !name.equals(server.getName()))
				{
					continue;
				}
				AssociationList properties = server.getProperties();
				for (int i = 0; i < properties.size(); i++)
				{
					Property property = (Property)properties.elementAt(i);
					// The property file always wins. Metadata only fills settings the file leaves
					// out, using each property's default value.
					if (props.getProperty(property.getPropertyName()) == null)
					{
						props.setProperty(property.getPropertyName(), property.getDefaultValue());
					}
				}
				AssociationList connections = server.getSourceConnections();
				// The JMS URL comes from the server's first connection, and only when the file
				// gives none.
				if (props.getProperty(Context.PROVIDER_URL) == null && connections.size() > 0)
				{
					TCPIPConnection connection = (TCPIPConnection)connections.get(0);
					props.setProperty(Context.PROVIDER_URL, "tcp://" + connection.getHostName() + ":" + connection.getPort());
				}
				getLogger().logMessage(Level.INFO, "Job server settings taken from the scheduling server " + server.getName());
				// Only the first matching server is ever used.
				return;
			}
			getLogger().logMessage(Level.WARNING, "No distributed scheduling server " + (name != null ? name + " " : "")
					+ "on the metadata server.");
		}
		catch (Exception e)
		{
			// Any failure is logged and startup goes on with the property file's settings alone.
			getLogger().logMessage(Level.WARNING, e);
		}
	}
}

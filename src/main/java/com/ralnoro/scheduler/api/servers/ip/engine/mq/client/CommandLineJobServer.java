package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The base of the command-line programs of the distributed scheduler: the job server, which runs jobs of the
 * cluster's job queue on this machine with a {@link CommandLineJobRunner}, and the config updater. Their settings
 * come from a property file named on the command line or by the system property {@link #Property_PropertyFile}.
 */
public class CommandLineJobServer
{
	/** System property naming the property file when the command line names none. */
	public static final String Property_PropertyFile = "sas.dip.commandLine.propertyFile";

	/** Setting: the application IDs (job queues) the job runner serves, separated by commas. */
	public static final String Config_ApplicationIDs = "sas.dip.commandLine.applicationIDs";

	/** Setting: the name of the job runner. */
	public static final String Config_RendererName = "sas.dip.commandLine.rendererName";

	/**
	 * Reads the settings.
	 *
	 * @param args the command line: the property file path, if any
	 * @return the settings, or null (after saying why) if there are none
	 */
	public Properties getProperties(String[] args)
	{
		// A command-line path wins over the system property, and only the first argument is used.
		String path = (args != null && args.length > 0) ? args[0] : System.getProperty(Property_PropertyFile);
		if (path == null)
		{
			// Every failure here returns null after printing help, so callers only need to check
			// for null.
			System.err.println("No property file given.");
			showHelp();
			return null;
		}
		File file = new File(path);
		Properties props = new Properties();
		// The stream is closed whether or not loading succeeds.
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			System.err.println("Can't read the property file " + file.getAbsolutePath() + ": " + e.getMessage());
			showHelp();
			return null;
		}
		return props;
	}

	/**
	 * @return the logger of the program
	 */
	public ClientLogger getLogger()
	{
		return FlowManager.getDefaultLogger();
	}

	/**
	 * Builds the job runner the settings describe and connects it to the cluster's job queue.
	 */
	protected JMSClientSupport createClientSupport(Properties props)
	{
		CommandLineJobRunner runner = new CommandLineJobRunner(
				props.getProperty(Config_RendererName, CommandLineJobRunner.COMMAND_LINE_RENDERER_NAME), getLogger());
		// If the setting is absent, the runner keeps its own default application IDs.
		String ids = props.getProperty(Config_ApplicationIDs);
		if (ids != null)
		{
			List<String> applicationIDs = new ArrayList<String>();
			for (String id : ids.split(","))
			{
				// Blanks are dropped and the rest trimmed: " a, ,b," gives [a, b]. A setting of
				// only commas sets an empty list, which differs from leaving the setting out.
				if (id.trim().length() > 0)
				{
					applicationIDs.add(id.trim());
				}
			}
			runner.setApplicationIDs(applicationIDs);
		}
		return new JMSClientSupport(props, getLogger(), runner, new DynamicPoolLoadBalancer(props, getLogger()));
	}

	/**
	 * Displays usage and command line options.
	 */
	protected void showHelp()
	{
		System.out.println("Usage: ");
		System.out.println("\tjava [-D" + Property_PropertyFile + "=<file path>] " + getClass().getSimpleName()
				+ " [<property file path>]");
		System.out.println("Arguments in the properties file (supply required values and any that are non-default):");
		System.out.println("\t [Required] java.naming.factory.initial-JMS factory class. "
				+ "ex. org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		System.out.println("\t [Required] java.naming.provider.url-JMS URL.  ex. tcp://localhost:61616");
		System.out.println("\t JMSSecurityUserid, JMSSecurityPasswd-The JMS user and password.  Don't include if no security");
		System.out.println("\t " + Config_ApplicationIDs + "-Job queues served, separated by commas. Defaults to: "
				+ CommandLineJobRunner.COMMAND_LINE_APPLICATION_ID);
		System.out.println("\t " + Config_RendererName + "-Name of the job runner. Defaults to: "
				+ CommandLineJobRunner.COMMAND_LINE_RENDERER_NAME);
		System.out.println("\t MaxJobs, JobCountBeforeWait, BaseWaitTimeMS, MaxWaitTimeMS-Pace of the job runner.");
		System.out.println("\t PIP.JobPollFrequency, PIP.JMSReceiveTimeout, PIP.OutputLimit-Job queue polling and output limit.");
	}
}

/*
 * Reads a job routing XML file named in the client properties, checks that it parses as routing
 * rules, then joins the scheduling cluster over JMS as a non-master and sends the XML through a
 * session opened with the name "Anonymous". main ends the JVM with exit code 0 when configure
 * returns true and 1 otherwise. configure prints a message and returns false at each point of
 * failure: no properties, a missing or unparsable file, nothing to send, no session, or the
 * cluster refusing the config. Properties come from the inherited getProperties, and showHelp
 * replaces the inherited usage text.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.PIPNonMasterExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.RendererRoutingRules;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * This class is a utility for doing local config updates to a remote cluster (Job xml routing updates).
 */
public class CommandLineConfigUpdater extends CommandLineJobServer
{

    /**  Property naming the job routing xml file to send to the cluster. */
    public static final String Config_JobRoutingXMLFile = "sas.dip.JobRoutingXMLFile";

    /**
     * Main config updater method.
     *
     * @param args
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("DIP - Command-Line Config Updater");
        // rc starts at 1, so if configure throws, the finally block still exits with 1;
        // System.exit halts the JVM before the exception can propagate.
        int rc = 1;
        try
        {
            CommandLineConfigUpdater server = new CommandLineConfigUpdater();

            rc = server.configure(args) ? 0 : 1;
        }
        finally
        {
            System.exit(rc);
        }
    }

    /**
     * Constructor.
     */
    public CommandLineConfigUpdater()
    {
    }

    /**
     * Reads the config given the input parameters and sends it to the scheduling cluster.
     *
     * @param args command line parameters
     * @throws Exception
     */
    public boolean configure(String[] args) throws Exception
    {
        Properties clientProperties = getProperties(args);
        // A null result from getProperties ends the run with false, which main turns into exit
        // code 1.
        if (clientProperties == null)
        {
            return false;
        }

        // This is set only after a routing file has been read and parsed, so the cluster is never
        // contacted when there is nothing to send.
        boolean someConfigSpecified = false;
        String routingXML = null;

        // Check for Job routing XML.
        String xmlFilePath = clientProperties.getProperty(Config_JobRoutingXMLFile, null);
        if (xmlFilePath != null)
        {
            File f = new File(xmlFilePath);
            if (!f.exists())
            {
                System.err.println("Job routing XML file does not exist: " + f.getAbsolutePath());
                showHelp();
                return false;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            StringBuffer xmlData = new StringBuffer();

            String line;
            while ((line = br.readLine()) != null)
            {
                xmlData.append(line);
                xmlData.append('\n');
            }

            // Just parse and look at it.
            try
            {
                RendererRoutingRules rules = RendererRoutingRules.fromXML(xmlData.toString());
                System.out.println("Job routing rules parsed: " + rules.toString());
            }
            catch (Exception e)
            {
                System.err.println("Error parsing Job Routing XML");
                e.printStackTrace();
                return false;
            }

            routingXML = xmlData.toString();
            someConfigSpecified = true;

        }

        // Make sure some config was specified.
        if (!someConfigSpecified)
        {
            // This branch is reached when the routing file property is absent. Without it, a
            // connection would be opened with nothing to update.
            System.err.println("No config actions specified");
            showHelp();
            return false;
        }

        // Now connect to the scheduling engine...
        String clusterName = clientProperties.getProperty("PIP.JGroupsClusterName", "D-IPScheduler");
        // The cluster name defaults to "D-IPScheduler" when PIP.JGroupsClusterName is unset, and
        // it must match the running cluster for the connection to reach it.
        ClusterSupport cluster = new JMSClusterSupport(clientProperties, clusterName, false);
        ExecutionProvider provider = new PIPNonMasterExecutionProvider(getLogger(), cluster);
        FlowManager manager = FlowManager.createFlowManager(provider, getLogger());

        // Only a null session counts as a failure to connect; the fixed "Anonymous" name and
        // password are used for every run.
        AbstractUserSession session = manager.createSession("Anonymous", new SealedString("Anonymous"));
        if (session == null)
        {
            System.err.println("Unable to connect to scheduling cluster.");
            showHelp();
            return false;
        }

        // Now update config.
        if (!session.setJobRoutingXML(routingXML))
        {
            // A false return means the cluster received the request but rejected the routing XML.
            System.err.println("The scheduling cluster did not take the config.");
            return false;
        }

        System.out.println("Config command sent");
        return true;
    }



    /**
     * Displays usage and command line options.
     */
    @Override
    protected void showHelp()
    {
        System.out.println("Usage: ");
        System.out.println("\tjava [-Dsas.dip.commandLine.propertyFile=< file path>]"
                + " CommandLineConfigUpdater [<property file path>]");
        System.out.println("Arguments in the properties file (supply required values and "
                + "any that are non-default):");
        System.out.println("\t [Required] java.naming.factory.initial-JMS factory class. "
                + "ex. org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        System.out.println("\t [Required] java.naming.provider.url-JMS URL.  ex. tcp://myMachine.mydomain.com:61616");
        // The Required* entries apply only when the JMS broker has security enabled; they should
        // be omitted otherwise.
        System.out.println("\t [Required*] JMSSecurityUserid-The JMS user id.  Don't include if no security");
        System.out.println("\t [Required*] JMSSecurityPasswd-The JMS password.  Don't include if no security");
        System.out.println("\t PIP.JGroupsClusterName-Name of the DIP cluster. "
                + " Defaults to: D-IPScheduler");
        System.out.println("\t sas.dip.JobRoutingXMLFile-Path to file containing job routing xml.");
    }
}

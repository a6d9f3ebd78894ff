package com.ralnoro.scheduler.api.servers.sasjfs.floworchestration;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.mq.JMSUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.OSTriggerUtilities;
import com.ralnoro.scheduler.api.servers.sasjfs.trigger.serviceinterface.ITaskScheduler;
import com.ralnoro.scheduler.api.servers.sasjfs.utilities.CLIReturnCodes;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.naming.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Main entry point for running a flow.
 *
 */

public class FlowOrchestrator {
    /**
     * Stays null until initLogger() runs, so nothing before that call in main may log through it;
     * argument parsing echoes to System.out for this reason.
     */
    public static Logger LOGGER = null;

    private static String m_flowId;
    private static boolean m_runNow = false;
    /**
     * Defaults to the location of this class's code source; initLogger() looks for log4j2.xml
     * there unless -config replaces it.
     */
    private static String m_config = FlowOrchestrator.class.getProtectionDomain().getCodeSource().getLocation()
            .getPath();
    private static String m_id;
    private static SealedString m_key;

    /**
     * Read once at class load, before initLogger() overwrites the "userName" property with the OS
     * user, so it keeps the launcher's value unless -user is given.
     */
    private static String m_user = System.getProperty("userName");

    private static String m_jmsUrl = System.getProperty("sas.sasjfs.jms.url");
    private static String m_jmsClass = System.getProperty("sas.sasjfs.jms.factory");

    private static JFOrchClient m_client;

    /**
     * Main entry point.
     * @param args
     */
    public static void main(String[] args) {
        m_id = JMSUtilities.generatePrimaryId();
        // Arguments must be parsed before initLogger() so that -config decides where log4j2.xml is
        // looked up.
        processCommandLineArguments(args);
        // Throws IllegalArgumentException when log4j2.xml is missing; nothing catches it, so main
        // ends there.
        initLogger();
        JFOrchClient client = getClient();
        // A null client and a null service id both lead to the TRY_AGAIN exit.
        String id = client != null ? client.getServiceId(m_id) : null;
        if (id == null) {
            LOGGER.fatal(
                              "NOSERVICE"
                             );
            System.exit(CLIReturnCodes.TRY_AGAIN.getValue());
        } else if (!id.equals(m_id)) {
            // Only in HA mode does a non-primary node stop; outside HA a differing id falls
            // through and the flow still runs.
            if (client.isHA()) {
                LOGGER.fatal(
                                   "NONPRIMARYNODE"
                                  );
                // Removes this flow's OS trigger on the non-primary node, then exits with
                // PERM_DENIED.
                String oscommand = client.getOSCommandPath();
                // Removing the trigger, if it exists.
                ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(null, null, oscommand, m_flowId, m_user, m_key, LOGGER);
                scheduler.deleteTask();
                System.exit(CLIReturnCodes.PERM_DENIED.getValue());
            }
        } else {
           if (m_runNow) {
               LOGGER.debug("RunNow");
               // A real execution, not invoked from scheduler.
            } else {
                // Validate the schedule triggers for the flow.
                LOGGER.debug("Verifying triggers for: " + m_flowId);
                // Outside HA mode, a flow that is not scheduled still runs.
                if (client.isHA()) {// If not in HA mode, then nothing to do.
                    if (!client.isScheduled(m_flowId)) {
                        LOGGER.debug(
                                                    "Flow is not scheduled and has triggers. Removing the triggers for: "
                                                                    + m_flowId);
                        String oscommand = client.getOSCommandPath();
                        // Removing the trigger, if it exists.
                        ITaskScheduler scheduler = OSTriggerUtilities.initScheduler(null, null, oscommand, m_flowId, m_user, m_key, LOGGER);
                        scheduler.deleteTask();
                        // Terminating the process if no schedule exists.
                        System.exit(CLIReturnCodes.PERM_DENIED.getValue());
                    }
                }
                LOGGER.debug(
                                             "Triggers verified for: " + m_flowId
                                            );
            }
        }
        LOGGER.trace("Starting...");
        FlowManagerFactory fmFactory = new FlowManagerFactory();
        FlowManager fm = null;
        try {
            fm = fmFactory.getInstance(m_flowId, m_client, m_runNow);
        } catch (InvalidParameterException e) {
            LOGGER.fatal(e.getMessage());
            System.exit(CLIReturnCodes.PERM_DENIED.getValue());
        }
        // main returns right after starting this thread; the JVM keeps running until the flow
        // thread finishes, so "Terminating." is logged before the flow completes.
        Thread fmThread = new Thread(fm);
        fmThread.start();
        LOGGER.trace("Terminating.");
    }

    private static void initLogger() {
        // Init the logger
        // (1) Set up the initialization properties itself:  hostName, userName, and timeStamp.
        try {
            // These properties are set before step (3) loads the configuration file.
            System.setProperty("hostName", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            System.setProperty("hostName", "localhost");
        }
        System.setProperty("userName", System.getProperty("user.name"));

        // The pattern yields a value with no colons or spaces.
        String pattern = "yyyy-MM-dd_HH-mm-ss";
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        String time = dateFormat.format(new Date());
        System.setProperty("timeStamp", time);

        // (2) Get the log4j2.xml from the path and create a File.
        if (!m_config.endsWith(File.separator))
                        m_config += File.separator;
        String log4jConfigFilePath = m_config + "log4j2.xml";
        File log4jConfigFile = new File(log4jConfigFilePath);
        if (!log4jConfigFile.exists()) {
            throw new IllegalArgumentException("log4j2.xml not found in configDir: " + m_config);
        }
        // (3) Tell log4j2 to use the specified log4j2.xml file.
        try {
            // If this fails, the error is printed only in debug mode, and log4j keeps whatever
            // configuration it already has.
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            context.setConfigLocation(log4jConfigFile.toURI());
        } catch (Exception e) {
            if (MetaUtilities.isDebug()) {
                e.printStackTrace();
            }

        }
        // (4) Get the logger for this class.
        LOGGER = LogManager.getLogger(FlowOrchestrator.class);
        LOGGER.debug("initLogger() complete");
    }

    /**
     * Parse the command-line arguments.
     *
     * @param saArgs
     *            the arguments.
     */
    private static void processCommandLineArguments(String[] saArgs) {
        // Flags are matched case-insensitively, unknown arguments are ignored, and a repeated flag
        // overwrites the earlier value. A value flag given as the last argument throws
        // ArrayIndexOutOfBoundsException.
        int nArgs = saArgs.length;

        for (int iArg = 0; iArg < nArgs; iArg++) {
            if (MetaUtilities.isDebug()) {
                String nextarg = (iArg + 1) < nArgs ? saArgs[iArg + 1] : null;
                // Never echo the key value.
                if (nextarg != null && saArgs[iArg].equalsIgnoreCase("-key")) {
                    nextarg = "********";
                }
                // The next argument is echoed with the flag only when it does not itself start
                // with "-".
                if (nextarg != null && !nextarg.startsWith("-")) {
                    System.out.println(saArgs[iArg] + " " + nextarg);
                } else {
                    System.out.println(saArgs[iArg]);
                }
            }
            if (saArgs[iArg].equalsIgnoreCase("-execute")) {
                m_flowId = saArgs[++iArg];
            } else if (saArgs[iArg].equalsIgnoreCase("-config")) {
                m_config = saArgs[++iArg];
            } else if (saArgs[iArg].equalsIgnoreCase("-jmsUrl")) {
                m_jmsUrl = saArgs[++iArg];
            } else if (saArgs[iArg].equalsIgnoreCase("-jmsContextFactory")) {
                m_jmsClass = saArgs[++iArg];
            } else if (saArgs[iArg].equalsIgnoreCase("-runNow")) {
                m_runNow = true;
            } else if (saArgs[iArg].equalsIgnoreCase("-key")) {
                String key = saArgs[++iArg];
                m_key = key != null ? new SealedString(key) : null;
            } else if (saArgs[iArg].equalsIgnoreCase("-user")) {
                m_user = saArgs[++iArg];
            }

        }

    }

    /**
     * Gets a instance of the Java Flow Orchestration client.
     *
     * @return the client, or null if it could not be created.
     */
    private static JFOrchClient getClient() {
        // The client is built once and cached; if construction fails, null is returned and the
        // next call tries again.
        if (m_client == null) {
            try {
                String id = JMSUtilities.generatePrimaryId();
                Properties properties = new Properties();
                if (m_config != null) {
                    properties.setProperty("sasjfs.commandLine.filePath", m_config);
                }
                if (m_jmsUrl != null) {
                    properties.setProperty(Context.PROVIDER_URL, m_jmsUrl);
                } else {
                    // Without -jmsUrl or the system property, the client uses a local broker on
                    // port 61616.
                    String value = "tcp://localhost:61616";
                    properties.setProperty(Context.PROVIDER_URL, value);
                }
                if (m_jmsClass != null) {
                    properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, m_jmsClass);
                } else {
                    properties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                            "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
                }
                if (m_user != null) {
                    properties.setProperty("JMSSecurityUserid", m_user);
                }
                if (m_key != null) {
                    // The sealed key is unsealed into a plain String here because Properties only
                    // holds strings.
                    properties.setProperty("JMSSecurityPasswd",
                            new String(m_key.getCharacters()));
                }
                m_client = new JFOrchClient(id, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_client;
    }

    /**
     * Handle spaces in the log4j2.xml file's path.
     * Conditionally double-quotes the log4j2.xml path if there are spaces present.
     * @param path - The path to the log4j2.xml file.
     * @return - The handled config file path.
     */
    private static String handleSpacesInPath(String path) {
        String retval = null;

        // Example: C:\My Dir\log4j2.xml becomes "C:\My Dir\log4j2.xml" wrapped in double quotes. A
        // path with no spaces, or one already quoted, is returned as is. A null path throws
        // NullPointerException.
        if (-1 == path.indexOf(" ")) {
            // No spaces, no work, no trouble.
            return path;
        }

        if (pathIsQuoted(path)) {
            // Path is already qualified - no need to repeat the operation.
            return path;
        }

        retval = "\"" + path + "\"";
        return retval;
    }

    /**
     * Tries to figure out whether or not path is already double-quoted, because calling
     *  handleSpacesInPath() on a path that has already been fully handled will have a result
     *  in which each end of the path will have two double-quote ("s) instead of one.
     * @param path - Candidate file path to inspect.
     * @return Flag indicating whether or not path is already a good old-fashioned double-quoted
     *  file path.
     */
    private static boolean pathIsQuoted(String path) {
        boolean retval = false;

        // A one-character string consisting of a single quote also passes this check, because it
        // both starts and ends with a quote.
        if (path.startsWith("\"") && path.endsWith("\"")) {
            return true;
        }
        return retval;
    }
}
